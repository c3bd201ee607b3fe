/*
 * Reads the running app's package name, debuggable flag and manifest version through the
 * application held by CommonUtils. Both version getters go through packageInfo, which yields null
 * when the lookup fails, so callers get "" or 0 instead of an exception.
 */
package cn.solsarex.android.common.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtils {
    private AppUtils() {
    }

    /** The name of the app's SharedPreferences file: its package name. */
    public static String getName() {
        return CommonUtils.getApplication().getPackageName();
    }

    public static boolean isDebug() {
        ApplicationInfo info = CommonUtils.getApplication().getApplicationInfo();
        // The flag comes from the manifest's debuggable setting, so this reflects how the app was
        // built.
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static PackageInfo packageInfo() {
        try {
            return CommonUtils.getApplication().getPackageManager()
                    .getPackageInfo(CommonUtils.getApplication().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The manifest's versionName, "" when unknown. */
    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        // Uses the deprecated int field and gives 0 when the package lookup failed.
        return info == null ? 0 : info.versionCode;
    }
}
