// Stand-in for the EZVIZ camera cloud SDK, which is not served here.
package com.videogo.openapi;

/**
 * Stand-in for the EZVIZ camera cloud SDK's entry point. The camera cloud can't be reached here;
 * it keeps the access token the app gets from its own server.
 */
public class EZOpenSDK {

    private static final EZOpenSDK INSTANCE = new EZOpenSDK();

    private String accessToken;

    public static EZOpenSDK getInstance() {
        return INSTANCE;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
