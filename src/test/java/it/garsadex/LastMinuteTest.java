/*
 * Tests the main screen's last-minute list and the city chooser that widens it, using the Jesi
 * dataset and the server Host starts. The chooser is started from the intent the main screen
 * issued for a result. Its result code and intent are then handed back with receiveResult, as
 * Android would on return, and the list reloads with the picked cities' items. A second test reads
 * the chooser's spinner rows directly and checks the city id it returns.
 */
package it.garsadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class LastMinuteTest {

	private static List<String> items(ListView l) {
		List<String> n = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			// Every row is built through the adapter with no recycled view, and its titolo text is
			// read, so the result follows the adapter's order, not what happens to be laid out.
			n.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.titolo)).getText().toString());
		}
		return n;
	}

	/** ChooseDatasetActivity started by intent, once its cities are listed. */
	private static ChooseDatasetActivity chooser(Intent intent) {
		ChooseDatasetActivity c = Host.start(ChooseDatasetActivity.class, intent);
		Spinner s = c.findViewById(R.id.spinnerCitta);
		// The spinner gets an adapter only once its cities are listed, which marks the chooser as
		// ready.
		Host.waitFor(() -> s.getAdapter() != null);
		return c;
	}

	private static void pick(ChooseDatasetActivity c, int row) {
		((Spinner) c.findViewById(R.id.spinnerCitta)).setSelection(row);
		// Idling the main looper lets the spinner's selection handling run before the caller
		// checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void lastMinuteOfTheCityThenOfThePickedCitiesAndDetail() {
		Host.phone(43.5226, 13.2434);
		ShadowBuild.setManufacturer("HMD Global"); // a maker's name with a space, in the addresses asked
		MainActivity main = Host.start(MainActivity.class, Host.jesiMain("italiano"));
		ListView list = main.findViewById(R.id.list_lastminute);
		Host.waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("Concerto in piazza", "Mostra di incisioni", "Chiusura al traffico del centro", "Allerta caldo"), items(list));
		// a row that showed a picture, bound again to the item without one, shows none
		View row = list.getAdapter().getView(0, null, list);
		// Row 0 is built fresh, then reused as convertView for item 2, which has no picture, so
		// the picture left over from item 0 must be gone.
		list.getAdapter().getView(2, row, list);
		assertNull(((ImageView) row.findViewById(R.id.foto)).getDrawable());

		main.findViewById(R.id.btn_scegli_citta).performClick();
		ShadowActivity.IntentForResult choose = shadowOf(main).getNextStartedActivityForResult();
		ChooseDatasetActivity c = chooser(choose.intent);
		pick(c, 1); // Tutte
		assertTrue(c.isFinishing());
		shadowOf(main).receiveResult(choose.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		// Waits until the list no longer holds Jesi's four items, meaning the reload for all
		// cities has arrived.
		Host.waitFor(() -> list.getAdapter().getCount() != 4);
		assertEquals(Arrays.asList("Concerto in piazza", "Mostra di incisioni", "Festa del mare", "Chiusura al traffico del centro",
				"Orari estivi dei musei", "Allerta caldo"), items(list));

		// Position 2 of the merged list is Festa del mare, which is not among Jesi's own items.
		list.performItemClick(null, 2, 2);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals("Festa del mare", detail.getStringExtra("titolo"));
		LastMinuteDetailActivity d = Host.start(LastMinuteDetailActivity.class, detail);
		assertEquals("Festa del mare", ((TextView) d.findViewById(R.id.lm_detail_titolo)).getText().toString());
		assertEquals("Musica e stand gastronomici al porto.", ((TextView) d.findViewById(R.id.lm_detail_desc)).getText().toString());
		// The image extra is a full address, so only how it ends is checked.
		assertTrue(detail.getStringExtra("immagine").endsWith("/img/festa-mare.png"));
	}

	@Test
	public void chooseDatasetListsActiveCitiesAndReturnsThePick() {
		Host.phone(43.5226, 13.2434);
		ChooseDatasetActivity c = chooser(null);
		Spinner s = c.findViewById(R.id.spinnerCitta);
		List<Object> rows = new ArrayList<Object>();
		for (int i = 0; i < s.getAdapter().getCount(); i++) {
			rows.add(s.getAdapter().getItem(i));
		}
		assertEquals(Arrays.asList("Choose a city", "All", "Jesi", "Ancona"), rows); // the device speaks English
		pick(c, 3);
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		// Row 3 is Ancona, and its id comes back as the string "2" under idCitta.
		assertEquals("2", shadowOf(c).getResultIntent().getStringExtra("idCitta"));
	}
}
