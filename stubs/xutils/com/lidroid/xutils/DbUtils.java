// Stand-in for xUtils 2's DbUtils (the library is not served): stores entities in SQLite, one table per
// class (@Table name, else the class name), one column per @Column or @Id field.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {
    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + tableName(entityType) + "\" (");
        for (Field f : columns(entityType)) {
            sql.append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
            if (f.isAnnotationPresent(Id.class)) {
                sql.append(" PRIMARY KEY").append(f.getType() == String.class ? "" : " AUTOINCREMENT");
            }
            sql.append(',');
        }
        sql.setCharAt(sql.length() - 1, ')');
        exec(sql.toString());
    }

    public void dropTable(Class<?> entityType) throws DbException {
        exec("DROP TABLE IF EXISTS \"" + tableName(entityType) + "\"");
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        exec("DELETE FROM \"" + tableName(entityType) + "\"");
    }

    public void save(Object entity) throws DbException {
        write(entity, SQLiteDatabase.CONFLICT_ABORT);
    }

    public void saveOrUpdate(Object entity) throws DbException {
        write(entity, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public <T> T findFirst(Class<T> entityType) throws DbException {
        List<T> all = findAll(entityType, " LIMIT 1");
        return all.isEmpty() ? null : all.get(0);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(entityType, "");
    }

    /** Deletes the rows of these entities, found by their @Id. */
    public void deleteAll(List<?> entities) throws DbException {
        try {
            for (Object entity : entities) {
                for (Field f : columns(entity.getClass())) {
                    if (f.isAnnotationPresent(Id.class)) {
                        db.delete("\"" + tableName(entity.getClass()) + "\"", "\"" + f.getName() + "\"=?",
                                new String[]{String.valueOf(f.get(entity))});
                    }
                }
            }
        } catch (IllegalAccessException | SQLException e) {
            throw new DbException(e);
        }
    }

    private <T> List<T> findAll(Class<T> entityType, String limit) throws DbException {
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                    new String[]{tableName(entityType)});
            boolean exists = cursor.moveToFirst();
            cursor.close();
            if (!exists) {
                return result;
            }
            cursor = db.rawQuery("SELECT * FROM \"" + tableName(entityType) + "\"" + limit, null);
            while (cursor.moveToNext()) {
                T entity = entityType.newInstance();
                for (Field f : columns(entityType)) {
                    int i = cursor.getColumnIndex(f.getName());
                    if (i < 0 || cursor.isNull(i)) {
                        continue;
                    }
                    // Fields of other types stay at their defaults on read, float among them even
                    // though sqlType stores it as REAL; xUtils converts more types, such as float
                    // and Date.
                    Class<?> type = f.getType();
                    if (type == String.class) {
                        f.set(entity, cursor.getString(i));
                    } else if (type == int.class || type == Integer.class) {
                        f.set(entity, cursor.getInt(i));
                    } else if (type == long.class || type == Long.class) {
                        f.set(entity, cursor.getLong(i));
                    } else if (type == boolean.class || type == Boolean.class) {
                        f.set(entity, cursor.getInt(i) != 0);
                    } else if (type == double.class || type == Double.class) {
                        f.set(entity, cursor.getDouble(i));
                    }
                }
                result.add(entity);
            }
            return result;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void write(Object entity, int conflict) throws DbException {
        Class<?> type = entity.getClass();
        createTableIfNotExist(type);
        try {
            ContentValues values = new ContentValues();
            Field idField = null;
            for (Field f : columns(type)) {
                Object value = f.get(entity);
                if (f.isAnnotationPresent(Id.class)) {
                    idField = f;
                    if (value == null || value instanceof Number && ((Number) value).longValue() == 0) {
                        continue; // a new row: SQLite issues the id
                    }
                }
                if (value == null) {
                    values.putNull(f.getName());
                } else if (value instanceof Boolean) {
                    values.put(f.getName(), (Boolean) value ? 1 : 0);
                } else {
                    values.put(f.getName(), value.toString());
                }
            }
            long rowId = db.insertWithOnConflict("\"" + tableName(type) + "\"", null, values, conflict);
            if (rowId == -1) {
                throw new DbException(new IllegalStateException("insert failed: " + entity));
            }
            if (idField != null && !values.containsKey(idField.getName())) {
                if (idField.getType() == int.class || idField.getType() == Integer.class) {
                    idField.set(entity, (int) rowId);
                } else if (idField.getType() == long.class || idField.getType() == Long.class) {
                    idField.set(entity, rowId);
                }
            }
        } catch (IllegalAccessException | SQLException e) {
            throw new DbException(e);
        }
    }

    private void exec(String sql) throws DbException {
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private static String tableName(Class<?> entityType) {
        Table table = entityType.getAnnotation(Table.class);
        return table != null && table.name().trim().length() > 0 ? table.name().trim()
                : entityType.getName().replace('.', '_');
    }

    private static List<Field> columns(Class<?> entityType) {
        List<Field> fields = new ArrayList<Field>();
        for (Field f : entityType.getDeclaredFields()) {
            if (f.isAnnotationPresent(Column.class) || f.isAnnotationPresent(Id.class)) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        return type == double.class || type == Double.class || type == float.class ? "REAL" : "INTEGER";
    }
}
