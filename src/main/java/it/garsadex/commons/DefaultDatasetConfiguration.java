/*
 * Seeds the category table with a fixed set of Italian and English labels when it holds no rows.
 * checkAndInitCategorie reads every category through the DatabaseHelper. Only when that read
 * yields null or an empty list does it open a transaction on the helper's SQLiteDatabase. It then
 * inserts 22 top-level rows, followed by groups of child rows, marks the transaction successful
 * and ends it. Either constructor supplies the helper that this method relies on.
 */
package it.garsadex.commons;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import it.garsadex.entities.Categoria;
import it.garsadex.sqlite.helper.DatabaseHelper;

import java.util.ArrayList;

/**
 * One-shot seeder: one instance can run the check any number of times, but it inserts only while
 * the table is empty.
 */
public class DefaultDatasetConfiguration {

	/**
	 * Every read and insert goes through this helper, and checkAndInitCategorie dereferences it
	 * without a null check, so it has to be set by a constructor.
	 */
	private DatabaseHelper db = null;
	private Activity parentActivity = null;

	/**
	 * Builds its own DatabaseHelper from the activity, so the seeder opens the database itself.
	 */
	public DefaultDatasetConfiguration(Activity activity) {
		parentActivity = activity;
		db = new DatabaseHelper(parentActivity);
	}
	
	/**
	 * Reuses a helper the caller already holds and leaves parentActivity null; nothing in this
	 * class reads that field.
	 */
	public DefaultDatasetConfiguration(DatabaseHelper dbHelper) {
		db = dbHelper;
	}
	
