// Stand-in for the MSA OAID SDK's MdidSdkHelper: no device-id service exists here, so every
// device is unsupported and the listener is never called.
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdkHelper {
    private static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    private static final int INIT_HELPER_CALL_ERROR = 1008615;

    /** INIT_HELPER_CALL_ERROR before JLibrary.InitEntry, INIT_ERROR_DEVICE_NOSUPPORT after it. */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return JLibrary.isLoaded() ? INIT_ERROR_DEVICE_NOSUPPORT : INIT_HELPER_CALL_ERROR;
    }
}
