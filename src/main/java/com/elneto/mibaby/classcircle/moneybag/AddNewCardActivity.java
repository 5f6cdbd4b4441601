package com.elneto.mibaby.classcircle.moneybag;

import android.os.Bundle;
import android.view.View;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;

/**
 * 添加新银行卡页
 */
public class AddNewCardActivity extends BabyActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_card);
    }

    public void back(View view) {
        finish();
    }
}
