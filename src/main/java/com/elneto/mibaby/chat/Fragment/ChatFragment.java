/*
 * Customizes the chat screen: messages flagged with MESSAGE_RECALL are drawn by
 * EaseChatRecallPresenter. Long-pressing one of your own ordinary messages offers a recall. The
 * details action opens either the group details or the peer's profile. A recall asks the chat
 * manager to recall the original, then saves a local empty text message that carries the flag and
 * the original's timestamp. refresh() reloads the list so that the notice takes the original's
 * place in the timeline.
 */
package com.elneto.mibaby.chat.Fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.elneto.mibaby.chat.MiUserProvider;
import com.elneto.mibaby.chat.activity.GroupDetailsActivity;
import com.elneto.mibaby.chat.activity.UserInfoTalkActivity;
import com.elneto.mibaby.chat.widget.EaseChatRecallPresenter;
import com.elneto.mibaby.common.bean.UserInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseChatFragment;

import chat.ui.widget.row.presenter.ChatRowPresenter;

/**
 * 聊天页：长按自己发的消息可撤回，撤回后显示提示行；详情打开群详情或对方资料
 */
public class ChatFragment extends EaseChatFragment {

    /** Attribute of the notice that stands where a recalled message was. */
    public static final String MESSAGE_RECALL = "message_recall";

    @Override
    protected ChatRowPresenter getCustomChatRow(EMMessage message) {
        // Only messages whose MESSAGE_RECALL attribute is true get the recall presenter; all
        // others get null.
        return message.getBooleanAttribute(MESSAGE_RECALL, false) ? new EaseChatRecallPresenter() : null;
    }

    @Override
    protected void onMessageBubbleLongClick(final EMMessage message) {
        // Recall notices and received messages get no menu, so only the user's own real messages
        // can be recalled.
        if (message.getBooleanAttribute(MESSAGE_RECALL, false) || message.direct() != EMMessage.Direct.SEND) {
            return;
        }
        new AlertDialog.Builder(getActivity()).setItems(new String[]{"撤回"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EMClient.getInstance().chatManager().recallMessage(message);
                // The notice is addressed to the same conversation and chat type. Here it is only
                // saved, never sent.
                EMMessage notice = EMMessage.createTxtSendMessage("", toChatUsername, chatType);
                notice.setAttribute(MESSAGE_RECALL, true);
                notice.setMsgTime(message.getMsgTime());
                EMClient.getInstance().chatManager().saveMessage(notice);
                refresh();
            }
        }).show();
    }

    @Override
    protected void onEnterToChatDetails() {
        if (chatType == EMConversation.EMConversationType.GroupChat) {
            // In a group chat, toChatUsername is passed on as the group id.
            startActivity(new Intent(getActivity(), GroupDetailsActivity.class).putExtra("groupId", toChatUsername));
            return;
        }
        // For a one-to-one chat, the peer id goes in as "phone". The name falls back to that id
        // when MiUserProvider has no cached user for it.
        Bundle userInfo = new Bundle();
        userInfo.putString("phone", toChatUsername);
        UserInfo user = MiUserProvider.getInstance().getUser(toChatUsername);
        userInfo.putString("name", user != null ? user.getName() : toChatUsername);
        startActivity(new Intent(getActivity(), UserInfoTalkActivity.class).putExtra("userInfo", userInfo));
    }
}
