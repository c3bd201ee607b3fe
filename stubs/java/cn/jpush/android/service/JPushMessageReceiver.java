/*
 * Stand-in for JPush's JPushMessageReceiver, which Maven Central does not serve. The real client
 * delivers pushes to the app's subclass of this receiver; here a run or test delivers them the same
 * way, as a broadcast built by customMessageIntent / notificationIntent, e.g.
 *   context.sendBroadcast(JPushMessageReceiver.customMessageIntent(context, "", extraJson));
 * onReceive turns the intent into a CustomMessage or NotificationMessage and calls the callback.
 * The app's subclass is declared in the manifest with an intent filter for ACTION.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    /** One of KIND_MESSAGE, KIND_NOTIFICATION_ARRIVED, KIND_NOTIFICATION_OPENED. */
    public static final String EXTRA_KIND = "cn.jpush.android.KIND";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    /** The custom message's text, or the notification's content. */
    public static final String EXTRA_CONTENT = "cn.jpush.android.CONTENT";
    /** JSON text: CustomMessage.extra or NotificationMessage.notificationExtras. */
    public static final String EXTRA_EXTRAS = "cn.jpush.android.EXTRAS";

    public static final String KIND_MESSAGE = "message";
    public static final String KIND_NOTIFICATION_ARRIVED = "notification_arrived";
    public static final String KIND_NOTIFICATION_OPENED = "notification_opened";

    /** A custom (pass-through) message with the given text and extras JSON, for this app. */
    public static Intent customMessageIntent(Context context, String message, String extra) {
        return intent(context, KIND_MESSAGE, null, message, extra);
    }

    /** A notification that arrived (opened == false) or that the user tapped (opened == true). */
    public static Intent notificationIntent(Context context, boolean opened, String title, String content,
                                            String extras) {
        return intent(context, opened ? KIND_NOTIFICATION_OPENED : KIND_NOTIFICATION_ARRIVED, title, content, extras);
    }

    private static Intent intent(Context context, String kind, String title, String content, String extras) {
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_KIND, kind);
        intent.putExtra(EXTRA_MSG_ID, String.valueOf(System.currentTimeMillis()));
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_EXTRAS, extras);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION.equals(intent.getAction())) {
            return;
        }
        String kind = intent.getStringExtra(EXTRA_KIND);
        if (KIND_MESSAGE.equals(kind)) {
            CustomMessage message = new CustomMessage();
            message.messageId = intent.getStringExtra(EXTRA_MSG_ID);
            message.title = intent.getStringExtra(EXTRA_TITLE);
            message.message = intent.getStringExtra(EXTRA_CONTENT);
            message.extra = intent.getStringExtra(EXTRA_EXTRAS);
            onMessage(context, message);
        } else if (KIND_NOTIFICATION_ARRIVED.equals(kind) || KIND_NOTIFICATION_OPENED.equals(kind)) {
            NotificationMessage message = new NotificationMessage();
            message.msgId = intent.getStringExtra(EXTRA_MSG_ID);
            message.notificationId = message.msgId == null ? 0 : message.msgId.hashCode();
            message.notificationTitle = intent.getStringExtra(EXTRA_TITLE);
            message.notificationContent = intent.getStringExtra(EXTRA_CONTENT);
            message.notificationExtras = intent.getStringExtra(EXTRA_EXTRAS);
            if (KIND_NOTIFICATION_OPENED.equals(kind)) {
                onNotifyMessageOpened(context, message);
            } else {
                onNotifyMessageArrived(context, message);
            }
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }
}
