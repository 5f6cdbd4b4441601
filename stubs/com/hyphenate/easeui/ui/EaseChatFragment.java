// Stand-in for the Hyphenate EaseUI chat kit, which is not served here.
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import chat.ui.widget.row.presenter.ChatRowPresenter;

/**
 * Stand-in for the EaseUI chat kit's chat screen. There is no chat server: it lists the messages
 * of the conversation with the "userId" argument ("chatType" 2 for a group) that this device holds,
 * and keeps each text sent there. A subclass may draw some messages with its own row presenter,
 * act on a long press of a message and open the chat's details from the "详情" button.
 */
public class EaseChatFragment extends Fragment {

    protected String toChatUsername;
    protected EMConversation.EMConversationType chatType;
    private ArrayAdapter<EMMessage> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        toChatUsername = args != null ? args.getString("userId") : null;
        chatType = args != null && args.getInt("chatType", 1) == 2
                ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat;

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        Button details = new Button(getActivity());
        details.setText("详情");
        details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEnterToChatDetails();
            }
        });
        root.addView(details);
        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<EMMessage>(getActivity(), android.R.layout.simple_list_item_1) {
            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                return getCustomChatRow(getItem(position)) == null ? 0 : 1;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ChatRowPresenter presenter = getCustomChatRow(getItem(position));
                return presenter == null ? super.getView(position, convertView, parent)
                        : presenter.createChatRow(getActivity(), getItem(position), position, this);
            }
        };
        list.setAdapter(adapter);
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onMessageBubbleLongClick(adapter.getItem(position));
                return true;
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(getActivity());
        final EditText input = new EditText(getActivity());
        inputBar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getActivity());
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (text.length() == 0 || toChatUsername == null) {
                    return;
                }
                EMClient.getInstance().chatManager().sendMessage(
                        EMMessage.createTxtSendMessage(text, toChatUsername, chatType));
                input.setText("");
                refresh();
            }
        });
        inputBar.addView(send);
        root.addView(inputBar);
        refresh();
        return root;
    }

    /** The row presenter of a message that is not drawn as plain text, or null. */
    protected ChatRowPresenter getCustomChatRow(EMMessage message) {
        return null;
    }

    protected void onMessageBubbleLongClick(EMMessage message) {
    }

    protected void onEnterToChatDetails() {
    }

    /** Shows the conversation's messages as this device holds them now. */
    protected void refresh() {
        adapter.clear();
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, chatType);
        if (conversation != null) {
            adapter.addAll(conversation.getAllMessages());
        }
    }

    public void onBackPressed() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
