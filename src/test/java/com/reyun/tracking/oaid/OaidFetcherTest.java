/*
 * Tests OaidFetcher and OaidRequestCallback under Robolectric with fake maker sources: a content
 * provider, a Binder service and a reflection target. Each source echoes what it was sent, so the
 * asserted string shows which request reached it. The shared listener records every answer with
 * its fromLookup flag and the thread it arrived on, so one string checks value, source and thread
 * together. Tests that go through the worker wait on a condition before asserting.
 */
package com.reyun.tracking.oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import com.torlavio.sdk.SdkTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OaidFetcherTest extends SdkTestCase {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The same file name that run writes to, so tests can seed or inspect the cache.
     */
    private final String cacheFile = context.getPackageName() + "oaid";
    /**
     * A thread-safe list, because worker threads append to it while the test thread reads it.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();
    /**
     * Records entries such as "q-all true worker".
     */
    private final OaidListener listener = (oaid, fromLookup) -> answers.add(oaid + " " + fromLookup + " "
            + (Looper.myLooper() == Looper.getMainLooper() ? "main" : "worker"));

    /** A maker's id provider: a query answers with its selection argument, a call with code and id. */
    public static class IdProvider extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * With no selection arguments the answer is "q-all", and with ["oaid"] it is "q-oaid", so
         * the result shows whether an argument was sent.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
            cursor.addRow(new Object[]{"q-" + (args == null ? "all" : args[0])});
            return cursor;
        }

        public Bundle call(String method, String arg, Bundle extras) {
            Bundle answer = new Bundle();
            // Only getOAID gets code 0; any other method gets 1, which the fetcher rejects.
            answer.putInt("code", "getOAID".equals(method) ? 0 : 1);
            answer.putString("id", "c-" + method);
            return answer;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A maker's id service: answers with the transaction code and the strings it was sent. */
    static class IdService extends Binder {
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Throws unless the caller wrote the "ids" descriptor, so only a lookup that uses that
            // descriptor gets an answer.
            data.enforceInterface("ids");
            StringBuilder answer = new StringBuilder("s" + code);
            // Appends every string sent after the descriptor: code 5 with the package name, "sha1"
            // and "OUID" gives "s5-<package>-sha1-OUID".
            while (data.dataAvail() > 0) {
                answer.append('-').append(data.readString());
            }
            // The exception header goes first, matching the reply layout that AIDL proxies read.
            reply.writeNoException();
            reply.writeString(answer.toString());
            return true;
        }
    }

    /** A maker's id class, as the reflection source calls it. */
    public static class IdClass {
        public String getOAID(android.content.Context context) {
            // Built from the context that was passed in, so the result shows that the reflection
            // source forwarded it.
            return "r-" + context.getPackageName();
        }
    }

    /**
     * Registers the package with the shadow PackageManager so that the installed-package check
     * passes for it; "com.missing" is never installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void cachedValueReachesTheListenerWithFalse() {
        SharedPrefs.writePref(context, cacheFile, "devid", "cached");
        new OaidFetcher(listener, context).fetchOaid();
        // The answer arrives on the main thread with false, before fetchOaid returns, since no
        // wait comes first.
        assertEquals("[cached false main]", answers.toString());
    }

    @Test
    public void lookupRunsOnTheWorkerAndIsCachedForTheNextFetch() throws Exception {
        // Lower case on purpose: it must still reach the VIVO branch through the upper-casing in
        // run.
        ShadowBuild.setManufacturer("vivo");
        // No package is installed, so this lookup only succeeds because the empty package skips
        // the check.
        Robolectric.setupContentProvider(IdProvider.class, "com.vivo.vms.IdProvider");
        new OaidFetcher(listener, context).fetchOaid();
        // The second fetch starts only after the worker has answered, so it must find "q-all" in
        // the cache.
        await(() -> !answers.isEmpty());
        new OaidFetcher(listener, context).fetchOaid();
        assertEquals("[q-all true worker, q-all false main]", answers.toString());
    }

    @Test
    public void makerWithNoSourceAnswersTheFetchersValueAndCachesNothing() throws Exception {
        // This maker has no branch, and Robolectric's unset properties fail the system check, so
        // no source runs.
        ShadowBuild.setManufacturer("Acme");
        new OaidFetcher(listener, context).fetchOaid();
        await(() -> !answers.isEmpty());
        assertEquals("[null true worker]", answers.toString());
        // Nothing was stored under the cache key, because a null result is not written.
        assertEquals("", SharedPrefs.readPref(context, cacheFile, "devid"));
    }

    @Test
    public void reflectionQueryAndCallSources() {
        Robolectric.setupContentProvider(IdProvider.class, "ids");
        install("com.ids");
        OaidFetcher fetcher = new OaidFetcher(listener, context);
        fetcher.getOaidFromReflection(IdClass.class.getName(), "getOAID", context);
        assertEquals("r-" + context.getPackageName(), fetcher.oaid);
        // The package is installed and "oaid" is sent as the argument, which gives "q-oaid".
        fetcher.getOaidFromProvider("com.ids", "content://ids/oaid", "oaid");
        assertEquals("q-oaid", fetcher.oaid);
        // The package is not installed, so no query is made and the earlier value stays.
        fetcher.getOaidFromProvider("com.missing", "content://ids/oaid", "");
        assertEquals("q-oaid", fetcher.oaid);
        fetcher.getOaidFromCall("content://ids/id", "getOAID", "id");
        assertEquals("c-getOAID", fetcher.oaid);
        // The provider answers with code 1, so the value stays "c-getOAID".
        fetcher.getOaidFromCall("content://ids/id", "other", "id");
        assertEquals("c-getOAID", fetcher.oaid);
    }

    @Test
    public void boundServicesAnswerThroughTheProxyAndASilentOneEndsTheWait() throws Exception {
        install("com.ids");
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName("com.ids", "Ids"), new IdService());
        Intent silent = new Intent().setClassName("com.ids", "Silent");
        // Binding Silent connects with a null binder; the lookup must still stop waiting and leave
        // oaid null.
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(silent, silent.getComponent(), null);
        final OaidFetcher[] fetchers = new OaidFetcher[7];
        for (int i = 0; i < fetchers.length; i++) {
            fetchers[i] = new OaidFetcher(listener, context);
        }
        // The lookups run off the test thread, as they do on the worker; the wait below ends only
        // once every lookup has returned, the silent one included.
        Thread worker = new Thread(() -> {
            fetchers[0].getOaidFromClass("com.ids", "Ids", "ids", 1);
            fetchers[1].getOaidFromAction("com.ids", "ids.action", "com.ids", "ids", 2);
            fetchers[2].getOaidFromClassExtra("com.ids", "ids.action", "com.ids", "Ids", "ids", 3);
            fetchers[3].getOaidFromComponentArgs("com.ids", "Ids", "ids.action", "extra", "value", "ids", 4);
            fetchers[4].getOaidFromComponentCall("com.ids", "ids.action", "com.ids", "Ids", "sha1", "ids", "OUID", 5);
            // The package is not installed, so no bind happens and oaid stays null.
            fetchers[5].getOaidFromClass("com.missing", "Ids", "ids", 1);
            fetchers[6].getOaidFromClass("com.ids", "Silent", "ids", 1);
        });
        worker.start();
        await(() -> !worker.isAlive());
        StringBuilder ids = new StringBuilder();
        for (OaidFetcher fetcher : fetchers) {
            ids.append(fetcher.oaid).append(' ');
        }
        // Each transaction code shows up in its answer, only the component call also sent strings,
        // and the last two fetchers stay null.
        assertEquals("s1 s2 s3 s4 s5-" + context.getPackageName() + "-sha1-OUID null null ", ids.toString());
    }

    @Test
    public void systemCheckOnBothBranches() {
        OaidFetcher fetcher = new OaidFetcher(listener, context);
        String[] values = OaidConstants.VALUES;
        // With the properties unset, FREEMEOS doesn't match and ro.ssui.product reads as its
        // "unknown" default.
        assertFalse(fetcher.isOaidValid(values[0], values[1], values[2], values[3]));
        // Mixed case still matches.
        ShadowSystemProperties.override(values[0], "FreemeOS");
        assertTrue(fetcher.isOaidValid(values[0], values[1], values[2], values[3]));
        ShadowSystemProperties.override(values[0], "other");
        // The first property no longer matches, but any ro.ssui.product other than "unknown" is
        // enough.
        ShadowSystemProperties.override(values[2], "ssui");
        assertTrue(fetcher.isOaidValid(values[0], values[1], values[2], values[3]));
    }
}
