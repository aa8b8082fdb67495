package it.garsadex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nauta.server.NautaServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host state a phone would have under Robolectric (PLAN.md), the server stand-in started once
 * a JVM, and the moves Android makes between screens.
 */
public class Host {

	static {
		try {
			NautaServer.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Location granted, GPS on at (lat, lng) a minute ago, Bluetooth on, Play services installed. */
	public static void phone(double lat, double lng) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
		// normal permissions of the manifest, granted at install (Segment's Analytics checks INTERNET)
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis() - 60000);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(gms);
		// a new phone: the radio ranges for none of an earlier test's screens
		try {
			Field ranging = com.estimote.sdk.BeaconManager.class.getDeclaredField("RANGING");
			ranging.setAccessible(true);
			((List<?>) ranging.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Creates and shows the activity, as the one on top of the running task. */
	public static <T extends Activity> T start(Class<T> c, Intent i) {
		onTop(c);
		return Robolectric.buildActivity(c, i).setup().get();
	}

	public static void onTop(Class<? extends Activity> c) {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, c);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
	}

	/** Runs the main looper, its clock going as the wall's, with the network and background threads, until cond holds. */
	public static void waitFor(BooleanSupplier cond) {
		assertTrue("timed out", waitFor(cond, 20000));
	}

	/** As waitFor, for at most millis; whether cond came to hold. */
	public static boolean waitFor(BooleanSupplier cond, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() >= end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}

	/** The next activity the app started, waited for. */
	public static Intent nextStarted() {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * The Jesi dataset downloaded into SQLite by the app's own GetDataset (the phone in Jesi, lang
	 * "italiano" or "inglese" stored as the splash stores it), and the Intent the splash then starts
	 * MainActivity with.
	 */
	public static Intent jesiMain(String lang) {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("nauta_prefs", 0).edit().putString("uniqueid", "uuid-jesi").putString("language", lang).commit();
		Activity splash = Robolectric.buildActivity(Activity.class).create().get();
		new it.garsadex.sqlite.helper.DatabaseHelper(splash);
		final String[] got = new String[2];
		new it.garsadex.task.GetDataset(splash, new it.garsadex.task.GetDataset.GetDatasetProcessing() {
			public void onBeforeStart() {
			}

			public void onComplete(boolean inactive, String city, String store) {
				got[0] = city;
				got[1] = store;
			}

			public void onDatasetNotAvailable() {
				throw new AssertionError("Jesi dataset not downloaded");
			}

			public void onProcessingStep(int step, String name) {
			}
		}).execute("43.5226", "13.2434");
		waitFor(() -> got[0] != null);
		return new Intent(app, MainActivity.class).putExtra("store", got[1]).putExtra("uuid", "uuid-jesi")
				.putExtra("city", got[0]).putExtra("lang", lang).putExtra("offline", false);
	}

	/** What the server answers at url: to a GET, or to a POST of the form-encoded body form. */
	public static String fetch(String url, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A tap on the link of the product body's page whose address ends with end (a pattern). */
	public static void tapLink(Activity a, String end) {
		WebView w = a.findViewById(R.id.webview);
		Matcher m = Pattern.compile("href=\"([^\"]*" + end + ")\"").matcher(shadowOf(w).getLastLoadDataWithBaseURL().data);
		assertTrue(end, m.find());
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, m.group(1));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs r while the server can't be reached, as with no network; then it answers again. */
	public static void serverDown(Runnable r) throws Exception {
		NautaServer.stop();
		try {
			r.run();
		} finally {
			NautaServer.start();
		}
	}

	/**
	 * Runs r while the server's address takes connections and answers none; r is handed whether one
	 * has come. They are closed unanswered before the server answers again.
	 */
	public static void serverSilent(Consumer<BooleanSupplier> r) throws Exception {
		List<Socket> held = new CopyOnWriteArrayList<Socket>();
		NautaServer.stop();
		ServerSocket s = new ServerSocket(NautaServer.port(), 50, InetAddress.getByName("127.0.0.1"));
		Thread accepting = new Thread(() -> {
			try {
				while (true) {
					held.add(s.accept());
				}
			} catch (IOException e) {
				// closed
			}
		});
		accepting.start();
		try {
			r.accept(() -> !held.isEmpty());
		} finally {
			s.close();
			accepting.join();
			for (Socket c : held) {
				c.setSoLinger(true, 0); // reset: nothing of them stays on the port
				c.close();
			}
			NautaServer.start();
		}
	}
}
