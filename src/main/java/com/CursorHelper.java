package com;

import android.database.Cursor;

public class CursorHelper {

    /** The current row's _id, as the string that Uri.withAppendedPath takes. */
    public static String getIdString(Cursor cursor) {
        // Throws IllegalArgumentException when the cursor has no _id column.
        return cursor.getString(cursor.getColumnIndexOrThrow("_id"));
    }
}
