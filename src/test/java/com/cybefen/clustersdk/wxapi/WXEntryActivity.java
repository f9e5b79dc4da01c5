package com.cybefen.clustersdk.wxapi;

import android.app.Activity;

/** The host's WeChat entry class that WxManifestChecker looks up by name. */
public class WXEntryActivity extends Activity {
}
