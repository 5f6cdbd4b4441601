package com.elneto.mibaby.schooltopup.presenter;

/**
 * 校园充值提现回调接口
 **/

public interface ITopUpCallback {

    /**
     * Called with the payment token, the pay page URL and the order number.
     */
    void onSuccess(String token, String url, String orderNo);

    void onFilure(String toast);
}
