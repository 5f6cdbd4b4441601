/*
 * Shows the app's About screen: the installed version name, plus rows that open feedback, two web
 * pages, an email composer, the phone dialer or the agreement screen. onCreate finds each view and
 * registers this activity as one shared click listener, and onClick routes each tap by view id.
 * The website text has its own listener that opens the agreement. Tapping tvGongzhonghao copies
 * its text to the clipboard through copy and confirms with a toast.
 */
package com.elneto.mibaby.me.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.registerlogin.activity.Agreement;
import com.elneto.mibaby.webview.MiNewWebViewActivity;

public class AboutActivity extends BabyActivity implements View.OnClickListener {

	public RelativeLayout software_suggest;
	public RelativeLayout about_blog;
	public RelativeLayout about_email;
	public RelativeLayout about_net;
	public ImageView about_tel;
	public TextView tvGongzhonghao;

	
	/**
	 * Uses the deprecated android.text.ClipboardManager, which exposes setText directly. Leading
	 * and trailing whitespace is trimmed before the text is copied.
	 */
	@SuppressWarnings("deprecation")
	public static void copy(String content, Context context) { 
        // 得到剪贴板管理器 
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
        cmb.setText(content.trim()); 
    } 

    @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mi_about);

		TextView tv_about = (TextView) findViewById(R.id.tv_about);
		TextView website = (TextView) findViewById(R.id.website);
		software_suggest = (RelativeLayout) findViewById(R.id.software_suggest);
		about_blog = (RelativeLayout) findViewById(R.id.about_blog);
		about_email = (RelativeLayout) findViewById(R.id.about_email);
		about_net = (RelativeLayout) findViewById(R.id.about_net);
		about_tel = (ImageView) findViewById(R.id.about_tel);
        tvGongzhonghao=(TextView) findViewById(R.id.tvGongzhonghao);
		// 设置监听器
		about_blog.setOnClickListener(this);
		about_net.setOnClickListener(this);
		about_email.setOnClickListener(this);
		about_tel.setOnClickListener(this);
		software_suggest.setOnClickListener(this);
        tvGongzhonghao.setOnClickListener(this);
		try {

			// Flag 0 requests no extra package details, since only versionName is read and shown
			// after the prefix "ver ".
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			String versionName = packageInfo.versionName;
			tv_about.setText("ver " + versionName);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		website.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				toAgreement();
			}
		});
	}

   
	/**
	 * Public and taking a View, which is the signature a layout onClick attribute needs.
	 */
	public void back(View v) {
		this.finish();
	}

	private void toAgreement()
	{
		Intent intent = new Intent();
		intent.setClass(AboutActivity.this, Agreement.class);
		startActivity(intent);
	}
	@Override
	public void onClick(View v) {

		Intent intent;
		// Each case matches one view registered in onCreate; any other id does nothing.
		switch (v.getId()) {

		case R.id.software_suggest:
	    
		 intent = new Intent(AboutActivity.this,
				 FeedBackActivity.class);
		 startActivity(intent);
			
			break;
		
		case R.id.about_blog:
		    intent = new Intent();
			intent.setClass(AboutActivity.this, MiNewWebViewActivity.class);
			// Both web rows open MiNewWebViewActivity with a "url" extra and a "from" tag that
			// tells which row was tapped.
			intent.putExtra("from", "weibo");
			intent.putExtra("url", "http://weibo.com/u/1234567890");
			startActivity(intent);
			break;
		case R.id.about_net:
		    intent = new Intent();
			intent.setClass(AboutActivity.this, MiNewWebViewActivity.class);
			intent.putExtra("url", "http://www.nursery.example");
			intent.putExtra("from", "net");
			startActivity(intent);
			break;
		case R.id.about_email:
			// 发送email
			Uri uri = Uri.parse("mailto:support@nursery.example");
			// ACTION_SENDTO with a mailto URI limits the choice of handlers to email apps.
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			startActivity(it);

			break;
		case R.id.about_tel:
			// ACTION_DIAL only fills in the number in the dialer, so no call permission is needed
			// and the user places the call.
			Intent phone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ "4000000000"));
			startActivity(phone);
			break;
        case R.id.tvGongzhonghao:
            copy(tvGongzhonghao.getText().toString(),this);
            Toast.makeText(this,"文本已复制到粘贴板",Toast.LENGTH_SHORT).show();
            break;

		}
	}
}
