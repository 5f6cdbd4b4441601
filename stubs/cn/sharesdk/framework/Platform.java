// Stand-in for the ShareSDK share kit, which is not served here.
package cn.sharesdk.framework;

/**
 * Stand-in for the share SDK's platform (WeChat, Moments, ...), as share callbacks name it.
 */
public class Platform {

    public static final int ACTION_SHARE = 9;

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
