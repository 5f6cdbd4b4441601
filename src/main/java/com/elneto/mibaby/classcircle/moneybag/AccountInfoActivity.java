/*
 * Shows an account-details screen. onCreate inflates activity_account_info and only then calls
 * findView, because the lookups search the inflated layout.
 */
package com.elneto.mibaby.classcircle.moneybag;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;

public class AccountInfoActivity extends BabyActivity {

    public TextView tvUserName;
    public TextView tvAccountNum;
    public TextView tvAccountType;
    public TextView tvOpenAccountBank;


    /**
     * Caches the four TextViews in public fields so other code can fill them; findViewById returns
     * null for an id missing from the layout.
     */
    private void findView(){
        tvUserName = findViewById(R.id.tvUserName);
        tvAccountNum = findViewById(R.id.tvAccountNum);
        tvAccountType = findViewById(R.id.tvAccountType);
        tvOpenAccountBank = findViewById(R.id.tvOpenAccountBank);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_info);
        findView();
    }

    /**
     * Has the public void method(View) shape that a layout's android:onClick attribute needs, and
     * closes this screen.
     */
    public void back(View view){
        finish();
    }

}
