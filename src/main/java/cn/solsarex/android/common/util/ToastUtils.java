package cn.solsarex.android.common.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts on the application context, from any thread; an empty text shows nothing.
 */
public class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast toast;

    private ToastUtils() {
    }

    public static void show(CharSequence text) {
        showShort(text);
    }

    public static void showShort(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(text);
        } else {
            MAIN.post(() -> showNow(text));
        }
    }

    private static void showNow(CharSequence text) {
        // One toast at a time: a new text replaces the one still showing.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(CommonUtils.getApplication(), text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
