// Stand-in for the ShareSDK share kit, which is not served here.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for the share SDK's result listener (the app's OneKeyShareCallback implements it).
 */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable error);

    void onCancel(Platform platform, int action);
}
