/*
 * Robolectric tests of the settings screen, InfoNautaActivity, which is either reached from the
 * main screen or started directly. prefs() reads back what the screen stored in the nauta_prefs
 * shared preferences, and nextStartedClass() gives the class of the next activity started through
 * Host. The first test follows a city and language change from the settings back to the main
 * screen as an activity result. The others check the offline state, and the Facebook sign-in and
 * sign-out against the users NautaServer stores.
 */
package it.garsadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.LocalUser;
import com.facebook.Session;

import it.garsadex.groups.GroupsActivity;

import nauta.server.NautaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static SharedPreferences prefs() {
		// Mode 0 is Context.MODE_PRIVATE. The file name is the one the screens write their
		// settings to, so values they store can be read here.
		return RuntimeEnvironment.getApplication().getSharedPreferences("nauta_prefs", 0);
	}

	private static String nextStartedClass() {
		return Host.nextStarted().getComponent().getClassName();
	}

	@Test
	public void settingsAreStoredAndNewCityAndLanguageGoBackToMain() {
		Host.phone(43.5226, 13.2434);
		MainActivity main = Host.start(MainActivity.class, Host.jesiMain("italiano"));
		main.findViewById(R.id.btn_impostazioni).performClick();
		// The settings are started for a result. The intent is therefore taken from the for-result
		// record and kept, so the result can be handed back to main later.
		Intent toSettings = shadowOf(main).getNextStartedActivityForResult().intent;
		InfoNautaActivity info = Host.start(InfoNautaActivity.class, toSettings);

		assertEquals("1.0", ((TextView) info.findViewById(R.id.versione_text_view)).getText().toString());
		info.findViewById(R.id.switch_beacon).performClick();
		info.findViewById(R.id.switch_non_vedente).performClick();
		info.findViewById(R.id.switch_beaconDataset).performClick();
		// Each getBoolean default is the opposite of the expected value, so a preference that was
		// never written fails the check.
		assertFalse(prefs().getBoolean("beacon_pref", true));
		assertTrue(prefs().getBoolean("nonvedente", false));
		assertFalse(prefs().getBoolean("beacon_dataset", true));

		info.findViewById(R.id.guida_text_view).performClick();
		assertEquals(WebViewActivity.class.getName(), nextStartedClass());
		info.findViewById(R.id.gruppi).performClick();
		assertEquals(GroupsActivity.class.getName(), nextStartedClass());

		Spinner cities = info.findViewById(R.id.spinner_dataset);
		// The city spinner fills in later, so the test waits until it holds three entries.
		Host.waitFor(() -> cities.getCount() == 3);
		cities.setSelection(2);
		// Picking position 2 stores the city's name, not its index, under
		// dataset_selected_position.
		Host.waitFor(() -> "Ancona".equals(prefs().getString("dataset_selected_position", null)));

		// English: the notice's OK restarts the settings in English; leaving that one leaves these.
		info.findViewById(R.id.switch_eng).performClick();
		assertEquals("inglese", prefs().getString("language", null));
		// The notice's OK is wired to BUTTON_NEGATIVE.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent restarted = Host.nextStarted();
		assertEquals(InfoNautaActivity.class.getName(), restarted.getComponent().getClassName());
		// Returning RESULT_OK from the restarted screen makes this screen finish with its own
		// result.
		shadowOf(info).receiveResult(restarted, Activity.RESULT_OK, null);
		assertTrue(info.isFinishing());
		Intent result = shadowOf(info).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		// The result carries Ancona's city id, 2, and the language as inglese.
		assertEquals("2", result.getStringExtra("idcitta"));
		assertEquals("inglese", result.getStringExtra("scelta"));

		// Main receives the same result it would get from a real return. It then reloads the city
		// and shows the category names in English.
		shadowOf(main).receiveResult(toSettings, Activity.RESULT_OK, result);
		TextView city = main.findViewById(R.id.txt_citta);
		Host.waitFor(() -> "Ancona".equals(city.getText().toString()));
		ListView categories = main.findViewById(R.id.list_categorie);
		// The adapter builds the first row directly, without waiting for the list to lay itself
		// out.
		View first = categories.getAdapter().getView(0, null, categories);
		assertEquals("Locality", ((TextView) first.findViewById(R.id.nomecategoria)).getText().toString());
	}

	@Test
	public void offlineSettingsDisableLanguageAndCityWithAMessage() {
		Host.phone(43.5226, 13.2434);
		Application app = RuntimeEnvironment.getApplication();
		// With no active network info, the screen counts as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		InfoNautaActivity info = Host.start(InfoNautaActivity.class, new Intent());
		assertEquals(app.getString(R.string.funzioni_disabilitate),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(info.findViewById(R.id.switch_eng).isEnabled());
		assertFalse(info.findViewById(R.id.spinner_dataset).isEnabled());
	}

	@Test
	public void facebookSignInShowsPictureWelcomesAndPostsTheUser() throws Exception {
		Host.phone(43.5226, 13.2434);
		// With no active Facebook session, the button starts a sign-in.
		Session.setActiveSession(null);
		// The stored unique id is the key the user is posted under, which the server's users are
		// checked by.
		prefs().edit().putString("uniqueid", "fb-uuid").commit();
		InfoNautaActivity info = Host.start(InfoNautaActivity.class, new Intent());
		info.findViewById(R.id.authButton).performClick();
		// Signing in and posting finish after the click returns, so the server's users are polled.
		Host.waitFor(() -> NautaServer.users().containsKey("fb-uuid"));
		String id = LocalUser.get(info).getId();
		View picture = info.findViewById(R.id.selection_profile_pic);
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertEquals(id, picture.getContentDescription());
		// Both the welcome message and the posted ut_nome are expected to equal the JVM's
		// user.name property.
		String name = System.getProperty("user.name");
		assertEquals(info.getString(R.string.facebook_login_welcome_message, name),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(name, NautaServer.users().get("fb-uuid").getString("ut_nome"));

		// Back to the settings while signed in: welcome back.
		Host.start(InfoNautaActivity.class, new Intent());
		// The welcome-back toast is not shown at once, so it is polled for.
		Host.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(info.getString(R.string.facebook_login_welcome_back_message, name), ShadowToast.getTextOfLatestToast());

		// Signing out hides the picture; the next sign-in is a first one again.
		info.findViewById(R.id.authButton).performClick();
		// A second click on the first screen's button signs out.
		assertEquals(View.GONE, picture.getVisibility());
		// The default of true means a flag that was never written fails the check.
		assertFalse(prefs().getBoolean("fblogin", true));
	}
}
