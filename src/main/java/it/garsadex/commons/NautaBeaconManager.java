package it.garsadex.commons;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.RemoteException;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;

import it.garsadex.entities.Bhd;
import it.garsadex.entities.CrossProdCateg;
import it.garsadex.entities.OrarioAscolto;
import it.garsadex.entities.Prodotto;
import it.garsadex.sqlite.helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NautaBeaconManager {
	

	private static Activity parentActivity = null;
	private static boolean mNonVedente;
	private static boolean mNonUdente; 
	
	private static final String NAUTA_ESTIMOTE_PROXIMITY_UUID = "B87EB8AD-9D4C-4877-A312-C078B064F5B6";

	/**
	 * This list and orario_ascoltati are kept in step: the entry at index i of one belongs to the
	 * beacon at index i of the other. Add and clear them together.
	 */
	private static ArrayList<Beacon> beacons_ascoltati = new ArrayList<Beacon>();
	private static ArrayList<Beacon> beacons_ascoltati_debug = new ArrayList<Beacon>();
	private static ArrayList<OrarioAscolto> orario_ascoltati = new ArrayList<OrarioAscolto>();

	private static BeaconManager beaconManager;
	
	private static DatabaseHelper db = null;
	
	/**
	 * Last major reported through onBhdAvailable, so the same major is not reported twice in a
	 * row.
	 */
	private static String currentBhdMajor = null;
	/**
	 * One shared list: each product lookup clears and refills it, and the same instance is handed
	 * to onPostNotification.
	 */
	private static ArrayList<Integer> prodotti = new ArrayList<Integer>();
	
	private static boolean isBhdmScanLocked = false;
	
	private static NautaBeaconManagerProcessing callback;
	
	/**
	 * The region matches the fixed UUID with no major or minor, so every beacon carrying that UUID
	 * is ranged whatever its major and minor.
	 */
	private static final Region ALL_NAUTA_ESTIMOTE_BEACONS = new Region("regionId", NAUTA_ESTIMOTE_PROXIMITY_UUID, null, null);

	/** MEHTODS **/

	/**
	 * METHOD setConfigurations
	 * @param a
	 * @param isNonVedente
	 * @param isNonUdente
	 * @param nbmp
	 */
	public static void setConfigurations(Activity a, boolean isNonVedente, boolean isNonUdente, NautaBeaconManagerProcessing nbmp){
		// Must run before enableBeaconManager, which builds the BeaconManager from this activity
		// and uses the db for lookups.
		parentActivity = a;
		mNonVedente = isNonVedente;
		mNonUdente = isNonUdente;
		callback = nbmp;
		initialize();
	}

	/**
	 * METHOD initialize
	 */
	private static void initialize(){
		db = DatabaseHelper.getDBHelper();
	}
	
	/**
	 * METHOD enableBeaconManager
	 */
	public static void enableBeaconManager() 
	{ 
		if (beaconCompatibile()) 
		{ 

			// reset beacons list
			cleanBeaconHandlerVariables();

			// create beacon manager instance
			beaconManager = new BeaconManager(parentActivity);

			// check bluetooth available
			if (beaconManager.hasBluetooth()) 
			{

				// init beacon manager
				beaconManager.setRangingListener(new BeaconManager.RangingListener() 
				{
					@Override
					public void onBeaconsDiscovered(Region region, List<Beacon> beacons) {
						// A null or empty batch is ignored.
						if (beacons != null && beacons.size() > 0) {

							int limit = beacons.size();
							Beacon beacon = null;

							String major,minor;

							for(int inde=0; inde < limit; inde++)
							{
								beacon = beacons.get(inde);

								major = String.valueOf(beacon.getMajor());
								minor = String.valueOf(beacon.getMinor());
								
								// handle mode debug
								if(Config.isDebugModeActive)
									if(!beacons_ascoltati_debug.contains(beacon))
									{
										Utils.debug("ranging M: " + major + " - m: " + minor);
										beacons_ascoltati_debug.add(beacon);	
									}
								
								// NEW BHDM MANAGEMENT
								// check if beacons has sync dataset
								if(Config.isBhdmModeEnabledByOEM)
									if(beaconHasDataset(major))
									{
										Utils.debug("handleBeaconByBeaconMinorAndLevel beaconHasDataset found!");
										
										// callback for use sync repository 
										callback.onBhdAvailable(major);
										
										return;
									}
								// END NEW BHDM MANAGEMENT
								
								// OLD HANDLING		
								if(!beacons_ascoltati.contains(beacon))
								{						
									Calendar adesso = Calendar.getInstance();			

									// HANDLING LEVEL 1
									if((com.estimote.sdk.Utils.computeProximity(beacon).equals(com.estimote.sdk.Utils.Proximity.FAR)) && handleBeaconByBeaconMinorAndLevel(String.valueOf(beacon.getMinor()),"livello1"))
									{
										OrarioAscolto o = new OrarioAscolto(adesso,"livello1","","");

										beacons_ascoltati.add(beacon);
										orario_ascoltati.add(o);

										Utils.debug("handleBeaconByBeaconMinorAndLevel livello1 found!");
										
										callback.onPostNotification(prodotti, "livello1");
									}
									// HANDLING LEVEL 2
									if((com.estimote.sdk.Utils.computeProximity(beacon).equals(com.estimote.sdk.Utils.Proximity.NEAR)) && handleBeaconByBeaconMinorAndLevel(String.valueOf(beacon.getMinor()),"livello2"))
									{
										OrarioAscolto o = new OrarioAscolto(adesso,"","livello2","");

										beacons_ascoltati.add(beacon);
										orario_ascoltati.add(o);

										Utils.debug("handleBeaconByBeaconMinorAndLevel livello2 found!");
										
										callback.onPostNotification(prodotti, "livello2");
									}
									// HANDLING LEVEL 3
									if((com.estimote.sdk.Utils.computeProximity(beacon).equals(com.estimote.sdk.Utils.Proximity.IMMEDIATE)) && handleBeaconByBeaconMinorAndLevel(String.valueOf(beacon.getMinor()),"livello3"))
									{
										OrarioAscolto o = new OrarioAscolto(adesso,"","","livello3");

										beacons_ascoltati.add(beacon);
										orario_ascoltati.add(o);

										Utils.debug("handleBeaconByBeaconMinorAndLevel livello3 found!");
										
										callback.onPostNotification(prodotti, "livello3");
									}		
								}
								else
								{
									int index = beacons_ascoltati.indexOf(beacon);
									if(index != -1)
									{
										Calendar adesso = Calendar.getInstance();

										Calendar last = orario_ascoltati.get(index).getOrario();
										
										String lv1 = orario_ascoltati.get(index).getLivello1(),
												lv2 = orario_ascoltati.get(index).getLivello2(),
												lv3 = orario_ascoltati.get(index).getLivello3();

										// Seconds since this beacon's last recorded time. For
										// example, 3,600,000 ms apart gives 3600, the threshold
										// for notifying again.
										int secs = ((int)adesso.getTimeInMillis() - (int)last.getTimeInMillis())/1000;

										// A level is notified again only after an hour has passed
										// and while its slot in the stored record is empty.
										if((com.estimote.sdk.Utils.computeProximity(beacon).equals(com.estimote.sdk.Utils.Proximity.FAR)) && secs >= 3600 && (lv1.equalsIgnoreCase("") || lv1.isEmpty()) && handleBeaconByBeaconMinorAndLevel(String.valueOf(beacon.getMinor()),"livello1"))
										{
											OrarioAscolto o = new OrarioAscolto(adesso,"livello1",lv2,lv3);

											orario_ascoltati.remove(index);
											orario_ascoltati.add(index, o);

											Utils.debug("handleBeaconByBeaconMinorAndLevel livello1-b found!");
											
											callback.onPostNotification(prodotti, "livello1");
										}
										if((com.estimote.sdk.Utils.computeProximity(beacon).equals(com.estimote.sdk.Utils.Proximity.NEAR)) && secs >= 3600 && (lv2.equalsIgnoreCase("") || lv2.isEmpty()) && handleBeaconByBeaconMinorAndLevel(String.valueOf(beacon.getMinor()),"livello2"))
										{
											OrarioAscolto o = new OrarioAscolto(adesso,lv1,"livello2",lv3);

											orario_ascoltati.remove(index);
											orario_ascoltati.add(index, o);

											Utils.debug("handleBeaconByBeaconMinorAndLevel livello2-b found!");
											
											callback.onPostNotification(prodotti, "livello2");
										}
										if((com.estimote.sdk.Utils.computeProximity(beacon).equals(com.estimote.sdk.Utils.Proximity.IMMEDIATE)) && secs >= 3600 && (lv3.equalsIgnoreCase("") || lv3.isEmpty()) && handleBeaconByBeaconMinorAndLevel(String.valueOf(beacon.getMinor()),"livello3"))
										{
											OrarioAscolto o = new OrarioAscolto(adesso,lv1,lv2,"livello3");

											orario_ascoltati.remove(index);
											orario_ascoltati.add(index, o);

											Utils.debug("handleBeaconByBeaconMinorAndLevel livello3-b found!");
											
											callback.onPostNotification(prodotti, "livello3");
										}
										
										// UNKNOWN proximity keeps the levels but stamps the
										// current time, which restarts the one-hour wait.
										if(com.estimote.sdk.Utils.computeProximity(beacon).equals(com.estimote.sdk.Utils.Proximity.UNKNOWN))
										{
											OrarioAscolto o = new OrarioAscolto(adesso,lv1,lv2,lv3);

											orario_ascoltati.remove(index);
											orario_ascoltati.add(index, o);
										}
									}
								}
							}
						}
					}              
				});

				if(!beaconManager.isBluetoothEnabled())
				{
					// Bluetooth is not enabled.
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

					// On this path ranging does not start here. connectToService has to be called
					// once Bluetooth is on. REQUEST_ENABLE_BT is the request code the activity gets
					// back with the result.
					parentActivity.startActivityForResult(enableBtIntent, Config.REQUEST_ENABLE_BT);
				}
				else
					connectToService();
			}
		}
	}

	/**
	 * METHOD restartBeaconManager
	 */
	public static void restartBeaconManager()
	{
		// check beacon compatibility
		if(NautaBeaconManager.beaconCompatibile())
		{
			// disable beaconManager
			NautaBeaconManager.disableBeaconManager();

			// check bluetooth available
			if(beaconManager.hasBluetooth())
				// check bluetooth enabled
				if(beaconManager.isBluetoothEnabled())
					// connect to estimote service
					NautaBeaconManager.connectToService();
		}
	}

	/**
	 * METHOD disableBeaconManager
	 */
	public static void disableBeaconManager(){
		try{
			// Any failure, including no manager having been created yet, is only logged.
			beaconManager.stopRanging(ALL_NAUTA_ESTIMOTE_BEACONS);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	public static boolean beaconCompatibile(){
		// beacon compatibility check
		// (android version 1.x,2.x,3.x,4.1.x,4.2.x not compatible with beacon)
		if(!Build.VERSION.RELEASE.startsWith("1.") && !Build.VERSION.RELEASE.startsWith("2") &&
				!Build.VERSION.RELEASE.startsWith("3") && !Build.VERSION.RELEASE.startsWith("4.1") &&
				!Build.VERSION.RELEASE.startsWith("4.2")) return true;
		else return false;
	}

	public static void connectToService(){
		// connect to service only for beacon compatible devices
		if(NautaBeaconManager.beaconCompatibile()){
			// BM Optimization
			beaconManager.setForegroundScanPeriod(100, 100);	    	    
			beaconManager.setBackgroundScanPeriod(100, 100);

			beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
				@Override
				public void onServiceReady() {
					try {
						// Ranging can only start once the service has connected, so it is started
						// inside this callback.
						beaconManager.startRanging(ALL_NAUTA_ESTIMOTE_BEACONS);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 
	 * @param beaconID major of the ranged beacon
	 * @return true if a new BHD dataset exists for the major
	 */
	private static boolean beaconHasDataset(String beaconID)
	{
		// Returns true only when unlocked, the major differs from the last one reported, and a Bhd
		// row exists for it. A match is remembered in currentBhdMajor.
		if(!isBhdmScanLocked)
		{
			if(currentBhdMajor == null || (currentBhdMajor != null && !currentBhdMajor.equals(beaconID)))
			{
				if(db != null)
				{
					Bhd _bhd = db.selectFromBhdByMajor(beaconID);
					
					if(_bhd != null)
					{
						currentBhdMajor = beaconID;
						
						return true;
					}
					else
						return false;
				}
				else
					return false;
			}
			else
				return false;
		}
		else
			return false;
	}
	
	/**
	 * 
	 * @param beaconMinor
	 * @param livello
	 * @return true if products were found for the beacon and level
	 */
	public static boolean handleBeaconByBeaconMinorAndLevel(String beaconMinor, String livello){
		boolean dataFound = false;

		if(prodotti != null)
			prodotti.clear();

		if(db != null)
		{
			it.garsadex.entities.Beacon b = db.selectFromBeaconForBeaconMinor(beaconMinor,livello);

			if(b!=null){
				ArrayList<CrossProdCateg> prodcateg = db.selectAllFromCrossProdCategForCategId(b.getLivello_cat_id());
				if(prodcateg!=null && prodcateg.size()>0){
					for(CrossProdCateg c : prodcateg){
						Prodotto p = db.selectFromProdottoById(c.getId_prod());
						if(p!=null){
							// Visually impaired mode takes precedence over hearing impaired mode.
							// Products whose type matches no branch are left out.
							if(mNonVedente){
								// handle nonvedenti prodotti
								if(p.getTipo().equals("nonvedenti")) prodotti.add(c.getId_prod());
							} else if(mNonUdente){
								// handle nonudenti prodotti (non-audio products included)
								if(p.getTipo().equals("nonudenti") ||
										(p.getTipo().equals("prodotto") && !p.getTipoprodotto().equals("audio"))) prodotti.add(c.getId_prod());
							} else {
								if(p.getTipo().equals("prodotto")) prodotti.add(c.getId_prod());								
							}							
						}
					}
					// dataFound is true only when at least one product passed the filter.
					if(prodotti!=null && prodotti.size()>0) {
						dataFound = true;
						Utils.debug("handleBeaconByBeaconMinorAndLevel product(s) found!");
					}
					else Utils.debug("handleBeaconByBeaconMinorAndLevel no products found!");
				}
			}
		}
		else
			Utils.debug("handleBeaconByBeaconMinorAndLevel db instance is null!");

		return dataFound;
	}

	/**
	 * Forgets every beacon heard, so each one can notify again at once. The debug list is left
	 * untouched.
	 */
	public static void cleanBeaconHandlerVariables(){
		if(beacons_ascoltati != null) beacons_ascoltati.clear();
		if(orario_ascoltati != null) orario_ascoltati.clear();
	}

	public static void lockBhdmScan()
	{
		isBhdmScanLocked = true;
	}
	
	public static void unlockBhdmScan()
	{
		isBhdmScanLocked = false;
	}
	
	/**
	 * INTERFACE per dare la possibilità di utilizzare i valori di Prodotti posizionati all'interno del DataSet di riferimento al Beacon Major Identificativo
	 * 
	 */
	public static interface NautaBeaconManagerProcessing
	{
		/**
		 * Metodo per comunicare al Listener, attraverso una lista di Integer che contiene tutti gli ID dei Prodotti
		 * da visualizzare, la dicitura del Livello Beacon sul quale è avvenuto l'evento.
		 * 
		 * @param prodotti
		 * @param livello [livello1, livello2, livello3]
		 */
		 public void onPostNotification(final ArrayList<Integer> prodotti, final String livello);
		
		 /**
		  * Metodo per comunicare al Listener di aver individuato un BHD, attraverso la valorizzazione
		  * del MAJOR identificativo del BEACON individuato all'interno dell'area di Range.
		  * 
		  * @param _major
		  */
		 public void onBhdAvailable(final String _major);
	}
}
