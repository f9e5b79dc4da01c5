/*
 * Tests WebActivity as opened by the engine's startCustomService and startAnnouncement. Covered
 * are the URL built from the stored game id, the title, the Android JavaScript interface, link
 * routing, the loading and failure views, and the file chooser with its album, camera and
 * permission paths. open runs the engine call and builds the activity from the intent it started.
 * web gives the ShadowWebView of the content view, whose client and chrome client the tests call
 * directly to simulate page events.
 */
package com.dordadex.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dordadex.engine.DordaDexEngine;
import com.dordadex.user.UserUtils;
import com.dordadex.utils.CommonUtils;
import com.dordadex.utils.SPUtils;
import com.dordadex.view.CustomJavaCript;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DordaDexEngine.getEngineInstance().initEngine(app);
        // This game id appears in each expected URL, e.g. SERVICE_URL + "1001" + "&skin=huozhi".
        SPUtils.put(app, "game_id", "1001");
    }

    private WebActivity open(Runnable engineCall) {
        engineCall.run();
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private static <T extends View> T view(Activity activity, String id) {
        return activity.findViewById(CommonUtils.getWidgetRes(id));
    }

    private static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) view(activity, "wv_activity_web_content"));
    }

    @Test
    public void eachPageOpensWithItsGameUrlTitleAndAndroidInterface() {
        UserUtils.bindUserPhone("13800000000");
        WebActivity service = open(() -> DordaDexEngine.getEngineInstance().startCustomService());
        assertFalse(service.isFinishing());
        assertEquals("客服", ((TextView) view(service, "tv_activity_web_title")).getText().toString());
        assertEquals(WebActivity.SERVICE_URL + "1001&skin=huozhi", web(service).getLastLoadedUrl());
        CustomJavaCript android = (CustomJavaCript) web(service).getJavascriptInterface("Android");
        // bindphone answers the phone bound through UserUtils before the page opened.
        assertEquals("13800000000", android.bindphone());
        WebView serviceView = view(service, "wv_activity_web_content");
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, serviceView.getSettings().getMixedContentMode());

        // A link on the page's own host loads in place; another site opens in the browser.
        web(service).getWebViewClient().shouldOverrideUrlLoading(serviceView, "https://h5.gamesdk.example/#/faq");
        assertEquals("https://h5.gamesdk.example/#/faq", web(service).getLastLoadedUrl());
        assertTrue(web(service).getWebViewClient().shouldOverrideUrlLoading(serviceView, "https://elsewhere.example/"));
        assertEquals("https://h5.gamesdk.example/#/faq", web(service).getLastLoadedUrl());
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example/", browser.getDataString());

        // Opened while the service page is still alive. Each page keeps its own title and URL and
        // neither finishes.
        WebActivity notice = open(() -> DordaDexEngine.getEngineInstance().startAnnouncement());
        assertFalse(notice.isFinishing());
        assertEquals("公告", ((TextView) view(notice, "tv_activity_web_title")).getText().toString());
        assertEquals(WebActivity.ANNOUNCE_URL + "1001&skin=huozhi", web(notice).getLastLoadedUrl());

        view(service, "iv_activity_web_close").performClick();
        assertTrue(service.isFinishing());
    }

    @Test
    public void progressShowsLoadingAndLoadErrorShowsFailureUntilReload() {
        WebActivity activity = open(() -> DordaDexEngine.getEngineInstance().startCustomService());
        WebView webView = view(activity, "wv_activity_web_content");
        View loading = view(activity, "ll_activity_web_loading");
        View fail = view(activity, "ll_activity_web_fail");

        // Progress below 100 shows the loading view; 100 hides it.
        web(activity).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, loading.getVisibility());
        web(activity).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, loading.getVisibility());

        WebResourceError error = new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        // A failed image or script leaves the page; only the page itself failing shows the failure view.
        for (boolean mainFrame : new boolean[]{false, true}) {
            // Proxy for WebResourceRequest: getUrl gives the current page URL, every boolean
            // method (isForMainFrame among them) answers mainFrame, and everything else answers
            // null.
            WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl")
                            ? Uri.parse(webView.getUrl()) : m.getReturnType() == boolean.class ? mainFrame : null);
            web(activity).getWebViewClient().onReceivedError(webView, request, error);
            assertEquals(mainFrame ? View.VISIBLE : View.GONE, fail.getVisibility());
        }
        // A main-frame failure also loads about:blank into the view.
        assertEquals("about:blank", web(activity).getLastLoadedUrl());

        // Reload hides the failure view and loads the service URL again.
        view(activity, "btn_activity_web_reload").performClick();
        assertEquals(View.GONE, fail.getVisibility());
        assertEquals(WebActivity.SERVICE_URL + "1001&skin=huozhi", web(activity).getLastLoadedUrl());
    }

    @Test
    public void fileChooserReturnsAlbumPictureOrCameraShotAndNullOnCancel() throws Exception {
        WebActivity activity = open(() -> DordaDexEngine.getEngineInstance().startCustomService());
        ShadowActivity shadow = shadowOf(activity);
        List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> page = answers::add;
        WebChromeClient chrome = web(activity).getWebChromeClient();
        WebView webView = view(activity, "wv_activity_web_content");

        // Storage permission denied, or its request cancelled with empty results: the page gets
        // null, and nothing is asked again.
        for (int[] results : new int[][]{{PackageManager.PERMISSION_DENIED}, {}}) {
            // Each round uses a fresh activity. Item 0 is the album choice, which asks for the
            // storage permission.
            WebActivity asking = open(() -> DordaDexEngine.getEngineInstance().startCustomService());
            web(asking).getWebChromeClient().onShowFileChooser(view(asking, "wv_activity_web_content"), page, null);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            ShadowActivity.PermissionsRequest asked = shadowOf(asking).getLastRequestedPermission();
            // An empty result array with no permissions stands for a request the user cancelled.
            asking.onRequestPermissionsResult(asked.requestCode,
                    results.length == 0 ? new String[0] : asked.requestedPermissions, results);
            // The same request object afterwards shows no second permission request was made.
            assertSame(asked, shadowOf(asking).getLastRequestedPermission());
        }
        // One null answer per round.
        assertEquals(Arrays.asList(null, null), answers);
        answers.clear();

        // Album: the storage permission is asked for first, the picker opens once it is granted.
        assertTrue(chrome.onShowFileChooser(webView, page, null));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadow.getLastRequestedPermission().requestedPermissions[0]);
        // The grant is recorded in the shadow app before the result is delivered, so the
        // activity's permission check passes.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The picker is started for a result, and receiveResult routes its answer back to the
        // activity's onActivityResult.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = File.createTempFile("pic", ".png");
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertArrayEquals(new Uri[]{Uri.fromFile(picture)}, answers.get(0));

        // Camera: the shot goes through the FileProvider and comes back as the file.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        chrome.onShowFileChooser(webView, page, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture's output URI comes from the FileProvider at the package name plus
        // ".myprovider", but the page gets a file: URI for a file that exists.
        assertEquals(app.getPackageName() + ".myprovider", output.getAuthority());
        // The camera result carries no data; the answer comes from the file the activity prepared.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals("file", answers.get(1)[0].getScheme());
        assertTrue(new File(answers.get(1)[0].getPath()).exists());

        // Cancelling the choice, or the picker, gives the page null.
        chrome.onShowFileChooser(webView, page, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.cancel();
        // The cancel listener is dispatched through the main looper, so it runs before the answer
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, answers.size());
        assertNull(answers.get(2));
        chrome.onShowFileChooser(webView, page, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(4, answers.size());
        assertNull(answers.get(3));

        // A pick whose file cannot be found gives null too.
        chrome.onShowFileChooser(webView, page, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // An OK result whose Intent carries no data URI.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals(5, answers.size());
        assertNull(answers.get(4));

        // Recreated while the camera is open, the new screen takes the camera's answer without crashing.
        ActivityController<WebActivity> screen = Robolectric.buildActivity(WebActivity.class, activity.getIntent()).setup();
        web(screen.get()).getWebChromeClient().onShowFileChooser(view(screen.get(), "wv_activity_web_content"), page, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        screen.recreate();
        screen.get().onActivityResult(1, Activity.RESULT_OK, null);
    }
}
