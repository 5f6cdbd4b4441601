/*
 * Mutable holder for a payment request's token, bank code and app id; all three stay null until
 * their setters run.
 */
package pay.model;

public class PayRequest {
		
	public String token;
	public String bankCode;
	public String appId;
	public String getToken() {
		return token;
	}
	public String getBankCode() {
		return bankCode;
	}
	public String getAppId() {
		return appId;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	
}
