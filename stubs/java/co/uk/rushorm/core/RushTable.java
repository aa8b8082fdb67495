// Part of the Rush ORM replacement: how an entity class maps to a table. Table name: the class's
// full name with '.' and '$' turned into '_'. Columns: "rush_id" (the row id) plus one per
// non-static, non-transient field declared by the class itself, of type String, int, long,
// boolean (stored as 0/1) or double (or their boxed forms); other fields are not stored.
// Instances are made through the class's no-argument constructor (any visibility).
package co.uk.rushorm.core;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

final class RushTable {

    static final String ID_COLUMN = "rush_id";

    final String name;
    final List<Field> fields;

    private RushTable(String name, List<Field> fields) {
        this.name = name;
        this.fields = fields;
    }

    static RushTable of(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : type.getDeclaredFields()) {
            int mods = field.getModifiers();
            if (Modifier.isStatic(mods) || Modifier.isTransient(mods) || field.isSynthetic()) continue;
            // Fields of any other type, including other Rush objects and lists of them, are left
            // out here without notice, whereas Rush ORM also stores child objects and lists of
            // children.
            if (sqlType(field.getType()) == null) continue;
            field.setAccessible(true);
            fields.add(field);
        }
        return new RushTable(type.getName().replace('.', '_').replace('$', '_'), fields);
    }

    String createSql() {
        // An existing table is kept as it is, with no columns added for fields given to the class
        // later, whereas Rush ORM migrates its tables to match the classes.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name)
                .append("\" (\"").append(ID_COLUMN).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields) {
            sql.append(", \"").append(field.getName()).append("\" ").append(sqlType(field.getType()));
        }
        return sql.append(")").toString();
    }

    boolean hasColumn(String column) {
        for (Field field : fields) {
            if (field.getName().equals(column)) return true;
        }
        return false;
    }

    ContentValues values(Object object) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields) {
                Object value = field.get(object);
                // quoted, so a field named like an SQL keyword still works as a column
                String column = "\"" + field.getName() + "\"";
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof String) {
                    values.put(column, (String) value);
                } else if (value instanceof Integer) {
                    values.put(column, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(column, (Long) value);
                } else if (value instanceof Boolean) {
                    values.put(column, ((Boolean) value) ? 1 : 0);
                } else if (value instanceof Double) {
                    values.put(column, (Double) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    <T> T read(Class<T> type, Cursor cursor) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Field field : fields) {
                int index = cursor.getColumnIndexOrThrow(field.getName());
                Class<?> t = field.getType();
                if (cursor.isNull(index)) {
                    if (!t.isPrimitive()) field.set(object, null);
                } else if (t == String.class) {
                    field.set(object, cursor.getString(index));
                } else if (t == int.class || t == Integer.class) {
                    field.set(object, cursor.getInt(index));
                } else if (t == long.class || t == Long.class) {
                    field.set(object, cursor.getLong(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    field.set(object, cursor.getInt(index) != 0);
                } else if (t == double.class || t == Double.class) {
                    field.set(object, cursor.getDouble(index));
                }
            }
            if (object instanceof RushObject) {
                ((RushObject) object).rushId = cursor.getLong(cursor.getColumnIndexOrThrow(ID_COLUMN));
            }
            return object;
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(type.getName() + " needs a no-argument constructor", e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) return "INTEGER";
        if (t == double.class || t == Double.class) return "REAL";
        return null;
    }
}
