package it.garsadex;

import static org.junit.Assert.assertEquals;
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

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;

import nauta.server.NautaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

	private static void phoneWithId(String uuid) {
		Host.phone(43.5226, 13.2434);
		RuntimeEnvironment.getApplication().getSharedPreferences("nauta_prefs", 0).edit().putString("uniqueid", uuid).commit();
	}

	private static void join(String uuid, String code) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + NautaServer.address() + "/nautaconnect/public//api/registergroup").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("uuid=" + uuid + "&cf=RSSMRA80A01H501U&cg=" + code).getBytes());
		c.getInputStream().close();
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void groupsFromTheServerAreListedAndSwipeDeleteLeavesThem() throws Exception {
		phoneWithId("group-uuid");
		join("group-uuid", "VOLJESI");
		join("group-uuid", "GUIDEAN");
		GroupsActivity groups = Host.start(GroupsActivity.class, new Intent());
		ViewGroup list = groups.findViewById(R.id.listView);
		Host.waitFor(() -> list.getChildCount() == 2);
		assertEquals("Volontari Jesi", ((TextView) list.getChildAt(0).findViewById(R.id.group_name)).getText().toString());

		// Swipe the first row to the left, tap its delete button.
		View row = list.getChildAt(0);
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		touch(list, MotionEvent.ACTION_MOVE, x - 100, y);
		touch(list, MotionEvent.ACTION_UP, x - 200, y);
		ViewGroup menu = (ViewGroup) ((ViewGroup) row).getChildAt(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		menu.getChildAt(0).performClick();
		Host.waitFor(() -> !NautaServer.groupCodes("group-uuid").contains("VOLJESI"));
		assertEquals(Set.of("GUIDEAN"), NautaServer.groupCodes("group-uuid"));
		Host.waitFor(() -> list.getChildCount() == 1); // the list is read back from the local store

		groups.findViewById(R.id.iv_creategroup).performClick();
		Intent web = Host.nextStarted();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(Config.GROUP_CREATE_URL, web.getStringExtra("url"));
		groups.findViewById(R.id.fab).performClick();
		assertEquals(RegistrazioneActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void registrationChecksItsFieldsAndShowsTheServersAnswer() {
		phoneWithId("reg-uuid");
		RegistrazioneActivity reg = Host.start(RegistrazioneActivity.class, new Intent());
		EditText group = reg.findViewById(R.id.codice_gruppo), cf = reg.findViewById(R.id.codice_fiscale);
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
			Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& c[2].equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		}
		assertEquals(Set.of("VOLJESI"), NautaServer.groupCodes("reg-uuid"));
	}
}
