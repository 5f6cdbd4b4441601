/*
 * Presents a top-up form with card, user, bank and amount views. onCreate inflates
 * activity_recharge, findView caches the six views, and initView registers a click listener on
 * btnRecharge. back finishes the activity.
 */
package com.elneto.mibaby.classcircle.moneybag;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;

public class RechargeActivity extends BabyActivity {

    public TextView tvPayCardNum;
    public TextView tvUserName;
    public TextView tvCardNum;
    public EditText etMoney;
    public TextView tvBank;
    public Button btnRecharge;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        findView();
        initView();
    }


    /**
     * Must run after setContentView and before initView, since initView calls a method on
     * btnRecharge.
     */
    private void findView(){

        tvPayCardNum = findViewById(R.id.tvPayCardNum);
        tvUserName = findViewById(R.id.tvUserName);
        tvCardNum = findViewById(R.id.tvCardNum);
        etMoney = findViewById(R.id.etMoney);
        tvBank = findViewById(R.id.tvBank);
        btnRecharge = findViewById(R.id.btnRecharge);



    }

    private void initView(){
        btnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    public void back(View view){
        finish();
    }

}
