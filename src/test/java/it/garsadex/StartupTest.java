/*
 * Robolectric tests of the app's start: the splash screen's path from language choice and position
 * to the main screen, the failures along that path, and the background tasks it uses
 * (GCMTokenRegistration, ActiveDatasets and GeolocationManager), each also driven on its own.
 * knownPhone() seeds the stored id and language so that no language dialog appears.
 * startUntilKilled() runs the splash until its can't-start message closes the app. storeDataset()
 * writes the dataset that offline or failed starts fall back on. The position passed to Host.phone
 * decides which city, if any, the start finds.
 */
package it.garsadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import it.garsadex.commons.Config;
import it.garsadex.commons.GCMTokenRegistration;
import it.garsadex.entities.Comune;
import it.garsadex.sqlite.helper.DatabaseHelper;
import it.garsadex.task.ActiveDatasets;
import it.garsadex.task.GeolocationManager;

import java.time.Duration;
import java.util.ArrayList;

import nauta.server.NautaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Test
	public void firstStartAsksLanguageThenStartsMainByPosition() {
		Host.phone(43.5226, 13.2434);
		SplashScreenActivity splash = Host.start(SplashScreenActivity.class, null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Tapping the UK flag in the first-start dialog stores English and a new unique id.
		dialog.findViewById(R.id.imageView_uk).performClick();
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("nauta_prefs", 0);
		assertEquals("inglese", prefs.getString("language", null));
		assertNotNull(prefs.getString("uniqueid", null));
		Intent main = Host.nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// This position gives Jesi.
		assertEquals("Jesi", main.getStringExtra("city"));
		assertEquals(View.VISIBLE, splash.findViewById(R.id.imgSplashJesi).getVisibility());
		// Registration reaches the server only after main has been asked for, so the test polls
		// for a token under the unique id.
		Host.waitFor(() -> NautaServer.tokens().containsKey(prefs.getString("uniqueid", null)));
	}

	/** A phone that has run the app before: id and language stored, so no language dialog. */
	private static SharedPreferences knownPhone() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("nauta_prefs", 0);
		// commit() writes synchronously, so a splash started right after reads these values.
		prefs.edit().putString("uniqueid", "startup-uuid").putString("language", "italiano").commit();
		return prefs;
	}

	/** Starts the splash, waits for the can't-start message; OK closes the app, nothing else starts. */
	private static void startUntilKilled() {
		SplashScreenActivity splash = Host.start(SplashScreenActivity.class, null);
		String msg = splash.getString(R.string.impossibile_avviare);
		// The message can follow a failed background step, and other dialogs may be shown first,
		// so the test waits until the latest dialog carries this message.
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& msg.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(splash::isFinishing);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static void storeDataset(String city, String store) {
		// A new helper writes a city name and store id that a start without a usable city list or
		// position can fall back on.
		new DatabaseHelper(RuntimeEnvironment.getApplication()).insertDataSetForCitta(city, store);
	}

	@Test
	public void tokenIsKeptOnlyOnceTheServerHasIt() throws Exception {
		Host.phone(43.5226, 13.2434);
		SharedPreferences prefs = knownPhone();
		// The inline executor runs each AsyncTask's background work on the calling thread, so
		// registration has run when the call returns.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// A plain Activity serves as the context.
		Activity splash = Robolectric.buildActivity(Activity.class).create().get();
		// While the server is down, the registration fails and no registration_id is stored.
		Host.serverDown(() -> new GCMTokenRegistration(splash).registerInBackground());
		assertFalse(prefs.contains("registration_id"));
		new GCMTokenRegistration(splash).registerInBackground();
		assertTrue(prefs.contains("registration_id"));
	}

	@Test
	public void cityListAnsweredAfterItsTimeoutIsNotReportedAgain() throws Exception {
		Host.phone(43.5226, 13.2434);
		final int[] answers = new int[1];
		// Both kinds of answer add to one counter, so its total is how many times the task
		// reported.
		ActiveDatasets list = new ActiveDatasets(new ActiveDatasets.ActiveDatasetsProcessing() {
			public void onProcessing() {
			}

			public void onInvalidResponse() {
				answers[0]++;
			}

			public void onValidResponse(ArrayList<Comune> comuni) {
				answers[0]++;
			}
		});
		// The block runs while the server holds back its answer. asked becomes true once the
		// request has arrived.
		Host.serverSilent(asked -> {
			list.execute();
			Host.waitFor(asked);
			// Fifteen seconds of main-looper time run past the list's timeout, which reports
			// exactly once.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
			assertEquals(1, answers[0]);
		});
		Host.waitFor(() -> list.getStatus() == AsyncTask.Status.FINISHED);
		// The late answer finishes the task without a second report.
		assertEquals(1, answers[0]);
	}

	@Test
	public void inactiveCityOffersActiveCitiesAndStartsThePickedOne() {
		// A position whose city has no active dataset.
		Host.phone(43.3364, 12.9043);
		SharedPreferences prefs = knownPhone();
		Host.start(SplashScreenActivity.class, null);
		// The dialog holding the city spinner may follow other dialogs, so the test waits until
		// the latest dialog is that one.
		Host.waitFor(() -> ShadowAlertDialog.getLatestDialog() != null
				&& ShadowAlertDialog.getLatestDialog().findViewById(R.id.spinner_dataset) != null);
		Spinner cities = ShadowAlertDialog.getLatestDialog().findViewById(R.id.spinner_dataset);
		// Three entries, with the active cities at positions 1 and 2.
		assertEquals(3, cities.getCount());
		assertEquals("Jesi", cities.getItemAtPosition(1));
		assertEquals("Ancona", cities.getItemAtPosition(2));
		// Selecting a city starts main directly, with no confirmation.
		cities.setSelection(2);
		Intent main = Host.nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("Ancona", main.getStringExtra("city"));
		assertEquals("5", main.getStringExtra("store"));
		// The picked city's id, 2, is stored as lastAvailableIdc.
		assertEquals("2", prefs.getString("lastAvailableIdc", null));
	}

	@Test
	public void offlineStartUsesStoredDatasetElseCloses() {
		Host.phone(43.5226, 13.2434);
		knownPhone();
		Application app = RuntimeEnvironment.getApplication();
		// With null network info, the start counts as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// No dataset is stored yet, so the offline start can only close.
		startUntilKilled();
		// The dataset is stored after the failed start, so the next start finds it.
		storeDataset("Ancona", "5");
		Host.start(SplashScreenActivity.class, null);
		Intent main = Host.nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("Ancona", main.getStringExtra("city"));
		assertEquals("5", main.getStringExtra("store"));
	}

	@Test
	public void noDataHereClosesAndUnreachableCityListFallsBackToStoredDataset() {
		Host.phone(45.07, 7.68);
		knownPhone();
		// No city near: GetDataset has nothing, no stored dataset: the app closes.
		startUntilKilled();
		// No position: the city list is asked for; its download fails (a connection that cannot
		// be opened): the stored dataset starts.
		storeDataset("Jesi", "3");
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With both providers off, no position can be found.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		int timeout = Config.defaultHttpTimeoutConnection;
		// A negative timeout makes setting up the connection throw, so the city list download
		// fails.
		Config.defaultHttpTimeoutConnection = -1;
		try {
			Host.start(SplashScreenActivity.class, null);
			Intent main = Host.nextStarted();
			assertEquals("Jesi", main.getStringExtra("city"));
			assertEquals("3", main.getStringExtra("store"));
		} finally {
			// Config's field is static, so the old value is restored to keep later tests in the
			// same JVM unaffected.
			Config.defaultHttpTimeoutConnection = timeout;
		}
	}

	@Test
	public void missingPlayServicesShowsItsErrorAndGoesNoFurther() {
		Host.phone(43.6158, 13.5189);
		knownPhone();
		Application app = RuntimeEnvironment.getApplication();
		// Removing the Play services package makes the availability check fail.
		shadowOf(app.getPackageManager()).deletePackage("com.google.android.gms");
		Host.start(SplashScreenActivity.class, null);
		assertEquals("Google Play services", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// waitFor returns false when its time runs out, so three seconds without any started
		// activity pass the check.
		assertFalse(Host.waitFor(() -> shadowOf(app).getNextStartedActivity() != null, 3000));
	}

	@Test
	public void positionHoursOldWaitsForAFreshFix() {
		Host.phone(43.6158, 13.5189);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The last known GPS fix is made two hours old, so it must not be accepted as the
		// position.
		lm.getLastKnownLocation(LocationManager.GPS_PROVIDER).setTime(System.currentTimeMillis() - 2 * 3600000L);
		final String[] got = new String[1];
		final int[] reported = new int[1];
		new GeolocationManager(Robolectric.buildActivity(Activity.class).setup().get(), new GeolocationManager.GeolocationManagerProcessing() {
			public void onProcessingGPS() {
			}

			public void onProcessingStandard() {
			}

			public void onPositionUnavailable() {
				reported[0]++;
			}

			public void onPositionObtained(String lat, String lng) {
				got[0] = lat + "," + lng;
				reported[0]++;
			}
		}).requestLocation();
		// Nothing is reported while only the stale fix exists.
		assertNull(got[0]);
		Location fresh = new Location(LocationManager.GPS_PROVIDER);
		fresh.setLatitude(43.5226);
		fresh.setLongitude(13.2434);
		fresh.setTime(System.currentTimeMillis());
		// A fresh fix at the Jesi coordinates is delivered to the manager's listener.
		shadowOf(lm).simulateLocation(fresh);
		Host.waitFor(() -> got[0] != null);
		assertEquals("43.5226,13.2434", got[0]);
		// the position found, the 15 s timeout reports nothing more
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		// One report counts both callbacks together, so the timeout did not also call
		// onPositionUnavailable.
		assertEquals(1, reported[0]);
	}
}
