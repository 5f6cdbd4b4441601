// Stand-in for the ShareSDK share kit, which is not served here.
package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the share SDK's entry point. There is no share server or platform app here, so
 * there is nothing to set up.
 */
public class ShareSDK {

    /**
     * Does nothing here; ShareSDK's own initSDK sets the kit up.
     */
    public static void initSDK(Context context) {
    }
}
