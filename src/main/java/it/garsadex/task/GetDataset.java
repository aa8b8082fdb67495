/*
 * Downloads a location-based dataset from the server on a background thread, replaces the app's
 * local SQLite tables with it, and reports progress through the GetDatasetProcessing callback. The
 * task calls onBeforeStart on the UI thread first. doInBackground then builds a path-style URL
 * from the coordinates and optional identifiers, fetches the JSON response and checks its "e"
 * flag. If the flag is true, it clears and refills the product, image, transit line, beacon, bhd
 * and category tables. The shared-preference flags dataset_completo and risposta_nulla_dal_server
 * record the outcome, and the next run reads them to decide whether to request a forced download.
 * On any failure, restoreDefaultDatasetConfig wipes the tables and restores the default
 * categories, and onPostExecute sends the boolean result to onComplete or onDatasetNotAvailable.
 */
package it.garsadex.task;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import it.garsadex.commons.Config;
import it.garsadex.commons.DefaultDatasetConfiguration;
import it.garsadex.commons.NautaSharedPreferences;
import it.garsadex.commons.Utils;
import it.garsadex.entities.Bhd;
import it.garsadex.entities.Prodotto;
import it.garsadex.sqlite.helper.DatabaseHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Task per il download del dataset
 *
 */
public class GetDataset extends AsyncTask<String, Void, Boolean> {
	
	/**
	 * Taken from DatabaseHelper.getDBHelper(), which may return null, so later steps fetch it
	 * again before use.
	 */
	private DatabaseHelper db = null;
    /**
     * Kept in a field so that restoreDefaultDatasetConfig can end a transaction that
     * doInBackground left open.
     */
    private SQLiteDatabase sqldb = null;
	private Activity parentActivity = null;
	/**
	 * Read from preferences in doInBackground; false makes the request add "forced/true".
	 */
	private Boolean dataset_completo = false;
	private Boolean risposta_nulla_dal_server = false;
	/**
	 * Filled from the response's "localita" value, passed to the progress callbacks, and saved
	 * lowercased as "dataset_locality".
	 */
	private String acquiredCity = "";
	private String store = "";
	/**
	 * Set only from the response's "inactive" key, and returned as the task result when the server
	 * reports no dataset.
	 */
	private Boolean inactiveCity = false;
	private GetDatasetProcessing callback = null;
	private NautaSharedPreferences nsp = null;
	
	/**
	 * Costruttore
	 */
	public GetDataset(Activity act, GetDatasetProcessing callback) {
		// The helper may still be null here; doInBackground and restoreDefaultDatasetConfig check
		// it again.
		this.parentActivity = act;
		this.callback = callback;
		this.nsp = new NautaSharedPreferences(parentActivity);
		db = DatabaseHelper.getDBHelper();
    }
	
