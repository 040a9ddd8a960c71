package net.sqlcipher.database;

import android.database.Cursor;

/**
 * Stand-in for SQLCipher's SQLiteDatabase, written from this app's calls (DatabaseUtil's rawQuery
 * and the DbUtils stand-in). It hands on to android.database.sqlite.SQLiteDatabase and stores the
 * data WITHOUT encryption: the password given to openOrCreateDatabase is not used.
 */
public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** Opens or creates the plain SQLite file at path; password is ignored (no encryption). */
    public static SQLiteDatabase openOrCreateDatabase(String path, String password) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null));
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    /** The framework database this one hands on to. */
    public android.database.sqlite.SQLiteDatabase getAndroidDatabase() {
        // SQLCipher's SQLiteDatabase has no such accessor, since its engine is its own build
        // rather than a wrapper around the framework class.
        return db;
    }
}
