/*
 * Shows one of two web pages, service or announcement, in a WebView with loading and failure
 * overlays, and answers the page's file-upload requests with a gallery pick or a camera photo.
 * onCreate accepts only the two known base URLs from the intent, appends a game id and the skin,
 * and loads the result. When the page asks for a file, the chrome client calls
 * openFileChooserCallBack or openFileChooserCallBackAndroid5. That stores the page's ValueCallback
 * and shows a gallery or camera choice, which may pass through a permission request first.
 * onActivityResult or restoreUploadMsg later gives the stored callback a Uri or null. The two
 * callback fields are the state these steps share.
 */
package com.dordadex.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordadex.http.update.bean.GameConfig;
import com.dordadex.ui.webview.ReWebChomeClient;
import com.dordadex.utils.AndroidBug5497Workround;
import com.dordadex.utils.CommonUtils;
import com.dordadex.utils.ImageUtil;
import com.dordadex.utils.SPUtils;
import com.dordadex.view.CustomJavaCript;

import java.io.File;
import java.io.IOException;

public class WebActivity extends Activity implements ReWebChomeClient.OpenFileChooserCallBack {

    /**
     * The page extra must equal one of these strings exactly. The game id is appended right after
     * the trailing gid=, so an id of 123 gives SERVICE_URL + "123&skin=huozhi".
     */
    public static final String SERVICE_URL = "https://h5.gamesdk.example/#/topic?gid=";
    public static final String ANNOUNCE_URL = "https://h5.gamesdk.example/#/bulletin?gid=";
    public static final String SKIN = "huozhi";
    public static final String KEY_PAGE = "page";

    private WebView webView;
    /**
     * Loaded after a main-frame error so the failed page is cleared behind the failure overlay.
     */
    private static final String BLANK_URL = "about:blank";
    private LinearLayout llLoading;
    private ImageView ivLoading;
    private LinearLayout llFail;
    private Button btnReload;
    private Animation animation;
    private ImageView closeimag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout, widget and animation resources are looked up by name through CommonUtils.
        setContentView(CommonUtils.getLayoutRes("jiuwan_activity_web"));
        CommonUtils.hideNav(getWindow());
        AndroidBug5497Workround.assistActivity(this);

        webView = (WebView) findViewById(CommonUtils.getWidgetRes("wv_activity_web_content"));

        String game_id;
        // Read before the page check. An id found in the config takes precedence over the saved
        // one.
        GameConfig gameConfig = GameConfig.jsonToObject(this, "config.json");
        String page = getIntent().getStringExtra(KEY_PAGE);
        // Any other value, including a missing extra (null), closes the activity. The return skips
        // all later setup.
        if (!SERVICE_URL.equals(page) && !ANNOUNCE_URL.equals(page)) {
            finish();
            return;
        }

        TextView webtitle = (TextView) findViewById(CommonUtils.getWidgetRes("tv_activity_web_title"));
        // The title depends on which base URL was passed: the first string for the service page,
        // the second for announcements.
        webtitle.setText(page.equals(SERVICE_URL) ? "客服" : "公告");

