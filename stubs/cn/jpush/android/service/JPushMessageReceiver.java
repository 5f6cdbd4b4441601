// Stand-in for the JPush push SDK, which is not served here.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

/**
 * Stand-in for JPush's message receiver, which the app subclasses and declares for the action
 * cn.jpush.android.intent.RECEIVE_MESSAGE. There is no push service here: it hands on the push
 * intents sent to it by their kind, the extra cn.jpush.android.ACTION (or else the intent's action):
 * cn.jpush.android.intent.MESSAGE_RECEIVED (onMessage), NOTIFICATION_RECEIVED
 * (onNotifyMessageArrived) or NOTIFICATION_OPENED (onNotifyMessageOpened), reading the extras
 * cn.jpush.android.MESSAGE, .EXTRA, .MSG_ID and .NOTIFICATION_ID.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {

    static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    static final String EXTRA_KIND = "cn.jpush.android.ACTION";
    static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    @Override
    public void onReceive(Context context, Intent intent) {
        String kind = intent.hasExtra(EXTRA_KIND) ? intent.getStringExtra(EXTRA_KIND) : intent.getAction();
        if (ACTION_MESSAGE_RECEIVED.equals(kind)) {
            CustomMessage message = new CustomMessage();
            message.message = intent.getStringExtra(EXTRA_MESSAGE);
            message.extra = intent.getStringExtra(EXTRA_EXTRA);
            onMessage(context, message);
        } else if (ACTION_NOTIFICATION_RECEIVED.equals(kind) || ACTION_NOTIFICATION_OPENED.equals(kind)) {
            NotificationMessage message = new NotificationMessage();
            message.msgId = intent.getStringExtra(EXTRA_MSG_ID);
            message.notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0);
            message.notificationExtras = intent.getStringExtra(EXTRA_EXTRA);
            if (ACTION_NOTIFICATION_OPENED.equals(kind)) {
                onNotifyMessageOpened(context, message);
            } else {
                onNotifyMessageArrived(context, message);
            }
        }
    }

    public void onMessage(Context context, CustomMessage message) {
    }

    /**
     * Never called by this stub, nor are onConnected, onNotifyMessageDismiss and onRegister; JPush
     * calls them on command results, connection changes, dismissed notifications and registration.
     */
    public void onCommandResult(Context context, CmdMessage message) {
    }

    public void onConnected(Context context, boolean connected) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onRegister(Context context, String registrationId) {
    }
}
