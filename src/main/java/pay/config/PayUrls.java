/*
 * Holds the payment endpoints: static, reassignable base addresses and per-instance servlet URLs
 * built from them.
 */
package pay.config;

public class PayUrls {

	public static String version = "1.3";
	public static String ipadBaseUrl = "https://tablet.bank-test.example";
	public static String wapBaseUrl = "https://wap.bank-test.example:447";
	public static String wapUrl = "https://wap.bank.example";

	public String appListUrl;
	public String ebizUrl;
	
	/**
	 * Built at construction, so reassigning a base address later affects only instances created
	 * afterwards.
	 */
	public PayUrls(){
		appListUrl = ipadBaseUrl + "/servlet/AppListReqServlet";
		ebizUrl = wapBaseUrl + "/ICBCWAPBank/servlet/ICBCWAPEBizServlet";
	}
}
