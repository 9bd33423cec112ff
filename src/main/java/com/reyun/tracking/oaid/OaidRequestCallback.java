/*
 * Runs one OAID lookup and hands its result on. The maker name is upper-cased, and each branch
 * calls one source method that leaves its answer in fetcher.oaid, the state this class shares with
 * the fetcher. The order matters: the source runs first, then the cache write, and the listener is
 * told last, so the cache already holds the value when the listener hears it. A maker without a
 * case of its own gets a source only if the system-property check passes.
 */
package com.reyun.tracking.oaid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * The lookup that requestOaid hands to the worker: it picks the source by the device's maker,
 * caches a value that came back under the file and key that fetchOaid reads, and hands the
 * fetcher's value to the listener.
 */
public class OaidRequestCallback implements Runnable {

    /**
     * Supplies the context, the source methods, the oaid they fill in and the listener; run reads
     * all four from it.
     */
    private OaidFetcher fetcher;

    public OaidRequestCallback(OaidFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void run() {
        Context context = fetcher.context;
        // Locale.ROOT keeps the upper-casing the same whatever the device's language, so a
        // lower-case "vivo" still matches "VIVO".
        switch (Build.MANUFACTURER.toUpperCase(Locale.ROOT)) {
            case "XIAOMI":
            case "REDMI":
            case "BLACKSHARK":
                fetcher.getOaidFromReflection("com.android.id.impl.IdProviderImpl", "getOAID", context);
                break;
            case "VIVO":
                // The empty package skips the installed-package check, and the empty argument
                // sends no selection arguments, so the provider sees a plain query of the URI.
                fetcher.getOaidFromProvider("", "content://com.vivo.vms.IdProvider/IdentifierId/OAID", "");
                break;
            case "MEIZU":
                fetcher.getOaidFromProvider("com.meizu.flyme.openidsdk", "content://com.meizu.flyme.openidsdk/", "oaid");
                break;
            case "NUBIA":
                // The answer's "id" is kept only when the bundle's "code" is 0; any other code
                // leaves fetcher.oaid as it was.
                fetcher.getOaidFromCall("content://cn.nubia.identity/identity", "getOAID", "id");
                break;
            case "HUAWEI":
            case "HONOR":
                // The last argument is the transaction code sent to the bound service, which must
                // accept the given interface descriptor.
                fetcher.getOaidFromAction("com.huawei.hwid", "com.uodis.opendevice.OPENIDS_SERVICE",
                        "com.huawei.hwid", "com.uodis.opendevice.aidl.OpenDeviceIdentifierService", 1);
                break;
            case "SAMSUNG":
                fetcher.getOaidFromClass("com.samsung.android.deviceidservice",
                        "com.samsung.android.deviceidservice.DeviceIdService",
                        "com.samsung.android.deviceidservice.IDeviceIdService", 1);
                break;
            case "LENOVO":
            case "MOTOROLA":
                fetcher.getOaidFromClass("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService",
                        "com.zui.deviceidservice.IDeviceidInterface", 1);
                break;
            case "ASUS":
                fetcher.getOaidFromClassExtra("com.asus.msa.SupplementaryDID", "com.asus.msa.action.ACCESS_DID",
                        "com.asus.msa.SupplementaryDID", "com.asus.msa.SupplementaryDID.SupplementaryDIDService",
                        "com.asus.msa.SupplementaryDID.IDidAidlInterface", 3);
                break;
            case "OPPO":
            case "ONEPLUS":
            case "REALME":
                // The request carries the app's package name, its certificate SHA-1 (possibly "")
                // and "OUID", in that order, under transaction code 1.
                fetcher.getOaidFromComponentCall("com.heytap.openid", "action.com.heytap.openid.OPEN_ID_SERVICE",
                        "com.heytap.openid", "com.heytap.openid.IdentifyService", signatureSha1(context),
                        "com.heytap.openid.IOpenID", "OUID", 1);
                break;
            default:
                String[] values = OaidConstants.VALUES;
                // True when ro.build.freeme.label matches FREEMEOS, in any case, or when
                // ro.ssui.product holds something other than "unknown"; otherwise no source runs
                // and fetcher.oaid stays as it was.
                if (fetcher.isOaidValid(values[0], values[1], values[2], values[3])) {
                    fetcher.getOaidFromComponentArgs("com.android.creator", "com.android.creator.IdsService",
                            "android.intent.action.MSA", "com.android.creator", context.getPackageName(),
                            "com.android.creator.IdsSupplier", 3);
                }
                break;
        }
        String oaid = fetcher.oaid;
        // Both an empty result and the text "null" are dropped, so a miss is never written to the
        // cache.
        if (!TextUtils.isEmpty(oaid) && !"null".equals(oaid)) {
            // This is the file and key that fetchOaid checks first, so the next fetch answers from
            // here, with false.
            SharedPrefs.writePref(context, context.getPackageName() + "oaid", "devid", oaid);
        }
        // Reached on every path, even with nothing found, so each run answers exactly once,
        // possibly with null, always with true.
        fetcher.listener.onResult(oaid, true);
    }

    /** The SHA-1 of the caller's signing certificate in hex, "" where it can't be read. */
    private static String signatureSha1(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            StringBuilder hex = new StringBuilder();
            // Only the first signature is hashed; a missing package, an empty or null array, or an
            // unknown algorithm all end in the catch below.
            for (byte b : MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray())) {
                // %02x keeps leading zeros, so each byte gives two digits: 0x0a gives "0a", and a
                // 20-byte digest gives 40 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Throwable e) {
            Log.d(OaidUtil.TAG, "signature error: " + e.toString());
            return "";
        }
    }
}
