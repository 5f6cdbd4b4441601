/*
 * Opens DemandNoteActivity with currentItem 0 from onResume and finishes, without querying any
 * payment result of its own.
 */
package com.elneto.mibaby.classcircle.payment.activity;

import android.content.Intent;
import android.os.Bundle;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;

public class BocResult extends BabyActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boc_result);
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent= new Intent(this, DemandNoteActivity.class);
        intent.putExtra("currentItem",0);
        startActivity(intent);
        finish();
    }
}
