/*
 * Shows one message's time and content from the extras that ImpMsgActivity sends. The apply button
 * opens MiJoin with the same childId and a fromImpMsgActivity flag, then closes this screen.
 */
package com.elneto.mibaby.growth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.activity.MiJoin;

public class ImpMsgDetail extends BabyActivity {
	
	public void back(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imp_msg_detail);
		// Declared final so the click listener below can capture it.
		final String childId = getIntent().getStringExtra("childId");
		String time = getIntent().getStringExtra("time");
		String content = getIntent().getStringExtra("content");
		
		TextView tvTime = (TextView) findViewById(R.id.tv_time);
		TextView tvContent = (TextView) findViewById(R.id.tv_content);
		TextView btnApply = (TextView) findViewById(R.id.btn_apply);
		
		tvTime.setText(time);
		tvContent.setText(content);
		
		btnApply.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ImpMsgDetail.this, MiJoin.class);
				intent.putExtra("fromImpMsgActivity",true);
				intent.putExtra("childId", childId);
				startActivity(intent);
				// Finishing here means Back from MiJoin skips this screen.
				ImpMsgDetail.this.finish();
			}
		});
	}
	
}
