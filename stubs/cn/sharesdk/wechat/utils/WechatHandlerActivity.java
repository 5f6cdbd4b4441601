// Stand-in for the ShareSDK share kit, which is not served here.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;

/**
 * Stand-in for the share SDK's WeChat entry screen, which the app's WXEntryActivity extends. It
 * reads a request WeChat sends in (with the served WeChat open SDK), hands a "get message" or
 * "show message" request to the subclass, and closes. No WeChat app is here to send one.
 */
public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        int type = extras == null ? 0 : extras.getInt("_wxapi_command_type", 0);
        if (type == ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX) {
            onGetMessageFromWXReq(null);
        } else if (type == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            com.tencent.mm.opensdk.modelmsg.WXMediaMessage sent = new ShowMessageFromWX.Req(extras).message;
            WXMediaMessage message = new WXMediaMessage();
            if (sent != null && sent.mediaObject instanceof com.tencent.mm.opensdk.modelmsg.WXAppExtendObject) {
                WXAppExtendObject object = new WXAppExtendObject();
                object.extInfo = ((com.tencent.mm.opensdk.modelmsg.WXAppExtendObject) sent.mediaObject).extInfo;
                message.mediaObject = object;
            }
            onShowMessageFromWXReq(message);
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
