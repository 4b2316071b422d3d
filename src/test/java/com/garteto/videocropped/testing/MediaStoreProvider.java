package com.garteto.videocropped.testing;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.garteto.videocropped.utils.FileUtils;

import java.io.File;

import org.robolectric.Robolectric;

/**
 * The device's MediaStore for the tests: a provider for the authority "media" that answers the
 * app's video and audio queries with SQL over the files the test added or the app scanned.
 */
public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers the provider, as the device has it. */
    public static MediaStoreProvider install() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"video", "audio"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT,"
                    + " _display_name TEXT, mime_type TEXT, date_added INTEGER, date_modified INTEGER,"
                    + " duration INTEGER, _size INTEGER)");
        }
        return true;
    }

    /** Adds a file as the scanner would: video or audio by what ffprobe finds in it. */
    public Uri add(File file) {
        try {
            TestMedia.Probe probe = TestMedia.probe(file.getPath());
            String table = probe.hasVideo ? "video" : "audio";
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            values.put("title", FileUtils.getFileBaseName(file.getAbsolutePath()));
            values.put("_display_name", file.getName());
            values.put("mime_type", table + "/" + FileUtils.getExtension(file.getName()));
            values.put("date_added", file.lastModified() / 1000);
            values.put("date_modified", file.lastModified() / 1000);
            values.put("duration", probe.durationMs);
            values.put("_size", file.length());
            db.delete(table, "_data = ?", new String[]{file.getAbsolutePath()});
            long id = db.insert(table, null, values);
            return ContentUris.withAppendedId(table.equals("video")
                    ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String table(Uri uri) {
        return uri.getPath().contains("/audio/") ? "audio" : "video";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** MediaScannerConnection.scanFile ends here: a file that is gone leaves the store, another is added. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        if ("scan_file".equals(method)) {
            File file = new File(arg);
            if (file.exists()) {
                result.putParcelable(android.content.Intent.EXTRA_STREAM, add(file));
            } else {
                db.delete("video", "_data = ?", new String[]{file.getAbsolutePath()});
                db.delete("audio", "_data = ?", new String[]{file.getAbsolutePath()});
            }
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }
}
