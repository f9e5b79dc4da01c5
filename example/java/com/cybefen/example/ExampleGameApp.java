package com.cybefen.example;

import android.app.Application;

import com.cybefen.clustersdk.ClusterSdk;

/** The game's Application: starts the SDK and reports the device once. */
public class ExampleGameApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ClusterSdk.init(this, "1001");
        ClusterSdk.uploadDeviceInfo(this);
    }
}
