// Replacement for Rush ORM's RushObject: base class of entities stored in the Rush SQLite database
// (see RushTable for what is stored). save() inserts the object the first time and updates its row
// afterwards; delete() removes its row. Subclasses need a no-argument constructor (any visibility)
// so RushSearch can make them from rows.
package co.uk.rushorm.core;

import android.database.sqlite.SQLiteDatabase;

public abstract class RushObject implements Rush {

    /** Row id in the table, -1 while not stored. */
    long rushId = -1;

    @Override
    public void save() {
        RushTable table = RushTable.of(getClass());
        SQLiteDatabase db = RushCore.database();
        if (rushId < 0) {
            rushId = db.insertOrThrow("\"" + table.name + "\"", null, table.values(this));
        } else {
            db.update("\"" + table.name + "\"", table.values(this), "\"" + RushTable.ID_COLUMN + "\" = ?",
                    new String[] {String.valueOf(rushId)});
        }
    }

    @Override
    public void delete() {
        if (rushId < 0) {
            return;
        }
        RushTable table = RushTable.of(getClass());
        RushCore.database().delete("\"" + table.name + "\"", "\"" + RushTable.ID_COLUMN + "\" = ?",
                new String[] {String.valueOf(rushId)});
        rushId = -1;
    }
}
