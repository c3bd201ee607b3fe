package cn.solsarex.android.common.util;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class SystemActionUtils {
    private SystemActionUtils() {
    }

    /** Opens the dialer with the number filled in; an empty number does nothing. */
    public static void dial(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CommonUtils.getApplication().startActivity(intent);
    }
}
