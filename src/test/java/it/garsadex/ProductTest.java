/*
 * Robolectric tests of the product pages. Each test turns product codes into database ids through
 * products(), opens ProductActivity with that list, then drives it through Host, clicks and tapped
 * links. The shared click helper idles the main looper after each click, so a page change and its
 * effects are settled before anything is checked. The tests cover paging through the products, the
 * gallery and its full-screen view, the dial and timetable links, audio and web products,
 * notifications that are no longer stored, and turning a notified product into a coupon.
 */
package it.garsadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.hugomatilla.audioplayerview.AudioPlayerView;
import com.segment.analytics.Analytics;

import it.garsadex.commons.Config;
import it.garsadex.entities.Prodotto;
import it.garsadex.products.GalleryFullScreenActivity;
import it.garsadex.products.ProductActivity;
import it.garsadex.sqlite.helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ProductTest {

	/** The Jesi dataset loaded and the intent a list of products opens ProductActivity with. */
	private static Intent products(String... idmagento) {
		Host.phone(43.5226, 13.2434);
		Host.jesiMain("italiano");
		// Ids are collected in the order the codes are given, so the pager shows the pages in that
		// order. A code with no matching product adds nothing, and a code that matches several
		// products adds each match.
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (String idm : idmagento) {
			for (Prodotto p : DatabaseHelper.getDBHelper().selectAllFromProdotto()) {
				if (p.getIdmagento().equals(idm)) ids.add(p.getId_prod());
			}
		}
		// The ids go under the extra elenco_prodotti. The notification test later clears this
		// extra and uses a different one.
		return new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class).putIntegerArrayListExtra("elenco_prodotti", ids);
	}

	/** Calls handed to Segment's integrations (each screen the app tracks is one). */
	private static long tracked(Activity a) {
		// Read this before and after an action: a higher count afterwards shows that the action
		// reported one more tracked call.
		return Analytics.with(a).getSnapshot().integrationOperationCount;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling runs the main-thread work the click posted, so the pagination text is already
		// updated when the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void productPagesShowGalleryAndBodyButtons() throws Exception {
		// Three codes give three pages, so the first page reads pag. 1/3.
		ProductActivity p = Host.start(ProductActivity.class, products("3101", "3104", "P12"));
		TextView pages = p.findViewById(R.id.pagination);
		assertEquals("pag. 1/3", pages.getText().toString());
		ViewPager gallery = p.findViewById(R.id.viewPager);
		// The first product carries two gallery images.
		assertEquals(2, gallery.getAdapter().getCount());
		// Tapping the gallery only records the full-screen intent. The test starts that screen
		// itself and checks that it shows the same two images.
		gallery.getChildAt(0).performClick();
		Intent full = Host.nextStarted();
		assertEquals(GalleryFullScreenActivity.class.getName(), full.getComponent().getClassName());
		GalleryFullScreenActivity g = Host.start(GalleryFullScreenActivity.class, full);
		assertEquals(2, ((ViewPager) g.findViewById(R.id.view_pager)).getAdapter().getCount());
		// A tel: link in the product body must open the dialer with ACTION_DIAL rather than place
		// the call.
		Host.tapLink(p, "tel:0731 000101");
		assertEquals(Intent.ACTION_DIAL, Host.nextStarted().getAction());

		click(p, R.id.image_next);
		assertEquals("pag. 2/3", pages.getText().toString());
		// From page 2, two more clicks still end on page 3 of 3, so the next button does not move
		// past the last page.
		click(p, R.id.image_next);
		click(p, R.id.image_next);
		assertEquals("pag. 3/3", pages.getText().toString());
		// The argument is a regex, because the hour in the link follows the current clock; any run
		// of digits and colons matches.
		Host.tapLink(p, "linea=1_3&pensilina=P12&orario=[0-9:]+");
		Intent timetable = Host.nextStarted();
		assertEquals(WebViewActivity.class.getName(), timetable.getComponent().getClassName());
		// the phone's clock can't be set: the page is asked for 9:05
		String page = Host.fetch(timetable.getStringExtra("url").replaceAll("orario=[0-9:]+", "orario=9:5"), null);
		assertTrue(page, page.contains("Linea 1: 09:05, 10:05, 12:05") && page.contains("Linea 3: 09:10, 11:40, 13:10"));
		// The count is taken before going back, so the wait below only passes once the return to
		// page 2 has reported one more tracked call.
		long tracked = tracked(p);
		click(p, R.id.image_prev);
		assertEquals("pag. 2/3", pages.getText().toString());
		// The count is polled rather than checked at once, because the tracked call can arrive
		// after the click.
		Host.waitFor(() -> tracked(p) > tracked);
	}

	@Test
	public void audioProductPlaysAndWebProductShowsItsLink() {
		Intent i = products("3102", "3103");
		// The source is registered before the activity starts, so the shadow player knows it when
		// the product sets it. The media lasts 1000 ms and has no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Config.SERVER + "/audio/duomo.wav"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ProductActivity p = Host.start(ProductActivity.class, i);
		AudioPlayerView player = p.findViewById(R.id.audioplayer);
		// The label turns to Pause once playback has started without any click.
		Host.waitFor(() -> "Pause".equals(player.getText().toString()));
		click(p, R.id.image_next);
		assertEquals(View.VISIBLE, p.findViewById(R.id.productWeb).getVisibility());
		// The second product is a web product, and its view loads the server's /web/ address built
		// from its code, 3103.
		assertEquals(Config.SERVER + "/web/3103", shadowOf((WebView) p.findViewById(R.id.product_webview)).getLastLoadedUrl());
	}

	@Test
	public void notificationNoLongerStoredIsLeftOut() {
		Intent i = products("3104");
		DatabaseHelper db = DatabaseHelper.getDBHelper();
		// One livello1 notification is stored for product 3104, and its id is then read back.
		db.insertNotifica(db.selectFromProdottoById(i.getIntegerArrayListExtra("elenco_prodotti").get(0)), "livello1");
		int idn = db.selectAllFromNotifica().get(0).getIdnotifica();
		// The product list is cleared and replaced by two notification ids: the stored one and idn
		// + 1, which no stored notification has. Only one page may result.
		i.putIntegerArrayListExtra("elenco_prodotti", null).putIntegerArrayListExtra("elenco_notifiche", new ArrayList<Integer>(Arrays.asList(idn, idn + 1)));
		ProductActivity p = Host.start(ProductActivity.class, i);
		assertEquals("pag. 1/1", ((TextView) p.findViewById(R.id.pagination)).getText().toString());
	}

	@Test
	public void convertedProductBecomesACoupon() {
		Intent i = products("3104");
		DatabaseHelper db = DatabaseHelper.getDBHelper();
		// a beacon notified it before
		db.insertNotifica(db.selectFromProdottoById(i.getIntegerArrayListExtra("elenco_prodotti").get(0)), "livello1");
		ProductActivity p = Host.start(ProductActivity.class, i);
		// The body's convert link raises a confirmation dialog, and its positive button performs
		// the conversion.
		Host.tapLink(p, "/convert_to_coupon");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the conversion's result dialog appear before its message is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(p.getString(R.string.message_got_coupon), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, db.selectAllFromCoupon().size());
		assertNull(db.selectAllFromNotificaForTipoNotifica(p)); // the notification became the coupon
		// Once a coupon exists, the check link in the body opens the coupon screen.
		Host.tapLink(p, "/check");
		assertEquals(CouponActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}
}
