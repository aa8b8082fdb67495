/*
 * Runs the app's startup sequence and ends by opening MainActivity or closing the app. On the
 * first run it stores a random install id and asks for a language; on later runs it goes straight
 * to the main flow. The main flow sets the locale, checks Google Play services, checks the app
 * version online and may ask for location permission. It then either locates the device and
 * downloads the matching dataset, or lets the user pick a city from the active datasets. Any
 * failure falls back to the stored active dataset or kills the app. The field
 * mainActivityLaunchAlreadyRequested makes sure MainActivity is started at most once.
 */
package it.garsadex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.AppEventsLogger;

import it.garsadex.commons.DefaultDatasetConfiguration;
import it.garsadex.commons.GCMTokenRegistration;
import it.garsadex.commons.GooglePlayServicesAvailability;
import it.garsadex.commons.NautaSharedPreferences;
import it.garsadex.commons.Utils;
import it.garsadex.entities.Comune;
import it.garsadex.entities.Dataset;
import it.garsadex.sqlite.helper.DatabaseHelper;
import it.garsadex.task.ActiveDatasets;
import it.garsadex.task.GeolocationManager;
import it.garsadex.task.GetDataset;
import it.garsadex.task.VerificaVersioneApp;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

public class SplashScreenActivity extends Activity {

	/**
	 * Opened in onCreate and read again by previousDatasetExists when a fallback is needed.
	 */
	private DatabaseHelper db = null;
	/**
	 * Only the latest geolocation manager is kept, and it is cancelled before being replaced or
	 * before MainActivity starts.
	 */
	private GeolocationManager gm;
	private NautaSharedPreferences nsp;
	private String language;
	private String uniqueid;
	private ProgressBar progressLoader;
	private TextView operations_status;
	/**
	 * Set by previousDatasetExists and then read by startAppOffline to fill the intent extras.
	 */
	private Dataset datasetattuale;
	private AlertDialog dialog = null;
	/**
	 * Filled by the active-datasets callback and read by the picker, where index i of this list
	 * maps to spinner position i + 1.
	 */
	private ArrayList<Comune> comuni_attivi = new ArrayList<Comune>();
	/**
	 * Chooses the explanation text shown in the city picker; 1 and any value not handled fall back
	 * to non_esistono_contenuti_per_questo_posto.
	 */
	private int why = 1;
	/**
	 * Stops a second active-datasets response from opening a second picker while one is already on
	 * screen; it is reset when a city is chosen.
	 */
	private boolean showing_dataset_picker = false;
	/**
	 * Set just before MainActivity is started, so that a later call to startApp or startAppOffline
	 * only logs a denial.
	 */
	private boolean mainActivityLaunchAlreadyRequested = false;
	
	//prima apertura
	private AlertDialog alert;
	
