/*
 * Stand-in for JPush's CustomMessage (a pass-through "custom message"), which Maven Central does
 * not serve. Holds what JPushMessageReceiver hands to onMessage; the app reads `extra`.
 */
package cn.jpush.android.api;

public class CustomMessage {
    public String messageId;
    public String title;
    public String message;
    /** JSON text of the message's extras. */
    public String extra;
    public String contentType;

    @Override
    public String toString() {
        return "CustomMessage{messageId='" + messageId + "', title='" + title + "', message='" + message
                + "', extra='" + extra + "', contentType='" + contentType + "'}";
    }
}
