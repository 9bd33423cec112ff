/*
 * Looks up an OAID device identifier: it returns a cached copy from shared preferences when one
 * exists, and otherwise submits an OaidRequestCallback built around this fetcher to the tracking
 * manager. Each getOaidFrom* method tries one source: a reflective call, a content provider query
 * or call, or a binder transaction with a bound service. A successful result goes into the oaid
 * field, which starts as the string "null" and keeps its last value when a source fails, because
 * failures are only logged. The binding methods all check the package, bind, wait for the binder,
 * transact, then unbind.
 */
package com.reyun.tracking.oaid;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.reyun.tracking.core.TrackingType;
import com.reyun.tracking.sdk.TrackingManager;

import java.lang.reflect.Method;

public class OaidFetcher {

    private String tag = "OAIDInfo";

    String oaid = "null";
    OaidListener listener;
    Context context;

    public OaidFetcher(OaidListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    public void fetchOaid() {
        // The preference file is named after this app's package plus "oaid", and the value sits
        // under "devid". readPref returns "" both when the entry is absent and on error, so either
        // case leads to a fresh request.
        String oaidKey = context.getPackageName() + "oaid";
        String oaid = SharedPrefs.readPref(context, oaidKey, "devid");
        if (TextUtils.isEmpty(oaid)) {
            requestOaid();
        } else {
            // Reports the cached value read just above, with false for "not a new lookup".
            listener.onResult(oaid, false);
        }
    }

    /**
     * Loads className, creates it through its public no-argument constructor and calls its public
     * methodName(Context) with arg as the Context, casting the result to String. A missing class
     * or method, a non-String result or an exception inside the callee is logged and leaves oaid
     * as it was.
     */
    public void getOaidFromReflection(String className, String methodName, Object arg) {
        try {
            Class<?> cls = Class.forName(className);
            Object instance = cls.newInstance();
            Method method = cls.getMethod(methodName, Context.class);
            if (instance != null && method != null) {
                this.oaid = (String) method.invoke(instance, arg);
            }
        } catch (Throwable e) {
            Log.d(this.tag, "getOaidFormInvoke error: " + e.toString());
        }
    }

    public void getOaidFromProvider(String packageName, String uri, String column) {
        // The installed-package check runs only for a non-empty packageName. getPackageInfo throws
        // when the package is absent, which ends the attempt before any query.
        if (!TextUtils.isEmpty(packageName)) {
            try {
                this.context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (Throwable e) {
                Log.d(this.tag, "check package error: " + e.toString());
                return;
            }
        }
        Uri u = Uri.parse(uri);
        ContentResolver resolver = this.context.getContentResolver();
        try {
            // The column, when given, is passed as the single selection argument. Projection,
            // selection and sort order are null, so every column comes back, and reading the
            // cursor is left to OaidUtil.readCursor.
            Cursor cursor = resolver.query(u, null, null, TextUtils.isEmpty(column) ? null : new String[]{column}, null);
            this.oaid = OaidUtil.readCursor(cursor);
        } catch (Throwable e) {
            Log.d(this.tag, "getOaidFormResolver error: " + e.toString());
        }
    }

    /**
     * Binds the service named by packageName and className, then sends transaction trans with
     * column used as the interface descriptor.
     */
    public void getOaidFromClass(String packageName, String className, String column, int trans) {
        try {
            this.context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Throwable e) {
            Log.d(this.tag, "check getOaidFormClass package error: " + e.toString());
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        // Unbinding happens only when bindService returned true, and only after the transaction,
        // since unbinding may stop the service the binder points to.
        if (this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE)) {
            try {
                // Blocks the calling thread until onServiceConnected delivers a binder or the wait
                // times out. It must not run on the main thread, because that callback is
                // delivered there.
                IBinder b = this.connection.waitForBinder();
                if (b != null) {
                    this.oaid = new RemoteOaidProxy(b, column, trans).getId();
                }
            } catch (Throwable e) {
                Log.d(this.tag, "getOaidFormComponent error: " + e.toString());
            }
            this.context.unbindService(this.connection);
        }
    }

    /**
     * The installed check is on packageName, while the bound service is found by action and
     * limited to packageName2, so the two can name different apps.
     */
    public void getOaidFromAction(String packageName, String action, String packageName2, String column, int trans) {
        try {
            this.context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Throwable e) {
            Log.d(this.tag, "check package error: " + e.toString());
            return;
        }
        Intent intent = new Intent(action);
        intent.setPackage(packageName2);
        if (this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE)) {
            try {
                IBinder b = this.connection.waitForBinder();
                if (b != null) {
                    this.oaid = new RemoteOaidProxy(b, column, trans).getId();
                }
            } catch (Throwable e) {
                Log.d(this.tag, "getOaidFormComponent error: " + e.toString());
            }
            this.context.unbindService(this.connection);
        }
    }

    /**
     * The checked package and the component's package are separate parameters. The intent carries
     * both an action and an explicit component.
     */
    public void getOaidFromClassExtra(String checkPackageName, String action, String packageName, String className, String descriptor, int code) {
        try {
            this.context.getPackageManager().getPackageInfo(checkPackageName, 0);
        } catch (Throwable e) {
            Log.d(this.tag, "check component package error: " + e.toString());
            return;
        }
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setComponent(new ComponentName(packageName, className));
        if (this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE)) {
            try {
                IBinder b = this.connection.waitForBinder();
                if (b != null) {
                    this.oaid = new RemoteOaidProxy(b, descriptor, code).getId();
                }
            } catch (Throwable e) {
                Log.d(this.tag, "getOaidFormComponent error: " + e.toString());
            }
            this.context.unbindService(this.connection);
        }
    }