	/**
	 * Request code that onRequestPermissionsResult uses to recognise the location permission
	 * request made in isExecutionDispatchedAfterPermission.
	 */
	private static final int REQUEST_CODE_PERMISSION = 701;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();
        setContentView(R.layout.activity_splash_screen);
		progressLoader = (ProgressBar) findViewById(R.id.progressLoader);
		operations_status = (TextView) findViewById(R.id.operations_status);
		// MULTIPLY with white keeps the spinner drawable's own colours while applying a filter to
		// it.
		progressLoader.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
		operations_status.setVisibility(View.VISIBLE);
		operations_status.setText(getResources().getString(R.string.avvio_app));
		// The database helper has to exist before the default categories are checked and before
		// any fallback reads the active dataset.
		db = new DatabaseHelper(SplashScreenActivity.this);
		DefaultDatasetConfiguration ddc = new DefaultDatasetConfiguration(db);
		ddc.checkAndInitCategorie();
		nsp = new NautaSharedPreferences(SplashScreenActivity.this);
		uniqueid = nsp.getPreferences().getString("uniqueid", null);
		// A missing or empty uniqueid means first start, which goes through the language dialog
		// before the main flow; otherwise startup continues at once.
		if (uniqueid == null || uniqueid.isEmpty()) { //ESEGUI CODICE RELATIVO A PRIMO AVVIO
			executeFirstTimeStartCode();
		} else { //ESEGUI RESTO DEL CODICE DI STARTUP
			executeActivityMainCode();
		}
		try {
			AppEventsLogger.activateApp(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Continues the flow that isExecutionDispatchedAfterPermission paused. If the permissions
		// array is null or empty, neither branch runs and startup does not go on from here.
		if (requestCode == REQUEST_CODE_PERMISSION) {
			if (permissions != null && permissions.length>0) {
				boolean locationAccessGranted = false;
				for (int i=0; i<permissions.length; i++) {
					// Only a granted ACCESS_FINE_LOCATION counts; a denied one or any other
					// permission leaves the flag false, which leads to the manual city list.
					if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION) &&
							grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						locationAccessGranted = true;
					}
				}
				if (locationAccessGranted) {
					attivaGeolocalizzazionePerDownloadContenuti();
				} else {
					scaricaElencoDatasetAttivi();
				}
			}
		}
	}
	
	/**
	 * Returns true only when a permission request was actually sent, and in that case the flow
	 * resumes in onRequestPermissionsResult. It returns false on API levels below 23, when the
	 * permission is already granted, or when the check throws, and then the caller goes on by
	 * itself.
	 */
	private boolean isExecutionDispatchedAfterPermission() {
		boolean result = false;
		if (Build.VERSION.SDK_INT >= 23) {
			try {
				ArrayList<String> permissionsToRequest = new ArrayList<String>();
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
				}
				if (permissionsToRequest != null && permissionsToRequest.size()>0)  {
					ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), REQUEST_CODE_PERMISSION);
					result = true;
				}
			} catch (Exception ex) {
				ex.printStackTrace();				
			}
		} 
		return result;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	}

	@Override
	public void onResume() {
	    super.onResume();
	    progressLoader.setVisibility(View.INVISIBLE);
	    progressLoader.setVisibility(View.VISIBLE);
	}
	
	/**
	 * A new random UUID is saved as uniqueid before the dialog opens, so the next launch is not
	 * treated as first start even if no language is picked. The dialog cannot be cancelled, so the
	 * user has to choose.
	 */
	private void executeFirstTimeStartCode() {
		String uuid = UUID.randomUUID().toString();
		// The editor is final because all four click listeners share it to save the chosen
		// language.
		final SharedPreferences.Editor editor = nsp.getEditor();
		editor.putString("uniqueid", uuid);
		editor.commit();
		this.uniqueid = uuid;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = layoutInflater.inflate(R.layout.dialog_choose_language, null);		
		ImageView iv_it = (ImageView) v.findViewById(R.id.imageView_it);
		// The flag image and the button for each language do the same thing: save the language,
		// close the dialog and start the main flow.
		iv_it.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				language = "italiano";
				editor.putString("language", language);
				editor.commit();
				// alert is assigned before show(), so by the time a click arrives it refers to
				// this dialog.
				if (alert != null) { alert.dismiss(); }
				executeActivityMainCode();				
			}
		});
		Button italiano = (Button) v.findViewById(R.id.btn_italiano);
		italiano.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				language = "italiano";
				editor.putString("language", language);
				editor.commit();
				if (alert != null) { alert.dismiss(); }
				executeActivityMainCode();				
			}
		});
		ImageView iv_uk = (ImageView) v.findViewById(R.id.imageView_uk);
		iv_uk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				language = "inglese";
				editor.putString("language", language);
				editor.commit();
				if (alert != null) { alert.dismiss(); }
				executeActivityMainCode();				
			}
		});
		Button inglese = (Button) v.findViewById(R.id.btn_inglese);
		inglese.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				language = "inglese";
				editor.putString("language", language);
				editor.commit();
				if (alert != null) { alert.dismiss(); }
				executeActivityMainCode();				
			}
		});
		builder.setView(v);
		alert = builder.create();
		alert.show();			
	}
	
	private void executeActivityMainCode() {
		Utils.debug("executeActivityMainCode");
		SharedPreferences.Editor editor = nsp.getEditor();
		// Each startup resets the dataset choice to "my position" with no selected city; the
		// picker overwrites these keys when the user chooses a city.
		editor.putBoolean("dataset_is_my_position", true);
		editor.putString("dataset_selected_position", "");
		editor.commit();
		// Must run before any later string lookup, so that messages and dialogs use the chosen
		// language.
		setupApplicationLanguage(); //impostaggio linguistico
		// The version check is chained only from onAvailable; onNotAvailable just logs.
		GooglePlayServicesAvailability gpsa = new GooglePlayServicesAvailability(SplashScreenActivity.this, new GooglePlayServicesAvailability.GooglePlayServicesProcessing() {
			@Override
			public void onAvailable() {
				Utils.debug("onAvailable");
				controlloVersioneApp();
			}

			@Override
			public void onNotAvailable() {
				Utils.debug("onNotAvailable");
			}
		});
		gpsa.execute();		
	}
	
	public void controlloVersioneApp() {
		// Without a connection the version check is skipped and startup falls back to the stored
		// dataset or ends.
		if (Utils.isOnline(this)) {
			VerificaVersioneApp vva = new VerificaVersioneApp(SplashScreenActivity.this, new VerificaVersioneApp.VerificaVersioneAppProcessing() {
				
				@Override
				public void onUpgradeRequiredResponse() {
					Utils.showAppUpgradeWindow(SplashScreenActivity.this);
				}
				
				@Override
				public void onValidResponse() {
					// If a permission request was sent, geolocation waits for the permission
					// result instead of starting here.
					if (!isExecutionDispatchedAfterPermission()) {
						attivaGeolocalizzazionePerDownloadContenuti();	
					}
				}
				
				@Override
				public void onProcessing() {
					// Status text is posted to the UI thread because views may only be changed
					// there.
					runOnUiThread(new Runnable() {
						public void run() {
							operations_status.setText(getResources().getString(R.string.verifica_aggiornamenti));
						}
					});						
				}
				
				@Override
				public void onInvalidResponse() {
					launchPreviousDatasetOrKillApp();
				}
			});
			vva.execute();
		} else {
			launchPreviousDatasetOrKillApp();
		}
	}
	
	public void attivaGeolocalizzazionePerDownloadContenuti() {
		// Cancels an earlier geolocation request that may still be running before its reference is
		// replaced.
		if (gm != null) { gm.cancelExecutionIfAlive(); }
		gm = new GeolocationManager(SplashScreenActivity.this, new GeolocationManager.GeolocationManagerProcessing() {
			
			@Override
			public void onProcessingStandard() {
				progressLoader.setVisibility(View.VISIBLE);
				operations_status.setText(getResources().getString(R.string.sto_calcolando_la_posizione));
			}
			
			@Override
			public void onPositionUnavailable() {
				// With no position, the user picks a city from the list of active datasets
				// instead.
				scaricaElencoDatasetAttivi();
			}
			
			@Override
			public void onProcessingGPS() {
				operations_status.setText(getResources().getString(R.string.sto_calcolando_la_posizione_GPS));
			}
			
			@Override
			public void onPositionObtained(String lat, String lng) {
				scaricaContenutiInBaseAllaLocalita(lat, lng);	
			}
		});
		gm.requestLocation();				
	}
	
	public void scaricaContenutiInBaseAllaLocalita(String lat, String lng) {
		// Passes nulls so that only the coordinates are sent to GetDataset.
		scaricaContenutiInBaseAllaLocalita(lat, lng, null, null);
	}
	
	public void scaricaContenutiInBaseAllaLocalita(String lat, String lng, String idcitta, String comune) {
		GetDataset gd = new GetDataset(SplashScreenActivity.this, new GetDataset.GetDatasetProcessing() {
			
			@Override
			public void onProcessingStep(int step, final String msg) {
				switch (step) {
				case 1:
					runOnUiThread(new Runnable() {
		                public void run() {
		                	operations_status.setText(getResources().getString(R.string.verifica_dati_per)+" "+msg+"...");
		                }	    	
		            });	
					break;
				case 2:
					runOnUiThread(new Runnable() {
		                public void run() {
		                	operations_status.setText(getResources().getString(R.string.configurazione_app_per)+" "+msg+"...");
		                }	    	
		            });	
					break;
				case 3:
					runOnUiThread(new Runnable() {
		                public void run() {
		                	operations_status.setText(getResources().getString(R.string.ancora_pochi_istanti));
		                }	    	
		            });	
					break;
				default:
					break;
				}
				
			}
			
			@Override
			public void onDatasetNotAvailable() {
				Utils.debug("onDatasetNotAvailable");
				launchPreviousDatasetOrKillApp();
			}

			@Override
			public void onComplete(boolean isInactiveCity, String acquiredCity, String store) {
				Utils.debug("acquiredCity from onComplete: "+acquiredCity);
				// Token registration starts on every completed download, whether the city is
				// active or not.
				final GCMTokenRegistration gcmtr = new GCMTokenRegistration(SplashScreenActivity.this);
				gcmtr.registerInBackground();
				// For an inactive city the user gets the manual city list; otherwise the app
				// starts with the returned city and store.
				if (isInactiveCity) {
					Utils.debug("scaricaContenutiInBaseAllaLocalita isInactiveCity");
					scaricaElencoDatasetAttivi();
				} else {
					Utils.debug("scaricaContenutiInBaseAllaLocalita startApp");
					startApp(acquiredCity, store);
				}
			}

			@Override
			public void onBeforeStart() {
				
			}
		});
		// Both idcitta and comune are needed to send four parameters; if either is null, only the
		// coordinates are sent.
		if (idcitta != null && comune != null) {
			gd.execute(new String[]{lat, lng, idcitta, comune});	
		} else {
			gd.execute(new String[]{lat, lng});
		}
	}
	
	public void scaricaElencoDatasetAttivi() {
			ActiveDatasets ad = new ActiveDatasets(new ActiveDatasets.ActiveDatasetsProcessing() {
				
				@Override
				public void onProcessing() {	
				}
				
				@Override
				public void onInvalidResponse() {
					launchPreviousDatasetOrKillApp();
				}
				
				@Override
				public void onValidResponse(ArrayList<Comune> comuni) {
					// Only the first response opens a picker; later responses are ignored until a
					// city is chosen.
					if (!showing_dataset_picker) {
						showing_dataset_picker = true;
						// Copies into the existing list, which is always non-null here, so that
						// the picker and its listener keep reading the same instance.
						if (comuni_attivi != null) {
							comuni_attivi.clear();
							for (Comune c:comuni) {
								comuni_attivi.add(c);
							}
						}
						showDatasetPicker();
					}
				}
			});
			ad.execute();
	}
	
	/**
	 * Shared fallback for every failure path: if an active dataset is stored, start offline with
	 * it, otherwise show an error and kill the app.
	 */
	public void launchPreviousDatasetOrKillApp() {
		if (previousDatasetExists()) {
			startAppOffline();
		} else {
			Utils.KillAppWithMessage(SplashScreenActivity.this, getResources().getString(R.string.impossibile_avviare));
		}
	}
	
	public boolean previousDatasetExists() {
		boolean result = false;
		// The result is kept in a field because startAppOffline reads it to fill the intent.
		datasetattuale = db.selectFromDatasetForActiveDataset();
		if (datasetattuale != null) {
			result = true;
		}
		return result;
	}
	
	public void setupApplicationLanguage() {
		// Without a saved language the default is Italian, and any value other than "italiano"
		// selects English.
		language = nsp.getPreferences().getString("language", "italiano");
		Locale locale;
		if (language.equalsIgnoreCase("italiano")) {
			locale = new Locale("it_IT");
		} else {
			locale = new Locale("en");
		}
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getApplicationContext().getResources().updateConfiguration(config, null);
	}
	
	public void startApp(String acquiredCity, String store) {
		Utils.debug("acquiredCity from startApp: "+acquiredCity);
        // Stops any geolocation still running so it cannot call back after the hand-off to
        // MainActivity.
        if (gm != null) { gm.cancelExecutionIfAlive(); }
        final Intent main = new Intent(this, MainActivity.class);
        main.putExtra("store", store);
        main.putExtra("uuid", uniqueid);
        main.putExtra("city", acquiredCity);
        main.putExtra("lang", language);
		main.putExtra("offline", false);
		// For "jesi", compared case-insensitively, a dedicated splash image replaces the normal
		// layout for 1500 ms before MainActivity is launched.
		if (acquiredCity.toLowerCase().equals("jesi")) {
			ImageView imgSplashJesi = (ImageView) findViewById(R.id.imgSplashJesi);
			imgSplashJesi.setVisibility(ImageView.VISIBLE);
			RelativeLayout layoutMainSplash = (RelativeLayout) findViewById(R.id.layoutMainSplash);
			layoutMainSplash.setVisibility(RelativeLayout.GONE);
			Handler handler = new Handler();
	        handler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	// Checked again after the delay: the launch only goes ahead if the splash
	            	// activity is still the foreground one and no launch was requested during the
	            	// wait.
	            	String currentForegroundActivityClassName = Utils.currentRunningActivityClassName(SplashScreenActivity.this);
	        		if (currentForegroundActivityClassName != null && currentForegroundActivityClassName.toLowerCase().contains("splashscreen") && !mainActivityLaunchAlreadyRequested) {
	        			mainActivityLaunchAlreadyRequested = true;
	        			Utils.debug("startApp single main activity start approved!");
			        	startActivity(main);
			            finish();
	        		} else {
	        			Utils.debug("startApp double main activity start denied!");
	        		}
	            }
	        }, 1500);
		} else {
			String currentForegroundActivityClassName = Utils.currentRunningActivityClassName(SplashScreenActivity.this);
			// Same guard as the delayed branch, but checked at once.
			if (currentForegroundActivityClassName != null && currentForegroundActivityClassName.toLowerCase().contains("splashscreen") && !mainActivityLaunchAlreadyRequested) {
				mainActivityLaunchAlreadyRequested = true;
				Utils.debug("startApp single main activity start approved!");
				startActivity(main);
				finish();
			} else {
				Utils.debug("startApp double main activity start denied!");
			}
		}
	}
	
	public void startAppOffline() {
		Utils.debug("startAppOffline");
		String currentForegroundActivityClassName = Utils.currentRunningActivityClassName(SplashScreenActivity.this);
		// Uses the same guard as startApp, so startApp and startAppOffline together start
		// MainActivity no more than once.
		if (currentForegroundActivityClassName != null && currentForegroundActivityClassName.toLowerCase().contains("splashscreen") && !mainActivityLaunchAlreadyRequested) {
			mainActivityLaunchAlreadyRequested = true;
			Utils.debug("startAppOffline single main activity start approved!");
            if (gm != null) { gm.cancelExecutionIfAlive(); }
            Intent i = new Intent(this, MainActivity.class);
	        // When called through launchPreviousDatasetOrKillApp, datasetattuale was just loaded
	        // and is non-null. The "offline" flag is only set when no dataset is available.
	        if (datasetattuale != null) {
				String city = datasetattuale.getCitta();
				i.putExtra("store", datasetattuale.getStore());
				i.putExtra("city", city);
		        Utils.debug("startAppOffline starting with previous dataset");
			} else {
				i.putExtra("offline", true);
			}
	        i.putExtra("uuid", uniqueid);
	        i.putExtra("lang", language);
			startActivity(i);
			finish();
		} else {
			Utils.debug("startAppOffline double main activity start denied!");
		}
	}
	
	public void showDatasetPicker() {
		// With an empty or null city list no picker is shown and the method returns without
		// starting anything.
		if (comuni_attivi!=null && comuni_attivi.size()>0) {
			// Slot 0 holds a header text, and the cities follow from index 1. For example, 3
			// active cities give an array of length 4.
			String[] list = new String[comuni_attivi.size() + 1];
			String[] list_altre = new String[1];
			String language = nsp.getPreferences().getString("language", "italiano");
			if (language.equalsIgnoreCase("italiano")) {
				list[0] = "Località delle Marche";
				list_altre[0] = "Altre località";
			} else {
				list[0] = "Location of Marche";
				list_altre[0] = "Other location";
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(SplashScreenActivity.this, R.layout.item_list_dataset_chooser, list) {
				@Override
				public View getDropDownView(int position, View convertView,
						ViewGroup parent) {
					View v = null;
					try {
						// Position 0 is shown on the closed spinner as a prompt, but in the
						// dropdown it becomes a zero-height, GONE view so that it cannot be
						// picked.
						if (position == 0) {
							TextView tv = new TextView(getContext());
							tv.setHeight(0);
							tv.setVisibility(View.GONE);
							v = tv;
						} else {
							v = super.getDropDownView(position, null, parent);
						}
					} catch (Exception ex) {
						// If the row cannot be built, a hidden empty view is returned instead of
						// letting the exception escape into the list.
						ex.printStackTrace();
						TextView tv = new TextView(getContext());
						tv.setHeight(0);
						tv.setVisibility(View.GONE);
						v = tv;
					}
					return v;
				}
			};
			// This adapter has only the header at position 0, which the same override hides, so
			// its dropdown offers no selectable row.
			ArrayAdapter<String> adapterAltre = new ArrayAdapter<String>(SplashScreenActivity.this, R.layout.item_list_dataset_chooser, list_altre) {
				@Override
				public View getDropDownView(int position, View convertView,
						ViewGroup parent) {
					View v = null;
					try {
						if (position == 0) {
							TextView tv = new TextView(getContext());
							tv.setHeight(0);
							tv.setVisibility(View.GONE);
							v = tv;
						} else {
							v = super.getDropDownView(position, null, parent);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						TextView tv = new TextView(getContext());
						tv.setHeight(0);
						tv.setVisibility(View.GONE);
						v = tv;
					}
					return v;
				}
			};					
			try {
				for (int i = 0; i < comuni_attivi.size(); i++) {
					String comune = comuni_attivi.get(i).getCitta();
					list[i + 1] = comune;
				}
				LayoutInflater layoutInflater;				
				View v = null;
				Spinner sp = null;
				Spinner spAltre = null;
				TextView alert_desc = null;
				try {
					layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
					v = layoutInflater.inflate(R.layout.seleziona_layout, null);
					alert_desc = (TextView) v.findViewById(R.id.spinner_info);
					sp = (Spinner) v.findViewById(R.id.spinner_dataset);
					spAltre = (Spinner) v.findViewById(R.id.spinner_datasetAltre);
				} catch (Exception ex) {
					ex.printStackTrace();
					// If the picker layout cannot be inflated, startup falls back immediately and
					// the method stops.
					launchPreviousDatasetOrKillApp();
					return;
				}
				// spAltre is used below but is not part of this null check.
				if (v != null && sp != null && alert_desc != null) {
					switch (why) {
						case 1:
							alert_desc.setText(R.string.non_esistono_contenuti_per_questo_posto);
							break;
						case 2:
							alert_desc.setText(R.string.non_so_dove_sono);
							break;
						case 3:
							alert_desc.setText(R.string.impossibile_geolocalizzare);
							break;
						default:
							alert_desc.setText(R.string.non_esistono_contenuti_per_questo_posto);
							break;
					}
					sp.setAdapter(adapter);
					sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		
						@Override
						public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {
							// Spinner reports its initial selection of position 0, so position 0
							// is ignored and only a real city choice goes on.
							if (pos != 0) {
								// Looks up the chosen city name in comuni_attivi to find its
								// idcitta. Position pos in the spinner matches index pos - 1 in
								// the list.
								for (int i = 0; i < comuni_attivi.size(); i++) {
									final String comune = comuni_attivi.get(i).getCitta();
									if (comune == adapter.getItemAtPosition(pos)) {
										final String idcitta = String.valueOf(comuni_attivi.get(i).getIdcitta());
											dialog.dismiss();
											// The flag is cleared so that a later active-datasets
											// response, for example after the chosen city turns
											// out to be inactive, can open the picker again.
											showing_dataset_picker = false;
											SharedPreferences.Editor editor = nsp.getEditor();
											// Saves the chosen city so that other code reading
											// these keys sees a manual choice instead of the
											// device position.
											editor.putString("lastAvailableIdc", idcitta);
											editor.putBoolean("dataset_is_my_position", false);
											editor.putString("dataset_selected_position", comune);
											editor.commit();
											runOnUiThread(new Runnable() {
								                public void run() {
								                	Utils.debug("comune scelto "+comune);
								                	operations_status.setText(getResources().getString(R.string.verifica_dati_per)+" "+comune+"...");
								                }	    	
								            });
											// The coordinates "0.0" are placeholders here: the
											// city is identified by the four-parameter call with
											// idcitta and comune.
											scaricaContenutiInBaseAllaLocalita("0.0", "0.0", idcitta, comune);
									}
								}
							}
						}
		
						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
						
					});
					spAltre.setAdapter(adapterAltre);
					AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);
					// The picker cannot be dismissed with back, so startup only goes on once a
					// city is selected.
					builder.setCancelable(false);
					builder.setView(v);
					dialog = builder.create();
					dialog.show();
				} else {
					launchPreviousDatasetOrKillApp();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				launchPreviousDatasetOrKillApp();
			}
		}
	}

}
