/*
 * Keeps one process-wide Application reference, set through init(), and offers clipboard and
 * phone-number masking helpers. getApplication() is package-private and fails loudly until init()
 * has been called.
 */
package cn.solsarex.android.common.util;

import android.app.Application;
import android.app.Person;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.facebook.stetho.Stetho;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class CommonUtils {
    private static Application instance;

    private CommonUtils() {
    }

    /**
     * 建议在BaseApplication初始化
     *
     * @param application application
     */
    public static void init(Application application) {
        // Only the first call stores the application and starts Stetho in debug builds; later
        // calls are ignored.
        if (instance == null) {
            instance = application;

            if(AppUtils.isDebug()) {
                Stetho.initializeWithDefaults(instance);
            }
        }
    }

    static Application getApplication() {
        if (instance == null) {
            // Fails fast with a hint, rather than letting callers dereference null later.
            throw new NullPointerException("Please extend BaseApplication, or CommonUtils.init()");
        }

        return instance;
    }

    /**
     * copy string to clipboard
     *
     * @param context context
     * @param content string content
     */
    public static void copyToBoard(Context context, String content) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Builds a plain-text clip with a fixed label; setting it replaces whatever is on the
        // clipboard.
        ClipData clipData = ClipData.newPlainText("acme", content);
        cmb.setPrimaryClip(clipData);
        ArrayList<Person> list = new Gson().fromJson("", new TypeToken<ArrayList<Person>>() {}.getType());

    }


    /**
     * 脱敏电话号码
     *
     * @param accountNo 电话
     * @return 脱敏后电话号码
     */
    public static String desensitizeDelectronicsAccountNo(String accountNo) {
        if (!TextUtils.isEmpty(accountNo)) {
            // Only 11-character values are masked: the first three and last two word characters
            // stay and the middle becomes seven asterisks, so "13812345678" becomes
            // "138*******78", twelve characters long. Other lengths come back unchanged, and null
            // or empty input returns "".
            if (accountNo.length() == 11) {
                accountNo = accountNo.replaceAll("(\\w{3})\\w*(\\w{2})", "$1*******$2");
            }

        } else {
            accountNo = "";
        }

        return accountNo;
    }
}
