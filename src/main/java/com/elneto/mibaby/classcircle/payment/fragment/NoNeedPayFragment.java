package com.elneto.mibaby.classcircle.payment.fragment;

/**
 * 无需缴费的孩子列表：与未缴费列表同样的行，点开看该孩子的缴费单
 */
public class NoNeedPayFragment extends NeedPayFragment {

    public static NoNeedPayFragment newInstance() {
        return new NoNeedPayFragment();
    }
}
