package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the device's media store (MediaStore, authority "media"), which Robolectric does not
 * have. Image files are given to it as on a device, by inserting their path (MediaStore.Images.Media.DATA)
 * at MediaStore.Images.Media.EXTERNAL_CONTENT_URI; it reads each file's name, size, date, pixel size and
 * EXIF position (as the device's media scanner does) into an SQLite table and answers the app's queries
 * (projection, selection, sort order) from it.
 * Under Robolectric: Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY).
 */
public class MediaProvider extends ContentProvider {

    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " _size INTEGER, date_added INTEGER, latitude DOUBLE, longitude DOUBLE, mini_thumb_magic INTEGER,"
                + " width INTEGER, height INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return database.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File file = new File(values.getAsString(MediaStore.Images.Media.DATA));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        ContentValues row = new ContentValues(values);
        row.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        row.put(MediaStore.Images.Media.SIZE, file.length());
        row.put(MediaStore.Images.Media.DATE_ADDED, file.lastModified() / 1000);
        row.put(MediaStore.Images.Media.WIDTH, options.outWidth);
        row.put(MediaStore.Images.Media.HEIGHT, options.outHeight);
        try {
            float[] latLong = new float[2];
            if (new ExifInterface(file.getPath()).getLatLong(latLong)) {
                row.put(MediaStore.Images.Media.LATITUDE, latLong[0]);
                row.put(MediaStore.Images.Media.LONGITUDE, latLong[1]);
            }
        } catch (IOException e) {
            // not an image file with EXIF: no position, as on a device
        }
        return ContentUris.withAppendedId(uri, database.insert("images", null, row));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app changes no media rows");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app deletes no media rows");
    }
}
