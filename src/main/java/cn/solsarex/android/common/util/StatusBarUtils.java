/*
 * Status bar helpers on an activity's window. Two methods let the window paint the bar itself by
 * dropping the translucent flag and asking to draw system bar backgrounds. One method flips the
 * light-status-bar bit on the decor view, and one reports the bar's height in pixels. Flag changes
 * read the decor's current visibility and set or clear single bits, so bits already set are kept.
 */
package cn.solsarex.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {
    private StatusBarUtils() {
    }

    /**
     * Lets the content draw under the status bar; with transparent true the bar has no colour of
     * its own, else a light scrim.
     */
    public static void translucentStatusBar(Activity activity, boolean transparent) {
        Window window = activity.getWindow();
        // While the translucent flag is set, setStatusBarColor has no effect, so it is cleared
        // before the colour is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // LAYOUT_FULLSCREEN lets content lay out under the bar; LAYOUT_STABLE keeps the insets
        // fixed as bars show or hide.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // The scrim is ARGB black with alpha 0x33, that is 51 of 255.
        window.setStatusBarColor(transparent ? Color.TRANSPARENT : 0x33000000);
    }

    /** dark true: dark icons and text on a light status bar (API 23+). */
    public static void setStatusBarTextColor(Activity activity, boolean dark) {
        // The light-status-bar flag exists only from API 23, so older versions are left as they
        // are.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /** Paints the status bar in color. */
    public static void setStatusBarLightMode(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's status_bar_height dimen by name; an id of 0 means not found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        // Falls back to 24dp, rounded, e.g. density 2.75 gives 66 + 0.5, truncated to 66.
        return (int) (24 * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
