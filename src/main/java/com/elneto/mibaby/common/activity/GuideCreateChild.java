/*
 * First-run guide screen whose single button opens MiCreateChildInfo to create a child profile.
 * Pressing back calls ActivityCollector.finishAll before the default key handling runs.
 */
package com.elneto.mibaby.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.activity.MiCreateChildInfo;
import com.elneto.mibaby.utils.ActivityCollector;

public class GuideCreateChild extends BabyActivity implements View.OnClickListener{
	public Button next_btn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_mibaby);
		
		next_btn = (Button)findViewById(R.id.mi_next_bt);
		next_btn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.mi_next_bt) {
			Intent intent = new Intent(this,MiCreateChildInfo.class);
			startActivity(intent);
		}

	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event){  
       
	   // Back asks ActivityCollector to finish its activities, and the key still goes to the
	   // default handling below.
	   if (keyCode == KeyEvent.KEYCODE_BACK) {  
		   ActivityCollector.finishAll();
       }
        
        return super.onKeyDown(keyCode, event);  
	}  

}
