/*
 * Main screen that browses the local database by category, lists stored beacon notifications and
 * coupons, shows last minute items and reacts to beacons. A category click either descends a level
 * through caricaCategorie or opens ProductActivity with product ids, and the navigation result
 * that comes back to onActivityResult starts turn-by-turn navigation. Beacon callbacks store
 * notifications and open their products, or download another city's dataset through GetDataset,
 * whose completion swaps city and store and reloads every list. Each list field is replaced
 * together with its adapter, so a clicked position indexes the list on screen.
 */
package it.garsadex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import it.garsadex.adapter.CategorieAdapter;
import it.garsadex.adapter.CouponAdapter;
import it.garsadex.adapter.NotificheAdapter;
import it.garsadex.commons.Config;
import it.garsadex.commons.NautaBeaconManager;
import it.garsadex.commons.NautaSharedPreferences;
import it.garsadex.entities.Categoria;
import it.garsadex.entities.LastMinute;
import it.garsadex.entities.Notifica;
import it.garsadex.entities.Prodotto;
import it.garsadex.fragments.LastMinuteFragment;
import it.garsadex.products.ProductActivity;
import it.garsadex.sqlite.helper.DatabaseHelper;
import it.garsadex.task.GetDataset;
import it.garsadex.task.GetDatasetLastminute;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity {

	/**
	 * Filled from the "uuid" extra each time a main screen is created; being static, a newer
	 * instance overwrites it.
	 */
	public static String uniqueid;

	/**
	 * Request code for the city chooser; its result only reloads the last minute list, not the
	 * dataset.
	 */
	private static final int REQUEST_CODE_CHOOSE_DATASET = 704;

	private DatabaseHelper db;
	private NautaSharedPreferences nsp;
	private String store;
	private String city;
	private String lang;
	private boolean offline;

	private TextView txt_citta;
	private ListView list_categorie;
	private ListView list_notifiche;
	private ListView list_coupon;
	private LastMinuteFragment lastMinuteFragment;

	/**
	 * These three lists are replaced by the load methods at the same moment as their adapters,
	 * which keeps the click listeners and the public remove methods pointing at the rows the user
	 * sees.
	 */
	private ArrayList<Categoria> elenco_categorie = new ArrayList<Categoria>();
	private ArrayList<Notifica> elenco_notifiche = new ArrayList<Notifica>();
	private ArrayList<Notifica> elenco_coupon = new ArrayList<Notifica>();
	// categoria di cui si mostrano le sottocategorie, 0 = radice
	private int categoriaCorrente = 0;
	// true se questa schermata ha avviato il ranging dei beacon
	private boolean beaconAttivi = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView adds content, otherwise
		// Android throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();
		setContentView(R.layout.activity_main);

		Intent intent = getIntent();
		uniqueid = intent.getStringExtra("uuid");
		store = intent.getStringExtra("store");
		city = intent.getStringExtra("city");
		lang = intent.getStringExtra("lang");
		offline = intent.getBooleanExtra("offline", false);

		db = new DatabaseHelper(this);
		nsp = new NautaSharedPreferences(this);

		txt_citta = (TextView) findViewById(R.id.txt_citta);
		txt_citta.setText(city);
		list_categorie = (ListView) findViewById(R.id.list_categorie);
		list_notifiche = (ListView) findViewById(R.id.list_notifiche);
		list_coupon = (ListView) findViewById(R.id.list_coupon);

		// Uses the current elenco_categorie, which caricaCategorie swaps on each level change, so
		// position maps to the category shown.
		list_categorie.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				apriCategoria(elenco_categorie.get(position).getCat_id());
			}
		});
		// A notification opens ProductActivity with a single id under the "elenco_notifiche" key;
		// coupons do the same under "elenco_coupon", so ProductActivity can tell the sources
		// apart.
		list_notifiche.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<Integer> ids = new ArrayList<Integer>();
				ids.add(elenco_notifiche.get(position).getIdnotifica());
				apriProdotti("elenco_notifiche", ids);
			}
		});
		list_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<Integer> ids = new ArrayList<Integer>();
				ids.add(elenco_coupon.get(position).getIdnotifica());
				apriProdotti("elenco_coupon", ids);
			}
		});

		findViewById(R.id.btn_impostazioni).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Returns through REQUEST_CODE_SET_LANGUAGE, where the city, language and beacon
				// switches chosen in the settings are applied.
				startActivityForResult(new Intent(MainActivity.this, InfoNautaActivity.class), Config.REQUEST_CODE_SET_LANGUAGE);
			}
		});
		findViewById(R.id.btn_checkin).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, CheckInActivity.class));
			}
		});
		findViewById(R.id.btn_scegli_citta).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(MainActivity.this, ChooseDatasetActivity.class), REQUEST_CODE_CHOOSE_DATASET);
			}
		});

		lastMinuteFragment = new LastMinuteFragment();
		// The fragment is installed before the last minute download starts, so setItems in the
		// download callback has a fragment to fill.
		getSupportFragmentManager().beginTransaction().replace(R.id.lastminute_container, lastMinuteFragment).commit();

		// Always starts at the root level, 0; in offline mode only the local lists are shown and
		// no last minute request is made.
		caricaCategorie(0);
		if (!offline) {
			caricaLastMinute(null);
		}

		configuraBeacon();
	}

	// beacon secondo le impostazioni: all'avvio e al ritorno dalle impostazioni
	private void configuraBeacon() {
		// Read on every call, so returning from the settings picks up a changed switch; the
		// default true turns beacons on when the preference was never written.
		boolean attivi = nsp.getPreferences().getBoolean("beacon_pref", true);
		if (attivi) {
			// The two ability flags are passed at configuration time, so they take effect only
			// when the manager is enabled or restarted below.
			NautaBeaconManager.setConfigurations(this, nsp.getPreferences().getBoolean("nonvedente", false),
					nsp.getPreferences().getBoolean("nonudente", false), new NautaBeaconManager.NautaBeaconManagerProcessing() {

				@Override
				public void onPostNotification(ArrayList<Integer> prodotti, String livello) {
					// The null check in the loop keeps one stored notification per product even
					// when the same beacon is heard again by a new main screen.
					for (Integer id : prodotti) {
						Prodotto p = db.selectFromProdottoById(id);
						if (!db.isSetNotificaFor(p)) {
							db.insertNotifica(p, livello);
						}
					}
					// The list is reloaded before ProductActivity opens, so it is already current
					// when the user comes back.
					caricaNotifiche();
					// A copy of the ids is passed, so the intent does not share the list owned by
					// the beacon manager.
					apriProdotti("elenco_prodotti", new ArrayList<Integer>(prodotti));
				}

				@Override
				public void onBhdAvailable(String _major) {
					// Checked at callback time, so turning "beacon_dataset" off stops further
					// downloads without reconfiguring the manager.
					if (nsp.getPreferences().getBoolean("beacon_dataset", true)) {
						NautaBeaconManager.lockBhdmScan();
						// The dataset is asked for by the beacon's major value alone, with
						// placeholder coordinates and no city or store; bhd true makes both
						// GetDataset outcomes unlock the scan locked just above.
						scaricaDataset(new String[]{"0.0", "0.0", null, null, _major}, true);
					}
				}
			});
			// When already running, a restart applies the new ability flags; the first time, the
			// manager is enabled.
			if (beaconAttivi) {
				NautaBeaconManager.restartBeaconManager();
			} else {
				NautaBeaconManager.enableBeaconManager();
			}
		} else if (beaconAttivi) {
			// Stops ranging only if this screen had started it; with beacons off and never
			// started, nothing is called.
			NautaBeaconManager.disableBeaconManager();
		}
		// Recorded last, so the next call compares against the state just applied: on, then on
		// again gives a restart; on, then off gives a disable.
		beaconAttivi = attivi;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every return to the foreground, so changes made on other screens reach both
		// lists.
		caricaNotifiche();
		caricaCoupon();
	}

	@Override
	protected void onDestroy() {
		// Called whether or not configuraBeacon enabled the manager.
		NautaBeaconManager.disableBeaconManager();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back climbs one category level through the current category's parent_id; only at the
		// root, 0, does it close the screen.
		if (categoriaCorrente != 0) {
			caricaCategorie(db.selectFromCategoriaForCatId(categoriaCorrente).getParent_id());
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * parent_id is the level whose children are listed: 0 lists the root categories.
	 */
	private void caricaCategorie(int parent_id) {
		ArrayList<Categoria> categorie = db.selectAllFromCategorieIfExistsContentsAndHasParentId(parent_id);
		// Set before the adapter changes, so onBackPressed and a language reload work from the
		// level now shown.
		categoriaCorrente = parent_id;
		// A null result becomes an empty list, so getCount and the click listener never see null.
		elenco_categorie = categorie != null ? categorie : new ArrayList<Categoria>();
		list_categorie.setAdapter(new CategorieAdapter(this, elenco_categorie, lang));
	}

	private void apriCategoria(int cat_id) {
		// A non-null child list means the category has subcategories and is browsed further;
		// otherwise its products open directly.
		if (db.selectAllFromCategorieIfExistsContentsAndHasParentId(cat_id) != null) {
			caricaCategorie(cat_id);
		} else {
			// Only the ids travel in the intent; ProductActivity receives them under
			// "elenco_prodotti".
			ArrayList<Prodotto> prodotti = db.selectAllFromProdottoForSuperCategID(cat_id);
			ArrayList<Integer> ids = new ArrayList<Integer>();
			for (Prodotto p : prodotti) {
				ids.add(p.getId_prod());
			}
			apriProdotti("elenco_prodotti", ids);
		}
	}

	/**
	 * Started for a result, so a navigation request from the product screen comes back to
	 * onActivityResult.
	 */
	private void apriProdotti(String extra, ArrayList<Integer> ids) {
		Intent i = new Intent(this, ProductActivity.class);
		i.putIntegerArrayListExtra(extra, ids);
		startActivityForResult(i, Config.REQUEST_CODE_NAV_FROM_PRODUCT);
	}

	private void caricaNotifiche() {
		// The helper receives this activity as its context.
		ArrayList<Notifica> notifiche = db.selectAllFromNotificaForTipoNotifica(this);
		elenco_notifiche = notifiche != null ? notifiche : new ArrayList<Notifica>();
		list_notifiche.setAdapter(new NotificheAdapter(this, elenco_notifiche));
	}

	private void caricaCoupon() {
		ArrayList<Notifica> coupon = db.selectAllFromCoupon();
		elenco_coupon = coupon != null ? coupon : new ArrayList<Notifica>();
		list_coupon.setAdapter(new CouponAdapter(this, elenco_coupon));
	}

	/**
	 * The position refers to elenco_notifiche; both lists reload because the row moves from
	 * notifications to coupons.
	 */
	public void setInCoupon(int position) {
		db.setInCoupon(elenco_notifiche.get(position));
		caricaNotifiche();
		caricaCoupon();
	}

	/**
	 * The position refers to elenco_notifiche; the row is marked through setNotificaObs instead of
	 * being deleted, then the list reloads.
	 */
	public void removeNotificaBeacon(int position) {
		db.setNotificaObs(elenco_notifiche.get(position));
		caricaNotifiche();
	}

	/**
	 * The position refers to elenco_coupon; the row is removed from the coupon table by its
	 * notification id.
	 */
	public void removeCoupon(int position) {
		db.deleteFromCouponByIdNotifica(elenco_coupon.get(position).getIdnotifica());
		caricaCoupon();
	}

	// idCitta null: last minute del negozio del dataset attuale
	private void caricaLastMinute(String idCitta) {
		GetDatasetLastminute gdl = new GetDatasetLastminute(this, new GetDatasetLastminute.GetDatasetLastminuteProcessing() {
			@Override
			public void onBeforeStart() {
			}

			@Override
			public void onProcessingStep(int step, String step_name) {
			}

			@Override
			public void onComplete(ArrayList<LastMinute> elenco_eventi, ArrayList<LastMinute> elenco_comunicazioni, ArrayList<LastMinute> elenco_alert) {
				// Events come first, then communications, then alerts, all merged into one list
				// for the fragment.
				ArrayList<LastMinute> elenco = new ArrayList<LastMinute>();
				elenco.addAll(elenco_eventi);
				elenco.addAll(elenco_comunicazioni);
				elenco.addAll(elenco_alert);
				lastMinuteFragment.setItems(elenco);
			}

			@Override
			public void onDatasetNotAvailable() {
			}
		});
		// A chosen city is sent as the third parameter; otherwise the fourth carries the current
		// store, read when the call is made.
		if (idCitta != null) {
			gdl.execute("0.0", "0.0", idCitta);
		} else {
			gdl.execute("0.0", "0.0", null, store);
		}
	}

	/**
	 * params go to GetDataset unchanged; bhd marks a download started by a beacon, whose scan lock
	 * must be released afterwards.
	 */
	private void scaricaDataset(String[] params, final boolean bhd) {
		GetDataset gd = new GetDataset(this, new GetDataset.GetDatasetProcessing() {
			@Override
			public void onBeforeStart() {
			}

			@Override
			public void onComplete(boolean cityIsInactive, String acquiredCity, String acquiredStore) {
				// city and store are set before the reloads below because caricaLastMinute(null)
				// reads store for its request.
				city = acquiredCity;
				store = acquiredStore;
				txt_citta.setText(city);
				caricaCategorie(0);
				caricaNotifiche();
				caricaCoupon();
				caricaLastMinute(null);
				// The unlock is conditional in both outcomes, so a download started from the
				// settings never unlocks a lock it did not take.
				if (bhd) {
					NautaBeaconManager.unlockBhdmScan();
				}
			}

			@Override
			public void onDatasetNotAvailable() {
				if (bhd) {
					NautaBeaconManager.unlockBhdmScan();
				}
			}

			@Override
			public void onProcessingStep(int step, String dataset_location_name) {
			}
		});
		gd.execute(params);
	}


	private void avviaNavigazione(String lat, String lng, int travelMode) {
		// Travel mode 901 selects walking ("w"); any other value selects driving ("d"). For
		// example, lat "43.5", lng "13.2" and 901 give "google.navigation:q=43.5,13.2&mode=w".
		String mode = travelMode == 901 ? "w" : "d";
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + lat + "," + lng + "&mode=" + mode)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every cancelled or failed result is ignored, whatever the request code, so the cases
		// below can read data.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case Config.REQUEST_ENABLE_BT:
			NautaBeaconManager.connectToService();
			break;
		case Config.REQUEST_CODE_SET_LANGUAGE:
			// A city chosen in the settings triggers a full dataset download, with the saved
			// "dataset_selected_position" as the fourth parameter and bhd false.
			String idcitta = data.getStringExtra("idcitta");
			if (idcitta != null) {
				scaricaDataset(new String[]{"0.0", "0.0", idcitta, nsp.getPreferences().getString("dataset_selected_position", "")}, false);
			}
			// la lingua scelta e' gia' impostata da InfoNautaActivity: qui si ricaricano i nomi
			if (data.getStringExtra("scelta") != null) {
				lang = data.getStringExtra("scelta");
				// Reloads the level being shown, not the root, so the names appear in the new
				// language in place.
				caricaCategorie(categoriaCorrente);
			}
			// Run on every OK return from the settings, so beacon switches toggled there apply at
			// once.
			configuraBeacon();
			break;
		case Config.REQUEST_CODE_NAV_FROM_PRODUCT:
			// A missing travel mode defaults to 901, walking, and a missing id to 0.
			int travelMode = data.getIntExtra("travel_mode", 901);
			int id = data.getIntExtra("prod_id", 0);
			// "notifica" equal to 1 takes coordinates from the notification row with that id; any
			// other value takes them from the product row.
			if (data.getIntExtra("notifica", 0) == 1) {
				Notifica n = db.selectFromNotificaById(id);
				avviaNavigazione(n.getLat(), n.getLng(), travelMode);
			} else {
				Prodotto p = db.selectFromProdottoById(id);
				avviaNavigazione(p.getLat(), p.getLng(), travelMode);
			}
			break;
		case REQUEST_CODE_CHOOSE_DATASET:
			// A null "idCitta" extra falls back to the last minute items of the current store.
			caricaLastMinute(data.getStringExtra("idCitta"));
			break;
		default:
			break;
		}
	}

}
