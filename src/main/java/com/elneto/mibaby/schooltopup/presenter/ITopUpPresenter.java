package com.elneto.mibaby.schooltopup.presenter;

/**
 * 校园充值接口处理
 **/

public interface ITopUpPresenter {

    /**
     * 获取订单
     *
     * @param amount 金额
     * @param paySubject 订单说明
     */
    void getSchoolTopUpOrder(String amount,String paySubject);

    /**
     * 获取头像
     */
    void getChildHeaderImg();

    /**
     * 设置昵称
     */
    void getchildName();
}
