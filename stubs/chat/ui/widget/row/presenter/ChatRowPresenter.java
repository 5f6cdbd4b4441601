// Stand-in for the Hyphenate EaseUI chat kit, which is not served here.
package chat.ui.widget.row.presenter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

/**
 * Stand-in for the EaseUI chat kit's row presenter (named so by its caller): makes the row view of a
 * message for the chat list.
 */
public abstract class ChatRowPresenter {

    public abstract EaseChatRow createChatRow(Context context, EMMessage message, int position, BaseAdapter adapter);
}
