package it.garsadex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.facebook.widget.ProfilePictureView;

import it.garsadex.commons.Config;
import it.garsadex.commons.NautaSharedPreferences;
import it.garsadex.commons.Utils;
import it.garsadex.entities.Comune;
import it.garsadex.groups.GroupsActivity;
import it.garsadex.task.ActiveDatasets;
import it.garsadex.task.ActiveDatasets.ActiveDatasetsProcessing;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class InfoNautaActivity extends Activity implements OnClickListener {

	private String [] list;
	public Intent MainIntent;
	private String lang;
	private String lastShowed = "";
	private Switch eng;
	private Switch ita;
	private Switch beacon;
	private Switch mSwitchNonVedente;
	private Switch mSwitchNonUdente;
	private Switch mSwitchBeaconDataset;
	private RelativeLayout mButtonBack;
	private TextView text_view_guida;
	private TextView text_view_versione;
	private Spinner sp;
	private ImageView spinner_tap_image;
	private ImageView mSpinnerAltreimage;
	private Spinner mSpinnerAltre;
	private ArrayList<Comune> comuni_attivi = new ArrayList<Comune>();
	private ProgressBar pb;
	private ProgressBar mProgressAltre;
	private String ut_uuid;
	private String ut_cittaattuale;
	private String ut_link;
	private String ut_nome;
	private String ut_nascita;
	private ProfilePictureView profilePictureView;
	private Boolean beacon_pref;
	private UiLifecycleHelper uiHelper;
	private NautaSharedPreferences nsp;
	private String uniqueid;
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	private boolean requestingUserInfo = false;
	private LoginButton authButton;
	private boolean mNonVedente;
	private boolean mNonUdente;
	private boolean mBeaconDataset;

	private String[] mListAltre;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();
		setContentView(R.layout.activity_info_nauta);

		nsp = new NautaSharedPreferences(this);
		
		uiHelper = new UiLifecycleHelper(this, statusCallback);
		uiHelper.onCreate(savedInstanceState);

		MainIntent = getIntent();

		text_view_guida = (TextView) findViewById(R.id.guida_text_view);
		text_view_versione = (TextView) findViewById(R.id.versione_text_view);

		sp = (Spinner) findViewById(R.id.spinner_dataset);
		pb = (ProgressBar) findViewById(R.id.spinner_elenco_dataset);

		spinner_tap_image = (ImageView) findViewById(R.id.spinner_tap_image);
		spinner_tap_image.setVisibility(View.GONE);
		
		mSpinnerAltre = (Spinner) findViewById(R.id.spinner_datasetAltre);
		mSpinnerAltreimage = (ImageView) findViewById(R.id.spinner_tap_imageAltre);
		mSpinnerAltreimage.setVisibility(View.GONE);
		
		mProgressAltre = (ProgressBar) findViewById(R.id.spinner_elenco_datasetAltre);

		authButton = (LoginButton)findViewById(R.id.authButton);
		authButton.setReadPermissions(Arrays.asList("public_profile"));
		
		mButtonBack = (RelativeLayout) findViewById(R.id.btnBack);
		mButtonBack.setOnClickListener(this);

		profilePictureView = (ProfilePictureView) findViewById(R.id.selection_profile_pic);
		profilePictureView.setVisibility(View.GONE);

		// ascolta click testo guida
		text_view_guida.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				guidaAction(v);
			}
		});

		// ascolta click testo versione
		text_view_versione.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				guidaAction(v);
			}
		});

		// gestione click per gruppi
		RelativeLayout gruppi = (RelativeLayout) findViewById(R.id.gruppi);
		gruppi.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(InfoNautaActivity.this,
						GroupsActivity.class);
				InfoNautaActivity.this.startActivity(intent);
			}// onClick
		});// override onClickListener(View v)

		// recupero impostazioni salvate in share preferences riguardo
		// lingua,beacon,...
		lang = nsp.getPreferences().getString("language", "italiano");
		beacon_pref = nsp.getPreferences().getBoolean("beacon_pref", true);
		uniqueid = nsp.getPreferences().getString("uniqueid", null);
		mNonVedente = nsp.getPreferences().getBoolean("nonvedente", false);
		mNonUdente = nsp.getPreferences().getBoolean("nonudente", false);
		mBeaconDataset = nsp.getPreferences().getBoolean("beacon_dataset", true);

		ita = (Switch) findViewById(R.id.switch_ita);
		eng = (Switch) findViewById(R.id.switch_eng);
		beacon = (Switch) findViewById(R.id.switch_beacon);
		mSwitchNonUdente = (Switch) findViewById(R.id.switch_non_udente);
		mSwitchNonUdente.setEnabled(false);
		//se in modalita vedente (switch che abilita/disabilita i suggerimenti per i non vedenti
		mSwitchNonVedente = (Switch) findViewById(R.id.switch_non_vedente);
		// switch dataset per il beacon
		mSwitchBeaconDataset = (Switch) findViewById(R.id.switch_beaconDataset);

		//spinner dataset princiapali
		sp.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String selected = nsp
						.getPreferences()
						.getString("dataset_selected_position",
								"Tocca qui per selezionare");
				// salvo in sharedPreferences il dataset scelto dall'utente
				if (position != 0) {
					// la posizione zero nel
					// menu'a tendina non
					// corrisponde a nulla viene
					// usata per dire di
					// selezionare un dataset

					// recupero il dataset selezionato dal
					// vettore dei comuni selezionabili
					Comune comune_selezionato = comuni_attivi
							.get(position - 1);

					if (!comune_selezionato.getCitta()
							.equalsIgnoreCase(selected)) {
						// ho cambiato il dataset
						MainIntent.putExtra("idcitta",
								String.valueOf(comune_selezionato
										.getIdcitta()));

						// aggiorno le preferenze utente con le
						// info sull'idcitta
						Editor editor = nsp.getEditor();
						editor.putString("dataset_selected_position",
								comune_selezionato.getCitta());
						editor.putBoolean("dataset_is_my_position", false);
						editor.commit();
						// avviso l'utente
						showAlert("citta");
					}
				}// if
			}// onItemSelected

			public void onNothingSelected(AdapterView<?> parent) {
			}

		});// onItemSelected

		// inizialmente faccio vedere all'utente il suo settaggio di lingua
		if (lang.equals("italiano")) {
			ita.setChecked(true);
			eng.setChecked(false);
			lastShowed = "ita";
		}
		if (lang.equals("inglese")) {
			eng.setChecked(true);
			ita.setChecked(false);
			lastShowed = "eng";
		}

		// faccio vedere all'utente il suo settaggio non vedente
		// non udente
		mSwitchNonUdente.setChecked(mNonUdente);
		mSwitchNonVedente.setChecked(mNonVedente);
		mSwitchBeaconDataset.setChecked(mBeaconDataset);

		// faccio vedere all'utente se gli era piaciuto o meno il beacon
		beacon.setChecked(beacon_pref);

		// ascolta il click sullo switch ita
		ita.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@SuppressLint("NewApi")
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// recupero editor per sharedPref
				Editor editor = nsp.getEditor();

				if (isChecked) {

					// Lingua italiana
					showAlert("ita");

					// se ita == true allora disabilito
					// interruttore eng
					eng.setChecked(false);

					// INSERIRE COME PREFERENZA
					// PERSISTENTE
					// lingua ita
					editor.putString("language", "italiano");
					editor.commit();
					// modifico intent aggiungendo
					// parametro preferenze
					// language
					MainIntent.putExtra("scelta", "italiano");

				} else {

					// Lingua inglese
					showAlert("eng");

					// se ita == false allora
					// abilito interruttore eng
					eng.setChecked(true);

					// INSERIRE COME PREFERENZA
					// PERSISTENTE
					// language eng pref
					editor.putString("language", "inglese");
					editor.commit();
					// modifico intent aggiungendo
					// parametro preferenze
					// language
					MainIntent.putExtra("scelta", "inglese");

				}// else
			}// onCheckedChanged

		});// override onCheckedChange

		// ascolta il click sullo switch eng
		eng.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@SuppressLint("NewApi")
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// recupero editor per sharedPref
				Editor editor = nsp.getEditor();

				if (isChecked) {

					// Lingua inglese
					showAlert("eng");

					// se eng == true allora
					// disabilito interruttore
					// ita
					ita.setChecked(false);

					// INSERIRE COME PREFERENZA
					// PERSISTENTE
					// lingua eng
					editor.putString("language", "inglese");
					editor.commit();
					// modifico intent aggiungendo
					// parametro preferenze
					// language
					MainIntent.putExtra("scelta", "inglese");

				} else {
					// Lingua italiana
					showAlert("ita");

					// se eng == false allora
					// abilito interruttore ita
					ita.setChecked(true);

					// INSERIRE COME PREFERENZA
					// PERSISTENTE
					// language ita pref
					editor.putString("language", "italiano");
					editor.commit();
					// modifico intent aggiungendo
					// parametro preferenze
					// language
					MainIntent.putExtra("scelta", "italiano");

				}// else
			}// onCheckedChanged
		});

		// ascolta il click sullo switch beacon
		beacon.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@SuppressLint("NewApi")
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// recupero editor per sharedPref
				Editor editor = nsp.getEditor();

				if (isChecked) {
					// interruttore beacon attivato
					editor.putBoolean("beacon_pref", true);
					editor.commit();
				} else {
					// interruttore beacon disattivato
					editor.putBoolean("beacon_pref", false);
					editor.commit();
				}// else

			}// onCheckedChanged
		});// override onCheckChanged

		// ascolta lo switch sul non udente
		mSwitchNonUdente
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@SuppressLint("NewApi")
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						Editor editor = nsp.getEditor();
						editor.putBoolean("nonudente", isChecked);
						editor.commit();
					}
				});
		
        //interruttore vedente / non vedente
		mSwitchNonVedente
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@SuppressLint("NewApi")
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						Editor editor = nsp.getEditor();
						editor.putBoolean("nonvedente", isChecked);
						editor.commit();
					}
				});
		
		//interruttore dataset per il beacon
		mSwitchBeaconDataset.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton,
						boolean isChecked) {

					if (!isChecked) {
						MainIntent.putExtra("geodataset", true);
					}

					Editor editor = nsp.getEditor();
					editor.putBoolean("beacon_dataset", isChecked);
					editor.commit();

				}
			});

		// mostro la versione dell'app
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String curr_ver = pInfo.versionName;
		TextView version = (TextView) findViewById(R.id.versione_text_view);
		version.setText(curr_ver);

		if (Utils.isOnline(InfoNautaActivity.this)) {
			ActiveDatasets ad = new ActiveDatasets(
					new ActiveDatasetsProcessing() {
						@Override
						public void onProcessing() {
						}

						@Override
						public void onInvalidResponse() {
							pb.setVisibility(View.GONE);

							spinner_tap_image.setVisibility(View.VISIBLE);
							showDatasetPicker();
							
							
							mProgressAltre.setVisibility(View.GONE);
							mSpinnerAltreimage.setVisibility(View.VISIBLE);
							showDatasetPickerAltre();

							Utils.simpleAlertDialog(
									InfoNautaActivity.this,
									getResources().getString(
											R.string.internet_connection_error));
						}

						@Override
						public void onValidResponse(
								ArrayList<Comune> comuni) {

							if (comuni_attivi != null) {
								comuni_attivi.clear();
								for (Comune c : comuni) {
									comuni_attivi.add(c);
								}
							}
							pb.setVisibility(View.GONE);

							// show spinner
							spinner_tap_image
									.setVisibility(View.VISIBLE);
							showDatasetPicker();
							
							mProgressAltre.setVisibility(View.GONE);
							mSpinnerAltreimage.setVisibility(View.VISIBLE);
							showDatasetPickerAltre();
						}

					});
			ad.execute(); 

		} else {
			// no internet connection
			ita.setEnabled(false);
			eng.setEnabled(false);
			sp.setEnabled(false);
			pb.setVisibility(View.GONE);
			
			mSpinnerAltre.setEnabled(false);
			mProgressAltre.setVisibility(View.GONE);
			
			runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							InfoNautaActivity.this);
					builder.setMessage(
							getResources().getString(R.string.funzioni_disabilitate))
							.setNegativeButton("OK",
									null);
					builder.create().show();
				}
			});
		}// else

	}// oncreate

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onBackPressed() {

		setResult(RESULT_OK, MainIntent);
		super.onBackPressed();
		finish();
	}

	public void guidaAction(View view) {

		Intent i = new Intent(this, WebViewActivity.class);
		i.putExtra("url", "http://www.videoguide.example/video/");
		startActivity(i);
	}

	// showAlert(Lang) quando l'utente cambia lingua
	private void showAlert(String lang) {

		// mostro messaggio di informazione riguardo al cambio lingua
		if (lang == "ita" && lastShowed == "eng") {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"I cambiamenti saranno applicati automaticamente. "
							+ "Nel frattempo puoi continuare ad utilizzare l'app.")
					.setNegativeButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									setLocale("ITALIAN");
								}
							});

			AlertDialog alert = builder.create();
			alert.show();
			lastShowed = "ita";
		}

		if (lang == "eng" && lastShowed == "ita") {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("The changes will be applied quickly. "
					+ "In the meantime you can continue using the app.")
					.setNegativeButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									setLocale("ENGLISH");
								}
							});

			AlertDialog alert = builder.create();
			alert.show();
			lastShowed = "eng";
		}

		if (lang == "citta") {
			String cur_lang = nsp.getPreferences().getString("language",
					"italiano");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			if (cur_lang.equalsIgnoreCase("italiano")) {
				builder.setMessage(
						"I cambiamenti saranno applicati automaticamente. "
								+ "Nel frattempo puoi continuare ad utilizzare l'app.")
						.setNegativeButton("OK", null);
			} else {
				builder.setMessage(
						"The changes will be applied quickly. "
								+ "In the meantime you can continue using the app.")
						.setNegativeButton("OK", null);
			}

			AlertDialog alert = builder.create();
			alert.show();
		}// lang

	}// showAlert

	// Metodo per impostare la lingua della applicazione in base al parametro
	// passato al metodo, ovvero la lingua scelta tramite switch
	private void setLocale(String lang) {

		Locale myLocale;

		if (lang.equalsIgnoreCase("italian")) {
			myLocale = new Locale(Locale.ITALIAN.getLanguage());
		} else {
			myLocale = new Locale(Locale.ENGLISH.getLanguage());
		}

		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;

		getApplicationContext().getResources().updateConfiguration(config,
				null);

		startActivityForResult(MainIntent, Config.REQUEST_CODE_SET_LANGUAGE);
	}// setLocale

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Config.REQUEST_CODE_SET_LANGUAGE: {
				onBackPressed();
				break;
			}
			default:
				break;
			}
		}
	}
	// ----------------------------------------
	

	/**
	 * showDatasetPicker
	 */
	public void showDatasetPicker() {

		if (comuni_attivi.size() > 0) {

			// dal
			// menu'
			// a
			// tendina
			// puoi
			// scegliere
			// quel
			// che
			// vuoi
			list = new String[comuni_attivi.size() + 1];

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.spinner_row, list) {

				@Override
				public View getDropDownView(int position, View convertView,
						ViewGroup parent) {

					View v;

					// the first element will be hidden in
					// the
					// drop down
					if (position == 0) {
						TextView tv = new TextView(getContext());
						tv.setHeight(0);
						tv.setVisibility(View.GONE);
						v = tv;
					} else {
						v = super.getDropDownView(position,
								null, parent);
					}
					return v;
				}

			};

			// testo della prima voce dello spinner
			// in base al settaggio della lingua
			if (lang.equalsIgnoreCase("italiano")) {
				list[0] = "Seleziona una località delle Marche";
			} else {
				list[0] = "Choose location of Marche";
			}

			for (int i = 0; i < comuni_attivi.size(); i++) {
				String comune = comuni_attivi.get(i)
						.getCitta();

				list[i + 1] = comune;
			}

			sp.setAdapter(adapter);
		} // comuni attivi
	}

	/**
	 * showDatasetPickerAltre
	 */
	public void showDatasetPickerAltre() {

		if (comuni_attivi.size() > 0) {

			// dal
			// menu'
			// a
			// tendina
			// puoi
			// scegliere
			// quel
			// che
			// vuoi
			mListAltre = new String[1];

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_row, mListAltre) {
				@Override
				public View getDropDownView(int position, View convertView,
						ViewGroup parent) {

					View v;

					// the first element will be hidden in the drop down
					if (position == 0) {
						TextView tv = new TextView(getContext());
						tv.setHeight(0);
						tv.setVisibility(View.GONE);
						v = tv;
					} else {
						v = super.getDropDownView(position, null, parent);
					}
					return v;
				}
			};

			// testo della prima voce dello spinner in base al settaggio della lingua
			if (lang.equalsIgnoreCase("italiano")) { 
				mListAltre[0] = "Altre località";
			} else {
				mListAltre[0] = "Other locations";
			}

			mSpinnerAltre.setAdapter(adapter);
		} // comuni attivi
	}
	
	// ----------------------------------------
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btnBack:
			this.onBackPressed();
			break;
		}
	}

	// ----------------------------------------
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	}
	
	// ----------------------------------------
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {

		if (session != null && session.isOpened() && !requestingUserInfo) {
			requestingUserInfo = true;

			// effettuo richiesta Facebook ById
			// mi permette di recuperare
			// name,id,birthday,link
			// (quest'ultimo e' la url al profilo utente in facebook)
			makeMeRequest(session);
		}

		// sessione chiusa: l'utente ha fatto logout
		if (!state.isOpened()  &&  state.isClosed()) {

			// nascondo l'immagine
			// profilo
			profilePictureView.setVisibility(View.GONE);

			SharedPreferences.Editor editor = nsp.getEditor();
			editor.putBoolean("fblogin", false);
			editor.commit();
		}
	}

	// ----------------------------------------
	private void makeMeRequest(final Session session) {

		Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {

			@Override
			public void onCompleted(GraphUser user, Response response) {
				if (session == Session.getActiveSession()) {
					if (user != null) { 
						// mostro all'utente
						// la sua immagine
						// profilo ;)
						try {
							profilePictureView.setCropped(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						profilePictureView.setVisibility(View.VISIBLE);
						profilePictureView.setProfileId(user.getId());

						// setto dati epr
						// backend nauta
						ut_uuid = uniqueid;
						ut_nascita = user.getBirthday();
						ut_nome = user.getName();
						ut_link = user.getLink();

						if (nsp.getPreferences().getBoolean("fblogin", false)) {
							String msg = String.format(
									getResources().getString(R.string.facebook_login_welcome_back_message), user.getName());

							// mostro a schermo messaggio personalizzato
							// per l'utente che si collega
							Toast.makeText(InfoNautaActivity.this, msg, Toast.LENGTH_LONG).show();
							
						} else {
							String msg = String.format(
									getResources().getString(R.string.facebook_login_welcome_message), user.getName());

							// aggiorno flag log in
							// librearia facebook
							// già, l'utente si è
							// anche loggato
							// col suo account
							// facebook
							SharedPreferences.Editor editor = nsp.getEditor();
							editor.putBoolean("fblogin", true);
							editor.commit();

							// mostro a schermo
							// messaggio
							// personalizzato per
							// utente che si
							// collega
							AlertDialog.Builder builder = new AlertDialog.Builder(InfoNautaActivity.this);
							builder.setMessage(msg).setNegativeButton("Ok", null);
							Dialog dialog = builder.create();
							dialog.show();
							
							// invio dati
							// dell'utente al
							// backend
							new sendFacebookUserInfoToBackend().execute();

						}// else
					}//user!=null
				}//session== Session.getActiveSession()

				if (response.getError() != null) {
				}

				requestingUserInfo = false;
			}

		});// request

		request.executeAsync();

	}// makeMeRequest

	// ----------------------------------------
	private class sendFacebookUserInfoToBackend extends
			AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... uri) {

			Boolean sent = false;

			try {

				JSONObject data = new JSONObject();
				JSONObject user = new JSONObject();

				user.put("ut_uuid", (ut_uuid != null ? ut_uuid : ""));
				user.put("ut_nome", (ut_nome != null ? ut_nome : ""));
				user.put("ut_nascita", (ut_nascita != null ? ut_nascita : ""));
				user.put("ut_cittaattuale", (ut_cittaattuale != null ? ut_cittaattuale : ""));
				user.put("ut_link", (ut_link != null ? ut_link : ""));
				data.put("d", user); 


				// invio metodo post al backend di nauta , connect
				HttpClient httpclient = new DefaultHttpClient();

				String address = Config.SERVER + "/nautaconnect/public/api/fblogin";

				HttpPost httpPost = new HttpPost(address);

				String json = data.toString();
				StringEntity se = new StringEntity(json);

				httpPost.setEntity(se);

				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Content-type", "application/json");

				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				httpclient.execute(httpPost, responseHandler);
				httpclient.getConnectionManager().shutdown();

				sent = true;

			} catch (ClientProtocolException e) {
				// Process client protocol
				// exception
				e.printStackTrace();
			} catch (IOException e) {
				// Process IO
				// exception
				e.printStackTrace();
			} catch (JSONException e) {
				// Process json exception
				e.printStackTrace();
			} catch (Exception e) {
				// Process other exceptions
				e.printStackTrace();
			}

			return sent;
		}// doinbackground

		@Override
		protected void onPostExecute(Boolean response) {
			// not sent: the next login counts as the first again and sends the data
			if (!response) {
				nsp.getEditor().putBoolean("fblogin", false).commit();
			}
		}
	}// class sendFacebookUserInfoToBackend
	
	// ----------------------------------------
	@Override
	public void onResume() {
		super.onResume();

		Session session = Session.getActiveSession();

		if (session != null && (session.isOpened() || session.isClosed())) {
			onSessionStateChange(session, session.getState(), null);
		}

		uiHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}
}// InfoNautaActivity
