/*
 * Fills the top-up screen from the application's current child and requests a payment order
 * through a TopupModel created in the constructor. The child's portrait URL and name are read at
 * call time, not cached, and pushed straight to the view. The order request answers through an
 * ITopUpCallback that either opens the bank pay page or shows a message.
 */
package com.elneto.mibaby.schooltopup.presenter;

import android.text.TextUtils;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.schooltopup.model.ITopupModel;
import com.elneto.mibaby.schooltopup.model.TopupModel;
import com.elneto.mibaby.schooltopup.view.ITopUpView;

/**
 * 校园充值提现添加处理
 **/

public class TopUpPresenter implements ITopUpPresenter {
    private ITopupModel model;
    private ITopUpView view;

    public TopUpPresenter(ITopUpView topUpView) {
        model = new TopupModel();
        this.view = topUpView;
    }


    /**
     * 获得currentChild
     */
    @Override
    public void getChildHeaderImg() {
        String currentPortrait = MibabyApplication.getInstance().getCurrentChild().getPortrait().getUrl();
        // Gender is read only when the portrait URL is null or empty, and that URL is then passed
        // as an empty string; otherwise gender stays "1", as it also does when the child's gender
        // is empty.
        String gender = "1";
        if (TextUtils.isEmpty(currentPortrait)) {
            currentPortrait = "";
            String tempGender = MibabyApplication.getInstance().getCurrentChild().getGender();
            gender = TextUtils.isEmpty(tempGender) ? "1" : tempGender;
        }
        view.setChildHeaderImg(currentPortrait, gender);
    }

    @Override
    public void getSchoolTopUpOrder(String amount, String paySubject) {
        // On success the view opens the bank pay page with the returned token, URL and order
        // number. On failure it shows the message.
        model.getOrder(amount, paySubject, new ITopUpCallback() {
            @Override
            public void onSuccess(String token, String url, String orderNo) {
                view.startABCBank(token, url, orderNo);
            }

            @Override
            public void onFilure(String toast) {
                view.showToast(toast);
            }


        });
    }

    @Override
    public void getchildName() {
        String name = MibabyApplication.getInstance().getCurrentChild().getName();
        view.setChildName(name);
    }

}
