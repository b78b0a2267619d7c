// Stand-in for a part of the phone (the SQLite plumbing of its content providers), for tests and
// the start command only. One in-memory database per provider instance; tables take any column.
package jn.jmobilemediaapp.musicplayer.tempo.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class SqlProvider extends ContentProvider {

    protected SQLiteDatabase db;

    /** CREATE statements run on the fresh database. */
    protected abstract String[] schema();

    /** The table (or view) a URI names, or null when the provider does not serve it. */
    protected abstract String table(Uri uri);

    /** Fills values a phone would derive on insert. */
    protected void complete(String table, ContentValues values) {
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String sql : schema()) {
            db.execSQL(sql);
        }
        return true;
    }

    /** Closes the database (Device.setUp does it for the previous test's providers). */
    @Override
    public void shutdown() {
        db.close();
    }

    /** The row id a URI ends with, or -1. */
    protected static long idOf(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? Long.parseLong(last) : -1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        String[] columns = null;
        if (projection != null) {
            // A plain column name the table lacks reads as NULL, as on a phone's older schema.
            List<String> known = columns(table);
            columns = new String[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String p = projection[i];
                columns[i] = p.matches("\\w+") && !known.contains(p.toLowerCase()) ? "NULL AS " + p : p;
            }
        }
        Cursor cursor = db.query(table, columns, where(uri, selection), args(uri, args), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table == null || idOf(uri) >= 0) {
            return null;
        }
        values = new ContentValues(values);
        complete(table, values);
        addColumns(table, values);
        long id = db.insert(table, null, values);
        if (id < 0) {
            return null;
        }
        Uri row = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String table = table(uri);
        if (table == null) {
            return 0;
        }
        addColumns(table, values);
        int count = db.update(table, values, where(uri, selection), args(uri, args));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String table = table(uri);
        if (table == null) {
            return 0;
        }
        int count = db.delete(table, where(uri, selection), args(uri, args));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas a phone's MediaStore provider answers with the MIME type of
        // the URI's table or row.
        return null;
    }

    private static String where(Uri uri, String selection) {
        if (idOf(uri) < 0) {
            return selection;
        }
        return selection == null || selection.isEmpty() ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] args) {
        if (idOf(uri) < 0) {
            return args;
        }
        List<String> all = new ArrayList<>();
        all.add(String.valueOf(idOf(uri)));
        if (args != null) {
            all.addAll(Arrays.asList(args));
        }
        return all.toArray(new String[0]);
    }

    private List<String> columns(String table) {
        List<String> names = new ArrayList<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (c.moveToNext()) {
            names.add(c.getString(c.getColumnIndex("name")).toLowerCase());
        }
        c.close();
        return names;
    }

    /** Stores any column given: the table grows a column for each new key. */
    private void addColumns(String table, ContentValues values) {
        List<String> known = columns(table);
        for (String key : values.keySet()) {
            if (!known.contains(key.toLowerCase())) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN \"" + key + "\"");
            }
        }
    }
}
