// Replacement for Rush ORM's RushCore: opens the SQLite database file "rush.db" and makes a table
// for each configured entity class (see RushTable). Later calls to initialize add tables for new
// classes to the same database.
package co.uk.rushorm.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.uk.rushorm.android.AndroidInitializeConfig;

public final class RushCore {

    static final String DATABASE_NAME = "rush.db";

    private static SQLiteOpenHelper helper;

    private RushCore() {
    }

    public static synchronized void initialize(AndroidInitializeConfig config) {
        if (helper == null) {
            Context context = config.getContext().getApplicationContext() != null
                    ? config.getContext().getApplicationContext() : config.getContext();
            helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        for (Class<? extends Rush> type : config.getClasses()) {
            db.execSQL(RushTable.of(type).createSql());
        }
    }

    static synchronized SQLiteDatabase database() {
        if (helper == null) {
            throw new IllegalStateException("RushCore.initialize has not been called");
        }
        return helper.getWritableDatabase();
    }
}
