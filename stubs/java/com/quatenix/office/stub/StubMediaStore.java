package com.quatenix.office.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's media store (the system's MediaProvider), which Robolectric lacks. It
 * answers what the app leads to: Android scans the file a camera intent names as its output (for
 * an app that targets an SDK below 30) and puts the file's content URI in its place, which the
 * camera then opens to write the picture into the file.
 */
public class StubMediaStore extends ContentProvider {
    private static final String SCAN_FILE_CALL = "scan_file";

    private final List<File> files = new ArrayList<>();

    /** Puts the stand-in in the media store's place. */
    public static void register() {
        Robolectric.setupContentProvider(StubMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!SCAN_FILE_CALL.equals(method)) {
            return null;
        }
        // the file's path
        files.add(new File(arg));
        Bundle result = new Bundle();
        result.putParcelable(Intent.EXTRA_STREAM, MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL, files.size()));
        return result;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int id = (int) ContentUris.parseId(uri);
        if (id < 1 || id > files.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(files.get(id - 1), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
