/*
 * Reads and writes History rows through DBHelper, opening a database for each call and closing it,
 * with any cursor, in a finally block. Lookups by URI or temp directory fill a new History, so a
 * lookup that finds no row returns defaults, not null. Listing returns the newest rows first.
 * updateHistory stamps the current time, then updates or inserts by URI. The extra Bundle is
 * stored as Base64 text of a gzip-compressed Parcel, except in Quatenix builds, which write an
 * empty string and read back an empty Bundle.
 */
package com.quatenix.office.persist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

import com.quatenix.office.utils.ConfigUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class HistoryManager {

    /**
     * Columns selected for each read; cursorToHistory finds each by name, so their order here does
     * not matter.
     */
    private static final String[] COLUMNS = {
            DBHelper.URI,
            DBHelper.SCALE,
            DBHelper.OFFSET_Y,
            DBHelper.REFLOW,
            DBHelper.TEMP_DIR,
            DBHelper.DATE_TIME,
            DBHelper.LOCAL_URI,
            DBHelper.ADDITIONAL_INFO,
    };

    private DBHelper dbHelper;

    /**
     * Only builds the helper; each method opens the database itself.
     */
    public HistoryManager(Context context) {
        this.dbHelper = new DBHelper(context);
    }

    public History getHistory(String uri) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        History history = null;

        try {
            db = this.dbHelper.getReadableDatabase();
            history = new History();
            history.setUri(uri);

            cursor = db.query(DBHelper.TABLE, COLUMNS, DBHelper.URI + " = ?",
                    new String[]{history.getUri()}, null, null, null);

            // URI is the primary key, so at most one row can match.
            if (cursor.moveToFirst()) {
                cursorToHistory(cursor, history);
            }
        } finally {
            if (cursor != null)
                cursor.close();

            if (db != null)
                db.close();
        }
        return history;
    }

    /**
     * Matches temp_dir exactly without normalizing; on a miss the result has an empty URI, which
     * updateHistory would skip.
     */
    public History getHistoryByTempPath(String path)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        History history = null;

        try {
            db = this.dbHelper.getReadableDatabase();
            history = new History();
            history.setUri("");

            cursor = db.query(DBHelper.TABLE, COLUMNS, DBHelper.TEMP_DIR + " = ?",
                    new String[]{path}, null, null, null);

            // If several rows share the temp dir, only the first one returned is read, in no set
            // order.
            if (cursor.moveToFirst()) {
                cursorToHistory(cursor, history);
            }
        } finally {
            if (cursor != null)
                cursor.close();

            if (db != null)
                db.close();
        }
        return history;
    }

    /**
     * Copies each selected column into the given History; the URI and local URI go through the
     * setters and are normalized again.
     */
    private void cursorToHistory(Cursor cursor, History history) {
        int iPosition = cursor.getColumnIndex(DBHelper.URI);
        history.setUri(cursor.getString(iPosition));

        iPosition = cursor.getColumnIndex(DBHelper.SCALE);
        history.setScale(cursor.getFloat(iPosition));

        iPosition = cursor.getColumnIndex(DBHelper.OFFSET_Y);
        history.setOffsetY(cursor.getInt(iPosition));

        iPosition = cursor.getColumnIndex(DBHelper.REFLOW);
        // Reflow is stored as an integer; any nonzero value reads as true.
        boolean reflow = cursor.getInt(iPosition) != 0;
        history.setReflow(reflow);

        iPosition = cursor.getColumnIndex(DBHelper.TEMP_DIR);
        history.setTempDirName(cursor.getString(iPosition));

        iPosition = cursor.getColumnIndex(DBHelper.DATE_TIME);
        history.setDateTime(cursor.getLong(iPosition));

        iPosition = cursor.getColumnIndex(DBHelper.LOCAL_URI);
        history.setLocalUri(cursor.getString(iPosition));

        // Quatenix builds never store additional info, so they get an empty Bundle instead of a
        // decoded one.
        if (ConfigUtil.isQuatenix())
            history.setAdditionalinfo(new Bundle());
        else {
            // Empty text decodes to null, so other builds get a null Bundle for rows with no info.
            iPosition = cursor.getColumnIndex(DBHelper.ADDITIONAL_INFO);
            history.setAdditionalinfo(deserializeBundle(cursor.getString(iPosition)));
        }
    }

    /**
     * Returns up to count rows, newest date_time first; an empty table gives an empty list.
     */
    public List<History> getHistories(int count) {
        List<History> historyList = new ArrayList<>();

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = this.dbHelper.getReadableDatabase();
            // count becomes the LIMIT text, e.g. 20 gives LIMIT 20; SQLite treats a negative limit
            // as no limit.
            cursor = db.query(DBHelper.TABLE, COLUMNS, null,
                    null, null, null, DBHelper.DATE_TIME + " DESC", String.valueOf(count));

            if (cursor.moveToFirst()) {
                do {
                    History history = new History();
                    cursorToHistory(cursor, history);
                    historyList.add(history);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();

            if (db != null)
                db.close();
        }

        return historyList;
    }

    public void updateHistory(History history) {
        // A null History or a null or empty URI is skipped, since the URI is the primary key.
        if (history == null || history.getUri() == null || history.getUri().isEmpty()) {
            return;
        }

        SQLiteDatabase db = null;
        try {
            // The timestamp is written into the caller's object first, so it holds the same value
            // that is stored.
            history.setDateTime(System.currentTimeMillis());
            db = this.dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(DBHelper.URI, history.getUri());
            values.put(DBHelper.REFLOW, history.isReflow() ? 1 : 0);
            // A scale of -1 (none stored) is saved as is.
            values.put(DBHelper.SCALE, history.getScale());
            values.put(DBHelper.TEMP_DIR, history.getTempDirName());
            values.put(DBHelper.OFFSET_Y, history.getOffsetY());
            values.put(DBHelper.DATE_TIME, history.getDateTime());
            values.put(DBHelper.LOCAL_URI, history.getLocalUri());

            if (ConfigUtil.isQuatenix())
                values.put(DBHelper.ADDITIONAL_INFO, "");
            else
                values.put(DBHelper.ADDITIONAL_INFO, serializeBundle(history.getAdditionalinfo()));

            // Chooses update or insert by first checking for the URI on the same connection.
            if (hasEntry(db, history.getUri())) {
                db.update(DBHelper.TABLE, values, DBHelper.URI + " = ?",
                        new String[]{history.getUri()});
            } else {
                db.insert(DBHelper.TABLE, null, values);
            }

        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Selects a single column only to test whether any row has this URI.
     */
    private boolean hasEntry(SQLiteDatabase db, String uri) {
        Cursor cursor = null;
        try {
            cursor = db.query(DBHelper.TABLE, new String[]{DBHelper.REFLOW}, DBHelper.URI + " = ?",
                    new String[]{uri}, null, null, null);

            return cursor.moveToFirst();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes by the History's URI; true only when a row was removed, false for a null History.
     */
    public boolean deleteHistory(History history) {
        if (history != null) {
            SQLiteDatabase db = null;
            try {
                db = this.dbHelper.getWritableDatabase();
                int result = db.delete(DBHelper.TABLE, DBHelper.URI + " = ?", new String[]{history.getUri()});
                return (result > 0);
            } finally {
                if (db != null)
                    db.close();
            }
        }
        return false;
    }

    /**
     * Null gives an empty string, which deserializeBundle turns back into null. Otherwise the
     * Bundle is written into a Parcel, the bytes are gzip-compressed and then Base64-encoded into
     * text for the info column.
     */
    private static String serializeBundle(Bundle bundle) {
        if (bundle == null)
            return "";

        // first, serialize to byte array
        Parcel parcel = null;
        GZIPOutputStream zos = null;
        String result = "";
        try {
            parcel = Parcel.obtain();
            parcel.writeBundle(bundle);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            zos = new GZIPOutputStream(new BufferedOutputStream(bos));
            byte[] byteArray = parcel.marshall();
            zos.write(byteArray);
            // Closing the gzip stream before reading bos writes out the trailer; nulling zos keeps
            // the finally block from closing it again.
            zos.close();
            zos = null;
            result = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            // fall back to an empty string
        } finally {
            // The Parcel is recycled whether or not encoding worked.
            if (parcel != null)
                parcel.recycle();
            closeQuietly(zos);
        }

        return result;
    }

    /**
     * Reverses serializeBundle: Base64 decode, gunzip in 1024-byte chunks, then unmarshall into a
     * Parcel and read the Bundle back.
     */
    private static Bundle deserializeBundle(String data) {
        if (data == null || data.isEmpty())
            return null;

        Parcel parcel = null;
        GZIPInputStream zis = null;
        Bundle result = null;
        ByteArrayOutputStream bos = null;
        try {
            parcel = Parcel.obtain();
            bos = new ByteArrayOutputStream();
            byte[] tmp = new byte[1024];
            zis = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)));
            int n;
            while ((n = zis.read(tmp)) != -1) {
                bos.write(tmp, 0, n);
            }
            zis.close();
            zis = null;
            parcel.unmarshall(bos.toByteArray(), 0, bos.size());
            // unmarshall leaves the read position at the end, so it must be reset to 0 before
            // readBundle.
            parcel.setDataPosition(0);
            result = parcel.readBundle();
        } catch (IOException e) {
            // Data that is not valid gzip raises IOException and gives null.
            return null;
        } finally {
            if (parcel != null) {
                parcel.recycle();
            }
            closeQuietly(zis);
            closeQuietly(bos);
        }
        return result;
    }

    /**
     * Closes c if it is non-null and ignores any IOException, so cleanup in a finally block cannot
     * replace the method's result.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
