/*
 * Shows a two-part notice built from the phone_no and mom_dad extras and offers two actions. One
 * opens MiJoin and closes this screen; the other opens an SMS composer prefilled from the sms_body
 * and phone_no extras and leaves it open.
 */
package com.elneto.mibaby.childinfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;

//添加宝贝时手机号对方已经是注册用户时使用
public class MiCreateChildTip extends BabyActivity implements View.OnClickListener {

	public TextView send_invite ,join;
	public TextView create_baby_tip;
	public TextView create_baby_parent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mi_create_child_tip);
		init();
	}

	private void init()
	{
		send_invite=(TextView) findViewById(R.id.create_baby_send_invite);
		join=(TextView) findViewById(R.id.create_baby_bt_join);
		create_baby_tip=(TextView) findViewById(R.id.create_baby_tip);
		create_baby_parent=(TextView) findViewById(R.id.create_baby_parent);

		String phone = getIntent().getStringExtra("phone_no");
		// A missing extra is concatenated as the text "null".
		create_baby_tip.setText("手机号"+phone+"的用户已");
		String mom_dad = getIntent().getStringExtra("mom_dad");
	
		create_baby_parent.setText("关联为宝贝的"+mom_dad);


		
		send_invite.setOnClickListener(this);
		join.setOnClickListener(this);
	}

	public void back(View view) {
		Intent intent = new Intent();
		// Back leads explicitly to MiChildList rather than to whatever screen started this one.
		intent.setClass(MiCreateChildTip.this, MiChildList.class);
		startActivity(intent);
		finish();
	}
	private void toMiJoin()
	{  	
		Intent intent = new Intent();
		intent.setClass(MiCreateChildTip.this, MiJoin.class);
		MiCreateChildTip.this.startActivity(intent);
		MiCreateChildTip.this.finish();
	}	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.create_baby_bt_join:
		{

			toMiJoin();
			break;
		}
		case R.id.create_baby_send_invite:
		{
			// 发送邀请短信
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.putExtra("sms_body", getIntent().getStringExtra("sms_body"));
			sendIntent.putExtra("address", getIntent().getStringExtra("phone_no"));
			// The address and sms_body extras prefill the message in the app that handles this
			// type; this screen stays open behind it.
			sendIntent.setType("vnd.android-dir/mms-sms"); 
			startActivity(sendIntent);
			break;
		}	
	}
	}


}
