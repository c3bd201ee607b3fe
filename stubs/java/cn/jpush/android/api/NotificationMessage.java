/*
 * Stand-in for JPush's NotificationMessage, which Maven Central does not serve. Holds what
 * JPushMessageReceiver hands to onNotifyMessageArrived / onNotifyMessageOpened; the app reads
 * `notificationExtras`.
 */
package cn.jpush.android.api;

public class NotificationMessage {
    public String msgId;
    public int notificationId;
    public String notificationTitle;
    public String notificationContent;
    /** JSON text of the notification's extras. */
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{msgId='" + msgId + "', notificationId=" + notificationId
                + ", notificationTitle='" + notificationTitle + "', notificationContent='" + notificationContent
                + "', notificationExtras='" + notificationExtras + "'}";
    }
}
