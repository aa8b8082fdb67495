/*
 * Exercises the groups list and the registration screen against the server Host starts;
 * NautaServer.groupCodes reads back each uuid's memberships from it. Each test stores its own uuid
 * in the app's preferences, so one test's memberships never show in the other. Joins are posted
 * straight to the server's API with Host.fetch, and the screens are driven by clicks, synthetic
 * touch events and Host.waitFor. Host.serverDown stops the server around a block to check how each
 * screen behaves with no network, and starts it again afterwards.
 */
package it.garsadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import it.garsadex.commons.Config;
import it.garsadex.groups.GroupsActivity;
import it.garsadex.groups.RegistrazioneActivity;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nauta.server.NautaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

	private static void phoneWithId(String uuid) {
		Host.phone(43.5226, 13.2434);
		RuntimeEnvironment.getApplication().getSharedPreferences("nauta_prefs", 0).edit().putString("uniqueid", uuid).commit();
	}

	private static void join(String uuid, String code) throws Exception {
		// Joins the uuid to the group through a form POST to the server's registergroup API, with
		// the same fiscal code the registration screen is given later.
		Host.fetch("http://" + NautaServer.address() + "/nautaconnect/public//api/registergroup", "uuid=" + uuid + "&cf=RSSMRA80A01H501U&cg=" + code);
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now, and a meta state of 0 gives a plain
		// single-pointer event.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** Swipes the row to the left and taps its delete button. */
	private static void swipeDelete(ViewGroup list, View row) {
		// Touches start 10 px inside the list's right edge, at the row's vertical middle, then
		// move 100 and 200 px left; a 480 px wide list, for example, gives x going from 470 to
		// 270.
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		touch(list, MotionEvent.ACTION_MOVE, x - 100, y);
		touch(list, MotionEvent.ACTION_UP, x - 200, y);
		// The row's second child is the menu the swipe reveals, and that menu's first child is the
		// delete button.
		ViewGroup menu = (ViewGroup) ((ViewGroup) row).getChildAt(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		menu.getChildAt(0).performClick();
	}

	@Test
	public void groupsFromTheServerAreListedAndSwipeDeleteLeavesThem() throws Exception {
		phoneWithId("group-uuid");
		join("group-uuid", "VOLJESI");
		join("group-uuid", "GUIDEAN");
		GroupsActivity groups = Host.start(GroupsActivity.class, new Intent());
		ViewGroup list = groups.findViewById(R.id.listView);
		// Rows come from the server, so the test waits until both joined groups are shown.
		Host.waitFor(() -> list.getChildCount() == 2);
		assertEquals("Volontari Jesi", ((TextView) list.getChildAt(0).findViewById(R.id.group_name)).getText().toString());

		swipeDelete(list, list.getChildAt(0));
		// The delete reaches the server: the wait ends once VOLJESI is gone from the uuid's codes,
		// and only GUIDEAN remains.
		Host.waitFor(() -> !NautaServer.groupCodes("group-uuid").contains("VOLJESI"));
		assertEquals(Set.of("GUIDEAN"), NautaServer.groupCodes("group-uuid"));
		Host.waitFor(() -> list.getChildCount() == 1); // the list is read back from the local store
		// no network: the row goes here only, and the wait ends
		Host.serverDown(() -> {
			swipeDelete(list, list.getChildAt(0));
			// The wait ends once the latest dialog has closed, which shows the failed request does
			// not leave the screen waiting.
			Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		});
		// With the server stopped during that delete, the server's set of memberships is
		// unchanged.
		assertEquals(Set.of("GUIDEAN"), NautaServer.groupCodes("group-uuid"));

		groups.findViewById(R.id.iv_creategroup).performClick();
		Intent web = Host.nextStarted();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The create button opens the group-creation address in a WebViewActivity instead of a
		// native form.
		assertEquals(Config.GROUP_CREATE_URL, web.getStringExtra("url"));
		// the page's form creates a group; its code joins it from the registration screen
		assertTrue(Host.fetch(Config.GROUP_CREATE_URL, null).contains("<input name=\"name\""));
		// Posting the form returns a page whose element with id codice holds the new group's code;
		// group(1) captures its word characters.
		Matcher code = Pattern.compile("id=\"codice\">(\\w+)<").matcher(Host.fetch(Config.GROUP_CREATE_URL, "name=Amici+del+Duomo"));
		assertTrue(code.find());
		// The floating button leads to RegistrazioneActivity, which the test then starts itself
		// with the same intent.
		groups.findViewById(R.id.fab).performClick();
		Intent toRegistration = Host.nextStarted();
		assertEquals(RegistrazioneActivity.class.getName(), toRegistration.getComponent().getClassName());
		RegistrazioneActivity reg = Host.start(RegistrazioneActivity.class, toRegistration);
		((EditText) reg.findViewById(R.id.codice_gruppo)).setText(code.group(1));
		((EditText) reg.findViewById(R.id.codice_fiscale)).setText("RSSMRA80A01H501U");
		reg.findViewById(R.id.btn_register).performClick();
		// Registering with the created code adds that code to this uuid on the server.
		Host.waitFor(() -> NautaServer.groupCodes("group-uuid").contains(code.group(1)));
		ViewGroup again = Host.start(GroupsActivity.class, new Intent()).findViewById(R.id.listView);
		// A new groups screen lists both memberships, with the new group in second place.
		Host.waitFor(() -> again.getChildCount() == 2
				&& "Amici del Duomo".equals(((TextView) again.getChildAt(1).findViewById(R.id.group_name)).getText().toString()));
	}

	@Test
	public void registrationChecksItsFieldsAndShowsTheServersAnswer() throws Exception {
		phoneWithId("reg-uuid");
		RegistrazioneActivity reg = Host.start(RegistrazioneActivity.class, new Intent());
		EditText group = reg.findViewById(R.id.codice_gruppo), cf = reg.findViewById(R.id.codice_fiscale);
		// Each case holds the group code, the fiscal code and the message the dialog must show:
		// missing group code, missing fiscal code, unknown group, malformed fiscal code, then a
		// valid join.
		String[][] cases = {
				{"", "RSSMRA80A01H501U", "Per registrarsi occorre inserire il codice del gruppo di riferimento"},
				{"VOLJESI", "", "Il codice fiscale è obbligatorio!"},
				{"NOSUCH", "RSSMRA80A01H501U", "Codice gruppo inesistente"},
				{"VOLJESI", "RSSMRA80", "Codice fiscale non valido"},
				{"VOLJESI", "RSSMRA80A01H501U", "Iscrizione al gruppo completata!"}};
		for (String[] c : cases) {
			group.setText(c[0]);
			cf.setText(c[1]);
			reg.findViewById(R.id.btn_register).performClick();
			// The wait checks the message and not just the dialog, because the previous case's
			// dialog stays the latest until the new answer arrives.
			Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& c[2].equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		}
		// Only the last case joins, so the uuid holds exactly one group.
		assertEquals(Set.of("VOLJESI"), NautaServer.groupCodes("reg-uuid"));
		// no network: it says so
		String noNetwork = reg.getString(R.string.internet_connection_error);
		Host.serverDown(() -> {
			reg.findViewById(R.id.btn_register).performClick();
			// With the server stopped, the same click shows the app's internet connection error
			// text.
			Host.waitFor(() -> noNetwork.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		});
	}
}
