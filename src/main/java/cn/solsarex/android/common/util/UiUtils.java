/*
 * Thin screen and resource helpers. dp conversion and screen size use the given context's display
 * metrics, getColor resolves against the application context, and the status bar height comes from
 * StatusBarUtils.
 */
package cn.solsarex.android.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

public class UiUtils {
    private UiUtils() {
    }

    /** The application context. */
    public static Context getContext() {
        return CommonUtils.getApplication();
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest for positive values, e.g. 3dp at
        // density 1.5 is 4.5 + 0.5, giving 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return StatusBarUtils.getStatusBarHeight(context);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }
}
