/*
 * Drives the check-in screen under Robolectric by encoding a text as a QR code with ZXing and
 * handing it as a camera preview frame to the last child of the screen's container, then reads the
 * dialog that follows. The phone is first placed in Jesi and that city's dataset loaded through
 * Host, so a known code becomes a stored notification and an unknown one stores nothing. Both
 * scans share the same SQLite helper, so the final count also proves the first row is still there.
 */
package it.garsadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import it.garsadex.entities.Notifica;
import it.garsadex.sqlite.helper.DatabaseHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

	/** The camera of the check-in screen sees a QR code of text; the dialog that follows. */
	private static AlertDialog scan(CheckInActivity c, String text) throws Exception {
		ViewGroup container = c.findViewById(R.id.main_container);
		// The reader is taken as the container's last child; the test below first checks that
		// exactly one reader exists, which makes this choice unambiguous.
		QRCodeReaderView camera = (QRCodeReaderView) container.getChildAt(container.getChildCount() - 1);
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		int[] pixels = new int[240 * 240];
		for (int y = 0; y < 240; y++) {
			// Each set module becomes an opaque black pixel and every other one opaque white, in
			// row-major order, so index y * 240 + x matches Bitmap.createBitmap's layout; for
			// example x=3, y=1 lands at 243.
			for (int x = 0; x < 240; x++) pixels[y * 240 + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
		}
		camera.onPreviewFrame(Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888));
		// The main looper is not idled here, so the caller gets whatever dialog Robolectric
		// recorded as latest once the frame has been handled.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void scannedCheckinCodeStoresNotificationsAndSaysHowMany() throws Exception {
		Host.phone(43.5226, 13.2434);
		Host.jesiMain("italiano");
		// Reports a camera on the device, next to the camera permission that Host.phone grants.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		// Marks the check-in screen as the top task before it is built, as Host.start does.
		Host.onTop(CheckInActivity.class);
		ActivityController<CheckInActivity> screen = Robolectric.buildActivity(CheckInActivity.class).setup();
		screen.pause().resume(); // the user comes back to the scanner: one reader, the new one
		CheckInActivity c = screen.get();
		ViewGroup container = c.findViewById(R.id.main_container);
		int readers = 0;
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i) instanceof QRCodeReaderView) readers++;
		}
		assertEquals(1, readers);
		AlertDialog known = scan(c, "CHECKIN-JESI-3104");
		// The message counts the products turned into notifications, so one known code gives 1.
		assertEquals("1 prodotti trasformati in notifiche", shadowOf(known).getMessage().toString());
		List<Notifica> stored = DatabaseHelper.getDBHelper().selectAllFromNotifica();
		assertEquals(1, stored.size());
		assertEquals("3104", stored.get(0).getIdmagento());
		assertEquals("qr", stored.get(0).getLivello());
		// The negative button is clicked and the main looper idled so the close runs; the screen
		// should then be finishing.
		known.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(c.isFinishing());

		// A new check-in screen, started through Host, scans a code that matches nothing, and the
		// stored count stays at the 1 from the earlier scan.
		AlertDialog unknown = scan(Host.start(CheckInActivity.class, null), "CHECKIN-NOWHERE");
		assertEquals("0 prodotti trasformati in notifiche", shadowOf(unknown).getMessage().toString());
		assertEquals(1, DatabaseHelper.getDBHelper().selectAllFromNotifica().size());
	}
}
