/*
 * Robolectric tests that drive MainActivity through ranged beacons and check which products it
 * opens. hear delivers one beacon and turns the ids of the next opened ProductActivity into
 * idmagento codes; settings replays a trip through the settings screen; anHourPasses ages the
 * stored hearing times. Tests depend on order within each method, since each hearing updates what
 * the beacon manager remembers.
 */
package it.garsadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;

import it.garsadex.commons.NautaBeaconManager;
import it.garsadex.entities.OrarioAscolto;
import it.garsadex.products.ProductActivity;
import it.garsadex.sqlite.helper.DatabaseHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

	private static final String UUID = "B87EB8AD-9D4C-4877-A312-C078B064F5B6";
	/**
	 * Signal strengths passed as the last Beacon argument; the tests pair FAR, NEAR and IMMEDIATE
	 * with the level each should trigger, while UNKNOWN, 0, opens nothing.
	 */
	private static final int FAR = -75, NEAR = -65, IMMEDIATE = -50, UNKNOWN = 0;

	/** The radio hears one beacon; idmagento of the products the app opens. */
	private static List<String> hear(int major, int minor, int rssi) {
		BeaconManager.deliverRangedBeacons(Collections.singletonList(new Beacon(UUID, major, minor, -59, rssi)));
		// Takes the next started activity from the queue; when nothing opened, an empty list comes
		// back, which the tests use to assert that no notification fired.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		List<String> ids = new ArrayList<String>();
		if (opened != null) {
			assertEquals(ProductActivity.class.getName(), opened.getComponent().getClassName());
			for (int id : opened.getIntegerArrayListExtra("elenco_prodotti")) {
				// The ids in the intent are database keys; they are mapped to idmagento, the codes
				// the assertions use.
				ids.add(DatabaseHelper.getDBHelper().selectFromProdottoById(id).getIdmagento());
			}
		}
		return ids;
	}

	private static void prefs(String key, boolean value) {
		// commit writes synchronously, so the next beacon callback already reads the new value.
		RuntimeEnvironment.getApplication().getSharedPreferences("nauta_prefs", 0).edit().putBoolean(key, value).commit();
	}

	/** The wall clock cannot be moved: the times the beacons were heard move back instead. */
	@SuppressWarnings("unchecked")
	private static void anHourPasses() throws Exception {
		// Reads the static field by reflection and shifts each stored Calendar back 61 minutes in
		// place; this works because getOrario returns the stored Calendar itself.
		Field f = NautaBeaconManager.class.getDeclaredField("orario_ascoltati");
		f.setAccessible(true);
		for (OrarioAscolto o : (List<OrarioAscolto>) f.get(null)) {
			o.getOrario().add(Calendar.MINUTE, -61);
		}
	}

	@Test
	public void rangedBeaconStoresNotificationListsItAndOpensItsProducts() {
		Host.phone(43.5226, 13.2434);
		MainActivity main = Host.start(MainActivity.class, Host.jesiMain("italiano"));
		// A FAR hearing of beacon 100/2 stores one notification, which the list shows as its first
		// row.
		assertEquals(List.of("P12"), hear(100, 2, FAR));
		ListView list = main.findViewById(R.id.list_notifiche);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Fermata Piazza della Repubblica", ((TextView) row.findViewById(R.id.nomeprodotto)).getText().toString());
	}

	@Test
	public void beaconOfAnotherCityDownloadsItsDatasetWhenAllowed() {
		Host.phone(43.5226, 13.2434);
		MainActivity main = Host.start(MainActivity.class, Host.jesiMain("italiano"));
		TextView city = main.findViewById(R.id.txt_citta);
		// Major 600 triggers a dataset download; the wait ends once the city label reads "Ancona".
		hear(600, 9, NEAR);
		Host.waitFor(() -> "Ancona".equals(city.getText().toString()));
		assertEquals(List.of("5202"), hear(200, 1, NEAR));
		prefs("beacon_dataset", false);
		hear(500, 9, NEAR);
		// With "beacon_dataset" off, the city must still read "Ancona" after the 2000 ms wait.
		assertFalse(Host.waitFor(() -> !"Ancona".equals(city.getText().toString()), 2000));
	}

	@Test
	public void proximityPicksTheLevelAndAbilityPicksTheProducts() {
		Host.phone(43.5226, 13.2434);
		MainActivity main = Host.start(MainActivity.class, Host.jesiMain("italiano"));
		assertEquals(List.of("3106"), hear(101, 1, FAR));
		assertEquals(List.of("3101"), hear(102, 1, NEAR));
		assertEquals(List.of("3104"), hear(103, 1, IMMEDIATE));
		// Beacons 101 to 104 differ only in signal, and each strength yields its own product.
		assertEquals(List.of(), hear(104, 1, UNKNOWN));
		// the switches apply as soon as the settings return to the main screen
		settings(main, R.id.switch_beacon);
		// After the beacon switch is turned off, nothing opens.
		assertEquals(List.of(), hear(105, 1, NEAR));
		settings(main, R.id.switch_beacon, R.id.switch_non_udente);
		// Switches toggle, so this call turns beacons back on and adds the hearing-impaired
		// setting, which yields a second product.
		assertEquals(List.of("3101", "3109"), hear(105, 1, NEAR));
		settings(main, R.id.switch_non_vedente);
		assertEquals(List.of("3108"), hear(106, 1, NEAR));
	}

	/** Settings opened from main, the switches tapped, Back. */
	private static void settings(MainActivity main, int... switches) {
		main.findViewById(R.id.btn_impostazioni).performClick();
		// The settings intent is taken from the result queue, so it can later be matched to the
		// result fed back.
		Intent toSettings = shadowOf(main).getNextStartedActivityForResult().intent;
		InfoNautaActivity info = Host.start(InfoNautaActivity.class, toSettings);
		for (int id : switches) {
			info.findViewById(id).performClick();
		}
		info.onBackPressed();
		// Delivers the settings result to MainActivity.onActivityResult, where configuraBeacon
		// applies the switches; the loop then drains started activities so the next hear sees only
		// beacon-opened products.
		shadowOf(main).receiveResult(toSettings, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
	}

	@Test
	public void heardBeaconNotifiesEachLevelOnceAnHourApart() throws Exception {
		Host.phone(43.5226, 13.2434);
		Intent jesi = Host.jesiMain("italiano");
		Host.start(MainActivity.class, jesi);
		assertEquals(List.of("3101"), hear(100, 1, NEAR));
		// Within the hour a new level of an already heard beacon stays silent.
		assertEquals(List.of(), hear(100, 1, FAR));
		anHourPasses();
		assertEquals(List.of("3106"), hear(100, 1, FAR));
		anHourPasses();
		// NEAR was already notified for 100/1, so it stays silent even after another hour.
		assertEquals(List.of(), hear(100, 1, NEAR));
		assertEquals(List.of("3104"), hear(100, 1, IMMEDIATE));
		anHourPasses();
		assertEquals(List.of(), hear(100, 1, FAR));
		// a new main screen forgets the beacons heard, with their times
		Host.start(MainActivity.class, jesi);
		assertEquals(List.of("3105"), hear(100, 2, NEAR));
		anHourPasses();
		assertEquals(List.of("P12"), hear(100, 2, FAR));
		// heard again by a new main screen: its product opens, its notification is not stored twice
		Host.start(MainActivity.class, jesi);
		assertEquals(List.of("3101"), hear(100, 1, NEAR));
		// The product opens again, but onPostNotification stores its notification only once.
		assertEquals(1, DatabaseHelper.getDBHelper().selectAllFromNotifica().stream().filter(n -> n.getIdmagento().equals("3101")).count());
	}
}
