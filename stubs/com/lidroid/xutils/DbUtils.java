package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for xUtils 2's DbUtils, written from this app's calls: an object store on SQLite.
 * One table per bean class, named after the class with "." turned into "_", one column per field
 * named after the field (String -> TEXT, int/long/boolean and boxed -> INTEGER with booleans as
 * 1/0, float/double and boxed -> REAL; static, transient and other fields are not stored).
 * The key is the @Id field, else a field named "id" or "_id"; an int/long key without
 * @NoAutoIncrement is auto-increment, and save/saveAll/saveOrUpdate set the new id back into the
 * bean. A bean without a key gets a table without one (update, findById and deleteById then throw
 * DbException). Tables are created on first use, so finding in a new table gives an empty list or
 * null. Values go into the SQL as bind args. One instance per database file.
 */
public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private interface Work<T> {
        T run() throws Exception;
    }

    private static final class Table {
        String name;
        Field id;
        boolean autoId;
        final List<Field> columns = new ArrayList<>();
    }

    private static final Map<String, DbUtils> instances = new HashMap<>();
    private static final Map<Class<?>, Table> tables = new ConcurrentHashMap<>();

    private final SQLiteDatabase database;
    private final android.database.sqlite.SQLiteDatabase db;
    private volatile boolean allowTransaction;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
        this.db = database.getAndroidDatabase();
    }

    /**
     * Opens dbDir/dbName (the app's database folder when dbDir is empty). When the file already
     * holds a lower version, listener.onUpgrade runs before the new version is stored; a new file
     * just takes the version. The password is handed to the SQLCipher stand-in, which ignores it.
     */
    public static synchronized DbUtils create(Context context, String dbDir, String dbName, String password,
                                              int dbVersion, DbUpgradeListener listener) {
        File file = dbDir == null || dbDir.isEmpty() ? context.getDatabasePath(dbName) : new File(dbDir, dbName);
        file.getParentFile().mkdirs();
        DbUtils dbUtils = instances.get(file.getAbsolutePath());
        if (dbUtils == null || !dbUtils.db.isOpen()) {
            dbUtils = new DbUtils(SQLiteDatabase.openOrCreateDatabase(file.getAbsolutePath(), password));
            instances.put(file.getAbsolutePath(), dbUtils);
        }
        int oldVersion = dbUtils.db.getVersion();
        if (oldVersion != dbVersion) {
            // The listener runs here only on an upgrade from a stored version, and with no
            // listener the tables are kept. xUtils 2 instead calls the listener on any version
            // change of an existing file, downgrades included, and drops all tables when there is
            // no listener.
            if (oldVersion != 0 && oldVersion < dbVersion && listener != null) {
                listener.onUpgrade(dbUtils, oldVersion, dbVersion);
            }
            dbUtils.db.setVersion(dbVersion);
        }
        return dbUtils;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /** When true, saveAll runs in one transaction. */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        run(() -> createTable(entityType));
    }

    public void dropTable(Class<?> entityType) throws DbException {
        run(() -> {
            db.execSQL("DROP TABLE IF EXISTS \"" + table(entityType).name + "\"");
            return null;
        });
    }

    public void execNonQuery(String sql) throws DbException {
        run(() -> {
            db.execSQL(sql);
            return null;
        });
    }

    public void save(Object entity) throws DbException {
        run(() -> insert(entity));
    }

    public void saveAll(List<?> entities) throws DbException {
        run(() -> {
            // Only saveAll reads this flag here; in xUtils 2 it makes every write method (save,
            // update, delete and the rest) run in a transaction.
            boolean tx = allowTransaction;
            if (tx) {
                db.beginTransaction();
            }
            try {
                for (Object entity : entities) {
                    insert(entity);
                }
                if (tx) {
                    db.setTransactionSuccessful();
                }
            } finally {
                if (tx) {
                    db.endTransaction();
                }
            }
            return null;
        });
    }

    /** Inserts a bean with no key yet, else inserts or replaces the row with its key. */
    public void saveOrUpdate(Object entity) throws DbException {
        run(() -> {
            Table t = createTable(entity.getClass());
            if (t.id == null || t.autoId && idEmpty(t, entity)) {
                insert(entity);
            } else {
                db.replaceOrThrow(t.name, null, values(t, entity, true));
            }
            return null;
        });
    }

    /** Writes all fields into the row with the bean's key. */
    public void update(Object entity) throws DbException {
        run(() -> {
            Table t = keyed(entity.getClass());
            db.update(t.name, values(t, entity, false), "\"" + t.id.getName() + "\"=?",
                    new String[]{String.valueOf(t.id.get(entity))});
            return null;
        });
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        run(() -> db.delete(createTable(entityType).name, null, null));
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        run(() -> {
            Table t = keyed(entityType);
            return db.delete(t.name, "\"" + t.id.getName() + "\"=?", new String[]{String.valueOf(idValue)});
        });
    }

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        Table t = run(() -> keyed(entityType));
        return findFirst(Selector.from(entityType).where(t.id.getName(), "=", idValue));
    }

    /** The first matching bean, or null. */
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, "");
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, String limit) throws DbException {
        return run(() -> {
            // The table is created on the spot here, so finding in a new table gives an empty
            // list; xUtils 2's findAll returns null when the table does not exist and creates
            // nothing.
            Table t = createTable(selector.getEntityType());
            List<T> list = new ArrayList<>();
            Cursor cursor = db.rawQuery(selector + limit, selector.getBindArgs());
            try {
                while (cursor.moveToNext()) {
                    list.add((T) read(t, selector.getEntityType(), cursor));
                }
            } finally {
                cursor.close();
            }
            return list;
        });
    }

    private static <T> T run(Work<T> work) throws DbException {
        try {
            return work.run();
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private Object insert(Object entity) throws Exception {
        Table t = createTable(entity.getClass());
        boolean newId = t.autoId && idEmpty(t, entity);
        long rowId = db.insertOrThrow(t.name, null, values(t, entity, !newId));
        if (newId) {
            Class<?> k = t.id.getType();
            t.id.set(entity, k == int.class || k == Integer.class ? (Object) (int) rowId : (Object) rowId);
        }
        return null;
    }

    private Table createTable(Class<?> entityType) {
        Table t = table(entityType);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(t.name).append("\" (");
        for (int i = 0; i < t.columns.size(); i++) {
            Field f = t.columns.get(i);
            sql.append(i == 0 ? "" : ", ").append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
            if (f == t.id) {
                sql.append(t.autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        db.execSQL(sql.append(")").toString());
        return t;
    }

    private Table keyed(Class<?> entityType) throws DbException {
        Table t = createTable(entityType);
        if (t.id == null) {
            throw new DbException(entityType.getName() + " has no @Id, id or _id field");
        }
        return t;
    }

    private static Table table(Class<?> entityType) {
        Table t = tables.get(entityType);
        if (t != null) {
            return t;
        }
        t = new Table();
        t.name = entityType.getName().replace(".", "_");
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Fields of other types, such as Date, byte[], short, byte or char, are left out
                // here, though xUtils 2 stores them through its column converters.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                t.columns.add(f);
                if (t.id == null && f.isAnnotationPresent(Id.class)) {
                    t.id = f;
                }
            }
        }
        for (Field f : t.columns) {
            if (t.id == null && (f.getName().equals("id") || f.getName().equals("_id"))) {
                t.id = f;
            }
        }
        if (t.id != null) {
            Class<?> k = t.id.getType();
            t.autoId = !t.id.isAnnotationPresent(NoAutoIncrement.class)
                    && (k == int.class || k == Integer.class || k == long.class || k == Long.class);
        }
        tables.put(entityType, t);
        return t;
    }

    private static String sqlType(Class<?> k) {
        if (k == String.class) {
            return "TEXT";
        } else if (k == int.class || k == Integer.class || k == long.class || k == Long.class
                || k == boolean.class || k == Boolean.class) {
            return "INTEGER";
        } else if (k == float.class || k == Float.class || k == double.class || k == Double.class) {
            return "REAL";
        }
        return null;
    }

    private static boolean idEmpty(Table t, Object entity) throws IllegalAccessException {
        Object v = t.id.get(entity);
        return v == null || ((Number) v).longValue() == 0;
    }

    private static ContentValues values(Table t, Object entity, boolean withId) throws IllegalAccessException {
        ContentValues cv = new ContentValues();
        for (Field f : t.columns) {
            if (f == t.id && !withId) {
                continue;
            }
            Object v = f.get(entity);
            String k = f.getName();
            if (v == null) {
                cv.putNull(k);
            } else if (v instanceof Boolean) {
                cv.put(k, (Boolean) v ? 1 : 0);
            } else if (v instanceof String) {
                cv.put(k, (String) v);
            } else if (v instanceof Integer) {
                cv.put(k, (Integer) v);
            } else if (v instanceof Long) {
                cv.put(k, (Long) v);
            } else if (v instanceof Float) {
                cv.put(k, (Float) v);
            } else {
                cv.put(k, (Double) v);
            }
        }
        return cv;
    }

    private static Object read(Table t, Class<?> entityType, Cursor cursor) throws Exception {
        Constructor<?> constructor = entityType.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object entity = constructor.newInstance();
        for (Field f : t.columns) {
            int i = cursor.getColumnIndex(f.getName());
            Class<?> k = f.getType();
            if (i < 0) {
                continue;
            } else if (cursor.isNull(i)) {
                if (!k.isPrimitive()) {
                    f.set(entity, null);
                }
            } else if (k == String.class) {
                f.set(entity, cursor.getString(i));
            } else if (k == int.class || k == Integer.class) {
                f.set(entity, cursor.getInt(i));
            } else if (k == long.class || k == Long.class) {
                f.set(entity, cursor.getLong(i));
            } else if (k == float.class || k == Float.class) {
                f.set(entity, cursor.getFloat(i));
            } else if (k == double.class || k == Double.class) {
                f.set(entity, cursor.getDouble(i));
            } else {
                f.set(entity, cursor.getInt(i) != 0);
            }
        }
        return entity;
    }
}
