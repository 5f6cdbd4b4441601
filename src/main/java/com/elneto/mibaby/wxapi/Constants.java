/*
 * Holds the WeChat app id that PayActivity and WXPayEntryActivity register with, plus merchant and
 * key string constants.
 */
package com.elneto.mibaby.wxapi;

public class Constants {

	/**微信支付*/
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    //商户号
    public static final String PARTNER = "";
    //商户收款账号
    public static final String SELLER = "";
    //商户私钥
    public static final String RSA_PRIVATE = "";
    //阿里公钥
    public static final String RSA_PUBLIC = "";

   
}
