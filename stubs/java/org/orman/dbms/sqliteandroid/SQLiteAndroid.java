// Stand-in for the ORM's SQLite driver on Android: opens the named database file, whose tables
// the app's own helper has already created (SchemaCreationPolicy.USE_EXISTING).
package org.orman.dbms.sqliteandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.orman.dbms.Database;

public class SQLiteAndroid extends SQLiteOpenHelper implements Database {

    public SQLiteAndroid(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }
}
