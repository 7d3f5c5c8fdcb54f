/*
 * Gives the SDK its app settings and device identifiers, all reached through the context that
 * CoreManager holds, so CoreManager must be initialised first. Settings come from the manifest's
 * meta-data under brilavan.* keys, loaded once into a static Bundle. A missing key, missing
 * meta-data or unknown package each yields an empty string. Device ids likewise fall back to an
 * empty string when the value is null or permission is denied.
 */
package com.brilavan.core.kinetic.common.param;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brilavan.core.kinetic.api.CoreManager;

/**
 * The app's settings, read from its manifest's meta-data, and values of the device.
 */
public class Utils {

    private static Context context() {
        return CoreManager.getInstance().getContext();
    }

    /** The manifest's meta-data, read once: the settings are the app's and do not change while it runs. */
    private static Bundle metaData;

    private static String metaData(String name) {
        if (metaData == null) {
            try {
                Context context = context();
                metaData = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            } catch (PackageManager.NameNotFoundException e) {
                // The Bundle stays null on this path, so the next call tries the lookup again.
                return "";
            }
        }
        Object value = metaData == null ? null : metaData.get(name);
        // toString lets a numeric manifest value, such as an integer appid, come back as its
        // digits.
        return value == null ? "" : value.toString();
    }

    public static String get_appid() {
        return metaData("brilavan.appid");
    }

    public static String get_appkey() {
        return metaData("brilavan.appkey");
    }

    public static String get_prjid() {
        return metaData("brilavan.prjid");
    }

    public static String get_lsn() {
        return metaData("brilavan.lsn");
    }

    public static String get_mmid() {
        return metaData("brilavan.mmid");
    }

    public static String getChannel() {
        return metaData("brilavan.channel");
    }

    /**
     * @param server p for the pay server, c for the config server
     */
    public static String getHostUrl(String server, String path) {
        // The key is brilavan.host.p or brilavan.host.c, and the path is appended as is; a missing
        // host gives just the path.
        return metaData("brilavan.host." + server) + path;
    }

    public static String get_package_name() {
        return context().getPackageName();
    }

    public static String get_appname() {
        Context context = context();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String get_androidid() {
        String androidId = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    @SuppressWarnings("deprecation")
    public static String get_imei() {
        try {
            String imei = telephony().getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String get_imsi() {
        try {
            String imsi = telephony().getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The device's id: its IMEI where the app may read it, else its Android id.
     */
    public static String get_dnid() {
        String imei = get_imei();
        // An empty IMEI, whether from null, a denial or a throw, falls back to the Android id.
        return TextUtils.isEmpty(imei) ? get_androidid() : imei;
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
    }
}
