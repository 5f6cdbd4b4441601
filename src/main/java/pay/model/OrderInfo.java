/*
 * Plain mutable holder for one order's number, merchant id, amount, currency and remark, accessed
 * through getters and setters.
 */
package pay.model;

public class OrderInfo {
	
	/**
	 * Every field starts as an empty string rather than null, so unset fields read as empty.
	 */
	public String orderNo = "";
	public String merchantId = "";
	public String amount = "";
	public String currency = "";
	public String remark = "";

	public String getOrderNo() {
		return orderNo;
	}
	public String getMerchantId() {
		return merchantId;
	}
	public String getRemark() {
		return remark;
	}
	public String getCurrency() {
		return currency;
	}
	public String getAmount() {
		return amount;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
}
