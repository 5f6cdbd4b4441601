/*
 * Shows the ask-for-leave layout and adds nothing beyond what the base activity does.
 */
package com.elneto.mibaby.leave;

import android.os.Bundle;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;

public class AskForLeaveActivity extends BabyActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_for_leave);
    }

}
