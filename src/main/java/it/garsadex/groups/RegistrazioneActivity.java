package it.garsadex.groups;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import it.garsadex.R;
import it.garsadex.commons.Config;
import it.garsadex.commons.NautaSharedPreferences;
import it.garsadex.commons.Utils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class RegistrazioneActivity extends Activity{
	
	//componenti del layout
	private EditText codice_fiscale;
	private EditText codice_gruppo;
	private Button btn_register;
	
	private NautaSharedPreferences nsp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//imposta feature per l'action bar e la nasconde
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();

		setContentView(R.layout.activity_registrazione);
		
		nsp = new NautaSharedPreferences(this);
		
		//setto click listener per tornare indietro
		ImageView image_view_indietro = (ImageView)findViewById(R.id.image_indietro);
		image_view_indietro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView text_view_indietro = (TextView)findViewById(R.id.scritta_indietro);
		text_view_indietro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//inizializza i view del layout
		codice_fiscale = (EditText)findViewById(R.id.codice_fiscale);
		codice_gruppo = (EditText)findViewById(R.id.codice_gruppo);
		btn_register = (Button)findViewById(R.id.btn_register);
		
		//azione da eseguire al click sul pulsante
		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				//controlla se tutti i dati sono validi
				String cf = codice_fiscale.getText().toString();
				String cg = codice_gruppo.getText().toString();

				if (cg == null || (cg.length() < 1)) {

					Utils.simpleAlertDialog(RegistrazioneActivity.this,	"Per registrarsi occorre inserire il codice del gruppo di riferimento");
					return; //esce dal metodo;
				}else{

					if (cf == null || (cf.length() < 1)) {
						Utils.simpleAlertDialog(RegistrazioneActivity.this,"Il codice fiscale è obbligatorio!");
						return; //esce dal metodo;
						
					}else{
						
						//effettua la registrazione al gruppo
						registerAction(cf, cg);
					}
				}
			}
		});
	}
	
	private void registerAction(String codiceFiscale, String codiceGruppo){
		
		//uso AsyncHttpClient
		AsyncHttpClient client = new AsyncHttpClient();
		
		//ottiene l'uuid del dispositivo
		String uniqueid = nsp.getPreferences().getString("uniqueid", null);
		
		//url per mandare il codice fiscale e il codice del gruppo per l'iscrizione
		String url = Config.SERVER + "/nautaconnect/public//api/registergroup";
		
		//creo l'oggetto RequestParams e inserisco i parametri della richiesta
		RequestParams requestParams = new RequestParams();
		requestParams.add("uuid", uniqueid);
		requestParams.add("cf", codiceFiscale);
		requestParams.add("cg", codiceGruppo);
		
		/* GESTIONE DELLA RISPOSTA */
		
		//mostra il progress per le operazioni di registrazioni
		Utils.showProgressDialog(RegistrazioneActivity.this, "Attendere prego...");
		
		//lancia richiesta
		client.post(url, requestParams, new JsonHttpResponseHandler() {
			
			//successo
			@Override public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				Utils.log(String.valueOf(response));
				Utils.dismissProgressDialog(RegistrazioneActivity.this);
				
				if (response != null){
					try{
						
						boolean status = response.getBoolean("status");
						String error = response.optString("error");
						
						if (status){
							Utils.simpleAlertDialog(RegistrazioneActivity.this, "Iscrizione al gruppo completata!");
						}else{
							Utils.simpleAlertDialog(RegistrazioneActivity.this, error);
						}
						
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
			}
			
			//fallimento
			@Override public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONObject errorResponse) {
				Utils.dismissProgressDialog(RegistrazioneActivity.this);
				// with no answer from the server (no network) there is no JSON: the connection error is shown
				Utils.simpleAlertDialog(RegistrazioneActivity.this, errorResponse != null ? errorResponse.toString() : getString(R.string.internet_connection_error));
			}
			
			//fallimento
			@Override public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONArray errorResponse) {
				Utils.dismissProgressDialog(RegistrazioneActivity.this);
				Utils.simpleAlertDialog(RegistrazioneActivity.this, errorResponse.toString());
			}
			
			//fallimento
			@Override public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
				Utils.dismissProgressDialog(RegistrazioneActivity.this);
				Utils.simpleAlertDialog(RegistrazioneActivity.this, responseString);
			}
		});
		
	}

}
