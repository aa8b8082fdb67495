package it.garsadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Test
	public void firstStartAsksLanguageThenStartsMainByPosition() {
		Host.phone(43.5226, 13.2434);
		Host.start(SplashScreenActivity.class, null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.findViewById(R.id.imageView_uk).performClick();
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("nauta_prefs", 0);
		assertEquals("inglese", prefs.getString("language", null));
		assertNotNull(prefs.getString("uniqueid", null));
		Intent main = Host.nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("Jesi", main.getStringExtra("city"));
	}
}
