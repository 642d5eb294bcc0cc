/*
 * Wraps a Cursor so columns are read by name instead of by position. A missing column gives a
 * default rather than an error: null for strings and blobs, 0 for numbers, false for booleans.
 * Each getter reads the cursor's current row, so the caller positions the cursor and closes it.
 */
package io.galvafen.telnetia.dao;

import android.database.Cursor;

public class CursorEntity {

    private Cursor cursor;

    public CursorEntity(Cursor cursor) {
        this.cursor = cursor;
    }

    public String getString(String name) {
        int columnIndex = cursor.getColumnIndex(name);
        // getColumnIndex gives -1 when the name is absent from the result set.
        if (columnIndex == -1) {
            return null;
        }
        return cursor.getString(columnIndex);
    }

    public short getShort(String name) {
        int columnIndex = cursor.getColumnIndex(name);
        if (columnIndex == -1) {
            return 0;
        }
        return cursor.getShort(columnIndex);
    }

    public int getInt(String name) {
        int columnIndex = cursor.getColumnIndex(name);
        if (columnIndex == -1) {
            return 0;
        }
        return cursor.getInt(columnIndex);
    }

    public long getLong(String name) {
        int columnIndex = cursor.getColumnIndex(name);
        if (columnIndex == -1) {
            return 0;
        }
        return cursor.getLong(columnIndex);
    }

    public float getFloat(String name) {
        int columnIndex = cursor.getColumnIndex(name);
        if (columnIndex == -1) {
            return 0;
        }
        return cursor.getFloat(columnIndex);
    }

    public double getDouble(String name) {
        int columnIndex = cursor.getColumnIndex(name);
        if (columnIndex == -1) {
            return 0;
        }
        return cursor.getDouble(columnIndex);
    }

    public byte[] getBlob(String name) {
        int columnIndex = cursor.getColumnIndex(name);
        if (columnIndex == -1) {
            return null;
        }
        return cursor.getBlob(columnIndex);
    }

    public boolean getBoolean(String name) {
        boolean result = false;
        int columnIndex = cursor.getColumnIndex(name);
        if (columnIndex != -1) {
            int tmp = cursor.getInt(columnIndex);
            // Any stored value of 1 or more counts as true, and 0 or a negative gives false; for
            // example, 2 is true and -1 is false.
            if (tmp >= 1) {
                result = true;
            }
        }
        return result;
    }
}
