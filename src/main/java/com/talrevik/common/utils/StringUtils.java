/*
 * Stateless helpers for text checks and for the app and device values the SDK reports. getDeviceNo
 * is the only one with a side effect: it hands a new UUID to TalreVikGeneraryUsing the first time
 * none is found.
 */
package com.talrevik.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmail(String str) {
        return !isEmpty(str) && str.matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
    }

    /**
     * The app's version name, "" when the package lookup fails.
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The device number: a UUID made on first use and kept in the SDK's preferences.
     */
    public static String getDeviceNo(Context context) {
        // A stored value is reused when present. Null or empty counts as missing, and then a
        // random version 4 UUID is made and given to saveUuid.
        String uuid = TalreVikGeneraryUsing.getUuid(context);
        if (isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            TalreVikGeneraryUsing.saveUuid(context, uuid);
        }
        return uuid;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The Wi-Fi MAC address, null when there is no connection info.
     */
    public static String getMacAddress(Context context) {
        // The Wi-Fi service is taken from the application context, not the caller's context.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo == null ? null : wifiInfo.getMacAddress();
    }

    public static RequestParams getParamsWithMap(Map<String, String> map) {
        return new RequestParams(map);
    }

    public static String join(List<String> list, String separator) {
        StringBuilder builder = new StringBuilder();
        // An empty list gives an empty string, and a null element is appended as "null".
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(list.get(i));
        }
        return builder.toString();
    }
}
