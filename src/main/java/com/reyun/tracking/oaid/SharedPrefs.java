/*
 * Reads and writes single string entries in private shared-preference files, one file per key
 * argument, logging and swallowing every error.
 */
package com.reyun.tracking.oaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedPrefs {

    private static String tag = "OAIDInfo";

    /**
     * The key names the preference file and oaidKey is the entry key. It returns "" when the entry
     * is absent or on any error.
     */
    public static String readPref(Context context, String key, String oaidKey) {

        try {
            SharedPreferences shared = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            if (shared != null) {
                return shared.getString(oaidKey, "");
            }
        } catch (Throwable e) {
            Log.d(tag, "readShared error: " + e.toString());
        }
        return "";
    }

    /**
     * Stores oaidVal under oaidKey in the file named key. apply() updates memory at once and
     * writes to disk in the background, so a failed disk write is not reported here.
     */
    public static void writePref(Context context, String key, String oaidKey, String oaidVal) {
        try {
            SharedPreferences shared = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            if (shared != null) {
                SharedPreferences.Editor edit = shared.edit();
                edit.putString(oaidKey, oaidVal);
                edit.apply();
            }
        } catch (Throwable e) {
            Log.d(tag, "writeShared error: " + e.toString());
        }
    }
}
