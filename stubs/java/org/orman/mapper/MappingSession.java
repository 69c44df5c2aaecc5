// Stand-in for the ORM's mapping session: holds the database and the mapped fields of each
// registered entity class.
package org.orman.mapper;

import android.database.sqlite.SQLiteDatabase;

import org.orman.dbms.Database;
import org.orman.mapper.annotation.Column;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MappingSession {
    private static final Configuration sConfiguration = new Configuration();
    private static final Map<Class<?>, List<Field>> sColumns = new HashMap<>();
    private static Database sDatabase;
    private static boolean sStarted;

    public static class Configuration {
        private SchemaCreationPolicy mCreationPolicy;

        public void setCreationPolicy(SchemaCreationPolicy policy) {
            mCreationPolicy = policy;
        }
    }

    public static synchronized boolean isSessionStarted() {
        return sStarted;
    }

    public static Configuration getConfiguration() {
        return sConfiguration;
    }

    public static synchronized void registerDatabase(Database database) {
        sDatabase = database;
    }

    public static synchronized void registerEntity(Class<?> type) {
        List<Field> columns = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                field.setAccessible(true);
                columns.add(field);
            }
        }
        sColumns.put(type, columns);
    }

    /** Opens the database; only USE_EXISTING is known, so no table is created here. */
    public static synchronized void start() {
        sDatabase.getDatabase();
        sStarted = true;
    }

    static synchronized SQLiteDatabase database() {
        return sDatabase.getDatabase();
    }

    static synchronized List<Field> columns(Class<?> type) {
        return sColumns.get(type);
    }
}
