// Stand-in for the ShareSDK share kit, which is not served here.
package cn.sharesdk.wechat.utils;

/**
 * Stand-in for the share SDK's copy of WeChat's app-extend object: the app's own extra info.
 */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

    public String extInfo;
}