	/**
	 * All-or-nothing on emptiness: a table with even one row is left untouched, so rows missing
	 * from a partly filled table are never added here.
	 */
	public void checkAndInitCategorie() {
		ArrayList<Categoria> categorie = db.selectAllFromCategoria();
		// A null result counts the same as an empty list, so both lead to seeding instead of a
		// NullPointerException on size().
		int catSize = categorie != null ? categorie.size() : 0;
		if(catSize < 1) {
			// The inserts below run while this transaction is open, so they are committed together
			// when it ends.
			SQLiteDatabase sqldb = db.getDB();
			sqldb.beginTransaction();	
			// Top-level rows use the seven-argument overload with 0 as the fourth value. Their
			// fifth value rises from 1 to 9 and then stays at 10 from "Eventi" onward.
			db.insertCategoria("Servizi Hotel", "Hotel services", 1392, 0, 1, 1, 1);
			db.insertCategoria("Servizi camera", "Room services", 1393, 0, 1, 1, 1);
			db.insertCategoria("Info Città", "City Infos", 1180, 0, 1, 1, 1);
			db.insertCategoria("Territorio", "Locality", 12, 0, 2, 1, 1);
			db.insertCategoria("Mobilità", "Mobility", 167, 0, 3, 1, 1);
			db.insertCategoria("Ambiente", "Environment", 165, 0, 4, 1, 1);
			db.insertCategoria("Salute", "Health", 84, 0, 5, 1, 1);
			db.insertCategoria("Cultura", "Culture", 8, 0, 6, 1, 1);
			db.insertCategoria("Mangiare", "Gastronomic", 2, 0, 7, 1, 1);
			db.insertCategoria("Dormire", "Places to sleep", 3, 0, 8, 1, 1);
			db.insertCategoria("Trasporti", "Transport", 9, 0, 9, 1, 1);
			// The seventh value is 0 here and also for "Meteo" and "Religione". Every other
			// top-level row passes 1.
			db.insertCategoria("Eventi", "Events", 4, 0, 10, 1, 0);
			db.insertCategoria("Sport", "Sport", 5, 0, 10, 1, 1);
			db.insertCategoria("Itinerari", "Itineraries", 598, 0, 10, 1, 1);
			db.insertCategoria("Shopping", "Shopping", 7, 0, 10, 1, 1);
			db.insertCategoria("Meteo", "Weather", 11, 0, 10, 1, 0);
			db.insertCategoria("Religione", "Religion", 45, 0, 10, 1, 0);
			db.insertCategoria("Musica", "Music", 56, 0, 10, 1, 1);
			db.insertCategoria("Istruzione", "Education", 90, 0, 10, 1, 1);
			db.insertCategoria("Servizi sociali", "Social services", 99, 0, 10, 1, 1);
			db.insertCategoria("Mercati", "Markets", 1374, 0, 10, 1, 1);
			db.insertCategoria("Fiere", "Fairs", 1375, 0, 10, 1, 1);
			// Servizi città
			db.insertCategoria("Utilità", "Utility", 619, 1180, 1, 0);
			// The rows in this group use the six-argument overload. Their fourth value, 1180,
			// equals the third value of the "Info Città" row, and the same pairing links each
			// later group to the row named in its heading.
			db.insertCategoria("Uffici", "Officies", 1181, 1180, 1, 0);
			db.insertCategoria("Associazioni", "Associations", 1182, 1180, 1, 0);
			db.insertCategoria("Banche / Istituti di credito", "Banks / Credit institutions", 1183, 1180, 1, 0);
			db.insertCategoria("Bancomat", "Cash machine", 620, 1180, 1, 0);
			db.insertCategoria("Distributori carburante", "Fuel distributors", 621, 1180, 1, 0);
			db.insertCategoria("Meccanici", "Mechanics", 1184, 1180, 1, 0);
			// Itinerari
			db.insertCategoria("Passeggiate", "Jaunt", 599, 598, 1, 1, 0);
			// Unlike the other child groups, the "Itinerari" rows use the seven-argument form.
			// Their fifth value counts upward from 1 at "Passeggiate" to 15 at "Archeologico".
			db.insertCategoria("Culturale", "Cultural", 600, 598, 2, 1, 0);
			db.insertCategoria("Artistico", "Artistic", 601, 598, 3, 1, 0);
			db.insertCategoria("Storico", "Historic", 602, 598, 4, 1, 0);
			db.insertCategoria("in Bicicletta", "Cycle", 603, 598, 5, 1, 0);
			db.insertCategoria("Trekking", "Trekking", 604, 598, 6, 1, 0);
			db.insertCategoria("a Cavallo", "Horse riding", 616, 598, 7, 1, 0);
			db.insertCategoria("Romantico", "Romantic", 605, 598, 8, 1, 0);
			db.insertCategoria("Panoramico", "Scenic", 606, 598, 9, 1, 0);
			db.insertCategoria("Culinario", "Culinary", 607, 598, 10, 1, 0);
			db.insertCategoria("Bacco", "Bacchus", 608, 598, 11, 1, 0);
			db.insertCategoria("Interessante", "Interesting", 609, 598, 12, 1, 0);
			db.insertCategoria("Naturalistico", "Nature", 610, 598, 13, 1, 0);
			db.insertCategoria("Religioso", "Religious", 611, 598, 14, 1, 0);
			db.insertCategoria("Archeologico", "Archaeological", 612, 598, 15, 1, 0);
			// Mangiare
			db.insertCategoria("Pesce", "Fish", 13, 2, 1, 0);
			db.insertCategoria("Carne", "Meat", 14, 2, 1, 0);
			db.insertCategoria("Pizza", "Pizza", 615, 2, 1, 0);
			db.insertCategoria("Etnico", "Ethnic", 15, 2, 1, 0);
			db.insertCategoria("Agriturismo", "Agrictourism", 16, 2, 1, 0);
			db.insertCategoria("Asporto", "Takeaway", 17, 2, 1, 0);
			db.insertCategoria("Fast food", "Fast food", 18, 2, 1, 0);
			db.insertCategoria("Bar", "Bar", 19, 2, 1, 0);
			db.insertCategoria("Altri servizi", "Other services", 109, 2, 1, 0);
			// Dormire
			db.insertCategoria("Hotel", "Hotel", 20, 3, 1, 0);
			db.insertCategoria("Bed & breakfast", "Bed & breakfast", 21, 3, 1, 0);
			db.insertCategoria("Ostello", "Hostel", 22, 3, 1, 0);
			db.insertCategoria("Affittacamere", "Rent room", 23, 3, 1, 0);
			db.insertCategoria("Camping", "Camping", 24, 3, 1, 0);
			db.insertCategoria("Altri servizi", "Other services", 112, 3, 1, 0);
			// Sport
			db.insertCategoria("Tennis", "Tennis", 25, 5, 1, 0);
			db.insertCategoria("Ciclismo", "Cycling", 26, 5, 1, 0);
			db.insertCategoria("Calcio", "Football", 27, 5, 1, 0);
			db.insertCategoria("Pallavolo", "Volleyball", 1191, 5, 1, 0);
			db.insertCategoria("Pallacanestro", "Basketball", 1192, 5, 1, 0);
			db.insertCategoria("Equitazione", "Horse riding", 28, 5, 1, 0);
			db.insertCategoria("Golf", "Golf", 29, 5, 1, 0);
			db.insertCategoria("Motori", "Motors", 30, 5, 1, 0);
			db.insertCategoria("Mare", "Sea activity", 31, 5, 1, 0);
			db.insertCategoria("Cielo", "Air activity", 32, 5, 1, 0);
			db.insertCategoria("Altri sport", "Other sports", 120, 5, 1, 0);
			// Shopping
			db.insertCategoria("Abbigliamento", "Clothing", 33, 7, 1, 0);
			db.insertCategoria("Alimentari", "Grocery", 34, 7, 1, 0);
			db.insertCategoria("Divertimento", "Entertainment", 35, 7, 1, 0);
			db.insertCategoria("Tech", "Tech", 36, 7, 1, 0);
			db.insertCategoria("Benessere", "Health care", 37, 7, 1, 0);
			db.insertCategoria("Altri servizi", "Other services", 134, 7, 1, 0);
			// Cultura
			db.insertCategoria("Musei", "Museums", 38, 8, 1, 0);
			db.insertCategoria("Pinacoteche", "Galleries", 39, 8, 1, 0);
			db.insertCategoria("Teatri", "Theaters", 40, 8, 1, 0);
			db.insertCategoria("Cinema", "Cinema", 41, 8, 1, 0);
			db.insertCategoria("Chiese", "Churches", 42, 8, 1, 0);
			db.insertCategoria("Opere", "Works of art", 192, 8, 1, 0);
			db.insertCategoria("Mostre", "Exhibition", 630, 8, 1, 0);
			// Trasporti
			db.insertCategoria("Bike sharing", "Bike sharing", 46, 9, 1, 0);
			db.insertCategoria("Car sharing", "Car sharing", 47, 9, 1, 0);
			db.insertCategoria("Aereo", "Plane", 48, 9, 1, 0);
			db.insertCategoria("Nave", "Ship", 51, 9, 1, 0);
			db.insertCategoria("Treno", "Train", 52, 9, 1, 0);
			db.insertCategoria("Bus", "Bus", 53, 9, 1, 0);
			db.insertCategoria("Metropolitana", "Underground", 54, 9, 1, 0);
			db.insertCategoria("Rental", "Rental", 55, 9, 1, 0);
			db.insertCategoria("Altri servizi", "Other services", 132, 9, 1, 0);
			// Territorio
			db.insertCategoria("Luoghi di interesse", "Points of interest", 43, 12, 1, 0);
			db.insertCategoria("Parchi", "Parks", 624, 12, 1, 0);
			db.insertCategoria("Spiagge", "Beaches", 623, 12, 1, 0);
			db.insertCategoria("Curiosità", "Curiosity", 625, 12, 1, 0);
			db.insertCategoria("Fontane", "Fountains", 1186, 12, 1, 0);
			// Musica
			db.insertCategoria("Concerti", "Concerts", 57, 56, 1, 0);
			db.insertCategoria("Live", "Live", 58, 56, 1, 0);
			db.insertCategoria("Ballo", "Dance", 59, 56, 1, 0);
			db.insertCategoria("Altri spettacoli", "Other shows", 161, 56, 1, 0);
			// Prov
			db.insertCategoria("Ancona", "Ancona", 77, 72, 1, 0);
			db.insertCategoria("Pesaro Urbino", "Pesaro Urbino", 78, 72, 1, 0);
			db.insertCategoria("Macerata", "Macerata", 79, 72, 1, 0);
			db.insertCategoria("Ascoli Piceno", "Ascoli Piceno", 80, 72, 1, 0);
			db.insertCategoria("Fermo", "Fermo", 81, 72, 1, 0);
			// Salute
			db.insertCategoria("Farmacie di turno", "Pharmacies", 618, 84, 1, 0);
			db.insertCategoria("Guardia medica", "Emergency doctors", 88, 84, 1, 0);
			db.insertCategoria("Laboratori analisi", "Analysis labs", 1189, 84, 1, 0);
			db.insertCategoria("Servizi anziani", "Old people's services", 89, 84, 1, 0);
			db.insertCategoria("Salute mentale", "Mental health", 1190, 84, 1, 0);
			db.insertCategoria("Ospedali", "Hospitals", 87, 84, 1, 0);
			db.insertCategoria("MMG", "General practitioners", 85, 84, 1, 0);
			db.insertCategoria("Altri servizi", "Other services", 169, 84, 1, 0);
			// Istruzione
			db.insertCategoria("Scuole", "Schools", 91, 90, 1, 0);
			db.insertCategoria("Università", "University", 94, 90, 1, 0);
			db.insertCategoria("Altri servizi", "Other services", 93, 90, 1, 0);
			// Servizi sociali
			db.insertCategoria("Servizi comune", "Public service", 100, 99, 1, 0);
			db.insertCategoria("Abitazioni", "Home", 196, 99, 1, 0);
			db.insertCategoria("Altri servizi", "Other services", 101, 99, 1, 0);
			// Ambiente
			db.insertCategoria("RSU", "Garbage", 189, 165, 1, 0);
			db.insertCategoria("Raccolta differenziata", "Waste separation", 1187, 165, 1, 0);
			db.insertCategoria("Isole ecologiche", "Ecological islands", 1188, 165, 1, 0);
			db.insertCategoria("Altri servizi", "Other services", 190, 165, 1, 0);
			// Mob
			db.insertCategoria("Parcheggio terminale", "Terminal parking", 180, 167, 1, 0);
			db.insertCategoria("Parcheggio scambiatore", "Exchange parking", 617, 167, 1, 0);
			db.insertCategoria("Altri servizi", "Other services", 184, 167, 1, 0);
			// Mercati
			db.insertCategoria("Abbigliamento", "Clothing", 1376, 1374, 1, 0);
			db.insertCategoria("Alimentari", "Grocery", 1377, 1374, 1, 0);
			db.insertCategoria("Divertimento", "Entertainment", 1378, 1374, 1, 0);
			db.insertCategoria("Tech", "Tech", 1379, 1374, 1, 0);
			db.insertCategoria("Benessere", "Health care", 1380, 1374, 1, 0);
			db.insertCategoria("Altri servizi", "Other services", 1381, 1374, 1, 0);
			// Fiere
			db.insertCategoria("Abbigliamento", "Clothing", 1382, 1375, 1, 0);
			db.insertCategoria("Alimentari", "Grocery", 1383, 1375, 1, 0);
			db.insertCategoria("Divertimento", "Entertainment", 1384, 1375, 1, 0);
			db.insertCategoria("Tech", "Tech", 1385, 1375, 1, 0);
			db.insertCategoria("Benessere", "Health care", 1386, 1375, 1, 0);
			db.insertCategoria("Altri servizi", "Other services", 1387, 1375, 1, 0);
			// Servizi hotel
			db.insertCategoria("Reception", "Reception", 1394, 1392, 1, 0);
			db.insertCategoria("Bar", "Bar", 1395, 1392, 1, 0);
			db.insertCategoria("Centro Congressi", "Congress hall", 1396, 1392, 1, 0);
			db.insertCategoria("Centro Fitness", "Fitness center", 1397, 1392, 1, 0);
			db.insertCategoria("Parcheggi", "Parking", 1398, 1392, 1, 0);
			db.insertCategoria("Internet Point e WIFI", "Internet point and WiFi", 1399, 1392, 1, 0);
			db.insertCategoria("Servizi turistici", "Tourist services", 1400, 1392, 1, 0);
			db.insertCategoria("Transferimenti", "Transfers", 1401, 1392, 1, 0);
			db.insertCategoria("Entertainment", "Entertainment", 1402, 1392, 1, 0);
			db.insertCategoria("Altri servizi", "Other services", 1403, 1392, 1, 0);
			// Servizi camera
			db.insertCategoria("Cassaforte di Sicurezza", "Strongbox", 1404, 1393, 1, 0);
			db.insertCategoria("Cambio Asciugamani", "Towels change", 1405, 1393, 1, 0);
			db.insertCategoria("Room Service", "Room Service", 1406, 1393, 1, 0);
			db.insertCategoria("Mini Bar", "Mini Bar", 1407, 1393, 1, 0);
			db.insertCategoria("Impianti", "Installations", 1408, 1393, 1, 0);
			db.insertCategoria("Servizi aggiuntivi", "Additional services", 1409, 1393, 1, 0);
			// Marks the work done so far in this transaction to be committed rather than rolled
			// back when it ends.
			sqldb.setTransactionSuccessful();
			// Ends the transaction. Because setTransactionSuccessful ran just before, every insert
			// since beginTransaction is committed at once.
			sqldb.endTransaction();
		}
	}
}