        findViewById(CommonUtils.getWidgetRes("iv_activity_web_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        llLoading = (LinearLayout) findViewById(CommonUtils.getWidgetRes("ll_activity_web_loading"));
        ivLoading = (ImageView) findViewById(CommonUtils.getWidgetRes("iv_activity_web_loading"));
        llFail = (LinearLayout) findViewById(CommonUtils.getWidgetRes("ll_activity_web_fail"));
        btnReload = (Button) findViewById(CommonUtils.getWidgetRes("btn_activity_web_reload"));

        //设置动画
        animation = AnimationUtils.loadAnimation(this, CommonUtils.getAnimRes("lodingimg_animation"));
        // A linear interpolator plays the loading animation at a constant rate.
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);

        //根据对方提供的游戏id，进行相应的分包
        String url = "";
        // An empty or missing id in the config falls back to the game_id value saved in
        // preferences.
        if (TextUtils.isEmpty(gameConfig.getGame_id())) {
            game_id = SPUtils.getString(this, "game_id");
            url = page + game_id + "&skin=" + SKIN;
        } else {
            url = page + gameConfig.getGame_id() + "&skin=" + SKIN;
        }

        initWebView(url);


        // A final copy is needed for the listener. Reload calls initWebView again, which reapplies
        // settings and clients before loading the same URL.
        final String finalUrl = url;
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initWebView(finalUrl);
                llFail.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Configures settings, the two clients, the JavaScript bridge named Android and the
     * mixed-content rule, then loads the URL. Because it runs again on every reload, the clients
     * are replaced each time.
     */
    private void initWebView(String url) {
        //1.创建WebSettings并进行配置
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);//设置WebView可以执行JavaScript代码
        settings.setAllowContentAccess(true);//设置WebView支持内容的访问，比如file:///android_asset/abc.html

        settings.setDatabaseEnabled(true);//设置WebView启动数据库存储
        settings.setDomStorageEnabled(true);//设置WebView启动Dom的存储
        settings.setAppCacheEnabled(true);//设置WebView启动缓存

        settings.setSavePassword(false);//不缓存密码
        settings.setSaveFormData(false);//不缓存用户在表单中填写的数据

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        //2.给WebView设置WebViewClient
        webView.setWebViewClient(new WebViewClient() {
            // Hosts are compared with the host of the page extra. Same-host links load in this
            // view. For another host, if no app can handle it, the exception is only logged and
            // the link goes nowhere. Returning true stops the WebView from loading it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links to other hosts open in the browser, away from the Android interface.
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(getIntent().getStringExtra(KEY_PAGE)).getHost())) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the main document shows the overlay. Failed images or scripts
                // leave the page as it is.
                if (request.isForMainFrame()) {
                    view.loadUrl(BLANK_URL);
                    llFail.setVisibility(View.VISIBLE);
                }
            }
        });

        webView.setWebChromeClient(new ReWebChomeClient(this) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The overlay shows for progress strictly between 0 and 100 and hides at 100. A
                // value of 0 leaves it as it was.
                if (newProgress > 0 && newProgress < 100) {
                    llLoading.setVisibility(View.VISIBLE);
                    ivLoading.setAnimation(animation);
                } else if (newProgress == 100) {
                    llLoading.setVisibility(View.GONE);
                    ivLoading.clearAnimation();
                }
            }
        });

        //3.创建JavaScriptInterface类
        webView.addJavascriptInterface(new CustomJavaCript(this), "Android");

        //4.加载网页的方法==void loadUrl(String url)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only on Lollipop and later, where setMixedContentMode exists. It blocks http
            // resources inside https pages.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.loadUrl(url);
    }


    /**
     * Request codes tell the gallery result apart from the camera result in onActivityResult. The
     * permission code is checked in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 1;  //拍摄照片
    private static final int REQUEST_CODE_PICK_IMAGE = 0;     //相册中获取照片
    private static final int PERMISSION_REQUEST_CODE = 2019111;
    /**
     * Given to the camera as EXTRA_OUTPUT so it writes the photo into outputImage.
     */
    private Uri mImageUri;
    private File outputImage;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // On cancel or failure, each stored callback that is set gets null. The fields are not
        // cleared here.
        if (resultCode != RESULT_OK) {
            if (mUploadMsg != null)
                mUploadMsg.onReceiveValue(null);
            if (mUploadMsgForAndroid5 != null)
                mUploadMsgForAndroid5.onReceiveValue(null);

            return;

        }
        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE:   //相册
                try {
                    // Before Lollipop the page expects one Uri; from Lollipop on it expects an
                    // array of one. A path that is empty, or whose file does not exist, gives null
                    // instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        if (null == mUploadMsg)
                            return;
                        // retrievePath receives both the picker intent saved in chooseFile and the
                        // returned data, so mSourceIntent must still be set.
                        String sourcePath = ImageUtil.retrievePath(this, mSourceIntent, intent);
                        if (!TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists()) {
                            Uri uri = Uri.fromFile(new File(sourcePath));
                            mUploadMsg.onReceiveValue(uri);
                        } else {
                            mUploadMsg.onReceiveValue(null);
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (null == mUploadMsgForAndroid5)
                            return;
                        String sourcePath = ImageUtil.retrievePath(this, mSourceIntent, intent);
                        if (!TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists()) {
                            Uri uri = Uri.fromFile(new File(sourcePath));
                            mUploadMsgForAndroid5.onReceiveValue(new Uri[]{uri});
                        } else {
                            mUploadMsgForAndroid5.onReceiveValue(null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    restoreUploadMsg();
                }
                break;

            case REQUEST_CODE_IMAGE_CAPTURE:    //拍照
                // outputImage is null when the activity was recreated while the camera was open.
                String imagePath = outputImage == null ? null : outputImage.getAbsolutePath();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (null == mUploadMsg) return;
                    // The photo counts only if the camera actually left a file at the path made in
                    // takePhoto.
                    if (!TextUtils.isEmpty(imagePath)
                            && new File(imagePath).exists()) {
                        Uri uri = Uri.fromFile(new File(imagePath));
                        mUploadMsg.onReceiveValue(uri);
                    } else {
                        mUploadMsg.onReceiveValue(null);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (null == mUploadMsgForAndroid5) return;
                    if (!TextUtils.isEmpty(imagePath)
                            && new File(imagePath).exists()) {
                        Uri uri = Uri.fromFile(new File(imagePath));
                        mUploadMsgForAndroid5.onReceiveValue(new Uri[]{uri});
                    } else {
                        mUploadMsgForAndroid5.onReceiveValue(null);
                    }
                }
                break;
            // Any other request code is ignored, and the stored callbacks get no answer.
            default:
                break;

        }

    }

    /**
     * Set by openFileChooserCallBack for the single-Uri form. The page's chooser waits here for a
     * value.
     */
    private ValueCallback<Uri> mUploadMsg;    //回调参数
    /**
     * Set by openFileChooserCallBackAndroid5 for the array form.
     */
    public ValueCallback<Uri[]> mUploadMsgForAndroid5;

    /*
    弹出拍照和图库系统选择
     */
    public void showOptions() {

        // Item 0 opens the gallery and item 1 the camera. Each checks its permission first; if it
        // is missing, it asks for it, and onRequestPermissionsResult resumes the action.
        // Cancelling the dialog answers the page with null.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(new DialogOnCancelListener());
        builder.setTitle("请选择操作");
        builder.setItems(new String[]{"相册", "拍照"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                chooseFile();
                            } else {
                                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }
                        } else {
                            if (hasPermission(Manifest.permission.CAMERA)) {
                                takePhoto();
                            } else {
                                requestPermission(Manifest.permission.CAMERA);
                            }
                        }
                    }
                }).show();
    }

    private boolean hasPermission(String permission) {
        // Before Android M, permissions are granted at install time, so this returns true.
        // requestPermission is therefore reached only on M and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }


    /**
     * Kept so that onActivityResult can pass the original picker intent to retrievePath.
     */
    private Intent mSourceIntent;


    private void requestPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.requestPermissions(new String[]{permission}, PERMISSION_REQUEST_CODE);
        }
    }


    private class DialogOnCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            restoreUploadMsg();
        }
    }

    private void chooseFile() {
        mSourceIntent = ImageUtil.choosePicture();
        startActivityForResult(mSourceIntent, REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * The file is named by the current time in milliseconds plus .png, inside the app's external
     * pictures folder. If creating it fails, the error is only logged and the camera still starts.
     */
    private void takePhoto() {

        File outputImageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        outputImage = new File(outputImageDir, System.currentTimeMillis() + ".png");
        if (!outputImage.exists()) {
            try {
                outputImage.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On N and later a content Uri comes from FileProvider, with the package name plus
            // .myprovider as authority. Older versions use a plain file Uri.
            mImageUri = FileProvider.getUriForFile(this, getPackageName()+".myprovider", outputImage);
        } else {
            mImageUri = Uri.fromFile(outputImage);
        }

        // 启动相机程序
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        startActivityForResult(intent, REQUEST_CODE_IMAGE_CAPTURE);

    }


    /**
     * Only the first entry is read, because requestPermission always asks for exactly one
     * permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (PERMISSION_REQUEST_CODE == requestCode) {
            // Denied, or cancelled with empty results: the page's chooser gets null.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Covers a denial and an interrupted request that returns empty arrays.
                restoreUploadMsg();
            } else {
                // The permission that was granted decides which action resumes: camera leads to
                // takePhoto, storage to chooseFile.
                if (permissions[0].equals(Manifest.permission.CAMERA)) {
                    takePhoto();
                } else if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    chooseFile();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Creates the ImageUtil directory and its parents if it does not exist yet.
     */
    private void fixDirPath() {
        String path = ImageUtil.getDirPath();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }


    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        // acceptType is not used; the same two-option dialog is shown for every request.
        mUploadMsg = uploadMsg;
        showOptions();
    }

    @Override
    public boolean openFileChooserCallBackAndroid5(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams
            fileChooserParams) {

        // Returns true every time, after storing the array callback for the result handlers.
        mUploadMsgForAndroid5 = filePathCallback;
        showOptions();
        return true;
    }

    /**
     * Gives null to the page's pending chooser and clears it. The single-Uri callback is checked
     * first. Only one callback is answered per call, so if both are set, the array one is left for
     * a later call.
     */
    private void restoreUploadMsg() {
        if (mUploadMsg != null) {
            mUploadMsg.onReceiveValue(null);
            mUploadMsg = null;

        } else if (mUploadMsgForAndroid5 != null) {
            mUploadMsgForAndroid5.onReceiveValue(null);
            mUploadMsgForAndroid5 = null;

        }
    }
}