    /**
     * Adds one string extra, column mapped to value, to the binding intent. descriptor and trans
     * drive the transaction.
     */
    public void getOaidFromComponentArgs(String packageName, String className, String action, String column, String value, String descriptor, int trans) {
        try {
            this.context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Throwable e) {
            Log.d(this.tag, "check getOaidFormClass package error: " + e.toString());
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        intent.setAction(action);
        intent.putExtra(column, value);
        if (this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE)) {
            try {
                IBinder b = this.connection.waitForBinder();
                if (b != null) {
                    this.oaid = new RemoteOaidProxy(b, descriptor, trans).getId();
                }
            } catch (Throwable e) {
                Log.d(this.tag, "getOaidFormComponent2 error: " + e.toString());
            }
            this.context.unbindService(this.connection);
        }
    }

    /**
     * Rather than getId, this calls invokeRemote, which sends this app's package name, method and
     * args and reads back a string reply.
     */
    public void getOaidFromComponentCall(String packageName, String action, String sPackageName, String sName, String method, String descriptor, String args, int code) {
        try {
            this.context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Throwable e) {
            Log.d(this.tag, "check component2 package error: " + e.toString());
            return;
        }
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setComponent(new ComponentName(sPackageName, sName));
        if (this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE)) {
            try {
                IBinder b = this.connection.waitForBinder();
                if (b != null) {
                    this.oaid = new RemoteOaidProxy(b, descriptor, code).invokeRemote(this.context.getPackageName(), method, args);
                }
            } catch (Throwable e) {
                Log.d(this.tag, "getOaidFormComponent error: " + e.toString());
            }
            this.context.unbindService(this.connection);
        }
    }

    /**
     * Returns true when the system property propertyKey, read with VALUES[4] as its default, is
     * non-empty and matches expectedValue, ignoring case. Otherwise it returns true when the
     * property otherKey is non-empty and differs from otherUnsetValue.
     */
    public boolean isOaidValid(String propertyKey, String expectedValue, String otherKey, String otherUnsetValue) {
        boolean result = false;
        String defaultValue = OaidConstants.VALUES[4];
        String value = OaidUtil.getSystemProperty(propertyKey, defaultValue);
        if (!TextUtils.isEmpty(value) && value.equalsIgnoreCase(expectedValue)) {
            result = true;
        } else {
            value = OaidUtil.getSystemProperty(otherKey, defaultValue);
            if (!(TextUtils.isEmpty(value) || value.equalsIgnoreCase(otherUnsetValue))) {
                result = true;
            }
        }
        return result;
    }

    public void requestOaid() {
        TrackingManager.getInstance(TrackingType.Tracking).submit(new OaidRequestCallback(this));
    }

    public void getOaidFromCall(String uri, String method, String key) {
        Uri u = Uri.parse(uri);
        try {
            Bundle bundle;
            // On API 18 and above the provider client is acquired explicitly and closed in
            // finally. close() exists only from API 24, so older releases use release(). When no
            // provider matches, the client is null and the call throws a NullPointerException,
            // which the catch logs.
            if (Build.VERSION.SDK_INT > 17) {
                ContentProviderClient oaidClient = this.context.getContentResolver().acquireContentProviderClient(u);
                try {
                    bundle = oaidClient.call(method, null, null);
                } finally {
                    if (oaidClient != null) {
                        if (Build.VERSION.SDK_INT >= 24) {
                            oaidClient.close();
                        } else {
                            oaidClient.release();
                        }
                    }
                }
            } else {
                bundle = this.context.getContentResolver().call(u, method, null, null);
            }
            // A missing "code" reads as -1, so only a bundle whose code is 0 is used, and the
            // key's string then replaces oaid even if it is null. A null bundle throws and is
            // logged.
            if (bundle.getInt("code", -1) == 0) {
                this.oaid = bundle.getString(key);
            }
        } catch (Exception e) {
            Log.d(this.tag, "getOaidFormCall error: " + e.toString());
        }
    }

    /**
     * All five binding methods share this one connection, so they also share its single-use wait
     * and one-slot queue. Although it is declared last, it is initialized before the constructor
     * body runs, like any field initializer.
     */
    private OaidServiceConnection connection = new OaidServiceConnection();
}
