// Stand-in for the Hyphenate EaseUI chat kit, which is not served here.
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

/**
 * Stand-in for the EaseUI chat kit's chat screen. There is no chat server: it lists the messages
 * of the conversation with the "userId" argument ("chatType" 2 for a group) that this device holds,
 * and keeps each text sent there.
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
        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<EMMessage>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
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

    private void refresh() {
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
