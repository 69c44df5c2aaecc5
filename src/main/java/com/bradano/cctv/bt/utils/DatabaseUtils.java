/*
 * Each TABLES entry holds a table name followed by its column list, and onCreate prefixes it with
 * CREATE TABLE IF NOT EXISTS. Since those statements skip tables that already exist, running them
 * again at any version change is harmless. The statements only ever create whole tables and never
 * alter one that is already there. The name, cursor factory and version go straight to
 * SQLiteOpenHelper.
 */
package com.bradano.cctv.bt.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the tables the models map to. Dates are stored as milliseconds, booleans as 0/1 and
 * references as the Z_PK of the referenced row.
 */
public class DatabaseUtils extends SQLiteOpenHelper {

    /**
     * No foreign-key constraints are declared, so creation order does not matter and each table
     * stands on its own.
     */
    private static final String[] TABLES = {
            "ZADDRESS (Z_PK INTEGER PRIMARY KEY AUTOINCREMENT, ZIP VARCHAR, ZPORT INTEGER, ZKIND INTEGER, ZEQUIPMENT INTEGER)",
            "ZBOARDITEM (Z_PK INTEGER PRIMARY KEY AUTOINCREMENT, ZPOSITION INTEGER, ZCAMERA INTEGER)",
            "ZCAMERA (Z_PK INTEGER PRIMARY KEY AUTOINCREMENT, ZNAME VARCHAR, ZCHANNEL INTEGER, ZLOGIN VARCHAR, ZPASSWORD VARCHAR, ZEQUIPMENT INTEGER, ZPTZACTIVATED INTEGER)",
            "ZDEVICE (Z_PK INTEGER PRIMARY KEY AUTOINCREMENT, ZFIRMWARE VARCHAR, ZVENDORUID VARCHAR, ZVENDORNAME VARCHAR, ZNAME VARCHAR)",
            "ZDEVICESETTING (Z_PK INTEGER PRIMARY KEY AUTOINCREMENT, ZKEY VARCHAR, ZVALUE VARCHAR, ZDEVICE INTEGER)",
            "ZEQUIPMENT (Z_PK INTEGER PRIMARY KEY AUTOINCREMENT, ZNAME VARCHAR, ZMAC VARCHAR, ZLOGIN VARCHAR, ZPASSWORD VARCHAR, ZDEVICE INTEGER)",
            "ZIMAGE (Z_PK INTEGER PRIMARY KEY AUTOINCREMENT, ZPATH VARCHAR, ZASSETID INTEGER, ZASSETTYPE VARCHAR)",
            "ZSEQUENCE (Z_PK INTEGER PRIMARY KEY AUTOINCREMENT, ZNAME VARCHAR, ZSTARTEDAT INTEGER, ZENDEDAT INTEGER, ZKIND INTEGER, ZCAMERA INTEGER)"};

    public DatabaseUtils(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            // IF NOT EXISTS lets onUpgrade call this method on a database that already has some of
            // these tables.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table);
        }
    }

    /** An older file only gets the tables it lacks. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
