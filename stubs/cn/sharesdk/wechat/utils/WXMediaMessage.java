// Stand-in for the ShareSDK share kit, which is not served here.
package cn.sharesdk.wechat.utils;

/**
 * Stand-in for the share SDK's copy of WeChat's media message: the object it carries.
 */
public class WXMediaMessage {

    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
}
