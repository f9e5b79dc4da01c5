package com.dordadex.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Reads JSON config files from the app's assets.
 */
public class ConfigUtils {

    /**
     * The asset parsed into clazz; null when it is missing, unreadable or empty.
     */
    public static <T> T readConfig(Context context, String assetName, Class<T> clazz) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(assetName), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, clazz);
        } catch (IOException | JsonParseException e) {
            Log.d("ConfigUtils", "no config " + assetName + ": " + e.getMessage());
            return null;
        }
    }
}
