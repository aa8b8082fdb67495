/*
 * Checks GetDataset, the task that downloads a city's data into SQLite, running it as the app does
 * against the server Host starts. Host.jesiMain loads Jesi first, and download then runs the task
 * again with given parameters. It waits until one of the task's callbacks writes the one-cell
 * result, so each assertion after it sees the database the task left. A third test writes an
 * on-disk database at version 5 by hand, then opens it through DatabaseHelper to check that the
 * upgrade keeps existing rows.
 */
package it.garsadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.garsadex.commons.Config;
import it.garsadex.sqlite.helper.DatabaseHelper;
import it.garsadex.task.GetDataset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatasetTest {

	private static SharedPreferences prefs() {
		// The same preferences file the app and Host write, mode 0 being private; the tests change
		// the stored language here before a download.
		return RuntimeEnvironment.getApplication().getSharedPreferences("nauta_prefs", 0);
	}

	/** GetDataset run as the app runs it; "[inactive ]city/store" on onComplete, "none" on onDatasetNotAvailable. */
	private static String download(String... params) {
		Activity a = Robolectric.buildActivity(Activity.class).create().get();
		// A one-element array lets the anonymous callback write a result that the waiting loop can
		// read; it stays null until some callback runs.
		final String[] got = new String[1];
		new GetDataset(a, new GetDataset.GetDatasetProcessing() {
			public void onBeforeStart() {
			}

			public void onComplete(boolean inactive, String city, String store) {
				got[0] = (inactive ? "inactive " : "") + city + "/" + store;
			}

			public void onDatasetNotAvailable() {
				got[0] = "none";
			}

			public void onProcessingStep(int step, String name) {
			}
		}).execute(params);
		// Host.waitFor advances the main looper in 20 ms steps and fails the test after 20 seconds
		// if neither completion callback has run.
		Host.waitFor(() -> got[0] != null);
		return got[0];
	}

	@Test
	public void cityDatasetFillsSqliteInTheAskedLanguage() {
		Host.phone(43.5226, 13.2434);
		Host.jesiMain("inglese");
		DatabaseHelper db = DatabaseHelper.getDBHelper();
		assertEquals(9, db.selectAllFromProdotto().size());
		assertEquals("Civic Art Gallery", db.selectFromProdottoById(1).getNome());
		assertEquals(3, db.selectAllFromProdottoForSuperCategID(38).size());
		// Cultura has no product of its own: those of its sub-categories
		assertEquals(5, db.selectAllFromProdottoForSuperCategID(8).size());
		assertEquals("Pizzeria del Corso", db.selectAllFromProdottoForSuperCategID(615).get(0).getNome());
		assertEquals(2, db.selectAllFromImmagineForProdIdByte(1).size());
		// Beacon minor "1" at level "livello3" maps to category 615, the same category whose first
		// product is the pizzeria above.
		assertEquals(615, db.selectFromBeaconForBeaconMinor("1", "livello3").getLivello_cat_id());
		assertNotNull(db.selectFromBhdByMajor("600"));
		assertEquals(3, db.selectAllFromLinea().size());
		assertEquals("Jesi", db.selectFromDatasetForActiveDataset().getCitta());

		// Another city by a beacon's major, in Italian: the previous city's rows are replaced.
		prefs().edit().putString("language", "italiano").commit();
		// Coordinates 0,0 with major 600, which Jesi's data lists under bhd, select Ancona with
		// store 5.
		assertEquals("Ancona/5", download("0.0", "0.0", null, null, "600"));
		assertEquals(4, db.selectAllFromProdotto().size());
		assertEquals("Museo Archeologico", db.selectFromProdottoById(2).getNome());
		assertEquals("treno", db.selectAllFromLinea().get(2).getTipo());
		// Ancona's bhd rows have replaced Jesi's, so major 500 can now be found.
		assertNotNull(db.selectFromBhdByMajor("500"));
		assertEquals("5", db.selectFromDatasetForActiveDataset().getStore());
	}

	@Test
	public void badAnswersKeepOrResetThePreviousData() {
		Host.phone(43.5226, 13.2434);
		Host.jesiMain("italiano");
		DatabaseHelper db = DatabaseHelper.getDBHelper();
		// No city near: nothing to download, Jesi stays.
		assertEquals("none", download("45.07", "7.68"));
		assertEquals(9, db.selectAllFromProdotto().size());
		// An inactive city: reported as such, Jesi stays.
		assertEquals("inactive Fabriano/7", download("43.3364", "12.9043"));
		assertEquals(9, db.selectAllFromProdotto().size());
		// The server cannot be reached: the dataset is emptied and the default categories come back.
		int timeout = Config.defaultHttpTimeoutConnection;
		// The static is shared by every test in this JVM, so finally puts the old value back even
		// when the assertion throws.
		Config.defaultHttpTimeoutConnection = -1;
		try {
			assertEquals("none", download("43.5226", "13.2434"));
		} finally {
			Config.defaultHttpTimeoutConnection = timeout;
		}
		// After the failed download the product and line queries return null, not an empty list,
		// while the default categories are present again and a preference flag records the empty
		// answer.
		assertNull(db.selectAllFromProdotto());
		assertNull(db.selectAllFromLinea());
		assertEquals("Hotel services", db.selectFromCategoriaForCatId(1392).getInglese());
		assertTrue(prefs().getBoolean("risposta_nulla_dal_server", false));
	}

	@Test
	public void databaseOfAnOlderVersionIsUpgradedStepByStep() {
		Application app = RuntimeEnvironment.getApplication();
		// The old schema is written straight to the app's database path so DatabaseHelper finds an
		// existing file; only the tables the upgrade touches are created.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("nauta_4.db"), null);
		old.execSQL("CREATE TABLE prodotto(id_prod INTEGER PRIMARY KEY, nome TEXT)");
		old.execSQL("CREATE TABLE notifica(id_notifica INTEGER PRIMARY KEY, nome TEXT)");
		// priorita there, img_uri not yet
		old.execSQL("CREATE TABLE immaginenotifica(blob_img BLOB, id_img INTEGER PRIMARY KEY, id_notifica INTEGER, link TEXT, priorita TEXT)");
		old.execSQL("INSERT INTO immaginenotifica(id_img, id_notifica, link, priorita) VALUES (1, 1, 'a.png', '2')");
		// Stamped as version 5, so the helper treats the file as an older database and upgrades it
		// from there.
		old.setVersion(5);
		old.close();
		SQLiteDatabase db = new DatabaseHelper(app).getDB();
		// the tables of today, the notifications' images kept
		db.rawQuery("SELECT checkin_link, linee_trasp, tipo FROM prodotto", null).close();
		db.rawQuery("SELECT * FROM bhd", null).close();
		Cursor images = db.rawQuery("SELECT link, priorita, img_uri FROM immaginenotifica", null);
		assertTrue(images.moveToFirst());
		assertEquals("a.png", images.getString(0));
		assertEquals("2", images.getString(1));
		// The row from before the upgrade keeps its link and priorita, and the added img_uri
		// column reads as an empty string, not null.
		assertEquals("", images.getString(2));
		images.close();
	}
}
