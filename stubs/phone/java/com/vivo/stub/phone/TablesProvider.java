/*
 * Stand-in for other apps' content providers that the app reads: the log-system app's
 * (com.evmerel.iqoo.logsystem, .logsystemes, .logsystem.info), the permission manager's
 * (com.vivo.permissionmanager.provider.permission) and the security app's scan results
 * (com.iqoo.secure.provider.secureprovider). Each authority's tables are SQLite tables filled
 * from stubs/ when the phone starts; a query names its table as the URI's last segment.
 */
package com.vivo.stub.phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TablesProvider extends ContentProvider {

    private static final Map<String, SQLiteDatabase> DATABASES = new HashMap<>();

    /** Serves database under each authority given. */
    static void serve(SQLiteDatabase database, String... authorities) {
        for (String authority : authorities) {
            DATABASES.put(authority, database);
            Robolectric.setupContentProvider(TablesProvider.class, authority);
        }
    }

    /** A table of the given columns (typeless, as SQLite allows) holding the rows. */
    static void fill(SQLiteDatabase database, String table, String[] columns, List<String[]> rows) {
        database.execSQL("CREATE TABLE " + table + " (" + String.join(", ", columns) + ")");
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            for (int i = 0; i < columns.length; i++) {
                values.put(columns[i], row[i]);
            }
            database.insert(table, null, values);
        }
    }

    /** A database with a table for each <table>.tsv of the folder (its header first, tab-separated). */
    static SQLiteDatabase tables(File folder) throws IOException {
        SQLiteDatabase database = SQLiteDatabase.create(null);
        for (File file : folder.listFiles((dir, name) -> name.endsWith(".tsv"))) {
            List<String[]> rows = StubPhone.rows(file, "\t");
            fill(database, file.getName().replace(".tsv", ""), rows.get(0), rows.subList(1, rows.size()));
        }
        return database;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return DATABASES.get(uri.getAuthority()).query(uri.getLastPathSegment(), projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
