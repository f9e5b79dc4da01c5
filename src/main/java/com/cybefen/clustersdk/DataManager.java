/*
 * Holds the device identifiers that ClusterSdk.uploadDeviceInfo fills and reads, in one instance
 * that is created lazily and shared.
 */
package com.cybefen.clustersdk;

import com.dordadex.http.update.bean.AndroidQ;

public final class DataManager {
    private DataManager(){}

    AndroidQ androidQ;

    private static class DataManagerHolder{
        private static final DataManager instance = new DataManager();
    }

    public static DataManager getInstance(){
        return DataManagerHolder.instance;
    }
}
