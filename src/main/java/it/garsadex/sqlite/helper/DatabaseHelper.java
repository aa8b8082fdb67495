/*
 * Keeps the app's local SQLite store: it declares the table schemas, creates and migrates them,
 * and offers insert, select, update and delete helpers that map rows to entity objects for
 * products, categories, beacons, datasets, notifications, images, transport lines and fax data.
 * The constructor opens a writable database once and keeps it in the db field, which every helper
 * uses, and records itself in a static field that getDBHelper returns. Notifications are built
 * from products, and the product's image rows are copied into immaginenotifica. A notification
 * changes state by filling date columns: data_coupon when it becomes a coupon, data_checkin when
 * it is used, and data_obs when it is made obsolete. A dataset with a NULL data_obsol is the
 * active one, and insertDataSetForCitta stamps the current active dataset before it activates
 * another. Most list queries return null rather than an empty list, so callers must test for null.
 */
package it.garsadex.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import it.garsadex.MainActivity;
import it.garsadex.commons.Utils;
import it.garsadex.entities.Beacon;
import it.garsadex.entities.Bhd;
import it.garsadex.entities.Categoria;
import it.garsadex.entities.CrossProdCateg;
import it.garsadex.entities.Dataset;
import it.garsadex.entities.Fax;
import it.garsadex.entities.Guida;
import it.garsadex.entities.Immagine;
import it.garsadex.entities.Linea;
import it.garsadex.entities.Notifica;
import it.garsadex.entities.Password;
import it.garsadex.entities.Prodotto;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SQLiteOpenHelper, so the framework calls onCreate for a new file and onUpgrade when the
 * stored version is lower than DATABASE_VERSION. Both run inside the getWritableDatabase call in
 * the constructor.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Table names are shared by the CREATE and DROP statements and by every query. Renaming one
	 * changes only the tables created from then on; a table already in a file under the old name
	 * is neither dropped nor read.
	 */
	public static final String TABLE_CROSSPRODCATEG = "crossprodcateg";
	public static final String TABLE_PRODOTTO = "prodotto";
	public static final String TABLE_CATEGORIA = "categoria";
	public static final String TABLE_IMMAGINEPROD = "immagineprod";
	public static final String TABLE_IMMAGINENOTIFICA = "immaginenotifica";
	public static final String TABLE_IMMAGINENOTIFICA_TMP = "immaginenotifica_tmp";
	public static final String TABLE_PW = "password";
	public static final String TABLE_GUIDA = "guida";
	public static final String TABLE_BEACON = "beacon";
	public static final String TABLE_CROSSBEACONCATEG = "crossbeaconcateg";
	public static final String TABLE_NOTIFICA = "notifica";
	public static final String TABLE_DATASET = "dataset";
	public static final String TABLE_LINETRASP = "lineetrasp";
	public static final String TABLE_FAXPICFACILITY = "faxpicfacility";
	public static final String TABLE_FAXREGISTER = "faxregister";
	public static final String TABLE_CARTANAUTA = "cartanauta";
	public static final String TABLE_BHD = "bhd";

	/**
	 * Raising this makes the framework pass the stored version to onUpgrade, whose loop runs one
	 * case for each version in between. A version with no case only gets the closing onCreate
	 * call, which creates any missing tables.
	 */
	private static final int DATABASE_VERSION = 12;
	/**
	 * Set to true by the dropping steps of onUpgrade and read by onCreate to decide whether to
	 * touch the notification, card and fax register tables. Nothing in the class sets it back to
	 * false, so it stays true for the rest of this instance's life.
	 */
	private boolean isUpgrading = false;
	private static final String DATABASE_NAME = "nauta_4.db";
	/**
	 * Opened once in the constructor and used by every helper. None of the methods here close it.
	 */
	private SQLiteDatabase db;

    /**
     * Both column lists are named explicitly, so the copy matches columns by name even when the
     * source got priorita and img_uri through ALTER TABLE and so holds them in a different order
     * from the new table.
     */
    private static final String COPY_IMMAGINENOTIFICA_TMP = "INSERT INTO " + TABLE_IMMAGINENOTIFICA_TMP + " (blob_img, id_img, id_notifica, link, priorita, img_uri) SELECT blob_img, id_img, id_notifica, link, priorita, img_uri FROM " + TABLE_IMMAGINENOTIFICA;
	/**
	 * Has no key, so the same product and category pair can be stored twice. hasProdotti only
	 * counts rows, so a duplicate pair changes nothing there.
	 */
	private static final String CREATE_TABLE_CROSSPRODCATEG = "CREATE TABLE IF NOT EXISTS " + TABLE_CROSSPRODCATEG	+ "(" +  "id_categ INTEGER,id_prod INTEGER" + ")";
	/**
	 * id_prod is the primary key, so inserting an id that already exists fails.
	 * SQLiteDatabase.insert reports the failure by returning -1 rather than throwing, which leaves
	 * the old row in place.
	 */
	private static final String CREATE_TABLE_PRODOTTO = "CREATE TABLE IF NOT EXISTS " + TABLE_PRODOTTO + "(idmagento TEXT,tipo_prodotto TEXT,coupon TEXT,advertising_interval TEXT,b_major TEXT,b_minor TEXT,descrizione TEXT,id_dataset INTEGER,id_prod INTEGER PRIMARY KEY," + "lat TEXT,link_ecomm TEXT,lng TEXT,nome TEXT,telefono TEXT,attivita TEXT,checkin_link TEXT,linee_trasp TEXT,tipo TEXT" + ")";
	private static final String CREATE_TABLE_CATEGORIA = "CREATE TABLE IF NOT EXISTS " + TABLE_CATEGORIA + "(cat_id INTEGER,has_markers INTEGER,has_products INTEGER,nome TEXT,inglese TEXT,ordinamento INTEGER,parent_id INTEGER" + ")";
	/**
	 * chiave is the primary key here, so a second beacon with the same key is not stored.
	 */
	private static final String CREATE_TABLE_BEACON = "CREATE TABLE IF NOT EXISTS " + TABLE_BEACON + "(chiave TEXT PRIMARY KEY,id_beacon INTEGER,advertising_interval TEXT,descrizione TEXT,lat TEXT,livello TEXT,livello_cat_id INTEGER,lng TEXT,major TEXT,minor TEXT,nome TEXT" + ")";
	private static final String CREATE_TABLE_CROSSBEACONCATEG = "CREATE TABLE IF NOT EXISTS " + TABLE_CROSSBEACONCATEG + "(chiave INTEGER,id_categ INTEGER" + ")";
	/**
	 * id_img is INTEGER PRIMARY KEY, so each image id appears at most once among product images.
	 * priorita defaults to '0' and img_uri to an empty string until setImgUriProd fills it.
	 */
	private static final String CREATE_TABLE_IMMAGINEPROD = "CREATE TABLE IF NOT EXISTS " + TABLE_IMMAGINEPROD + "(blob_img BLOB,id_img INTEGER PRIMARY KEY,id_prod INTEGER,link TEXT,priorita TEXT DEFAULT '0',img_uri TEXT DEFAULT '' )";
    /**
     * id_img is not a key here, so one product image can be linked to many notifications. Each
     * call to insertNotifica adds its own copies.
     */
    private static final String CREATE_TABLE_IMMAGINENOTIFICA = "CREATE TABLE IF NOT EXISTS " + TABLE_IMMAGINENOTIFICA + "(blob_img BLOB,id_img INTEGER,id_notifica INTEGER,link TEXT,priorita TEXT DEFAULT '0',img_uri TEXT DEFAULT '' )";
	/**
	 * Has the same six columns as immaginenotifica and is used only by the version 12 rebuild,
	 * which renames it to immaginenotifica.
	 */
	private static final String CREATE_TABLE_IMMAGINENOTIFICA_TMP = "CREATE TABLE IF NOT EXISTS " + TABLE_IMMAGINENOTIFICA_TMP + "(blob_img BLOB,id_img INTEGER,id_notifica INTEGER,link TEXT,priorita TEXT DEFAULT '0',img_uri TEXT DEFAULT '' )";
	private static final String CREATE_TABLE_PW = "CREATE TABLE IF NOT EXISTS " + TABLE_PW + "(contenuto TEXT" + ")";
	private static final String CREATE_TABLE_GUIDA = "CREATE TABLE IF NOT EXISTS " + TABLE_GUIDA + "(contenuto TEXT" + ")";
	/**
	 * The date columns data_ins, data_obs, data_coupon and data_checkin carry a notification's
	 * state. checkin_link and data_checkin_link are read by every select but are not written by
	 * the inserts in this class, so rows added here keep them NULL.
	 */
	private static final String CREATE_TABLE_NOTIFICA = "CREATE TABLE IF NOT EXISTS " + TABLE_NOTIFICA + "(id_notifica INTEGER PRIMARY KEY,advertising_interval TEXT,major TEXT,minor TEXT,descrizione TEXT,id_dataset INTEGER,id_prod INTEGER,lat TEXT,link_ecomm TEXT,lng TEXT,nome TEXT,telefono TEXT,tipo_prodotto TEXT,coupon TEXT,idmagento TEXT,attivita TEXT,sync INTEGER,livello TEXT,data_ins TEXT,data_obs TEXT,data_coupon TEXT,data_checkin TEXT,checkin_link TEXT,data_checkin_link TEXT" + ")";
	/**
	 * A NULL data_obsol marks the active dataset. iddataset is assigned by insertDataSetForCitta
	 * and is not generated by SQLite.
	 */
	private static final String CREATE_TABLE_DATASET = "CREATE TABLE IF NOT EXISTS " + TABLE_DATASET + "(citta TEXT,data_ins TEXT,data_obsol TEXT,iddataset INTEGER PRIMARY KEY,store INTEGER" + ")";
	private static final String CREATE_TABLE_LINETRASP = "CREATE TABLE IF NOT EXISTS " + TABLE_LINETRASP + "(id_linea INTEGER PRIMARY KEY,tipo TEXT,linea TEXT" + ")";
	private static final String CREATE_TABLE_FAXPICFACILITY = "CREATE TABLE IF NOT EXISTS " + TABLE_FAXPICFACILITY + "(id_pic INTEGER PRIMARY KEY,testo TEXT,path TEXT" + ")";
	/**
	 * id_fax is AUTOINCREMENT, so insertFaxToRegister leaves it out and SQLite numbers the rows.
	 */
	private static final String CREATE_TABLE_FAXREGISTER = "CREATE TABLE IF NOT EXISTS " + TABLE_FAXREGISTER + "(id_fax INTEGER PRIMARY KEY AUTOINCREMENT,nome_dest TEXT,numero_dest TEXT,data TEXT,costo TEXT" + ")";
	private static final String CREATE_TABLE_CARTANAUTA = "CREATE TABLE IF NOT EXISTS " + TABLE_CARTANAUTA + "(id_carta INTEGER PRIMARY KEY,numero_carta TEXT,credito TEXT,data_attivazione TEXT,data_validita TEXT" + ")";
	/**
	 * bhd is never dropped by dropForUpgrade, so its rows survive upgrades, unlike the other
	 * content tables.
	 */
	private static final String CREATE_TABLE_BHD = "CREATE TABLE IF NOT EXISTS " + TABLE_BHD + "(id_bhd INTEGER PRIMARY KEY AUTOINCREMENT,id_dataset INTEGER,major TEXT" + ")";
	/**
	 * ALTER TABLE ADD COLUMN throws when the column already exists, which is why every use of
	 * these two statements is wrapped in a try.
	 */
	private static final String ADD_PRIORITA_TABLE_IMMAGINENOTIFICA = "ALTER TABLE " + TABLE_IMMAGINENOTIFICA + " ADD COLUMN priorita TEXT DEFAULT '0'";
	private static final String ADD_IMG_URI_TABLE_IMMAGINENOTIFICA = "ALTER TABLE " + TABLE_IMMAGINENOTIFICA + " ADD COLUMN img_uri TEXT DEFAULT '' ";

	/**
	 * Holds the most recently constructed helper. It is null until the constructor has run once.
	 */
	private static DatabaseHelper mInstance = null;

	/**
	 * getWritableDatabase opens or creates the file and runs onCreate or onUpgrade before it
	 * returns, so the schema is ready once construction ends. If the file can't be opened, the
	 * exception comes out of this constructor.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		db = this.getWritableDatabase();
		mInstance = this;
	}

	/***********************************************************************************************
	 * 
	 * Metodi per creare ogni tabella e per creare/ridurre ogni singola table
	 * 
	 ***********************************************************************************************/
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every statement uses CREATE TABLE IF NOT EXISTS, so onUpgrade can call this method again
		// to rebuild only the tables it dropped and leave the rest untouched.
		System.out.println("onCreate");
		db.execSQL(CREATE_TABLE_BEACON);
		db.execSQL(CREATE_TABLE_CATEGORIA);
		db.execSQL(CREATE_TABLE_CROSSBEACONCATEG);
		db.execSQL(CREATE_TABLE_CROSSPRODCATEG);
		db.execSQL(CREATE_TABLE_DATASET);
		db.execSQL(CREATE_TABLE_GUIDA);
		db.execSQL(CREATE_TABLE_PW);
		db.execSQL(CREATE_TABLE_IMMAGINEPROD);
		db.execSQL(CREATE_TABLE_PRODOTTO);
		db.execSQL(CREATE_TABLE_LINETRASP);
		db.execSQL(CREATE_TABLE_FAXPICFACILITY);
		db.execSQL(CREATE_TABLE_BHD);
		System.out.println("db reconstruction ok");

		if (!isUpgrading) { // during an upgrade the notification tables are left as they are
			// On a new file isUpgrading is still false, so these four user tables are created here
			// together with the others.
			db.execSQL(CREATE_TABLE_NOTIFICA);
			db.execSQL(CREATE_TABLE_IMMAGINENOTIFICA);
			db.execSQL(CREATE_TABLE_CARTANAUTA);
			db.execSQL(CREATE_TABLE_FAXREGISTER);
			System.out.println("notification tables integrity ok");
		} else {
			System.out.println("skipped notification tables");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		System.out.println("onUpgrade");
		// Each version's step runs in turn, from the one after oldVersion up to newVersion, so a
		// file at version 5 goes through the steps of 6 to 10 and then 12.
		for (int version = oldVersion + 1; version <= newVersion; version++) switch (version) {
		// Versions 2 and 3 only drop the content tables. The onCreate call after the loop
		// recreates them empty.
		case 2:
			dropForUpgrade(db);
			// Setting the flag makes the final onCreate call leave notifica, immaginenotifica,
			// cartanauta and faxregister as they are. It also keeps case 12 from returning before
			// onCreate runs.
			isUpgrading = true;
			// Prints newVersion, the target, rather than the step being run, so every step logs
			// the same number.
			System.out.println("drop complete,version -> " + newVersion);
			break;
		case 3:
			dropForUpgrade(db);
			isUpgrading = true;
			System.out.println("drop complete,version -> " + newVersion);
			break;
		// Besides the drop, this step creates cartanauta and faxregister itself, because the final
		// onCreate skips them while isUpgrading is true. On a file that had none of these tables,
		// this step is what first creates them.
		case 6:
			dropForUpgrade(db);
			isUpgrading = true;
			db.execSQL(CREATE_TABLE_CARTANAUTA);
			db.execSQL(CREATE_TABLE_LINETRASP);
			db.execSQL(CREATE_TABLE_FAXPICFACILITY);
			db.execSQL(CREATE_TABLE_FAXREGISTER);
			// Both ALTERs share one try, so when priorita already exists the exception also skips
			// the img_uri addition. Case 12 runs the two in separate tries.
			try { // the columns may already exist
				db.execSQL(ADD_PRIORITA_TABLE_IMMAGINENOTIFICA);
				db.execSQL(ADD_IMG_URI_TABLE_IMMAGINENOTIFICA);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Log.e("DB_UPGRADE", "drop complete,version -> " + newVersion);
			break;
		// Repeats step 6 so that a file starting at version 6 gets the same tables and columns. On
		// a file that already ran step 6 in this pass, IF NOT EXISTS and the caught ALTER failures
		// make the repeat change nothing.
		case 7:
			dropForUpgrade(db);
			isUpgrading = true;
			db.execSQL(CREATE_TABLE_CARTANAUTA);
			db.execSQL(CREATE_TABLE_LINETRASP);
			db.execSQL(CREATE_TABLE_FAXPICFACILITY);
			db.execSQL(CREATE_TABLE_FAXREGISTER);
			try { // the columns may already exist
				db.execSQL(ADD_PRIORITA_TABLE_IMMAGINENOTIFICA);
				db.execSQL(ADD_IMG_URI_TABLE_IMMAGINENOTIFICA);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		// Same as step 7, plus bhd. Because dropForUpgrade does not drop bhd, an existing bhd
		// table keeps its rows.
		case 8:
			dropForUpgrade(db);
			isUpgrading = true;
			db.execSQL(CREATE_TABLE_CARTANAUTA);
			db.execSQL(CREATE_TABLE_LINETRASP);
			db.execSQL(CREATE_TABLE_FAXPICFACILITY);
			db.execSQL(CREATE_TABLE_FAXREGISTER);
			db.execSQL(CREATE_TABLE_BHD);
			try { // the columns may already exist
				db.execSQL(ADD_PRIORITA_TABLE_IMMAGINENOTIFICA);
				db.execSQL(ADD_IMG_URI_TABLE_IMMAGINENOTIFICA);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		// Identical to step 8, so a file starting at version 8 reaches the same schema.
		case 9:
			dropForUpgrade(db);
			isUpgrading = true;
			db.execSQL(CREATE_TABLE_CARTANAUTA);
			db.execSQL(CREATE_TABLE_LINETRASP);
			db.execSQL(CREATE_TABLE_FAXPICFACILITY);
			db.execSQL(CREATE_TABLE_FAXREGISTER);
			db.execSQL(CREATE_TABLE_BHD);
			try { // the columns may already exist
				db.execSQL(ADD_PRIORITA_TABLE_IMMAGINENOTIFICA);
				db.execSQL(ADD_IMG_URI_TABLE_IMMAGINENOTIFICA);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		// Identical to steps 8 and 9, so a file starting at version 9 gets the same tables and
		// columns.
		case 10:
			dropForUpgrade(db);
			isUpgrading = true;
			db.execSQL(CREATE_TABLE_CARTANAUTA);
			db.execSQL(CREATE_TABLE_LINETRASP);
			db.execSQL(CREATE_TABLE_FAXPICFACILITY);
			db.execSQL(CREATE_TABLE_FAXREGISTER);
			db.execSQL(CREATE_TABLE_BHD);
			try { // the columns may already exist
				db.execSQL(ADD_PRIORITA_TABLE_IMMAGINENOTIFICA);
				db.execSQL(ADD_IMG_URI_TABLE_IMMAGINENOTIFICA);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
        // This rebuilds immaginenotifica by copying every row into a table with the same six
        // columns, dropping the original and renaming the copy. The copy names priorita and
        // img_uri, so each is added first where the source table lacks it.
        case 12:
            try { // the column may already exist
                db.execSQL(ADD_PRIORITA_TABLE_IMMAGINENOTIFICA);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try { // the column may already exist
                db.execSQL(ADD_IMG_URI_TABLE_IMMAGINENOTIFICA);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The four statements share one try. A failure at any point skips the rest, so the
            // original table is dropped only after the copy has succeeded. The rename runs only
            // after the drop, because the old name must be free.
            try {
                //Creo la tmp
                db.execSQL(CREATE_TABLE_IMMAGINENOTIFICA_TMP);
                //Copio i dati dalla table originale alla tmp
                db.execSQL(COPY_IMMAGINENOTIFICA_TMP);
                //Dropo la table originale
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMMAGINENOTIFICA);
                //rinomino la tmp come la image notifica
                db.execSQL("ALTER TABLE " + TABLE_IMMAGINENOTIFICA_TMP + " RENAME TO " + TABLE_IMMAGINENOTIFICA);
                Utils.log("DATABASE ==> Aggiornamento tabella immagine notifica completato!");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // when no earlier step dropped tables, they are not recreated
            if (!isUpgrading) return;
		} // fine dello switch, fuori dallo switch creo tutte le tabelle
		// After the steps (a version with no case, 4, 5 or 11, has none), onCreate recreates the
		// tables dropped by dropForUpgrade. Because isUpgrading is then true, it leaves the
		// notification tables as they are.
		onCreate(db);
	} // fine upgrade

	/***********************************************************************************************
	 * 
	 * Metodo comune per troncare le tabelle
	 * 
	 ***********************************************************************************************/
	private void dropForUpgrade(SQLiteDatabase db) {
		// Drops every table that onCreate makes except bhd and the four user tables: notifica,
		// immaginenotifica, cartanauta and faxregister. Those keep their rows across upgrades,
		// while products, categories, beacons, datasets and the rest come back empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BEACON);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORIA);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CROSSBEACONCATEG);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CROSSPRODCATEG);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DATASET);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GUIDA);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PW);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMMAGINEPROD);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODOTTO);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LINETRASP);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAXPICFACILITY);
	}

	/***********************************************************************************************
	 * 
	 * Metodi per la tabella Bhd
	 * 
	 ***********************************************************************************************/
	public void insertMajorIntoBhd(Bhd beacon) {
		// id_bhd is AUTOINCREMENT, so only major and id_dataset are set. Nothing stops the same
		// major from being stored more than once.
		ContentValues insertValues = new ContentValues();
		insertValues.put("major", beacon.getMajor());
		insertValues.put("id_dataset", beacon.getIddataset());
		db.insert(TABLE_BHD, null, insertValues);
	}

	public void deleteAllFromBhdm() {
		// A null where clause deletes every row. The AUTOINCREMENT counter is not reset, so new
		// rows keep numbering from the last id used.
		db.delete(TABLE_BHD, null, null);
	}

	public Bhd selectFromBhdByMajor(String mj) {
		// A null major is turned into an empty string, so the query still binds a value and only
		// matches rows whose trimmed major is empty.
		if (mj == null) {
			mj = "";
		}
		// Both sides are trimmed, so an argument of " 12 " matches a stored "12". When several
		// rows match, only the first is returned.
		String selectQuery = "SELECT * FROM " + TABLE_BHD + " WHERE trim(major) = ?";
		Cursor c = db.rawQuery(selectQuery, new String[] { mj.trim() });
		Bhd result = null;

		if (c != null) {
			if (c.moveToFirst()) // it will be true only if the cursor contains at least one row
			{
				result = new Bhd(c.getInt(c.getColumnIndex("id_bhd")), c.getString(c.getColumnIndex("major")), c.getInt(c.getColumnIndex("id_dataset")));
			}
		}

		c.close();

		return result;

	}

	/***********************************************************************************************
	 * 
	 * Metodi per la tabella notifiche: select/insert/update/check/dump
	 * 
	 ***********************************************************************************************/
	public void setNotificaObs(Notifica n) {
		// Stamps data_obs with the device's default date-time text. Any non-empty data_obs removes
		// the row from selectAllFromNotificaForTipoNotifica, selectAllFromCoupon and
		// selectFromNotificaByProdottoConvertedInCoupon, but the row stays in the table.
		ContentValues updateValues = new ContentValues();
		updateValues.put("data_obs", DateFormat.getDateTimeInstance().format(new Date()));

		String[] data = new String[] { String.valueOf(n.getIdnotifica()) };
		db.update(TABLE_NOTIFICA, updateValues, "id_notifica = ?", data);
	}

	/*
	 * for all dataset, select ALL the NON ADVERTISING notifications (meaning that the data_coupon is NULL) ONLY for the latest dataset (meaning that the field data_obsol is NULL)
	 * return a list of all the notifications for one city
	 */
	public ArrayList<Notifica> selectAllFromNotificaForTipoNotifica(Context con) {
		ArrayList<Notifica> valid = new ArrayList<Notifica>();
		// Only notifications of the active dataset (data_obsol NULL) are read, newest first: data_ins
		// (dd/MM/yyyy) is ordered as yyyyMMdd.
		String selectQuery = "SELECT n.id_notifica, n.advertising_interval, n.major, n.minor, n.descrizione, n.id_dataset, n.id_prod, n.lat, n.link_ecomm, n.lng, n.nome, n.telefono, "
				+ "n.tipo_prodotto, n.coupon, n.idmagento, n.attivita, n.sync, n.livello, n.data_ins, n.data_obs, n.data_coupon, n.data_checkin, n.checkin_link, n.data_checkin_link "
				+ "FROM " + TABLE_NOTIFICA + " as n join " + TABLE_DATASET + " as d on n.id_dataset = d.iddataset where d.data_obsol is null order by substr(n.data_ins, 7, 4) || substr(n.data_ins, 4, 2) || substr(n.data_ins, 1, 2) DESC";

		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			while (!(c.isAfterLast())) {
				Notifica prod = new Notifica(c.getInt(c.getColumnIndex("id_notifica")), c.getString(c.getColumnIndex("advertising_interval")), c.getString(c.getColumnIndex("major")),
						c.getString(c.getColumnIndex("minor")), c.getString(c.getColumnIndex("descrizione")), c.getInt(c.getColumnIndex("id_dataset")), c.getInt(c.getColumnIndex("id_prod")),
						c.getString(c.getColumnIndex("lat")), c.getString(c.getColumnIndex("link_ecomm")), c.getString(c.getColumnIndex("lng")), c.getString(c.getColumnIndex("nome")),
						c.getString(c.getColumnIndex("telefono")), c.getString(c.getColumnIndex("tipo_prodotto")), c.getString(c.getColumnIndex("coupon")), c.getString(c
								.getColumnIndex("idmagento")), c.getString(c.getColumnIndex("attivita")), c.getInt(c.getColumnIndex("sync")), c.getString(c.getColumnIndex("livello")), c
								.getString(c.getColumnIndex("data_ins")), c.getString(c.getColumnIndex("data_obs")), c.getString(c.getColumnIndex("data_coupon")), c.getString(c
								.getColumnIndex("data_checkin")), c.getString(c.getColumnIndex("checkin_link")), c.getString(c.getColumnIndex("data_checkin_link")));

				// The state filter runs in Java, not in SQL. A row that setInCoupon has stamped,
				// or that has a data_obs, is skipped, while a row built by insertNotifica, with
				// both fields empty, passes.
				if ((prod.getDataCoupon() == null || prod.getDataCoupon().length() == 0) && (prod.getDataObs() == null || prod.getDataObs().length() == 0)) { // must be a NON ADVERTISING
					// notification
					valid.add(prod);
					Utils.log("[elenco notifiche] aggiunto: nome: " + prod.getNome() + " - coupon: " + prod.getCoupon() + " - data coupon: " + prod.getDataCoupon());
				}

				c.moveToNext();
			}
		}
		c.close();
		// Returns null when no row passes the filter, so callers must test for null rather than
		// for an empty list.
		if (valid.size() <= 0) {
			valid = null;
		}
		return valid;
	}

	/**
	 * Builds a WHERE clause that ANDs an equality test for each product field that is not empty.
	 * An empty field is left out and so matches any value. The result is true when any
	 * notification matches, whatever its data_obs, data_coupon or data_checkin.
	 */
	public boolean isSetNotificaFor(Prodotto p) {
		SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
		sqLiteQueryBuilder.setTables(TABLE_NOTIFICA);
		ArrayList<String> args = new ArrayList<String>();

		// where statement
		if (p.getAdvertising_interval().length() > 0) {
			appendWhereEquals(sqLiteQueryBuilder, args, "advertising_interval", p.getAdvertising_interval());
		}
		if (p.getB_major().length() > 0) {
			appendWhereEquals(sqLiteQueryBuilder, args, "major", p.getB_major());
		}
		if (p.getB_minor().length() > 0) {
			appendWhereEquals(sqLiteQueryBuilder, args, "minor", p.getB_minor());
		}
		// String.valueOf of an int is never empty, so id_dataset and id_prod always constrain the
		// query. An id of 0 becomes the test "id_prod = '0'".
		if (String.valueOf(p.getId_dataset()).length() > 0) {
			appendWhereEquals(sqLiteQueryBuilder, args, "id_dataset", String.valueOf(p.getId_dataset()));
		}
		if (String.valueOf(p.getId_prod()).length() > 0) {
			appendWhereEquals(sqLiteQueryBuilder, args, "id_prod", String.valueOf(p.getId_prod()));
		}
		if (p.getLat().length() > 0) {
			appendWhereEquals(sqLiteQueryBuilder, args, "lat", p.getLat());
		}
		if (p.getLink_ecomm().length() > 0) {
			appendWhereEquals(sqLiteQueryBuilder, args, "link_ecomm", p.getLink_ecomm());
		}
		if (p.getLng().length() > 0) {
			appendWhereEquals(sqLiteQueryBuilder, args, "lng", p.getLng());
		}
		if (p.getNome().length() > 0) {
			appendWhereEquals(sqLiteQueryBuilder, args, "nome", p.getNome());
		}
		if (p.getTelefono().length() > 0) {
			appendWhereEquals(sqLiteQueryBuilder, args, "telefono", p.getTelefono());
		}
		if (p.getTipoprodotto().length() > 0) {
			appendWhereEquals(sqLiteQueryBuilder, args, "tipo_prodotto", p.getTipoprodotto());
		}
		if (p.getCoupon().length() > 0) {
			appendWhereEquals(sqLiteQueryBuilder, args, "coupon", p.getCoupon());
		}
		if (p.getIdmagento().length() > 0) {
			appendWhereEquals(sqLiteQueryBuilder, args, "idmagento", p.getIdmagento());
		}

		// The selection argument is null, so the whole WHERE clause comes from appendWhere. args
		// supplies the ? values in the order the conditions were appended.
		Cursor c = sqLiteQueryBuilder.query(db, new String[] { "id_notifica" }, null, args.toArray(new String[args.size()]), null, null, null);
		int num = c.getCount();
		c.close();
		if (num > 0) {
			Utils.log("rilevata almeno una notifica");
			return true;
		} else {
			Utils.log("nessuna notifica rilevata");
			return false;
		}
	}

	/**
	 * Adds "column = ?" to the builder's WHERE, joined to the previous conditions with AND, and
	 * value to args, the query's selection arguments.
	 */
	private static void appendWhereEquals(SQLiteQueryBuilder builder, ArrayList<String> args, String column, String value) {
		// An empty args list means no condition has been appended yet, so the first one gets no
		// leading AND. This works only while every WHERE fragment in the builder is added through
		// this method.
		if (!args.isEmpty()) {
			builder.appendWhere(" AND ");
		}
		builder.appendWhere(column + " = ?");
		args.add(value);
	}

	public Notifica selectFromNotificaByProdottoConvertedInCoupon(Prodotto p) {

		// Finds a notification for the same dataset and product that has become a coupon
		// (non-empty data_coupon) and is not obsolete. Only the stored idmagento is trimmed, so
		// the argument has to match without padding. coupon is compared exactly.
		String selectQuery = "SELECT * FROM " + TABLE_NOTIFICA + " WHERE id_dataset = " + String.valueOf(p.getId_dataset()) + " AND id_prod = " + String.valueOf(p.getId_prod())
				+ " AND TRIM(idmagento) = ? AND ifnull(data_obs, '') = '' AND coupon = ? AND ifnull(data_coupon, '') <> ''";

		Utils.log(selectQuery);
		// String.valueOf of a null String gives the text "null", so a product with no idmagento or
		// coupon is looked up with that literal word.
		Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(p.getIdmagento()), String.valueOf(p.getCoupon()) });
		Notifica result = null;

		if (c != null) {
			Utils.log("******* c != null ==> records: " + c.getCount());
			if (c.moveToFirst()) // it will be true only if the cursor contains at least one row
			{
				Utils.log("******* c.moveToFirst()");
				result = new Notifica(c.getInt(c.getColumnIndex("id_notifica")), c.getString(c.getColumnIndex("advertising_interval")), c.getString(c.getColumnIndex("major")),
						c.getString(c.getColumnIndex("minor")), c.getString(c.getColumnIndex("descrizione")), c.getInt(c.getColumnIndex("id_dataset")), c.getInt(c.getColumnIndex("id_prod")),
						c.getString(c.getColumnIndex("lat")), c.getString(c.getColumnIndex("link_ecomm")), c.getString(c.getColumnIndex("lng")), c.getString(c.getColumnIndex("nome")),
						c.getString(c.getColumnIndex("telefono")), c.getString(c.getColumnIndex("tipo_prodotto")), c.getString(c.getColumnIndex("coupon")), c.getString(c
								.getColumnIndex("idmagento")), c.getString(c.getColumnIndex("attivita")), c.getInt(c.getColumnIndex("sync")), c.getString(c.getColumnIndex("livello")), c
								.getString(c.getColumnIndex("data_ins")), c.getString(c.getColumnIndex("data_obs")), c.getString(c.getColumnIndex("data_coupon")), c.getString(c
								.getColumnIndex("data_checkin")), c.getString(c.getColumnIndex("checkin_link")), c.getString(c.getColumnIndex("data_checkin_link")));
			}
		}
		c.close();

		return result;
	}

	public Notifica selectFromNotificaForProductId(int idprod) {
		// Returns the first notification for the product in any dataset and any state. The query
		// has no ORDER BY, so when there are several, which one comes back is not fixed.
		String selectQuery = "SELECT * FROM " + TABLE_NOTIFICA + " WHERE id_prod = " + String.valueOf(idprod);
		Cursor c = db.rawQuery(selectQuery, null);
		Notifica result = null;

		if (c != null) {
			if (c.moveToFirst()) { // it will be true only if the cursor contains at least one row
				result = new Notifica(c.getInt(c.getColumnIndex("id_notifica")), c.getString(c.getColumnIndex("advertising_interval")), c.getString(c.getColumnIndex("major")),
						c.getString(c.getColumnIndex("minor")), c.getString(c.getColumnIndex("descrizione")), c.getInt(c.getColumnIndex("id_dataset")), c.getInt(c.getColumnIndex("id_prod")),
						c.getString(c.getColumnIndex("lat")), c.getString(c.getColumnIndex("link_ecomm")), c.getString(c.getColumnIndex("lng")), c.getString(c.getColumnIndex("nome")),
						c.getString(c.getColumnIndex("telefono")), c.getString(c.getColumnIndex("tipo_prodotto")), c.getString(c.getColumnIndex("coupon")), c.getString(c
								.getColumnIndex("idmagento")), c.getString(c.getColumnIndex("attivita")), c.getInt(c.getColumnIndex("sync")), c.getString(c.getColumnIndex("livello")), c
								.getString(c.getColumnIndex("data_ins")), c.getString(c.getColumnIndex("data_obs")), c.getString(c.getColumnIndex("data_coupon")), c.getString(c
								.getColumnIndex("data_checkin")), c.getString(c.getColumnIndex("checkin_link")), c.getString(c.getColumnIndex("data_checkin_link")));
			}
		}
		c.close();
		return result;
	}

	public int getNextIndexNotifica() {
		// MAX over an empty table yields NULL, which the cursor's getInt reads as 0, so the first
		// id handed out is 1. With stored ids 3 and 7 the result is 8. The id is not reserved, so
		// the caller has to insert before asking again.
		String selectQuery = "SELECT MAX(id_notifica) AS idn FROM " + TABLE_NOTIFICA;
		Cursor c = db.rawQuery(selectQuery, null);
		int lastUsedIndex = 0;
		if (c.moveToFirst()) {
			try {
				lastUsedIndex = c.getInt(c.getColumnIndex("idn"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		c.close();
		return lastUsedIndex + 1;
	}

	/**
	 * Stores the notification with its own id, state dates and sync value, as given. The insert
	 * leaves out checkin_link and data_checkin_link.
	 */
	public void storeNotifica(Notifica n) {
		try {
			ContentValues insertValues = new ContentValues();
			insertValues.put("id_notifica", n.getIdnotifica());
			insertValues.put("advertising_interval", n.getAdvertising_interval());
			insertValues.put("major", n.getB_major());
			insertValues.put("minor", n.getB_minor());
			insertValues.put("descrizione", n.getDescrizione());
			insertValues.put("id_dataset", n.getId_dataset());
			insertValues.put("id_prod", n.getId_prod());
			insertValues.put("lat", n.getLat());
			insertValues.put("link_ecomm", n.getLink_ecomm());
			insertValues.put("lng", n.getLng());
			insertValues.put("nome", n.getNome());
			insertValues.put("telefono", n.getTelefono());
			insertValues.put("tipo_prodotto", n.getTipoprodotto());
			insertValues.put("coupon", n.getCoupon());
			insertValues.put("idmagento", n.getIdmagento());
			insertValues.put("attivita", n.getAttivita());
			insertValues.put("sync", n.getSync());
			insertValues.put("livello", n.getLivello());
			insertValues.put("data_ins", n.getDataIns());
			insertValues.put("data_obs", n.getDataObs());
			insertValues.put("data_coupon", n.getDataCoupon());
			insertValues.put("data_checkin", n.getDataCheckin());
			db.insert(TABLE_NOTIFICA, null, insertValues);
			// Links the product's images to the new notification. Each immagineprod row becomes an
			// immaginenotifica row with the same id_img and link; the blob is not copied, priorita
			// gets its default '0' and img_uri its default empty string.
			ArrayList<Immagine> immagini_prod = selectAllFromImmagineForProdIdByte(n.getId_prod());
			Utils.log("immagini_prod " + immagini_prod.size());
			for (Immagine imm : immagini_prod) {
				insertImmagineNotificaWithId(imm.getId_img(), n.getIdnotifica(), imm.getLink());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new live notification from a product: the next free id, sync 0, the given livello,
	 * today's date, and empty strings for the three state dates.
	 */
	public void insertNotifica(Prodotto p, String livello) {
		int idn = getNextIndexNotifica();
		int idprod = p.getId_prod();
		String nome = p.getNome();
		String descrizione = p.getDescrizione();
		int iddataset = p.getId_dataset();
		String lat = p.getLat();
		String lng = p.getLng();
		String bmajor = p.getB_major();
		String bminor = p.getB_minor();
		String link = p.getLink_ecomm();
		String tel = p.getTelefono();
		String advertising_interval = p.getAdvertising_interval();
		String idmagento = p.getIdmagento();
		String tipo_prodotto = p.getTipoprodotto();
		String coupon = p.getCoupon();
		String attivita = p.getAttivita();

		// get current date
		Calendar c = Calendar.getInstance();
		// data_ins must stay in dd/MM/yyyy form, because selectAllFromNotificaForTipoNotifica
		// sorts by cutting the year, month and day out of those exact character positions.
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		String formattedDate = df.format(c.getTime());

		try {
			ContentValues insertValues = new ContentValues();
			insertValues.put("id_notifica", idn);
			insertValues.put("advertising_interval", advertising_interval);
			insertValues.put("major", bmajor);
			insertValues.put("minor", bminor);
			insertValues.put("descrizione", descrizione);
			insertValues.put("id_dataset", iddataset);
			insertValues.put("id_prod", idprod);
			insertValues.put("lat", lat);
			insertValues.put("link_ecomm", link);
			insertValues.put("lng", lng);
			insertValues.put("nome", nome);
			insertValues.put("telefono", tel);
			insertValues.put("tipo_prodotto", tipo_prodotto);
			insertValues.put("coupon", coupon);
			insertValues.put("idmagento", idmagento);
			insertValues.put("attivita", attivita);
			insertValues.put("sync", 0);
			insertValues.put("livello", livello);
			insertValues.put("data_ins", formattedDate);
			// Empty strings rather than NULL matter, because selectAllFromCoupon requires data_obs
			// and data_checkin to be non-null and empty. A NULL in either would keep a coupon out
			// of that list.
			insertValues.put("data_obs", "");
			insertValues.put("data_coupon", "");
			insertValues.put("data_checkin", "");
			db.insert(TABLE_NOTIFICA, null, insertValues);
			ArrayList<Immagine> immagini_prod = selectAllFromImmagineForProdIdByte(idprod);
			Utils.log("immagini_prod " + (immagini_prod != null ? immagini_prod.size() : 0));
			for (Immagine imm : immagini_prod) {
				insertImmagineNotificaWithId(imm.getId_img(), idn, imm.getLink());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns every notification with no state filter and no ORDER BY, or null when the table is
	 * empty.
	 */
	public ArrayList<Notifica> selectAllFromNotifica() {
		ArrayList<Notifica> valid = new ArrayList<Notifica>();
		String selectQuery = "SELECT * FROM " + TABLE_NOTIFICA;
		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			while (!(c.isAfterLast())) {
				Notifica prod = new Notifica(c.getInt(c.getColumnIndex("id_notifica")), c.getString(c.getColumnIndex("advertising_interval")), c.getString(c.getColumnIndex("major")),
						c.getString(c.getColumnIndex("minor")), c.getString(c.getColumnIndex("descrizione")), c.getInt(c.getColumnIndex("id_dataset")), c.getInt(c.getColumnIndex("id_prod")),
						c.getString(c.getColumnIndex("lat")), c.getString(c.getColumnIndex("link_ecomm")), c.getString(c.getColumnIndex("lng")), c.getString(c.getColumnIndex("nome")),
						c.getString(c.getColumnIndex("telefono")), c.getString(c.getColumnIndex("tipo_prodotto")), c.getString(c.getColumnIndex("coupon")), c.getString(c
								.getColumnIndex("idmagento")), c.getString(c.getColumnIndex("attivita")), c.getInt(c.getColumnIndex("sync")), c.getString(c.getColumnIndex("livello")), c
								.getString(c.getColumnIndex("data_ins")), c.getString(c.getColumnIndex("data_obs")), c.getString(c.getColumnIndex("data_coupon")), c.getString(c
								.getColumnIndex("data_checkin")), c.getString(c.getColumnIndex("checkin_link")), c.getString(c.getColumnIndex("data_checkin_link")));
				valid.add(prod);
				c.moveToNext();
			}
		}
		c.close();
		if (valid.size() <= 0)
			valid = null;
		return valid;
	}

	public Notifica selectFromNotificaById(int idnotifica) {
		// Looks up the row by its primary key, so at most one row can match. Returns null when the
		// id is unknown.
		String selectQuery = "SELECT * FROM " + TABLE_NOTIFICA + " WHERE id_notifica = " + String.valueOf(idnotifica);
		Cursor c = db.rawQuery(selectQuery, null);
		Notifica result = null;
		if (c != null) {
			if (c.moveToFirst()) {// it will be true only if the cursor contains at least one row
				result = new Notifica(c.getInt(c.getColumnIndex("id_notifica")), c.getString(c.getColumnIndex("advertising_interval")), c.getString(c.getColumnIndex("major")),
						c.getString(c.getColumnIndex("minor")), c.getString(c.getColumnIndex("descrizione")), c.getInt(c.getColumnIndex("id_dataset")), c.getInt(c.getColumnIndex("id_prod")),
						c.getString(c.getColumnIndex("lat")), c.getString(c.getColumnIndex("link_ecomm")), c.getString(c.getColumnIndex("lng")), c.getString(c.getColumnIndex("nome")),
						c.getString(c.getColumnIndex("telefono")), c.getString(c.getColumnIndex("tipo_prodotto")), c.getString(c.getColumnIndex("coupon")), c.getString(c
								.getColumnIndex("idmagento")), c.getString(c.getColumnIndex("attivita")), c.getInt(c.getColumnIndex("sync")), c.getString(c.getColumnIndex("livello")), c
								.getString(c.getColumnIndex("data_ins")), c.getString(c.getColumnIndex("data_obs")), c.getString(c.getColumnIndex("data_coupon")), c.getString(c
								.getColumnIndex("data_checkin")), c.getString(c.getColumnIndex("checkin_link")), c.getString(c.getColumnIndex("data_checkin_link")));
			}
		}
		c.close();
		return result;
	}

	/**
	 * Builds one JSON object for each notification and adds the store and city of its dataset. A
	 * notification whose dataset row no longer exists, as happens after an upgrade drops the
	 * dataset table, is left out of the array.
	 */
	public JSONArray getLogSyncJSONArray() {
		JSONArray result = new JSONArray();

		ArrayList<Notifica> elenco_notifiche = this.selectAllFromNotifica();
		if (elenco_notifiche != null) {
			for (Notifica curr : elenco_notifiche) {
				JSONObject js = new JSONObject();
				Dataset dt = this.selectFromDataSetForId(curr.getId_dataset());
				if (dt != null) {
					String store = dt.getStore();
					String citta = dt.getCitta();
					try {
						// accumulate on a new object behaves like put. A null value, such as a
						// missing data_obs, leaves that key out of the object.
						js.accumulate("data_ins", curr.getDataIns());
						js.accumulate("transformable", curr.getCoupon());
						js.accumulate("store", store);
						js.accumulate("idmagento", curr.getIdmagento());
						js.accumulate("tipo", curr.getTipoprodotto());
						js.accumulate("data_obs", curr.getDataObs());
						js.accumulate("livello", curr.getLivello());
						js.accumulate("idnotifica", curr.getIdnotifica());
						js.accumulate("data_coupon", curr.getDataCoupon());
						js.accumulate("citta", citta);
						js.accumulate("minor", curr.getB_minor());
						js.accumulate("uuid", MainActivity.uniqueid);
						js.accumulate("major", curr.getB_major());
						js.accumulate("data_checkin", curr.getDataCheckin());
					} 
					catch (JSONException e) { }
					catch (Exception e) { }
					result.put(js);
				}
			}
		}

		return result;
	}

	/***********************************************************************************************
	 * 
	 * Metodi per la tabella dataset: select/insert/update/check/dump
	 * 
	 ***********************************************************************************************/
	public int insertDataSetForCitta(String citta, String store) {
		// Returns the id of the dataset that is now active for citta, or -1 if an exception
		// occurs. A city that already exists is reactivated and keeps its old id.
		int result = -1;
		try {
			Dataset d = selectFromDataSetForCitta(citta);

			if (d != null) { // esiste gia!

				// cerco il dataset attivo
				Dataset curr_active = selectFromDatasetForActiveDataset();
				if (curr_active != null) {
					// rendo il dataset attivo obsoleto
					updateDatasetSetObsol(curr_active.getIddataset(), true);
				}

				// rendo quello nuovo attivo
				updateDatasetSetObsol(d.getIddataset(), false);

				result = d.getIddataset();
			}

			else { // non esiste lo aggiungo e lo setto come attivo

				// cerco il dataset attivo
				Dataset curr_active = selectFromDatasetForActiveDataset();
				if (curr_active != null) {
					// rendo il dataset attivo obsoleto
					updateDatasetSetObsol(curr_active.getIddataset(), true);
				}

				// The new id is the row count plus one. With datasets 1, 2 and 3 stored, the new
				// one gets 4. This matches the next unused id only while rows are added and never
				// removed.
				Cursor mCount = db.rawQuery("select count(*) + 1 as ind from " + TABLE_DATASET, null);
				int index = 0;
				if (mCount.moveToFirst()) {
					index = mCount.getInt(0);
				}
				mCount.close();

				ContentValues insertValues = new ContentValues();
				insertValues.put("iddataset", index);
				insertValues.put("citta", citta);
				// data_ins is written in the device's default date-time format, not in the
				// dd/MM/yyyy form used for notifications.
				insertValues.put("data_ins", DateFormat.getDateTimeInstance().format(new Date()));
				insertValues.putNull("data_obsol");
				insertValues.put("store", store);
				db.insert(TABLE_DATASET, null, insertValues);

				result = index;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the number of rows updated: 1 for a known id, 0 for an unknown one, and -1 on an
	 * exception. Passing obsol as false makes the dataset active again.
	 */
	public int updateDatasetSetObsol(int iddataset, boolean obsol) {
		int result = -1;
		try {
			ContentValues cv = new ContentValues();
			if (obsol) {
				String data = DateFormat.getDateTimeInstance().format(new Date());
				cv.put("data_obsol", data);
			} else {
				cv.putNull("data_obsol");
			}

			result = db.update(TABLE_DATASET, cv, "iddataset = " + iddataset, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public Dataset selectFromDatasetForActiveDataset() {
		// Returns the first dataset with a NULL data_obsol. If several rows are active, which one
		// comes back is not fixed.
		String selectQuery = "SELECT * FROM " + TABLE_DATASET + " where data_obsol is null";
		Cursor c = db.rawQuery(selectQuery, null);
		Dataset result = null;
		if (c != null) {
			if (c.moveToFirst()) { // it will be true only if the cursor contains at least one row
				result = new Dataset(c.getString(c.getColumnIndex("citta")), c.getString(c.getColumnIndex("data_ins")), c.getString(c.getColumnIndex("data_obsol")), c.getInt(c
						.getColumnIndex("iddataset")), c.getString(c.getColumnIndex("store")));
			}
		}
		c.close();
		return result;
	}

	public Dataset selectFromDataSetForId(int iddataset) {
		// iddataset is the primary key, so at most one row matches. Returns null when the id is
		// unknown.
		String selectQuery = "SELECT * FROM " + TABLE_DATASET + " WHERE iddataset = " + String.valueOf(iddataset);
		Cursor c = db.rawQuery(selectQuery, null);
		Dataset result = null;
		if (c != null) {
			if (c.moveToFirst()) { // it will be true only if the cursor contains at least one row
				result = new Dataset(c.getString(c.getColumnIndex("citta")), c.getString(c.getColumnIndex("data_ins")), c.getString(c.getColumnIndex("data_obsol")), c.getInt(c
						.getColumnIndex("iddataset")), c.getString(c.getColumnIndex("store")));
			}
		}
		c.close();

		return result;
	}

	public Dataset selectFromDataSetForCitta(String citta) {
		// Both the stored city and the argument are trimmed, so leading or trailing spaces don't
		// prevent a match.
		String selectQuery = "SELECT * FROM " + TABLE_DATASET + " WHERE trim(citta) = ?";
		Cursor c = db.rawQuery(selectQuery, new String[] { citta.trim() });
		Dataset result = null;

		if (c != null) {
			if (c.moveToFirst()) // it will be true only if the cursor contains at least one row
			{
				result = new Dataset(c.getString(c.getColumnIndex("citta")), c.getString(c.getColumnIndex("data_ins")), c.getString(c.getColumnIndex("data_obsol")), c.getInt(c
						.getColumnIndex("iddataset")), c.getString(c.getColumnIndex("store")));
			}
		}

		c.close();

		return result;

	}

	/***********************************************************************************************
	 * 
	 * Metodi per la tabella categorie: select/insert/update/check/dump
	 * 
	 ***********************************************************************************************/
	public void insertCategoria(String categoria, String traduzione, int categId, int parent, int hasproduct, int hasmarkers) {
		// This overload stores ordinamento as 0, so these categories sort ahead of any category
		// with a positive ordinamento under the ascending order used when listing.
		insertCategoria(categoria, traduzione, categId, parent, 0, hasproduct, hasmarkers);
	}

	/**
	 * cat_id has no key, so inserting the same category twice stores two rows.
	 * deleteAllFromCategoria is the way to start over.
	 */
	public void insertCategoria(String categoria, String traduzione, int categId, int parent, int order, int hasproduct, int hasmarkers) {
		try {
			ContentValues insertValues = new ContentValues();
			insertValues.put("cat_id", categId);
			insertValues.put("has_markers", hasmarkers);
			insertValues.put("has_products", hasproduct);
			insertValues.put("nome", categoria);
			insertValues.put("inglese", traduzione);
			insertValues.put("ordinamento", order);
			insertValues.put("parent_id", parent);
			db.insert(TABLE_CATEGORIA, null, insertValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists the children of parent_id in ordinamento order and keeps only those that
	 * categoriaNeedsDisplaying accepts. Returns null when no child qualifies.
	 */
	public ArrayList<Categoria> selectAllFromCategorieIfExistsContentsAndHasParentId(int parent_id) {
		ArrayList<Categoria> valid = new ArrayList<Categoria>();
		String selectQuery = "SELECT * FROM " + TABLE_CATEGORIA + " WHERE parent_id = " + String.valueOf(parent_id) + " ORDER BY ordinamento ASC";
		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			while (!(c.isAfterLast())) {
				Categoria cat = new Categoria(c.getInt(c.getColumnIndex("cat_id")), c.getInt(c.getColumnIndex("has_markers")), c.getInt(c.getColumnIndex("has_products")), c
						.getString(c.getColumnIndex("nome")), c.getString(c.getColumnIndex("inglese")), c.getInt(c.getColumnIndex("ordinamento")),
						c.getInt(c.getColumnIndex("parent_id")));
				if (categoriaNeedsDisplaying(cat)) {
					valid.add(cat);
				}
				c.moveToNext();
			}
		}
		c.close();
		if (valid.size() <= 0)
			valid = null;
		return valid;
	}

	/**
	 * A category is shown when it has at least one crossprodcateg link, or when any descendant at
	 * any depth has one. For example, if A is the parent of B, B is the parent of C, and only C
	 * has products, the check on A loads B, the check on B loads C, and C returns true. The walk
	 * stops at the first match and expects parent_id links to form a tree.
	 */
	private boolean categoriaNeedsDisplaying(Categoria c) {
		boolean result = false;

		if (hasProdotti(c.getCat_id())) { // se la categoria ha prodotti
			result = true;
		} else { // cerco una subcategoria qualsiasi che abbia prodotti

			// Counting children first avoids loading them when there are none. A leaf without
			// products returns false here.
			if (hasSubCats(c.getCat_id())) {
				String selectQuery = "SELECT * FROM " + TABLE_CATEGORIA + " WHERE parent_id = " + String.valueOf(c.getCat_id());
				Cursor curs = db.rawQuery(selectQuery, null);
				ArrayList<Categoria> sottocategorie = new ArrayList<Categoria>();
				if (curs.moveToFirst()) {
					while (!(curs.isAfterLast())) {
						Categoria cat = new Categoria(curs.getInt(curs.getColumnIndex("cat_id")), curs.getInt(curs.getColumnIndex("has_markers")), curs.getInt(curs
								.getColumnIndex("has_products")), curs.getString(curs.getColumnIndex("nome")), curs.getString(curs.getColumnIndex("inglese")), curs.getInt(curs
								.getColumnIndex("ordinamento")), curs.getInt(curs.getColumnIndex("parent_id")));
						sottocategorie.add(cat);
						curs.moveToNext();
					}
				}
				curs.close();

				boolean continue_cycle = true;
				// continue_cycle ends the loop at the first child that qualifies, so the remaining
				// subtrees are not searched.
				for (int i = 0; i < sottocategorie.size() && continue_cycle; i++) {
					if (categoriaNeedsDisplaying(sottocategorie.get(i))) {
						result = true;
						continue_cycle = false;
					}
				}

			}

		}

		return result;
	}

	private boolean hasProdotti(int cat_id) {
		// Counts only the link rows and does not check that the linked products exist in prodotto.
		Cursor mCount = db.rawQuery("SELECT count(*) FROM " + TABLE_CROSSPRODCATEG + " WHERE id_categ = " + String.valueOf(cat_id), null);
		int count = 0;
		if (mCount.moveToFirst()) {
			count = mCount.getInt(0);
		}
		mCount.close();

		boolean result = false;
		if (count > 0)
			result = true;
		return result;
	}

	private boolean hasSubCats(int parent_id) {
		Cursor mCount = db.rawQuery("SELECT count(*) FROM " + TABLE_CATEGORIA + " WHERE parent_id = " + String.valueOf(parent_id), null);
		int count = 0;
		if (mCount.moveToFirst()) {
			count = mCount.getInt(0);
		}
		mCount.close();

		boolean result = false;
		if (count > 0)
			result = true;
		return result;
	}

	public Categoria selectFromCategoriaForCatId(int cat_id) {
		// Returns the first category with this cat_id, since cat_id is not unique, or null if
		// there is none.
		String selectQuery = "SELECT * FROM " + TABLE_CATEGORIA + " WHERE cat_id = " + String.valueOf(cat_id);
		Cursor c = db.rawQuery(selectQuery, null);
		Categoria result = null;

		if (c != null) {
			if (c.moveToFirst()) {// it will be true only if the cursor contains at least one row
				result = new Categoria(c.getInt(c.getColumnIndex("cat_id")), c.getInt(c.getColumnIndex("has_markers")), c.getInt(c.getColumnIndex("has_products")),
						c.getString(c.getColumnIndex("nome")), c.getString(c.getColumnIndex("inglese")), c.getInt(c.getColumnIndex("ordinamento")), c.getInt(c
								.getColumnIndex("parent_id")));
			}
		}

		c.close();
		return result;
	}

	/**
	 * Returns every category without the display filter and without an order, or null when the
	 * table is empty.
	 */
	public ArrayList<Categoria> selectAllFromCategoria() {
		ArrayList<Categoria> valid = new ArrayList<Categoria>();
		String selectQuery = "SELECT * FROM " + TABLE_CATEGORIA;
		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			while (!(c.isAfterLast())) {
				Categoria cat = new Categoria(c.getInt(c.getColumnIndex("cat_id")), c.getInt(c.getColumnIndex("has_markers")), c.getInt(c.getColumnIndex("has_products")), c.getString(c
						.getColumnIndex("nome")), c.getString(c.getColumnIndex("inglese")), c.getInt(c.getColumnIndex("ordinamento")), c.getInt(c.getColumnIndex("parent_id")));
				valid.add(cat);
				c.moveToNext();
			}
		}
		c.close();
		if (valid.size() <= 0)
			valid = null;
		return valid;
	}

	public void deleteAllFromCategoria() {
		db.delete(TABLE_CATEGORIA, null, null);
	}

	/***********************************************************************************************
	 * 
	 * Metodi per la tabella prodotti: select/insert/update/check/dump
	 * 
	 ***********************************************************************************************/

	public void insertProdotto(int idprod, String nome, String descrizione, int iddataset, String lat, String lng, String bmajor, String bminor, String link, String tel,
			String advertising_interval, String idmagento, String tipo_prodotto, String coupon, String attivita, String checkin_link, String linee, String tipo) {
		// A duplicate id_prod makes insert return -1 without throwing, so the catch below only
		// sees other errors and the earlier row is kept.
		try {
			ContentValues insertValues = new ContentValues();
			insertValues.put("advertising_interval", advertising_interval);
			insertValues.put("b_major", bmajor);
			insertValues.put("b_minor", bminor);
			insertValues.put("descrizione", descrizione);
			insertValues.put("id_dataset", iddataset);
			insertValues.put("id_prod", idprod);
			insertValues.put("lat", lat);
			insertValues.put("link_ecomm", link);
			insertValues.put("lng", lng);
			insertValues.put("nome", nome);
			insertValues.put("telefono", tel);
			insertValues.put("idmagento", idmagento);
			insertValues.put("tipo_prodotto", tipo_prodotto);
			insertValues.put("coupon", coupon);
			insertValues.put("attivita", attivita);
			insertValues.put("checkin_link", checkin_link);
			insertValues.put("linee_trasp", linee);
			insertValues.put("tipo", tipo);
			db.insert(TABLE_PRODOTTO, null, insertValues);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<Prodotto> selectAllFromProdotto() {
		ArrayList<Prodotto> valid = new ArrayList<Prodotto>();
		String selectQuery = "SELECT * FROM " + TABLE_PRODOTTO;
		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			while (!(c.isAfterLast())) {
				// The try is per row, so a row that fails to map is logged and skipped while the
				// rest are still read.
				try {
					Prodotto prod = new Prodotto(c.getString(c.getColumnIndex("advertising_interval")), c.getString(c.getColumnIndex("b_major")), c.getString(c
							.getColumnIndex("b_minor")), c.getString(c.getColumnIndex("descrizione")), c.getInt(c.getColumnIndex("id_dataset")), c.getInt(c.getColumnIndex("id_prod")), c
							.getString(c.getColumnIndex("lat")), c.getString(c.getColumnIndex("link_ecomm")), c.getString(c.getColumnIndex("lng")), c.getString(c
							.getColumnIndex("nome")), c.getString(c.getColumnIndex("telefono")), c.getString(c.getColumnIndex("idmagento")), c.getString(c
							.getColumnIndex("tipo_prodotto")), c.getString(c.getColumnIndex("coupon")), c.getString(c.getColumnIndex("attivita")), c.getString(c
							.getColumnIndex("checkin_link")), c.getString(c.getColumnIndex("linee_trasp")), c.getString(c.getColumnIndex("tipo")));
					valid.add(prod);
				} catch (Exception e) {
					e.printStackTrace();
				}
				c.moveToNext();
			}
		}
		c.close();
		if (valid.size() <= 0)
			valid = null;
		return valid;
	}

	public Prodotto selectFromProdottoById(int idprod) {
		String selectQuery = "SELECT * FROM " + TABLE_PRODOTTO + " WHERE id_prod = " + String.valueOf(idprod);
		Cursor c = db.rawQuery(selectQuery, null);
		Prodotto result = null;

		if (c != null) {
			if (c.moveToFirst()) // it will be true only if the cursor contains at least one row
			{
				result = new Prodotto(c.getString(c.getColumnIndex("advertising_interval")), c.getString(c.getColumnIndex("b_major")), c.getString(c.getColumnIndex("b_minor")),
						c.getString(c.getColumnIndex("descrizione")), c.getInt(c.getColumnIndex("id_dataset")), c.getInt(c.getColumnIndex("id_prod")), c.getString(c
								.getColumnIndex("lat")), c.getString(c.getColumnIndex("link_ecomm")), c.getString(c.getColumnIndex("lng")), c.getString(c.getColumnIndex("nome")), c
								.getString(c.getColumnIndex("telefono")), c.getString(c.getColumnIndex("idmagento")), c.getString(c.getColumnIndex("tipo_prodotto")), c.getString(c
								.getColumnIndex("coupon")), c.getString(c.getColumnIndex("attivita")), c.getString(c.getColumnIndex("checkin_link")), c.getString(c
								.getColumnIndex("linee_trasp")), c.getString(c.getColumnIndex("tipo")));
			}
		}

		c.close();

		return result;

	}

	/**
	 * Returns the listed products that suit userAbility, or null when none do. The ids are joined
	 * into an IN list, so ids 4 and 9 give "4,9," before the last comma is replaced.
	 */
	public ArrayList<Prodotto> selectFromProdottoByIdsAndAbility(ArrayList<Integer> ids, int userAbility) {
		ArrayList<Prodotto> valid = new ArrayList<Prodotto>();
		String lIds = "";
		if (ids != null) {
			for (Integer id : ids) {
				lIds += id + ",";
			}
		}
		lIds = Utils.replaceLast(lIds, ",", "");

		String selectQuery = "SELECT * FROM " + TABLE_PRODOTTO + " WHERE id_prod in (" + lIds + ")";
		// A userAbility of 1 keeps only tipo 'nonvedenti'. A value of 2 keeps 'nonudenti' rows and
		// 'prodotto' rows whose tipo_prodotto is not 'audio'; a NULL tipo_prodotto makes the <>
		// test NULL, so that row is left out. Any other value keeps only 'prodotto'.
		if (userAbility == 1) {
			selectQuery += " AND tipo = 'nonvedenti'";
		} else if (userAbility == 2) {
			selectQuery += " AND (tipo = 'nonudenti' OR (tipo = 'prodotto' AND tipo_prodotto <> 'audio')) ";
		} else {
			selectQuery += " AND tipo = 'prodotto'";
		}

		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			while (!(c.isAfterLast())) {
				Prodotto prod = new Prodotto(c.getString(c.getColumnIndex("advertising_interval")), c.getString(c.getColumnIndex("b_major")), c.getString(c
						.getColumnIndex("b_minor")), c.getString(c.getColumnIndex("descrizione")), c.getInt(c.getColumnIndex("id_dataset")), c.getInt(c.getColumnIndex("id_prod")), c
						.getString(c.getColumnIndex("lat")), c.getString(c.getColumnIndex("link_ecomm")), c.getString(c.getColumnIndex("lng")), c.getString(c.getColumnIndex("nome")), c
						.getString(c.getColumnIndex("telefono")), c.getString(c.getColumnIndex("idmagento")), c.getString(c.getColumnIndex("tipo_prodotto")), c.getString(c
						.getColumnIndex("coupon")), c.getString(c.getColumnIndex("attivita")), c.getString(c.getColumnIndex("checkin_link")), c.getString(c
						.getColumnIndex("linee_trasp")), c.getString(c.getColumnIndex("tipo")));
				valid.add(prod);
				c.moveToNext();
			}
		}
		c.close();
		if (valid.size() <= 0)
			valid = null;
		return valid;
	}

	public ArrayList<Prodotto> selectFromProdottoByLinea(String linea) {
		ArrayList<Prodotto> valid = new ArrayList<Prodotto>();

		// The argument is wrapped in % wildcards, so this is a substring match: searching for "1"
		// also finds products listing "10" or "21". SQLite's LIKE ignores the case of ASCII
		// letters.
		String selectQuery = "SELECT * FROM " + TABLE_PRODOTTO + " WHERE linee_trasp LIKE ?";

		Cursor c = db.rawQuery(selectQuery, new String[] { "%" + linea.trim() + "%" });
		if (c.moveToFirst()) {
			while (!(c.isAfterLast())) {

				Prodotto prod = new Prodotto(c.getString(c.getColumnIndex("advertising_interval")), c.getString(c.getColumnIndex("b_major")), c.getString(c
						.getColumnIndex("b_minor")), c.getString(c.getColumnIndex("descrizione")), c.getInt(c.getColumnIndex("id_dataset")), c.getInt(c.getColumnIndex("id_prod")), c
						.getString(c.getColumnIndex("lat")), c.getString(c.getColumnIndex("link_ecomm")), c.getString(c.getColumnIndex("lng")), c.getString(c.getColumnIndex("nome")), c
						.getString(c.getColumnIndex("telefono")), c.getString(c.getColumnIndex("idmagento")), c.getString(c.getColumnIndex("tipo_prodotto")), c.getString(c
						.getColumnIndex("coupon")), c.getString(c.getColumnIndex("attivita")), c.getString(c.getColumnIndex("checkin_link")), c.getString(c
						.getColumnIndex("linee_trasp")), c.getString(c.getColumnIndex("tipo")));
				valid.add(prod);

				c.moveToNext();
			}
		}
		c.close();
		if (valid.size() <= 0)
			valid = null;
		return valid;
	}

	public void deleteAllFromProdotto() {
		db.delete(TABLE_PRODOTTO, null, null);
	}

	/*
	 * What comes is qr code to check. If one is found with same checkin_link should create an entry in the local coupon database and return the number of records, 0 otherwise
	 */
	public int setCouponForQRCode(String codice) {
		// Matches checkin_link exactly against the scanned code and returns how many products
		// matched, which is also how many notifications were created. Zero means nothing was
		// added.
		ArrayList<Prodotto> valid = new ArrayList<Prodotto>();
		String[] args = { codice };
		Cursor c = db.query(TABLE_PRODOTTO, null, "checkin_link = ?", args, null, null, null, null);

		if (c.moveToFirst()) {
			while (!(c.isAfterLast())) {
				// This uses the Prodotto constructor without linee_trasp and tipo, so those two
				// fields are not read from the row.
				Prodotto prod = new Prodotto(c.getString(c.getColumnIndex("advertising_interval")), c.getString(c.getColumnIndex("b_major")), c.getString(c
						.getColumnIndex("b_minor")), c.getString(c.getColumnIndex("descrizione")), c.getInt(c.getColumnIndex("id_dataset")), c.getInt(c.getColumnIndex("id_prod")), c
						.getString(c.getColumnIndex("lat")), c.getString(c.getColumnIndex("link_ecomm")), c.getString(c.getColumnIndex("lng")), c.getString(c.getColumnIndex("nome")), c
						.getString(c.getColumnIndex("telefono")), c.getString(c.getColumnIndex("idmagento")), c.getString(c.getColumnIndex("tipo_prodotto")), c.getString(c
						.getColumnIndex("coupon")), c.getString(c.getColumnIndex("attivita")), c.getString(c.getColumnIndex("checkin_link")));
				valid.add(prod);
				c.moveToNext();
			}
		}
		c.close();

		int size = 0;

		if (valid.size() > 0) {
			for (Prodotto p : valid) {
				int idnotifica = getNextIndexNotifica();
				// Each matching product gets its own new notification with livello "qr", which
				// takes the next free id at insert time.
				insertNotifica(p, "qr");
				selectFromNotificaById(idnotifica);
			}
			size = valid.size();
		}

		return size;
	}

	/***********************************************************************************************
	 * 
	 * Metodi per la tabella costraint categ_prod: select/insert/update/check/dump
	 * 
	 ***********************************************************************************************/
	public ArrayList<Prodotto> selectAllFromProdottoForSuperCategID(int idcategoria) {
		// Returns the products linked directly to the category. Only when there are none does it
		// recurse into child categories and join their results, and each child falls back to its
		// own children the same way. For example, if category 5 has no links and its children 8
		// and 9 hold products 1, 2 and 3, the result is those three.
		ArrayList<Prodotto> valid = new ArrayList<Prodotto>();
		String selectQuery = "SELECT * FROM " + TABLE_CROSSPRODCATEG + " WHERE id_categ = " + idcategoria;
		Cursor c = db.rawQuery(selectQuery, null);

		if (c.moveToFirst()) {
			while (!(c.isAfterLast())) {
				int idprod = c.getInt(c.getColumnIndex("id_prod"));
				// A link whose product row is missing adds null to the list.
				Prodotto prod = selectFromProdottoById(idprod);
				valid.add(prod);
				c.moveToNext();
			}
		}
		c.close();

		// Children are searched only when the category has no direct links. A category with even
		// one product of its own hides all the products of its descendants.
		if (valid.size() <= 0) {// Se non ho prodotti con categoria padre cerco i prodotti con le categorie figlie

			ArrayList<Prodotto> valid_sub_prods = new ArrayList<Prodotto>();
			ArrayList<Categoria> valid_categs = new ArrayList<Categoria>();

			Cursor c_categs = db.rawQuery("SELECT * FROM " + TABLE_CATEGORIA + " WHERE parent_id = ?", new String[] { String.valueOf(idcategoria) });
			if (c_categs.moveToFirst()) {
				while (!(c_categs.isAfterLast())) {
					Categoria categ = new Categoria(c_categs.getInt(c_categs.getColumnIndex("cat_id")), c_categs.getInt(c_categs.getColumnIndex("has_markers")), c_categs.getInt(c_categs.getColumnIndex("has_products")), c_categs
							.getString(c_categs.getColumnIndex("nome")), c_categs.getString(c_categs.getColumnIndex("inglese")), c_categs.getInt(c_categs.getColumnIndex("ordinamento")), c_categs.getInt(c_categs
							.getColumnIndex("parent_id")));
					valid_categs.add(categ);
					c_categs.moveToNext();
				}
			}

			c_categs.close();

			if (valid_categs.size() > 0) {

				for (Categoria curr : valid_categs) {
					ArrayList<Prodotto> sub_prods = selectAllFromProdottoForSuperCategID(curr.getCat_id());
					if (sub_prods != null) { // a sub-category with no products gives null
						valid_sub_prods.addAll(sub_prods);
					}
				}

			}

			// Returns null rather than an empty list when no descendant has products either.
			if (valid_sub_prods.size() > 0) {
				Log.d("MARKERS", "return valid2 con: " + valid_sub_prods.size() + " elementi");
				valid = valid_sub_prods;
			} else {
				Log.d("MARKERS", "return NULL");
				valid = null;
			}

		}
		return valid;
	}

	/**
	 * Nothing prevents the same pair from being inserted twice. Each copy then appears separately
	 * in the lists built from this table.
	 */
	public void insertCrossProdCateg(int id_prod, int id_categ) {
		try {
			ContentValues insertValues = new ContentValues();
			insertValues.put("id_prod", id_prod);
			insertValues.put("id_categ", id_categ);
			db.insert(TABLE_CROSSPRODCATEG, null, insertValues);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<CrossProdCateg> selectAllFromCrossProdCategForCategId(int id_categ) {
		ArrayList<CrossProdCateg> valid = new ArrayList<CrossProdCateg>();
		// The inner join drops links whose product is not in prodotto. advertising_interval is a
		// TEXT column, so the order is textual: "10" sorts before "9".
		String selectQuery = "SELECT * FROM " + TABLE_CROSSPRODCATEG + " INNER JOIN " + TABLE_PRODOTTO + " ON " + TABLE_CROSSPRODCATEG + ".id_prod = " + TABLE_PRODOTTO
				+ ".id_prod" + " WHERE " + TABLE_CROSSPRODCATEG + ".id_categ = " + String.valueOf(id_categ) + " ORDER BY " + TABLE_PRODOTTO + ".advertising_interval ASC";
		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			while (!(c.isAfterLast())) {
				// Both tables have an id_prod column. The join makes the two values equal, so
				// whichever one getColumnIndex picks gives the same value.
				CrossProdCateg cross = new CrossProdCateg(c.getInt(c.getColumnIndex("id_prod")), c.getInt(c.getColumnIndex("id_categ")));
				valid.add(cross);
				c.moveToNext();
			}
		}
		c.close();
		if (valid.size() <= 0)
			valid = null;
		return valid;
	}

	public void deleteAllFromCrossProdCateg() {
		db.delete(TABLE_CROSSPRODCATEG, null, null);
	}

	/***********************************************************************************************
	 * 
	 * Metodi per la tabella immagine: select/insert/update/check/dump
	 * 
	 ***********************************************************************************************/

	public void insertImmagineWithId(int id_img, int id_prod, String link, String priorita) {
		// id_img is the primary key, so inserting the same image id again fails without an
		// exception and keeps the first row.
		ContentValues insertValues = new ContentValues();
		insertValues.put("id_img", id_img);
		insertValues.put("id_prod", id_prod);
		insertValues.put("link", link);
		insertValues.put("priorita", priorita);
		db.insert(TABLE_IMMAGINEPROD, null, insertValues);
	}

	/**
	 * Returns the images of one product, or null when there are none. The blob column is not read:
	 * the fourth constructor argument is an empty string, and img_uri holds the saved path, if
	 * any.
	 */
	public ArrayList<Immagine> selectAllFromImmagineForProdIdByte(int id_prod) {
		ArrayList<Immagine> valid = new ArrayList<Immagine>();
		String selectQuery = "SELECT * FROM " + TABLE_IMMAGINEPROD + " WHERE id_prod = " + String.valueOf(id_prod);
		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			// The loop counts rows instead of testing isAfterLast, so each row is visited exactly
			// once even when it is skipped.
			for (int i = 0; i < c.getCount(); i++) {
				if (!c.isNull(c.getColumnIndex("id_img"))) {
					Immagine img = new Immagine(c.getInt(c.getColumnIndex("id_img")), c.getInt(c.getColumnIndex("id_prod")), c.getString(c.getColumnIndex("link")), "", c.getString(c
							.getColumnIndex("img_uri")));

					Utils.log("image exists");

					valid.add(img);
				}
				c.moveToNext();
			}
		}
		c.close();
		if (valid.size() <= 0)
			valid = null;
		return valid;
	}

	public void deleteAllFromImmagine() {
		db.delete(TABLE_IMMAGINEPROD, null, null);
	}

	/***********************************************************************************************
	 * 
	 * Metodi per la tabella beacon: select/insert/update/check/dump
	 * 
	 ***********************************************************************************************/
	public void insertBeacon(String chiave, int id_beacon, String nome, String descrizione, String lat, String lng, String major, String minor, String livello, int livcatid) {
		// chiave is the primary key, so a second beacon with the same key is not stored. A
		// duplicate makes insert return -1 rather than throw.
		try {
			ContentValues insertValues = new ContentValues();
			insertValues.put("chiave", chiave);
			insertValues.put("descrizione", descrizione);
			insertValues.put("id_beacon", id_beacon);
			insertValues.put("lat", lat);
			insertValues.put("livello", livello);
			insertValues.put("livello_cat_id", livcatid);
			insertValues.put("lng", lng);
			insertValues.put("major", major);
			insertValues.put("minor", minor);
			insertValues.put("nome", nome);
			db.insert(TABLE_BEACON, null, insertValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteAllFromBeacon() {
		db.delete(TABLE_BEACON, null, null);
	}

	public ArrayList<Beacon> selectAllFromBeacon() {
		ArrayList<Beacon> valid = new ArrayList<Beacon>();
		String selectQuery = "SELECT * FROM " + TABLE_BEACON;
		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			while (!(c.isAfterLast())) {
				// The stored chiave is not read: every Beacon is built with an empty string as its
				// first argument.
				Beacon beacon = new Beacon("", c.getString(c.getColumnIndex("descrizione")), c.getInt(c.getColumnIndex("id_beacon")), c.getString(c.getColumnIndex("lat")), c.getString(c
						.getColumnIndex("livello")), c.getInt(c.getColumnIndex("livello_cat_id")), c.getString(c.getColumnIndex("lng")), c.getString(c.getColumnIndex("major")), c
						.getString(c.getColumnIndex("minor")), c.getString(c.getColumnIndex("nome")));
				valid.add(beacon);
				c.moveToNext();
			}
		}
		c.close();
		if (valid.size() <= 0)
			valid = null;
		return valid;
	}

	public Beacon selectFromBeaconForBeaconMinor(String minor, String level) {
		// Matches the trimmed minor and livello. When several beacons share them, only the first
		// row is returned, and null is returned when none match.
		String selectQuery = "SELECT * FROM " + TABLE_BEACON + " WHERE trim(minor) = ? AND trim(livello) = ?";
		Cursor c = db.rawQuery(selectQuery, new String[] { minor.trim(), level.trim() });
		Beacon result = null;

		if (c != null && c.getCount() > 0) {
			if (c.moveToFirst()) // it will be true only if the cursor contains at least one row
			{
				result = new Beacon("", c.getString(c.getColumnIndex("descrizione")), c.getInt(c.getColumnIndex("id_beacon")), c.getString(c.getColumnIndex("lat")), c.getString(c
						.getColumnIndex("livello")), c.getInt(c.getColumnIndex("livello_cat_id")), c.getString(c.getColumnIndex("lng")), c.getString(c.getColumnIndex("major")), c
						.getString(c.getColumnIndex("minor")), c.getString(c.getColumnIndex("nome")));
			}
		}

		c.close();

		return result;

	}

	/***********************************************************************************************
	 * 
	 * Metodi per la tabella crossbeaconcateg: select/insert/update/check/dump
	 * 
	 ***********************************************************************************************/
	public void insertCrossBeaconCateg(String chiave, int id_categ) {
		try {
			ContentValues insertValues = new ContentValues();
			insertValues.put("chiave", chiave);
			insertValues.put("id_categ", id_categ);
			db.insert(TABLE_CROSSBEACONCATEG, null, insertValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteAllFromCrossBeaconCateg() {
		db.delete(TABLE_CROSSBEACONCATEG, null, null);
	}

	/***********************************************************************************************
	 * 
	 * Metodi per la tabella guida
	 * 
	 ***********************************************************************************************/
	public ArrayList<Guida> selectAllFromGuida() {
		// Returns every contenuto row as a Guida, in table order, or null when the table is empty.
		ArrayList<Guida> valid = new ArrayList<Guida>();
		String selectQuery = "SELECT * FROM " + TABLE_GUIDA;
		Cursor c = db.rawQuery(selectQuery, null);

		if (c.moveToFirst()) {
			while (!(c.isAfterLast())) {
				Guida g = new Guida(c.getString(c.getColumnIndex("contenuto")));
				valid.add(g);
				c.moveToNext();
			}
		}

		c.close();
		if (valid.size() <= 0)
			valid = null;
		return valid;
	}

	public void deleteAllFromGuida() {
		db.delete(TABLE_GUIDA, null, null);
	}

	public void insertIntoGuida(String descrizione) {
		try {
			ContentValues insertValues = new ContentValues();
			insertValues.put("contenuto", descrizione);
			db.insert(TABLE_GUIDA, null, insertValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***********************************************************************************************
	 * 
	 * Metodi per la tabella password
	 * 
	 ***********************************************************************************************/
	public ArrayList<Password> selectAllFromPW() {
		// Returns every stored contenuto as a Password, or null when the table is empty.
		ArrayList<Password> valid = new ArrayList<Password>();
		String selectQuery = "SELECT * FROM " + TABLE_PW;
		Cursor c = db.rawQuery(selectQuery, null);

		if (c.moveToFirst()) {
			while (!(c.isAfterLast())) {
				Password pw = new Password(c.getString(c.getColumnIndex("contenuto")));
				valid.add(pw);
				c.moveToNext();
			}
		}

		c.close();
		if (valid.size() <= 0)
			valid = null;
		return valid;
	}

	/**
	 * The table has no key, so each call adds another row instead of replacing the last one.
	 */
	public void insertPW(String descrizione) {
		try {
			ContentValues insertValues = new ContentValues();
			insertValues.put("contenuto", descrizione);
			db.insert(TABLE_PW, null, insertValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***********************************************************************************************
	 * 
	 * Metodi privati/pubblici di utilita varia
	 * 
	 ***********************************************************************************************/

	public SQLiteDatabase getDB() {
		// Returns the shared handle used by every method here. Closing it through this reference
		// affects all of them.
		return db;
	}

	public static DatabaseHelper getDBHelper() {
		// Returns the helper built last, or null if none has been constructed yet.
		return mInstance;
	}

	/***********************************************************************************************
	 * 
	 * Metodi per la tabella coupon
	 * 
	 ***********************************************************************************************/
	public void setInCoupon(Notifica n) {
		// Marks the notification as a coupon, then deletes every other notification of the same
		// product whose data_coupon is still empty, in any dataset. The order matters: deleting
		// first would also remove this notification, because its data_coupon is still empty at
		// that point. For example, if product 7 has fresh notifications 3 and 5, setInCoupon(3)
		// stamps 3 and deletes 5.
		ContentValues updateValues = new ContentValues();
		updateValues.put("data_coupon", DateFormat.getDateTimeInstance().format(new Date()));

		String[] data = new String[] { String.valueOf(n.getIdnotifica()) };
		db.update(TABLE_NOTIFICA, updateValues, "id_notifica = ?", data);

		String[] data1 = new String[] { String.valueOf(n.getId_prod()) };

		db.delete(TABLE_NOTIFICA, "id_prod = ? and ifnull(data_coupon, '') = ''", data1);
	}

	/**
	 * Practical method to obtain all the coupon (all the notifications which have been set to coupon and are neither used nor obsolete) Not the actual coupon records, just the
	 * notifications which transformed themselves into coupon for user
	 */
	public ArrayList<Notifica> selectAllFromCoupon() {
		ArrayList<Notifica> valid = new ArrayList<Notifica>();
		String selectQuery = "SELECT * FROM " + TABLE_NOTIFICA;
		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			while (!(c.isAfterLast())) {

				Notifica not = new Notifica(c.getInt(c.getColumnIndex("id_notifica")), c.getString(c.getColumnIndex("advertising_interval")), c.getString(c.getColumnIndex("major")), c
						.getString(c.getColumnIndex("minor")), c.getString(c.getColumnIndex("descrizione")), c.getInt(c.getColumnIndex("id_dataset")), c.getInt(c.getColumnIndex("id_prod")),
						c.getString(c.getColumnIndex("lat")), c.getString(c.getColumnIndex("link_ecomm")), c.getString(c.getColumnIndex("lng")), c.getString(c.getColumnIndex("nome")), c
								.getString(c.getColumnIndex("telefono")), c.getString(c.getColumnIndex("tipo_prodotto")), c.getString(c.getColumnIndex("coupon")), c.getString(c
								.getColumnIndex("idmagento")), c.getString(c.getColumnIndex("attivita")), c.getInt(c.getColumnIndex("sync")), c.getString(c.getColumnIndex("livello")), c
								.getString(c.getColumnIndex("data_ins")), c.getString(c.getColumnIndex("data_obs")), c.getString(c.getColumnIndex("data_coupon")), c.getString(c
								.getColumnIndex("data_checkin")), c.getString(c.getColumnIndex("checkin_link")), c.getString(c.getColumnIndex("data_checkin_link")));
				// A row counts as an open coupon only when data_coupon is filled and data_obs and
				// data_checkin are both non-null and empty. A row stamped by setUsedCoupon or
				// deleteFromCouponByIdNotifica fails this test, and so does a row stored with NULL
				// in either date.
				if (not.getDataCoupon() != null && not.getDataCoupon().length() > 0 && not.getDataObs() != null && not.getDataObs().length() == 0 && not.getDataCheckin() != null
						&& not.getDataCheckin().length() == 0) { // deve essere diventata coupon e NON inoltre usata
					valid.add(not);
				}

				c.moveToNext();
			}
		}

		c.close();
		if (valid.size() <= 0) {
			valid = null;
		}
		return valid;
	}

	public Notifica selectFromCouponById(int idnotifica) {
		// Looks up a notification by id, as selectFromNotificaById does, with no test on its
		// coupon state. It also logs the row count.
		String selectQuery = "SELECT * FROM " + TABLE_NOTIFICA + " WHERE id_notifica = " + idnotifica;
		Cursor c = db.rawQuery(selectQuery, null);
		Utils.log(selectQuery + "  ==> results ==> " + c.getCount());
		Notifica result = null;

		if (c != null) {
			if (c.moveToFirst()) { // it will be true only if the cursor contains at least one row
				result = new Notifica(c.getInt(c.getColumnIndex("id_notifica")), c.getString(c.getColumnIndex("advertising_interval")), c.getString(c.getColumnIndex("major")),
						c.getString(c.getColumnIndex("minor")), c.getString(c.getColumnIndex("descrizione")), c.getInt(c.getColumnIndex("id_dataset")), c.getInt(c.getColumnIndex("id_prod")),
						c.getString(c.getColumnIndex("lat")), c.getString(c.getColumnIndex("link_ecomm")), c.getString(c.getColumnIndex("lng")), c.getString(c.getColumnIndex("nome")),
						c.getString(c.getColumnIndex("telefono")), c.getString(c.getColumnIndex("tipo_prodotto")), c.getString(c.getColumnIndex("coupon")), c.getString(c
								.getColumnIndex("idmagento")), c.getString(c.getColumnIndex("attivita")), c.getInt(c.getColumnIndex("sync")), c.getString(c.getColumnIndex("livello")), c
								.getString(c.getColumnIndex("data_ins")), c.getString(c.getColumnIndex("data_obs")), c.getString(c.getColumnIndex("data_coupon")), c.getString(c
								.getColumnIndex("data_checkin")), c.getString(c.getColumnIndex("checkin_link")), c.getString(c.getColumnIndex("data_checkin_link")));
			}
		}
		c.close();

		return result;
	}

	public Notifica selectFromCouponByIddatasetAndIdprodotto(int id_dataset, int id_prod) {
		// Returns the first notification for this dataset and product pair in any state, not only
		// rows that are coupons.
		String selectQuery = "SELECT * FROM " + TABLE_NOTIFICA + " WHERE id_dataset = " + String.valueOf(id_dataset) + " AND id_prod = " + String.valueOf(id_prod);
		Cursor c = db.rawQuery(selectQuery, null);
		Notifica result = null;

		if (c != null) {
			if (c.moveToFirst()) { // it will be true only if the cursor contains at least one row
				result = new Notifica(c.getInt(c.getColumnIndex("id_notifica")), c.getString(c.getColumnIndex("advertising_interval")), c.getString(c.getColumnIndex("major")),
						c.getString(c.getColumnIndex("minor")), c.getString(c.getColumnIndex("descrizione")), c.getInt(c.getColumnIndex("id_dataset")), c.getInt(c.getColumnIndex("id_prod")),
						c.getString(c.getColumnIndex("lat")), c.getString(c.getColumnIndex("link_ecomm")), c.getString(c.getColumnIndex("lng")), c.getString(c.getColumnIndex("nome")),
						c.getString(c.getColumnIndex("telefono")), c.getString(c.getColumnIndex("tipo_prodotto")), c.getString(c.getColumnIndex("coupon")), c.getString(c
								.getColumnIndex("idmagento")), c.getString(c.getColumnIndex("attivita")), c.getInt(c.getColumnIndex("sync")), c.getString(c.getColumnIndex("livello")), c
								.getString(c.getColumnIndex("data_ins")), c.getString(c.getColumnIndex("data_obs")), c.getString(c.getColumnIndex("data_coupon")), c.getString(c
								.getColumnIndex("data_checkin")), c.getString(c.getColumnIndex("checkin_link")), c.getString(c.getColumnIndex("data_checkin_link")));
			}
		}
		c.close();
		return result;
	}

	public void deleteFromCouponByIdNotifica(int id_notifica) {
		// Despite the name, no row is deleted. Stamping data_obs hides the notification from
		// selectAllFromCoupon and from the notification list, but it is still exported by
		// getLogSyncJSONArray.
		ContentValues updateValues = new ContentValues();
		updateValues.put("data_obs", DateFormat.getDateTimeInstance().format(new Date()));

		String[] data = new String[] { String.valueOf(id_notifica) };
		db.update(TABLE_NOTIFICA, updateValues, "id_notifica = ?", data);
	}

	public void setUsedCoupon(Notifica c) { // Ho passato e usato il coupon
		// Stamping data_checkin takes the coupon out of selectAllFromCoupon. The row stays in the
		// table and in the sync log with its check-in time.
		ContentValues updateValues = new ContentValues();
		updateValues.put("data_checkin", DateFormat.getDateTimeInstance().format(new Date()));

		String[] data = new String[] { String.valueOf(c.getIdnotifica()) };
		db.update(TABLE_NOTIFICA, updateValues, "id_notifica = ?", data);
	}

	/***********************************************************************************************
	 * 
	 * Metodi per la modifica ad hoc del path di immagini
	 * 
	 ***********************************************************************************************/
	public void setImgUriProd(String link, String img_uri) {
		// Updates every product image row with this link, so products that share an image URL all
		// get the same img_uri.
		ContentValues updateValues = new ContentValues();
		updateValues.put("img_uri", img_uri);

		String[] data = new String[] { link };
		db.update(TABLE_IMMAGINEPROD, updateValues, "link = ?", data);
	}

	/**
	 * Notification images copy the link of the product image, so one call updates every
	 * notification that was made from that image.
	 */
	public void setImgUriNoti(String link, String img_uri) {
		ContentValues updateValues = new ContentValues();
		updateValues.put("img_uri", img_uri);

		String[] data = new String[] { link };
		db.update(TABLE_IMMAGINENOTIFICA, updateValues, "link = ?", data);
	}

	/***********************************************************************************************
	 * 
	 * Metodi per la tabella immaginenotifica
	 * 
	 ***********************************************************************************************/

	public void insertImmagineNotificaWithId(int id_img, int id_notifica, String link) {
		// Stores only id_img, id_notifica and link. priorita and img_uri take their column
		// defaults, and since the table has no key, repeated calls add duplicate rows.
		Utils.log("*** insertImmagineNotificaWithId ***");
		ContentValues insertValues = new ContentValues();
		insertValues.put("id_img", id_img);
		insertValues.put("id_notifica", id_notifica);
		insertValues.put("link", link);
		db.insert(TABLE_IMMAGINENOTIFICA, null, insertValues);
	}

	/**
	 * Returns the images linked to one notification, or null when there are none. The notification
	 * id is passed in the constructor slot that holds the product id for product images.
	 */
	public ArrayList<Immagine> selectAllFromImmagineNotificaForNotificaId(int id_notifica) {
		ArrayList<Immagine> valid = new ArrayList<Immagine>();
		String selectQuery = "SELECT * FROM " + TABLE_IMMAGINENOTIFICA + " WHERE id_notifica = " + String.valueOf(id_notifica);
		Cursor c = db.rawQuery(selectQuery, null);

		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				// id_img is not a key in this table, so it can be NULL, and such rows are skipped.
				if (!c.isNull(c.getColumnIndex("id_img"))) {
					Immagine img = new Immagine(c.getInt(c.getColumnIndex("id_img")), c.getInt(c.getColumnIndex("id_notifica")), c.getString(c.getColumnIndex("link")), "", c.getString(c
							.getColumnIndex("img_uri")));

					valid.add(img);

				}
				c.moveToNext();
			}
		}
		c.close();
		if (valid.size() <= 0)
			valid = null;
		return valid;
	}

	/***********************************************************************************************
	 * 
	 * Metodi per la tabella linee trasporti
	 * 
	 ***********************************************************************************************/

	public void insertLinea(int idlinea, String tipo, String linea) {
		// id_linea is the primary key, so reinserting an existing line fails without an exception
		// and keeps the first row.
		try {
			ContentValues insertValues = new ContentValues();
			insertValues.put("id_linea", idlinea);
			insertValues.put("tipo", tipo);
			insertValues.put("linea", linea);
			db.insert(TABLE_LINETRASP, null, insertValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns every transport line in table order, or null when the table is empty.
	 */
	public ArrayList<Linea> selectAllFromLinea() {
		ArrayList<Linea> valid = new ArrayList<Linea>();
		String selectQuery = "SELECT * FROM " + TABLE_LINETRASP;
		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			while (!(c.isAfterLast())) {
				Linea linea = new Linea(c.getInt(c.getColumnIndex("id_linea")), c.getString(c.getColumnIndex("tipo")), c.getString(c.getColumnIndex("linea")));
				valid.add(linea);
				c.moveToNext();
			}
		}
		c.close();
		if (valid.size() <= 0)
			valid = null;
		return valid;
	}

	public void deleteAllFromLineeTrasp() {
		db.delete(TABLE_LINETRASP, null, null);
	}

	/***********************************************************************************************
	 * 
	 * Metodi per la tabella foto per Fax
	 * 
	 ***********************************************************************************************/

	public void insertFotoFax(int idimg, String path, String testo) {
		try {
			ContentValues insertValues = new ContentValues();
			insertValues.put("id_pic", idimg);
			insertValues.put("testo", testo);
			insertValues.put("path", path);
			db.insert(TABLE_FAXPICFACILITY, null, insertValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteAllFromFotoFax() {
		db.delete(TABLE_FAXPICFACILITY, null, null);
	}

	/**
	 * Returns only the path column of each fax picture, in table order, or null when there are
	 * none.
	 */
	public ArrayList<String> selectAllLinksFromFotoFax() {
		ArrayList<String> valid = new ArrayList<String>();
		String selectQuery = "SELECT * FROM " + TABLE_FAXPICFACILITY;
		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			while (!(c.isAfterLast())) {
				String path = c.getString(c.getColumnIndex("path"));
				valid.add(path);
				c.moveToNext();
			}
		}
		c.close();
		if (valid.size() <= 0)
			valid = null;
		return valid;
	}

	public String selectTextFromFotoFaxById(int idimg) {
		// Returns the testo of the picture with this id, or null when the id is unknown.
		String selectQuery = "SELECT * FROM " + TABLE_FAXPICFACILITY + " WHERE id_pic = " + String.valueOf(idimg);
		Cursor c = db.rawQuery(selectQuery, null);
		String result = null;

		if (c != null) {
			if (c.moveToFirst()) { // it will be true only if the cursor contains at least one row
				result = c.getString(c.getColumnIndex("testo"));
			}
		}
		c.close();
		return result;
	}

	/***********************************************************************************************
	 * 
	 * Metodi per la tabella fax/registro
	 * 
	 ***********************************************************************************************/
	public void insertFaxToRegister(String destinatario, String data, String costo, String numeroFax) {
		// SQLite assigns id_fax. The parameter order differs from the column order: numeroFax, the
		// last argument, goes into numero_dest.
		try {
			ContentValues insertValues = new ContentValues();
			insertValues.put("nome_dest", destinatario);
			insertValues.put("numero_dest", numeroFax);
			insertValues.put("data", data);
			insertValues.put("costo", costo);
			db.insert(TABLE_FAXREGISTER, null, insertValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<Fax> selectAllFromFaxRegister() {
		ArrayList<Fax> valid = new ArrayList<Fax>();
		String selectQuery = "SELECT * FROM " + TABLE_FAXREGISTER;
		Cursor c = db.rawQuery(selectQuery, null);

		if (c.moveToFirst()) {
			while (!(c.isAfterLast())) {
				int id_fax = c.getInt(c.getColumnIndex("id_fax"));
				String dest = c.getString(c.getColumnIndex("nome_dest"));
				String numero = c.getString(c.getColumnIndex("numero_dest"));
				String data = c.getString(c.getColumnIndex("data"));
				String costo = c.getString(c.getColumnIndex("costo"));

				// The Fax constructor takes id, costo, data, dest and numero in that order, which
				// is not the column order read above.
				valid.add(new Fax(id_fax, costo, data, dest, numero));
				c.moveToNext();
			}
		}
		c.close();
		if (valid.size() <= 0)
			valid = null;
		return valid;
	}

	public void deleteAllFromRegistroFax() {
		// Deletes every fax record. Because id_fax is AUTOINCREMENT, later records keep numbering
		// from the highest id used so far.
		db.delete(TABLE_FAXREGISTER, null, null);
	}

	/**
	 * The table name is placed directly into the SQL, so it has to be one of the TABLE_ constants.
	 * DatabaseUtils.dumpCursor prints every row to System.out.
	 */
	public void dumpTable(String table) {
		String selectQuery = "SELECT * FROM " + table;
		Cursor c = db.rawQuery(selectQuery, null);
		if (c != null) {
			DatabaseUtils.dumpCursor(c);
			c.close();
		}
	}

}
