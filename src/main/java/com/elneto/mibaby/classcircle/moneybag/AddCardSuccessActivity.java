/*
 * Displays the activity_add_card_success layout when started, with no fields, listeners or logic
 * beyond inflating it.
 */
package com.elneto.mibaby.classcircle.moneybag;

import android.os.Bundle;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;

public class AddCardSuccessActivity extends BabyActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card_success);
    }
}
