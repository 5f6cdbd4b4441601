// Stand-in for the Hyphenate EaseUI chat kit, which is not served here.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.hyphenate.chat.EMMessage;

/**
 * Stand-in for the EaseUI chat kit's message row: a view for one message of a chat list, knowing its
 * message, position and the list's adapter.
 */
public class EaseChatRow extends LinearLayout {

    protected final Context context;
    protected final EMMessage message;
    protected final int position;
    protected final BaseAdapter adapter;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        // Stores the arguments only; the kit's row also inflates its layout here.
        super(context);
        this.context = context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
    }
}
