package com.dordadex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.dordadex.http.update.bean.AndroidQ;
import com.google.gson.JsonObject;

import java.util.UUID;

public class DeviceUtils {
    private static final String KEY_UNIQUE_ID = "device_unique_id";
    /** The ANDROID_ID that many early devices share. */
    private static final String BAD_ANDROID_ID = "9774d56d682e549c";

    /**
     * Device, app and identifiers as one flat JSON object (keys: model, brand, manufacturer,
     * os_version, sdk_int, package, version_name, version_code, unique_id, oaid, aaid, vaid). The
     * MSA ids are present only with an AndroidQ. extra is not used (the callers pass null).
     */
    public static String getDeviceInfoJson(Context context, AndroidQ androidQ, Object extra) {
        JsonObject json = new JsonObject();
        json.addProperty("model", Build.MODEL);
        json.addProperty("brand", Build.BRAND);
        json.addProperty("manufacturer", Build.MANUFACTURER);
        json.addProperty("os_version", Build.VERSION.RELEASE);
        json.addProperty("sdk_int", Build.VERSION.SDK_INT);
        json.addProperty("package", context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            json.addProperty("version_name", info.versionName == null ? "" : info.versionName);
            json.addProperty("version_code", info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            json.addProperty("version_name", "");
        }
        json.addProperty("unique_id", getUniqueId(context));
        if (androidQ != null) {
            json.addProperty("oaid", androidQ.getOaid());
            json.addProperty("aaid", androidQ.getAaid());
            json.addProperty("vaid", androidQ.getVaid());
        }
        return json.toString();
    }

    /**
     * ANDROID_ID, or else a random UUID made once and kept in SPUtils.
     */
    public static String getUniqueId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId) && !BAD_ANDROID_ID.equals(androidId)) {
            return androidId;
        }
        String stored = SPUtils.getString(context, KEY_UNIQUE_ID);
        if (TextUtils.isEmpty(stored)) {
            stored = UUID.randomUUID().toString();
            SPUtils.put(context, KEY_UNIQUE_ID, stored);
        }
        return stored;
    }
}
