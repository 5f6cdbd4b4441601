package com.elneto.mibaby.schooltopup.presenter;

/**
 * 校园充值提现回调接口
 **/

public interface ITopUpCallback {

    /**
     * Called with the order's pay URL, amount and time.
     */
    void onSuccess(String wapPayUrl, String payMoney, String payTime);

    void onFilure(String toast);
}
