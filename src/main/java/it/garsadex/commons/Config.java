package it.garsadex.commons;

public class Config {

	// indirizzo del server (host[:porta]), dalla proprieta' di sistema nauta.server
	public final static String SERVER = "http://" + System.getProperty("nauta.server", "203.0.113.10");
	public final static String BASE_URL = SERVER + "/nautaconnect/public/";
	/**
	 * This is built from BASE_URL. PERCORSI_URL is not, so changing BASE_URL does not move it.
	 */
	public final static String GROUP_CREATE_URL = BASE_URL + "first/nautagroups";
	
	/**
	 * Request codes come back in onActivityResult and must stay distinct from 2 and 3 below.
	 */
	public static final int REQUEST_ENABLE_BT = 1234;
	// il nome del file delle preferenze condivise
    public static final String prefencesName = "nauta_prefs";
    //id categoria padre
    public static final int ROOT_CATEGORY_ID = 1174;
    //variabile per stabilire se siamo in debug
    public static boolean isDebugModeActive =  false;
    //costante utilizzata per i requests di setting del linguaggio
    public final static int REQUEST_CODE_SET_LANGUAGE = 2;
    //costante utilizzata per i requests di navigazione da Category a Product details
    public final static int REQUEST_CODE_NAV_FROM_PRODUCT = 3;  
    //costanti per percorsi e bus
    public final static String PERCORSI_URL = SERVER + "/nautaconnect-jesi/public/index.php/percorsi/getPercorsiMobile";
    public final static int BUS_CAT_ID = 53;
    
    //costanti DIALOG
    public final static int DIALOG_TRASPORTI = 1001;
    public final static int DIALOG_MAP_ZOOM = 1002;
    
    //costante per il timeout di una http request. 15secondi
    public static int defaultHttpTimeoutConnection = 15000;
    
    //costante per la BHDM mode, che indica che il device supporta BHDM
    public static boolean isBhdmModeEnabledByOEM = true;
	
    
}
