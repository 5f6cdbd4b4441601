/*
 * Top-up screen operations: child portrait and name, message display, and starting the bank
 * payment page.
 */
package com.elneto.mibaby.schooltopup.view;

/**
 * 校园充值接口显示
 **/

public interface ITopUpView {

    void setChildHeaderImg(String currentHeader, String gender);

    void setChildName(String name);

    void showToast(String error);

    void startABCBank(String token, String url, String orderNo);

}
