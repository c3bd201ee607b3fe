/*
 * Stand-in for RxPermissions2 (com.tbruyelle.rxpermissions2), which Maven Central does not serve.
 * Written from the app's callers: request(permissions...) emits, when subscribed, one Boolean that
 * is true only when every permission is granted to the app (ContextCompat.checkSelfPermission).
 * No system dialog is shown; under Robolectric a test grants permissions with
 * ShadowApplication.grantPermissions.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import io.reactivex.Observable;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.fromCallable(() -> {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        });
    }
}