	/**
	 * Runs on the UI thread before doInBackground, so onBeforeStart can safely update views.
	 */
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.onBeforeStart();
    }
	
	/**
	 * Expects param[0] latitude and param[1] longitude, and optionally param[2] idc, param[3] a
	 * locality name that is only logged, and param[4] bhdm. Returns true after a full import and
	 * false on any failure. When the server reports no dataset it returns inactiveCity instead.
	 */
	@Override
	protected Boolean doInBackground(String... param) {
		String lat = param[0];
		String lng = param[1];
		String idc = null;
		String loc_name = null;
		String mBhdm = null;
		// Any call passing more than two values must pass at least four, because param[3] is read
		// together with param[2].
		if(param.length > 2){
			idc = param[2];
			loc_name = param[3];
		}
		if(param.length > 4){
			mBhdm = param[4];
		}
		
		Utils.debug("lat: "+lat+" lng: "+lng+" idc: "+idc+" loc_name: "+loc_name + " bhdm: " + mBhdm);
		// An OS code is sent to the server, and debug mode sends a different code.
		String OS =  "A";
		if(Config.isDebugModeActive){
			OS =  "XA";
		}
		// recupero una stringa univoca per il terminale
	    String uniqueid = nsp.getPreferences().getString("uniqueid", null);
	    String language = nsp.getPreferences().getString("language", "italiano");
	    // Any stored language other than "italiano", ignoring case, is sent as "english".
	    if(language.equalsIgnoreCase("italiano")){
	    	language = "italiano";
	    } else {
	    	language = "english";
	    }
	    // Each value follows its key segment. Only the OS release and the manufacturer are
	    // URI-encoded, and the path ends with "/" so the optional segments below can be appended.
	    String address = Config.SERVER + "/appconnect/public/api/responder" + "/uuid/"+ uniqueid +"/lat/" + lat + "/lng/" + lng+ "/lingua/"+language+"/os/"+OS+"/osv/"+Uri.encode(Build.VERSION.RELEASE)+"/det/"+Uri.encode(Build.MANUFACTURER)+"/type/noeventi/";
		
	    
	    // bhdm takes precedence over idc, and an idc of "-1" adds nothing. For example, bhdm "X"
	    // appends "bhdm/X/".
	    if(mBhdm != null){
			address += "bhdm/";
			address += Uri.encode(mBhdm);
			address += "/";
		}else if(idc != null && Integer.valueOf(idc) != -1){
			address += "idc/";
			address += Uri.encode(idc);
			address += "/";
		}
		// Used only to learn whether the local product table has any rows.
		ArrayList<Prodotto> checkProd = null;
		if(db == null){
			db = DatabaseHelper.getDBHelper();
		}
		if(db != null){
			checkProd = db.selectAllFromProdotto();
		}
	    //recupero se l'utente ha un dataset completo
	    dataset_completo = nsp.getPreferences().getBoolean("dataset_completo", false);
	    //recupero se la volta precedente il server non ha restituito dati per la zona
	    risposta_nulla_dal_server = nsp.getPreferences().getBoolean("risposta_nulla_dal_server", false);
		// A full download is forced when no complete dataset is recorded, when the last response
		// was inactive or failed, or when no products are stored locally.
		if (dataset_completo == false || risposta_nulla_dal_server == true || (checkProd == null || checkProd.size() == 0)) {
			address += "forced/true";
		}
		
		Utils.debug("-------------------------------- DEBUG DATASET --------------------------------------------");
		Utils.debug(address);
		
		// The same configured value sets both the connection timeout and the socket read timeout.
		HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParameters, Config.defaultHttpTimeoutConnection);
        // and while waiting for the answer's data
        HttpConnectionParams.setSoTimeout(httpParameters, Config.defaultHttpTimeoutConnection);

        DefaultHttpClient mHttpclient = new DefaultHttpClient(httpParameters);
		
		HttpGet httpGet = new HttpGet(address);
		JSONObject responseData;
		try {
			SharedPreferences.Editor editor;
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
             String response = "";
      
             try {
                   // BasicResponseHandler returns the body as a string and throws
                   // HttpResponseException, a ClientProtocolException, for status codes of 300 and
                   // above. If an Error is caught instead, response stays empty and the JSONObject
                   // constructor throws, which leads to the restore path.
                   response = mHttpclient.execute(httpGet, responseHandler);
                   mHttpclient.getConnectionManager().shutdown();
             } catch (Error e) {
                   e.printStackTrace();
             }
             Utils.log(response);
             responseData= new JSONObject(response);
			// The city counts as inactive only when "inactive" equals "true" ignoring case, and a
			// missing key resets it to false.
			if(responseData.has("inactive")){
				String inactive = responseData.getString("inactive");
			  	if(inactive != null && !inactive.isEmpty()){
			  		if(inactive.equalsIgnoreCase("true")){
			  			inactiveCity = true;
			  		}
			  	}
			} else {
				inactiveCity = false;
			}
			// "localita" and "store" overwrite the current values only when they are present and
			// non-empty.
			if(responseData.has("localita")){
				String localita = responseData.getString("localita");
                if(localita != null && !localita.isEmpty()){
                	acquiredCity = localita;
                }
			}
			if(responseData.has("store")){
				String storetmp = responseData.getString("store");
                if(storetmp != null && !storetmp.isEmpty()){
                	store = storetmp;
                }
			}
			callback.onProcessingStep(1,acquiredCity);
			// "e" is required, because getString throws JSONException when it is missing. When "e"
			// is anything but "true", the existing tables are left alone. The code marks the
			// dataset complete, also records risposta_nulla_dal_server for an inactive city, and
			// returns inactiveCity, so inactive cities reach onComplete and the others reach
			// onDatasetNotAvailable.
			String exists = responseData.getString("e");
			if (exists == null || exists.isEmpty() || !exists.equalsIgnoreCase("true")) {
				editor = nsp.getEditor();
				editor.putBoolean("dataset_completo", true);
				if (inactiveCity) {
					editor.putBoolean("risposta_nulla_dal_server", true);
				}
				editor.commit();
				return inactiveCity;
        	}else{
        		// The flag is cleared before any rewrite, so an import interrupted from here on
        		// makes the next run force a download. This editor is reused at the end.
        		editor = nsp.getEditor();
				editor.putBoolean("dataset_completo", false);
				editor.commit();
        	}
			callback.onProcessingStep(2, acquiredCity);
			//////////////////////////////// lettura locazioni
        	if (db == null) {
    			db = DatabaseHelper.getDBHelper();
    		}
            // Stored in the field before the transaction starts so that the restore path can close
            // it.
            sqldb = db.getDB();
            sqldb.beginTransaction(); //inizio transazione

        	// The returned id is stored with every product inserted below.
        	int iddataset = db.insertDataSetForCitta(acquiredCity, store);
			db.deleteAllFromGuida();
        	db.deleteAllFromProdotto();
        	db.deleteAllFromCrossProdCateg();
        	db.deleteAllFromImmagine();
            // The first transaction is committed before VACUUM because SQLite refuses VACUUM
            // inside a transaction. A failure here returns false without running restore.
            try {
                sqldb.setTransactionSuccessful();   //fine transazione
                sqldb.endTransaction();
                sqldb.execSQL("VACUUM");
            } catch(Exception e) {
                e.printStackTrace();
                Utils.debug("exception executing vacuum");
                return false;
            }

            // This second transaction covers every insert below and is ended either after the
            // preference commit or in restoreDefaultDatasetConfig.
            sqldb.beginTransaction(); //inizio transazione
            
        	JSONArray prodotti = responseData.getJSONArray("d");
			if(prodotti.length() > 0){
				// Ids are assigned locally from 1 because the tables were just emptied. For
				// products A with 2 images, then "Guida App", then B with 1 image, A gets id 1
				// with images 1 and 2, the guide consumes no id, and B gets id 2 with image 3.
				int autoincrement_prodotto_index = 1;
				int autoincrement_immagine_index = 1;
				for (int i = 0; i < prodotti.length(); i++) {
					JSONObject prodotto = prodotti.getJSONObject(i);
					// getString throws when a key is missing, so every field read this way is
					// required. Only "attivita" and "checkin_link" are guarded with has().
					String nome = "";
					if(prodotto.getString("name") != null && !prodotto.getString("name").isEmpty()){
						nome = prodotto.getString("name");
					}
					String descrizione = "";
					if(prodotto.getString("description") != null && !prodotto.getString("description").isEmpty()){
						descrizione = prodotto.getString("description");
					}
					String lng_prod = "";
					// coordinata_y is stored as the longitude and coordinata_x as the latitude.
					if(prodotto.getString("coordinata_y") != null && !prodotto.getString("coordinata_y").isEmpty()){
						lng_prod = prodotto.getString("coordinata_y");
					}
					String lat_prod = "";
					if(prodotto.getString("coordinata_x") != null && !prodotto.getString("coordinata_x").isEmpty()){
						lat_prod = prodotto.getString("coordinata_x");
					}
					String link = "";
					if(prodotto.getString("link_web") != null && !prodotto.getString("link_web").isEmpty()){
						link = prodotto.getString("link_web");
					}
					String bmajor = "";
					if(prodotto.getString("major") != null && !prodotto.getString("major").isEmpty()){
						bmajor = prodotto.getString("major");
					}
					String bminor = "";
					if(prodotto.getString("minor") != null && !prodotto.getString("minor").isEmpty()){
						bminor = prodotto.getString("minor");
					}
					
					String tel = "";
					if(prodotto.getString("telefono") != null && !prodotto.getString("telefono").isEmpty()){
						tel = prodotto.getString("telefono");
					}
					
					String advint = "";
					if(prodotto.getString("advertising_interval") != null && !prodotto.getString("advertising_interval").isEmpty()){
						advint = prodotto.getString("advertising_interval");
					}
					
					String id_mag = "";
					if(prodotto.getString("idmagento") != null && !prodotto.getString("idmagento").isEmpty()){
						id_mag = prodotto.getString("idmagento");
					}
					
					String tipo_prodotto = "";
					if(prodotto.getString("tipo_prodotto") != null && !prodotto.getString("tipo_prodotto").isEmpty()){
						tipo_prodotto = prodotto.getString("tipo_prodotto");
					}
					
					String coupon = "";
					if(prodotto.getString("coupon") != null && !prodotto.getString("coupon").isEmpty()){
						coupon = prodotto.getString("coupon");
					}
					
					String linee = "";
					if(prodotto.getString("linee_trasp") != null && !prodotto.getString("linee_trasp").isEmpty()){
						linee = prodotto.getString("linee_trasp");
					}
					
					String tipo = "";
					if(prodotto.getString("tipo") != null && !prodotto.getString("tipo").isEmpty()){
						tipo = prodotto.getString("tipo");
					}
					
					String attivita = "";
					if(prodotto.has("attivita")){
						if(prodotto.getString("attivita") != null && !prodotto.getString("attivita").isEmpty()){
							attivita = prodotto.getString("attivita");
						}
					}
					String checkin_link="";
                    if(prodotto.has("checkin_link")){
                        if(prodotto.getString("checkin_link") != null && !prodotto.getString("checkin_link").isEmpty()){
                            checkin_link = prodotto.getString("checkin_link");
                        }
                    }
					// Entries named "Guida App" or "PW" are not stored as products; only their
					// description goes to the matching table.
					if(!nome.equals("Guida App") && !nome.equals("PW")){
						db.insertProdotto(autoincrement_prodotto_index, nome, descrizione, iddataset, lat_prod, lng_prod, bmajor, bminor, link, tel, advint, id_mag, tipo_prodotto, coupon, attivita, checkin_link, linee,tipo);
						
						JSONArray categorie = null;
						// getJSONArray throws instead of returning null, so "category" and "img"
						// are required keys.
						if(prodotto.getJSONArray("category") != null){
							categorie = prodotto.getJSONArray("category");
						}
						if(categorie != null){
							for (int j = 0; j < categorie.length(); j++) {
								// Each category element is parsed as an integer id, and a
								// non-numeric value throws NumberFormatException, which reaches
								// the generic catch.
								db.insertCrossProdCateg(autoincrement_prodotto_index, Integer.valueOf(categorie.get(j).toString()));
							}
						}
						
						JSONArray immagini = null;
						if(prodotto.getJSONArray("img") != null){
							immagini = prodotto.getJSONArray("img");
						}
						if(immagini != null){
							for (int j = 0; j < immagini.length(); j++) {
								db.insertImmagineWithId(autoincrement_immagine_index,autoincrement_prodotto_index, immagini.get(j).toString(), "1");
								autoincrement_immagine_index++;
							}
						}
						autoincrement_prodotto_index++;
					}else{
						if (nome.equals("Guida App")) {
							db.insertIntoGuida(descrizione);
						}
						if (nome.equals("PW")) {
							db.insertPW(descrizione);
						}
					}
				}
			}
			
			// The lines table is refilled from "tr" with one row per line and a running index
			// across all entries. For example, entries holding 2 and 3 lines produce indices 1 to
			// 5, each row tagged with its entry's "tipo".
			db.deleteAllFromLineeTrasp();
			JSONArray pensiline = responseData.getJSONArray("tr");
			if(pensiline != null && pensiline.length() > 0){
				int autoincrement_linea_index = 1;
				for(int i=0;i < pensiline.length();i++){
					JSONObject pensilina = pensiline.getJSONObject(i);
					String tipo = pensilina.getString("tipo");
					JSONArray linee = pensilina.getJSONArray("linee");
					if(linee != null && linee.length() > 0 ){
						for (int j = 0; j < linee.length(); j++){
							String linea = linee.get(j).toString();
							db.insertLinea(autoincrement_linea_index, tipo, linea);
							autoincrement_linea_index++;
						}
					}
				}
			}
			// Step 3 is reported once products and transit lines are written.
			callback.onProcessingStep(3,"");
        	//////////////////////////////////////////////// lettura beacon con relative categorie
			db.deleteAllFromBeacon();
			db.deleteAllFromCrossBeaconCateg();
			JSONArray beacons = responseData.getJSONArray("b");
			if (beacons.length() > 0) {
				int autoincrement_beacon_index = 1;
				for (int i = 0; i < beacons.length(); i++) {
					JSONObject beacon = beacons.getJSONObject(i);
					String nome = "";
					if (beacon.getString("name") != null && !beacon.getString("name").isEmpty()) {
						nome = beacon.getString("name");
					}
					String descrizione = "";
					if (beacon.getString("description") != null && !beacon.getString("description").isEmpty()) {
						descrizione = beacon.getString("description");
					}
					String lng_prod = "";
					if (beacon.getString("coordinata_y") != null && !beacon.getString("coordinata_y").isEmpty()) {
						lng_prod = beacon.getString("coordinata_y");
					}
					String lat_prod = "";
					if (beacon.getString("coordinata_x") != null && !beacon.getString("coordinata_x").isEmpty()) {
						lat_prod = beacon.getString("coordinata_x");
					}
					String bmajor = "";
					if (beacon.getString("major") != null && !beacon.getString("major").isEmpty()) {
						bmajor = beacon.getString("major");
					}
					String bminor = "";
					if (beacon.getString("minor") != null && !beacon.getString("minor").isEmpty()) {
						bminor = beacon.getString("minor");
					}
						
					JSONArray categorie_b = null;
					if(beacon.getJSONArray("category") != null){
						categorie_b = beacon.getJSONArray("category");
					}
					if(categorie_b != null){
						// cindex is the category's position in the beacon's array: the first
						// element reads "livello1", the second "livello2" and the third
						// "livello3". From the fourth element on, livello stays "" and the id
						// stays 0, and a missing key also yields 0. One row is written per element
						// with a key such as "2 - livello2" for beacon 2's second category.
						int cindex = 1;
						for (int j = 0; j < categorie_b.length(); j++) {
							JSONObject categoria_b = categorie_b.getJSONObject(j);
							String livello = "";
							int livello_catid = 0;
							if(cindex == 1){
								try{
									livello = "livello1";
									if(categoria_b.get("livello1") != null){
										livello_catid = Integer.valueOf(categoria_b.get("livello1").toString());
									}else{
										livello_catid = 0;
									}
								}catch(JSONException e){
									livello_catid = 0;
								}
							}
							
							if(cindex == 2){
								try{
									livello = "livello2";
									if(categoria_b.get("livello2") != null){
										livello_catid = Integer.valueOf(categoria_b.get("livello2").toString());
									}else{
										livello_catid = 0;
									}
								}catch(JSONException e){
									livello_catid = 0;
								}
							}
							
							if(cindex == 3){
								try{
									livello = "livello3";
									if(categoria_b.get("livello3") != null){
										livello_catid = Integer.valueOf(categoria_b.get("livello3").toString());
									}else{
										livello_catid = 0;
									}
								}catch(JSONException e){
									livello_catid = 0;
								}
							}
							String chiave = String.valueOf(autoincrement_beacon_index).concat(" - ").concat(livello);
							db.insertBeacon(chiave, autoincrement_beacon_index, nome, descrizione, lat_prod, lng_prod, bmajor, bminor, livello, livello_catid);
							db.insertCrossBeaconCateg(chiave, livello_catid);
							cindex++;
						}
					}
					// The beacon index advances even for a beacon with an empty category array, so
					// ids follow array order.
					autoincrement_beacon_index++;
				}
			}
					
					/////////////////// lettura bhd
			db.deleteAllFromBhdm();
			// Each element's string form becomes a Bhd with -1 passed for the other two
			// constructor values.
			JSONArray bhds = responseData.getJSONArray("bhd");
			if(bhds != null && bhds.length() > 0){
				for (int i = 0; i < bhds.length(); i++) {
					String major = bhds.get(i).toString();
					Bhd bhdm = new Bhd(-1, major, -1);
					db.insertMajorIntoBhd(bhdm);
				}
			}
				
			// Categories are optional; when the key is absent or the array is empty, the stored
			// categories are kept. All seven fields must parse as integers, and an empty value
			// throws NumberFormatException, which triggers the restore path.
			if (responseData.has("categories")) {
				JSONArray categories = responseData.getJSONArray("categories");
				if(categories != null && categories.length() > 0){
					db.deleteAllFromCategoria();
					for (int i = 0; i < categories.length(); i++) {
						JSONObject cat = categories.getJSONObject(i);
						String nome_cat = "";
						if (cat.getString("categoria") != null && !cat.getString("categoria").isEmpty()) {
							nome_cat = cat.getString("categoria");
						}
						String trad_cat = "";
						if (cat.getString("traduzione") != null && !cat.getString("traduzione").isEmpty()) {
							trad_cat = cat.getString("traduzione");
						}
						String id_categoria = "";
						if (cat.getString("idcategoria") != null && !cat.getString("idcategoria").isEmpty()) {
							id_categoria = cat.getString("idcategoria");
						}
						String parent_cat = "";
						if (cat.getString("parent_cat") != null && !cat.getString("parent_cat").isEmpty()) {
							parent_cat = cat.getString("parent_cat");
						}
								
						String posizione = "";
						if (cat.getString("posizione") != null && !cat.getString("posizione").isEmpty()) {
							posizione = cat.getString("posizione");
						}
								
						String has_prod = "";
						if (cat.getString("has_prod") != null && !cat.getString("has_prod").isEmpty()) {
							has_prod = cat.getString("has_prod");
						}
								
						String has_marker = "";
						if (cat.getString("has_marker") != null && !cat.getString("has_marker").isEmpty()) {
							has_marker = cat.getString("has_marker");
						}
						db.insertCategoria(nome_cat, trad_cat, Integer.parseInt(id_categoria), Integer.parseInt(parent_cat), Integer.parseInt(posizione), Integer.parseInt(has_prod), Integer.parseInt(has_marker));
					}
				}
			}
			// The flags are committed before the transaction ends, so a failure at the end returns
			// false while the preferences already report a complete dataset.
			editor.putBoolean("dataset_completo", true);
			editor.putBoolean("risposta_nulla_dal_server", false);
			editor.putString("dataset_locality", acquiredCity.toLowerCase());
			editor.commit();
            try {
                sqldb.setTransactionSuccessful();   //fine transazione
                sqldb.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
                Utils.debug("exception executing main transaction end");
                return false;
            }
        }catch (ClientProtocolException e) {
        	e.printStackTrace();
			restoreDefaultDatasetConfig();
			Utils.debug("exception ClientProtocolException");
			return false;
		}catch (IOException e) {
			e.printStackTrace();
			restoreDefaultDatasetConfig();
			Utils.debug("exception IOException");
			return false;
		}catch (JSONException e) {
			e.printStackTrace();
			restoreDefaultDatasetConfig();
			Utils.debug("exception JSONException");
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			restoreDefaultDatasetConfig();
			Utils.debug("exception Exception");
			return false;
		}
		
		return true;
	}
	
	/**
	 * metodo per il ripristino del database se per qualche motivo e' stato sporcato
	 */
	protected void restoreDefaultDatasetConfig() {
		Utils.debug("restoreDefaultDatasetConfig");
		// With no database helper nothing is reset, and only a stack trace is printed.
		if (db != null) {
			try {
				// A transaction left open by doInBackground is marked successful and ended, which
				// commits the rows written so far before the wipe. If no transaction is open,
				// endTransaction throws and the error is only logged.
				if(sqldb != null){
					sqldb.setTransactionSuccessful(); //fine transazione
		            sqldb.endTransaction();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Utils.debug("restoreDefaultDatasetConfig exception while closing previous transaction");
			}
			try {
                if (sqldb == null) {
                	if (db == null) {
            			db = DatabaseHelper.getDBHelper();
            		}
                    sqldb = db.getDB();
				}
				// All nine tables are cleared in one transaction, and then
				// DefaultDatasetConfiguration refills the default categories. Setting
				// risposta_nulla_dal_server to true makes the next run request "forced/true".
				sqldb.beginTransaction(); //inizio transazione
				// delete di tutte le tabelle e reinserimento delle categorie di default
				db.deleteAllFromGuida();
				db.deleteAllFromProdotto();
				db.deleteAllFromCrossProdCateg();
				db.deleteAllFromImmagine();
				db.deleteAllFromLineeTrasp();
				db.deleteAllFromBeacon();
				db.deleteAllFromCrossBeaconCateg();
				db.deleteAllFromBhdm();
				db.deleteAllFromCategoria();
				sqldb.setTransactionSuccessful(); //fine transazione
	            sqldb.endTransaction();
				Utils.debug("restoreDefaultDatasetConfig deletion complete! restoring categories...");
				DefaultDatasetConfiguration ddc = new DefaultDatasetConfiguration(db);
				ddc.checkAndInitCategorie();
				Utils.debug("restoreDefaultDatasetConfig categories restored!");
				SharedPreferences.Editor editor = nsp.getEditor();
				editor.putBoolean("dataset_completo", true);
				editor.putBoolean("risposta_nulla_dal_server", true);
				editor.commit();
			} catch (Exception ex) {
				ex.printStackTrace();
				try {
					throw new Exception("Unable to restore deafult dataset configuration due to exception during reset code block");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				throw new Exception("Unable to restore deafult dataset configuration due to db connection unavailable");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs on the UI thread. A true result passes the inactiveCity, acquiredCity and store values
	 * set by doInBackground to onComplete.
	 */
	@Override
	protected void onPostExecute(Boolean response) {
		if (response) {
			Utils.debug("acquiredCity from GetDataset: "+acquiredCity);
			callback.onComplete(inactiveCity, acquiredCity,store);
		} else {
			callback.onDatasetNotAvailable();
		}
	}

	/**
	 * 
	 * Callback per l'avanzamento del download del dataset
	 *
	 */
	public interface GetDatasetProcessing {
		
		/**
		 * metodo chiamato prima dell'avvio del task di download del dataset;
		 */
		void onBeforeStart();

		/**
		 * metodo chiamato dopo il download del dataset;
		 * @param cityIsInactive true if city is inactive, false if is active
		 * @param acquiredCity locality name
		 * @param store store name
		 */
		void onComplete(boolean cityIsInactive, String acquiredCity, String store);
		
		/**
		 * metodo chiamato quando non c'e' un dataset pronto per la localita' trovata
		 */
		void onDatasetNotAvailable();
		
		/**
		 * metodo chiamato a ogni fase dell'elaborazione del dataset
		 */
		void onProcessingStep(int step, String dataset_location_name);
		
	}
	
}
