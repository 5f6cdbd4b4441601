package com.elneto.mibaby.classcircle.moneybag;

import android.os.Bundle;
import android.view.View;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;

/**
 * 余额查询页
 */
public class BalanceQueryActivity extends BabyActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_query);
    }

    public void back(View view) {
        finish();
    }
}
