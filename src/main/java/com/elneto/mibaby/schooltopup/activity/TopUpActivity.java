/*
 * Lets the user enter a top-up amount for a child and start the payment. onCreate creates a
 * TopUpPresenter with this view, binds the widgets, asks the presenter for the child's name and
 * avatar, and wires the pay button. The presenter answers through the ITopUpView methods:
 * setChildName and setChildHeaderImg fill the header, and showToast shows messages. startABCBank
 * passes the token, URL and order number to AbcTopUpResultActivity with type 1. The amount field
 * is cleared whenever the screen stops.
 */
package com.elneto.mibaby.schooltopup.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.schooltopup.filter.CashierInputFilter;
import com.elneto.mibaby.schooltopup.presenter.ITopUpPresenter;
import com.elneto.mibaby.schooltopup.presenter.TopUpPresenter;
import com.elneto.mibaby.schooltopup.view.ITopUpView;
import com.elneto.mibaby.utils.ImageUtil;
import com.elneto.mibaby.views.BlurCalculate;
import com.elneto.mibaby.views.BlurRelativeLayout;

/**
 * 校讯通充值页面
 */
public class TopUpActivity extends BabyActivity implements ITopUpView {

    public BlurRelativeLayout rlHeadBack;
    public ImageView ivChildImg;
    public TextView tvChildName;
    public Button btnPay;
    /**
     * Created in onCreate before initView runs, because initView calls into it. The presenter
     * receives this view in its constructor.
     */
    public ITopUpPresenter mPresenter;
    public EditText etMoney;
    public RelativeLayout rlHeadBg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_up);
        mPresenter = new TopUpPresenter(this);
        findview();
        initView();
        viewClick();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing on stop means the user has to enter the amount again after leaving the screen,
        // for example after the payment flow.
        etMoney.getText().clear();
    }

    private void findview() {
        rlHeadBack = (BlurRelativeLayout) findViewById(R.id.rlHeadBack);
        ivChildImg = (ImageView) findViewById(R.id.child_img);
        tvChildName = (TextView) findViewById(R.id.child_name);
        etMoney = (EditText) findViewById(R.id.etInput);
        btnPay = (Button) findViewById(R.id.btnPay);
        // CashierInputFilter limits what can be typed, and so decides which texts can reach the
        // checks in the pay button handler.
        InputFilter[] filters = {new CashierInputFilter()};
        etMoney.setFilters(filters);
    }

    private void initView() {
        mPresenter.getchildName();
        mPresenter.getChildHeaderImg();
    }

    private void viewClick() {
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = etMoney.getText().toString();
                // Only the empty string and the exact text "0.00" are rejected here. Any other
                // text goes on to the presenter, so what else can arrive depends on the filter.
                if (TextUtils.isEmpty(s)) {
                    Toast.makeText(TopUpActivity.this, "请输入充值金额", Toast.LENGTH_SHORT).show();
                } else if (s.equals("0.00")) {
                    Toast.makeText(TopUpActivity.this, "金额错误", Toast.LENGTH_SHORT).show();
                } else {
                    // The second argument is an empty string on every call.
                    mPresenter.getSchoolTopUpOrder(s, "");
                }
            }
        });
    }


    public void back(View view) {
        finish();
    }

    @Override
    public void setChildName(String name) {
        tvChildName.setText(name);
    }

    @Override
    public void setChildHeaderImg(String img, String backgroundImg) {
        // One placeholder image covers loading, load errors and a null URL (the fallback case).
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.icon_babyimage)
                .error(R.drawable.icon_babyimage)
                .fallback(R.drawable.icon_babyimage);
        Glide.with(this).load(img).apply(options).into(ivChildImg);

        // The header background is always a blur, with radius 5, of the bundled drawable test111,
        // whatever URLs are passed in.
        Bitmap blurBitmap = BlurCalculate.doBlur(ImageUtil.drawableToBitmap(getResources().getDrawable(R.drawable.test111)), 5, true);
        Drawable dd = ImageUtil.bitmapToDrawable(blurBitmap);
        rlHeadBack.setBackground(dd);
    }

    @Override
    public void showToast(String toastContent) {
        Toast.makeText(TopUpActivity.this, toastContent, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void startABCBank(String token, String url, String orderNo) {
        Intent intent = new Intent(this, AbcTopUpResultActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("token", token);
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    public void toTopupList(View view) {
        TopUpListActivity.startActivity(this);
    }
}
