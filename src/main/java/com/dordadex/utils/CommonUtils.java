package com.dordadex.utils;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.dordadex.engine.DordaDexEngine;

import java.math.BigDecimal;

/**
 * Resources are looked up by name in the engine's application, so no R class is needed.
 */
public class CommonUtils {

    private static int getRes(String name, String type) {
        Application app = DordaDexEngine.getEngineInstance().getMyapplication();
        // The package of the app's resources (the same as getPackageName() on a device).
        return app.getResources().getIdentifier(name, type, app.getApplicationInfo().packageName);
    }

    public static int getLayoutRes(String name) {
        return getRes(name, "layout");
    }

    public static int getWidgetRes(String name) {
        return getRes(name, "id");
    }

    public static int getStyleRes(String name) {
        return getRes(name, "style");
    }

    public static int getAnimRes(String name) {
        return getRes(name, "anim");
    }

    public static int getDimenResPixelSize(String name) {
        return DordaDexEngine.getEngineInstance().getMyapplication().getResources()
                .getDimensionPixelSize(getRes(name, "dimen"));
    }

    public static Drawable getMipmapRes(String name) {
        Application app = DordaDexEngine.getEngineInstance().getMyapplication();
        return app.getResources().getDrawable(getRes(name, "mipmap"));
    }

    /**
     * Shows a short toast; from a worker thread it is posted to the main thread.
     */
    public static void showToast(final Context context, final String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The text as typed, not trimmed.
     */
    public static String getEditText(EditText editText) {
        return editText.getText().toString();
    }

    /**
     * Hides the navigation bar, and hides it again (immersive sticky) whenever the system shows it.
     */
    public static void hideNav(final Window window) {
        if (window == null) {
            return;
        }
        final View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int options = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    options |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
                decorView.setSystemUiVisibility(options);
            }
        });
    }

    /**
     * Writes every character outside printable ASCII as \\uXXXX, so the text is a valid header value
     * (and still valid JSON when it was JSON). Java strings are already decoded text, so the
     * charset the callers name does not change the result.
     */
    public static String toUnicode(String str, String charset) {
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c >= 0x20 && c < 0x7f) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Fen to yuan with two decimals: "650" gives "6.50". Text that is no number is returned as it
     * is.
     */
    public static String fenConvertToYuan(String fen) {
        if (fen == null) {
            return "";
        }
        try {
            return new BigDecimal(fen.trim()).movePointLeft(2).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return fen;
        }
    }
}
