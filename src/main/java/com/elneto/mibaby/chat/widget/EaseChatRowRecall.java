/*
 * Builds a chat row that shows a centred grey notice in place of a recalled message. The whole row
 * is built in the constructor by adding one TextView.
 */
package com.elneto.mibaby.chat.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

/**
 * 撤回消息的提示行
 */
public class EaseChatRowRecall extends EaseChatRow {

    public EaseChatRowRecall(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
        setGravity(Gravity.CENTER);
        TextView tip = new TextView(context);
        tip.setText(R.string.chat_msg_recalled);
        // The text is opaque grey. The padding values are in pixels, not dp.
        tip.setTextColor(0xFF999999);
        tip.setPadding(0, 16, 0, 16);
        addView(tip);
    }
}
