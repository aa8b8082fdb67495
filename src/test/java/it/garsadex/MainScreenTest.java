/*
 * Drives MainActivity over the Jesi dataset: categories and their sub-categories, notifications
 * turned into coupons or deleted, a coupon's QR code, a change of city from settings, and
 * navigation out of a product page. Notifications are written straight into SQLite through
 * DatabaseHelper before the screen starts, so the lists begin from known rows. Taps on list items
 * produce intents taken from Robolectric's record of started activities. Product screens are
 * started from those intents, their page links are tapped with Host.tapLink, and their results are
 * handed back to main with receiveResult.
 */
package it.garsadex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import it.garsadex.products.ProductActivity;
import it.garsadex.sqlite.helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the coupon's QR image is decoded
public class MainScreenTest {

	// product ids in the Jesi dataset, in data.json's order
	private static final int PIZZERIA = 6, CAFFE = 7;

	private static List<String> names(ListView l, int textId) {
		List<String> n = new ArrayList<String>();
		// Each row is built fresh by the adapter and its textId view read, so rows that would be
		// off screen count too.
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			n.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(textId)).getText().toString());
		}
		return n;
	}

	private static Intent tap(Activity a, ListView l, int pos) {
		// Position and id are both pos; the screen starts the next activity for a result, and that
		// intent is returned.
		l.performItemClick(null, pos, pos);
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	private static void press(ListView l, int pos, int button) {
		// The button belongs to a freshly built row, so its action has to depend on the position
		// given to getView, not on a row shown on screen.
		l.getAdapter().getView(pos, null, l).findViewById(button).performClick();
	}

	@Test
	public void categoriesLeadThroughSubcategoriesToProducts() {
		Host.phone(43.5226, 13.2434);
		Intent start = Host.jesiMain("italiano");
		MainActivity main = Host.start(MainActivity.class, start);
		ListView cats = main.findViewById(R.id.list_categorie);
		// Dormire has no product in Jesi
		assertEquals(Arrays.asList("Territorio", "Cultura", "Mangiare", "Trasporti"), names(cats, R.id.nomecategoria));
		// Tapping Cultura, at position 1, replaces the list's content with its sub-categories in
		// the same ListView.
		cats.performItemClick(null, 1, 1);
		List<String> sub = names(cats, R.id.nomecategoria);
		// Sorted because only which sub-categories appear is checked, not their order.
		Collections.sort(sub);
		assertEquals(Arrays.asList("Chiese", "Musei", "Teatri"), sub);
		Intent product = tap(main, cats, names(cats, R.id.nomecategoria).indexOf("Musei"));
		assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
		// Musei's products 1 to 3 reach ProductActivity as an integer list extra.
		assertEquals(Arrays.asList(1, 2, 3), product.getIntegerArrayListExtra("elenco_prodotti"));

		// putExtra changes start itself, so the same intent now asks for inglese and gives the
		// English names of the same four categories.
		MainActivity english = Host.start(MainActivity.class, start.putExtra("lang", "inglese"));
		assertEquals(Arrays.asList("Locality", "Culture", "Gastronomic", "Transport"),
				names((ListView) english.findViewById(R.id.list_categorie), R.id.nomecategoria));
	}

	@Test
	public void notificationOpensProductTurnsIntoCouponOrIsHidden() {
		Host.phone(43.5226, 13.2434);
		Intent start = Host.jesiMain("italiano");
		DatabaseHelper db = DatabaseHelper.getDBHelper();
		// Two notifications are stored before the screen starts: the pizzeria at livello1 and the
		// caffè at livello2.
		db.insertNotifica(db.selectFromProdottoById(PIZZERIA), "livello1");
		db.insertNotifica(db.selectFromProdottoById(CAFFE), "livello2");
		MainActivity main = Host.start(MainActivity.class, start);
		ListView notifiche = main.findViewById(R.id.list_notifiche);
		ListView coupon = main.findViewById(R.id.list_coupon);
		int pizza = names(notifiche, R.id.nomeprodotto).indexOf("Pizzeria del Corso");
		// The notification id is read back from SQLite after the insert, because the test never
		// sets it.
		int idn = db.selectFromNotificaForProductId(PIZZERIA).getIdnotifica();

		Intent product = tap(main, notifiche, pizza);
		assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
		// Tapping a notification passes the notification id, not the product id, as
		// elenco_notifiche.
		assertEquals(Collections.singletonList(idn), product.getIntegerArrayListExtra("elenco_notifiche"));

		// The coupon button moves the pizzeria from the notifications list to the coupon list.
		press(notifiche, pizza, R.id.btn_coupon);
		assertEquals(Collections.singletonList("Caff\u00e8 in Piazza"), names(notifiche, R.id.nomeprodotto));
		assertEquals(Collections.singletonList("Pizzeria del Corso"), names(coupon, R.id.nomeprodotto));

		// Row 0 is now the caffè; deleting it empties the notifications and leaves the coupon in
		// place.
		press(notifiche, 0, R.id.btn_elimina);
		assertEquals(0, notifiche.getAdapter().getCount());
		assertEquals(1, coupon.getAdapter().getCount());
	}

	@Test
	public void couponOpensProductAndItsQrAndIsDeleted() throws Exception {
		Host.phone(43.5226, 13.2434);
		Intent start = Host.jesiMain("italiano");
		DatabaseHelper db = DatabaseHelper.getDBHelper();
		db.insertNotifica(db.selectFromProdottoById(PIZZERIA), "livello1");
		// setInCoupon marks the stored notification as a coupon, so the screen opens with it in
		// the coupon list.
		db.setInCoupon(db.selectFromNotificaForProductId(PIZZERIA));
		int idn = db.selectFromNotificaForProductId(PIZZERIA).getIdnotifica();
		MainActivity main = Host.start(MainActivity.class, start);
		ListView coupon = main.findViewById(R.id.list_coupon);
		assertEquals(Collections.singletonList("Pizzeria del Corso"), names(coupon, R.id.nomeprodotto));

		Intent product = tap(main, coupon, 0);
		assertEquals(Collections.singletonList(idn), product.getIntegerArrayListExtra("elenco_coupon"));
		ProductActivity p = Host.start(ProductActivity.class, product);
		// The product page's link ending in /check leads to CouponActivity.
		Host.tapLink(p, "/check");
		Intent qr = shadowOf(p).getNextStartedActivity();
		assertEquals(CouponActivity.class.getName(), qr.getComponent().getClassName());
		ImageView image = Host.start(CouponActivity.class, qr).findViewById(R.id.qr_image);
		// The test waits until a BitmapDrawable is set before reading the image.
		Host.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// Pixels are copied row by row with the width as stride, the layout RGBLuminanceSource
		// reads.
		LuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), px);
		// The decoded text joins the uuid, the notification id and 3104 with semicolons.
		assertEquals("uuid=uuid-jesi;idn=" + idn + ";idm=3104",
				new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());

		// no network: the wait ends and says so
		Host.serverDown(() -> {
			CouponActivity down = Host.start(CouponActivity.class, qr);
			// With the server stopped, the progress bar goes away and the latest dialog shows the
			// connection error.
			Host.waitFor(() -> down.findViewById(R.id.progressBar).getVisibility() == View.GONE);
			assertEquals(down.getString(R.string.internet_connection_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		});

		// Deleting the only coupon empties the list.
		press(coupon, 0, R.id.btn_elimina);
		assertEquals(0, coupon.getAdapter().getCount());
	}

	@Test
	public void notificationsOfACityNoLongerActiveAreNotListed() {
		Host.phone(43.5226, 13.2434);
		Intent start = Host.jesiMain("italiano");
		DatabaseHelper db = DatabaseHelper.getDBHelper();
		db.insertNotifica(db.selectFromProdottoById(CAFFE), "livello2");
		MainActivity main = Host.start(MainActivity.class, start);
		ListView notifiche = main.findViewById(R.id.list_notifiche);
		assertEquals(1, notifiche.getAdapter().getCount());

		// settings hand back another city, whose dataset is loaded
		main.findViewById(R.id.btn_impostazioni).performClick();
		Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
		// Settings answer RESULT_OK with idcitta 2, the id the chooser gives Ancona, and main
		// loads that city.
		shadowOf(main).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("idcitta", "2"));
		TextView city = main.findViewById(R.id.txt_citta);
		Host.waitFor(() -> city.getText().toString().equals("Ancona"));
		// The caffè notification was stored while Jesi was active, so with Ancona active the list
		// is empty.
		assertEquals(0, notifiche.getAdapter().getCount());
	}

	@Test
	public void navigationFromProductOpensPlatformNavigation() {
		Host.phone(43.5226, 13.2434);
		Intent start = Host.jesiMain("italiano");
		DatabaseHelper db = DatabaseHelper.getDBHelper();
		db.insertNotifica(db.selectFromProdottoById(CAFFE), "livello2");
		MainActivity main = Host.start(MainActivity.class, start);

		// a product of a category, by car
		ListView cats = main.findViewById(R.id.list_categorie);
		cats.performItemClick(null, 2, 2); // Mangiare
		// Opens the product under Pizza and picks dialog item 1, which gives mode=d; item 0 on the
		// notification's product below gives mode=w.
		navigate(main, tap(main, cats, names(cats, R.id.nomecategoria).indexOf("Pizza")), 1);
		Intent nav = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, nav.getAction());
		// The navigation intent is an ACTION_VIEW whose data carries the product's coordinates and
		// the mode letter.
		assertEquals("google.navigation:q=43.5219,13.2431&mode=d", nav.getDataString());

		// a notification's product, on foot
		navigate(main, tap(main, (ListView) main.findViewById(R.id.list_notifiche), 0), 0);
		assertEquals("google.navigation:q=43.5227,13.2437&mode=w", shadowOf(main).getNextStartedActivity().getDataString());
	}

	/** Opens the product, taps its navigate link and the dialog's item, and hands the result back to main. */
	private static void navigate(MainActivity main, Intent product, int item) {
		ProductActivity p = Host.start(ProductActivity.class, product);
		Host.tapLink(p, "/nav");
		// Clicks an item of the latest dialog, the one the /nav link opened.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		// Main is put back as the top task before its result arrives, as the product screen was on
		// top.
		Host.onTop(MainActivity.class);
		// Main receives the product screen's result and starts the navigation intent that the
		// caller reads next.
		shadowOf(main).receiveResult(product, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}
}
