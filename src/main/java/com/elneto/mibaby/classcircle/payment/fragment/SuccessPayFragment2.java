package com.elneto.mibaby.classcircle.payment.fragment;

/**
 * 一项收费里已缴费的孩子：与未缴费列表同样的行
 */
public class SuccessPayFragment2 extends NeedPayFragment2 {

    public static SuccessPayFragment2 newInstance() {
        return new SuccessPayFragment2();
    }
}
