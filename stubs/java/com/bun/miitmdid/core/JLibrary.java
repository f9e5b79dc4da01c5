// Stand-in for the MSA OAID SDK's JLibrary: remembers that the SDK was loaded for an app.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    private static volatile Context appContext;

    public static void InitEntry(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    static boolean isLoaded() {
        return appContext != null;
    }
}
