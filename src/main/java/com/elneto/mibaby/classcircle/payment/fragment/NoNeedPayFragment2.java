package com.elneto.mibaby.classcircle.payment.fragment;

/**
 * 一项收费里没有缴费单的孩子：与未缴费列表同样的行
 */
public class NoNeedPayFragment2 extends NeedPayFragment2 {

    public static NoNeedPayFragment2 newInstance() {
        return new NoNeedPayFragment2();
    }
}
