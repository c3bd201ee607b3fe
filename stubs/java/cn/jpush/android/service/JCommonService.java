/*
 * Stand-in for JPush's JCommonService, which Maven Central does not serve. The real one keeps the
 * push connection alive; with no push server here it is a plain Service that does nothing.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
