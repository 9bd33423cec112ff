package com.reyun.tracking.oaid;

import android.database.Cursor;
import android.util.Log;

public class OaidUtil {

    public static final String TAG = "OAIDInfo";

    /**
     * The first row's "value" column, or null with no cursor or no row. The cursor is closed.
     */
    public static String readCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        try {
            // The finally block closes the cursor on the row path, the no-row path, and when
            // reading throws.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("value")) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The system property key, def when it is unset, "" on error.
     */
    public static String getSystemProperty(String key, String def) {
        try {
            // SystemProperties is reached by reflection. Any failure returns "", not def, so
            // callers see "" rather than their default.
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Object value = cls.getMethod("get", String.class, String.class).invoke(null, key, def);
            return (String) value;
        } catch (Throwable e) {
            Log.d(TAG, "getSystemProperty error: " + e.toString());
            return "";
        }
    }
}
