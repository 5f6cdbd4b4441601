/*
 * Supplies the chat list with a row view for recalled messages: each time a row is requested it
 * builds a fresh EaseChatRowRecall from the given message, position and adapter.
 */
package com.elneto.mibaby.chat.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import chat.ui.widget.row.presenter.ChatRowPresenter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

public class EaseChatRecallPresenter extends ChatRowPresenter {
    @Override
    public EaseChatRow createChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        return new EaseChatRowRecall(context, message, position, adapter);
    }
}
