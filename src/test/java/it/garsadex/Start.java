/*
 * Walks the app from the splash screen, starting each activity the previous one asked for until
 * none is asked for within ten seconds. Each activity reached, and any dialog still showing over
 * it, is printed as its visible non-empty texts and drawn into a PNG. The screens counter numbers
 * them in the order they are reached. Native graphics mode is what lets the views really draw into
 * the bitmaps.
 */
package it.garsadex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the app in its host, from SplashScreenActivity on, each screen it
 * reaches printed and saved as target/screens/N-Name.png. Not a test; -Dlang=it|en answers the
 * first-start language dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/**
	 * Counts saved screens across the run, so each file name carries the order in which its screen
	 * was reached.
	 */
	private int screens = 0;

	@Test
	public void run() throws Exception {
		Host.phone(43.5226, 13.2434);
		Activity a = Host.start(SplashScreenActivity.class, null);
		Dialog language = ShadowDialog.getLatestDialog();
		show(a, language);
		// Any lang value other than en picks Italian.
		language.findViewById("en".equals(System.getProperty("lang")) ? R.id.btn_inglese : R.id.btn_italiano).performClick();
		Intent next;
		while ((next = nextStarted()) != null) {
			// The class named in the intent is loaded and started through Host, as the system
			// would launch it.
			Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			a = Host.start(c, next);
			// A condition that never holds makes this a plain four-second wait for the screen to
			// settle.
			Host.waitFor(() -> false, 4000);
			Dialog d = ShadowDialog.getLatestDialog();
			// The latest dialog may already be closed, so it is captured only while it is still
			// showing.
			show(a, d != null && d.isShowing() ? d : null);
		}
	}

	private static Intent nextStarted() {
		final Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it found. Each read also takes
		// that intent off the application's queue of started activities.
		Host.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
		return next[0];
	}

	private void show(Activity a, Dialog d) {
		String name = ++screens + "-" + a.getClass().getSimpleName();
		System.out.println("== screen " + name);
		print(a.getWindow().getDecorView(), "  ");
		save(a.getWindow().getDecorView(), name);
		if (d != null) {
			System.out.println("== dialog over " + name);
			print(d.getWindow().getDecorView(), "  ");
			save(d.getWindow().getDecorView(), name + "-dialog");
		}
	}

	private static void print(View v, String indent) {
		// A hidden view and all of its children are skipped.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Children print at the same indent, so the output is a flat list of texts.
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}

	private static void save(View v, String name) {
		try {
			// A view that was never laid out has width or height 0, and createBitmap rejects zero
			// sizes, so the bitmap is at least 1 by 1.
			Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(b));
			File f = new File("target/screens/" + name + ".png");
			// Creates target/screens on the first save.
			f.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} catch (Exception e) {
			// Any failure to draw or write the file ends the run.
			throw new RuntimeException(e);
		}
	}
}
