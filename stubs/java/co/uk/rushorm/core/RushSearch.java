// Replacement for Rush ORM's RushSearch: a query on one entity table built from whereEqual
// conditions joined with and(). Field names must be stored fields of the searched class; values go
// to SQLite as bound parameters. find gives every matching object (in insertion order),
// findSingle the first one or null.
package co.uk.rushorm.core;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class RushSearch {

    private final List<String> fieldNames = new ArrayList<String>();
    private final List<String> values = new ArrayList<String>();

    public RushSearch whereEqual(String field, String value) {
        fieldNames.add(field);
        values.add(value);
        return this;
    }

    /** Joins the previous and next conditions; every condition must hold. */
    public RushSearch and() {
        return this;
    }

    public <T extends Rush> List<T> find(Class<T> type) {
        return query(type, null);
    }

    public <T extends Rush> T findSingle(Class<T> type) {
        List<T> found = query(type, "1");
        return found.isEmpty() ? null : found.get(0);
    }

    private <T extends Rush> List<T> query(Class<T> type, String limit) {
        RushTable table = RushTable.of(type);
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<String>();
        for (int i = 0; i < fieldNames.size(); i++) {
            String field = fieldNames.get(i);
            if (!table.hasColumn(field)) {
                throw new IllegalArgumentException(type.getName() + " has no stored field " + field);
            }
            if (where.length() > 0) where.append(" AND ");
            if (values.get(i) == null) {
                where.append('"').append(field).append("\" IS NULL");
            } else {
                where.append('"').append(field).append("\" = ?");
                args.add(values.get(i));
            }
        }
        List<T> result = new ArrayList<T>();
        Cursor cursor = RushCore.database().query("\"" + table.name + "\"", null,
                where.length() == 0 ? null : where.toString(), args.toArray(new String[0]),
                null, null, "\"" + RushTable.ID_COLUMN + "\"", limit);
        try {
            while (cursor.moveToNext()) {
                result.add(table.read(type, cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
