// Stand-in for the ORM's database abstraction: gives the mapper an open SQLite database.
package org.orman.dbms;

import android.database.sqlite.SQLiteDatabase;

public interface Database {
    SQLiteDatabase getDatabase();
}
