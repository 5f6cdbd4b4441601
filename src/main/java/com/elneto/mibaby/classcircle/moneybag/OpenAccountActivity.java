/*
 * Collects a name and ID number and requires the agreement checkbox before moving on. onCreate
 * inflates activity_open_account, then findView caches the views and initView wires the listeners,
 * in that order because the listeners are set on the found views. Checking cbAgree enables btnNext
 * and unchecking it disables the button again. btnNext then opens OpenAccountBindCardActivity.
 */
package com.elneto.mibaby.classcircle.moneybag;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;

public class OpenAccountActivity extends BabyActivity {

    public EditText etName;
    public EditText etIDNum;
    public CheckBox cbAgree;
    public TextView tvBankAgreement;
    public TextView tvUserAgreement;
    public Button btnNext;

    public void back(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_account);
        findView();
        initView();
    }

    public void findView() {
        etName = findViewById(R.id.etName);
        etIDNum = findViewById(R.id.etIDNum);
        cbAgree = findViewById(R.id.cbAgree);
        tvBankAgreement = findViewById(R.id.tvBankAgreement);
        tvUserAgreement = findViewById(R.id.tvUserAgreement);
        btnNext = findViewById(R.id.btnNext);
    }

    public void initView() {

        // After this point only checkbox changes set the button's enabled state, so its starting
        // state comes from the layout.
        cbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                btnNext.setEnabled(b);
            }
        });

        tvBankAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        tvUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the next step without putting the entered name or ID number into the
                // Intent.
                Intent intent = new Intent(OpenAccountActivity.this, OpenAccountBindCardActivity.class);
                startActivity(intent);
            }
        });
    }

}
