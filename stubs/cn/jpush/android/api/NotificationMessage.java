// Stand-in for the JPush push SDK, which is not served here.
package cn.jpush.android.api;

/**
 * Stand-in for JPush's notification message: its message id, notification id and JSON extras.
 */
public class NotificationMessage {

    public String msgId;
    public int notificationId;
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{msgId=" + msgId + ", notificationId=" + notificationId
                + ", notificationExtras=" + notificationExtras + "}";
    }
}
