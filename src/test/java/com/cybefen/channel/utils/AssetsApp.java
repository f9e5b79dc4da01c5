package com.cybefen.channel.utils;

import android.app.Application;
import android.content.res.AssetManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The test's Application with its own assets (name, content, name, content…), so a test can give
 * the SDK channel configs without putting them in the assets every test sees.
 */
public final class AssetsApp extends Application {

    private final AssetManager assets = new AssetManager();

    public AssetsApp(String... files) {
        attachBaseContext(RuntimeEnvironment.getApplication());
        try {
            File apk = File.createTempFile("assets", ".apk");
            apk.deleteOnExit();
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
                for (int i = 0; i < files.length; i += 2) {
                    zip.putNextEntry(new ZipEntry("assets/" + files[i]));
                    zip.write(files[i + 1].getBytes(StandardCharsets.UTF_8));
                }
            }
            assets.addAssetPath(apk.getPath());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public AssetManager getAssets() {
        return assets;
    }
}
