/*
 * Acts as the hub of the account section. onCreate inflates activity_icbc_account, findView caches
 * the views, and initView registers this activity as the single click listener for four rows and
 * the open-account image. onClick switches on the tapped view's id to start AccountInfoActivity,
 * BalanceQueryActivity, RechargeActivity, AddCardActivity or OpenAccountActivity. findView has to
 * run before initView, because initView calls methods on the fields findView fills.
 */
package com.elneto.mibaby.classcircle.moneybag;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;

/**
 * Implementing OnClickListener lets one onClick method serve all five views instead of five
 * separate anonymous listeners.
 */
public class IcbcAccountActivity extends BabyActivity implements View.OnClickListener {

    public TextView tvUserName;
    public ImageView ivUserImg;
    public ImageView ivStateImg;
    public ImageView ivGoOpenAccount;
    public RelativeLayout rlAccountInfo;
    public RelativeLayout rlBalance;
    public RelativeLayout rlTransfer;
    public RelativeLayout rlBindCard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icbc_account);
        findView();
        initView();

    }

    private void findView(){
        tvUserName = findViewById(R.id.tvUserName);
        ivUserImg = findViewById(R.id.ivUserImg);
        ivStateImg = findViewById(R.id.ivStateImg);
        ivGoOpenAccount = findViewById(R.id.ivGoOpenAccount);
        rlAccountInfo = findViewById(R.id.rlAccountInfo);
        rlBalance = findViewById(R.id.rlBalance);
        rlTransfer = findViewById(R.id.rlTransfer);
        rlBindCard = findViewById(R.id.rlBindCard);

    }

    private void initView(){
        rlAccountInfo.setOnClickListener(this);
        rlBalance.setOnClickListener(this);
        rlTransfer.setOnClickListener(this);
        rlBindCard.setOnClickListener(this);
        ivGoOpenAccount.setOnClickListener(this);
    }

    private void setDate(){


    }

    /**
     * Has the public void method(View) shape that an android:onClick layout attribute requires,
     * and closes this screen.
     */
    public void back(View view){
        finish();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Any id not listed here reaches default and does nothing, so a newly registered view
        // needs its own case to open a screen.
        switch (view.getId()){
            case R.id.rlAccountInfo:
                intent = new Intent(this, AccountInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.rlBalance:
                intent = new Intent(this, BalanceQueryActivity.class);
                startActivity(intent);
                break;
            case R.id.rlTransfer:
                intent = new Intent(this, RechargeActivity.class);
                startActivity(intent);
                break;
            case R.id.rlBindCard:
                intent = new Intent( this, AddCardActivity.class);
                startActivity(intent);
                break;
            case R.id.ivGoOpenAccount:
                intent = new Intent(this, OpenAccountActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
