/*
 * Lets the user pick a relation to the child, then either invite an existing user (friendId from
 * the UserId extra) or, when ifregistuser is set, register a phone number as a new user and invite
 * it. The relation comes from MiSelectInvite through startActivityForResult; its reply fills
 * relName and relationNo and reveals the hidden invite button. The button runs InviteTask or
 * RegisterNewUserTask, each guarded against a second concurrent run and shown behind a
 * non-cancelable progress dialog. A request exception is reported through onProgressUpdate, which
 * sets hasNetError so onPostExecute stops early.
 */
package com.elneto.mibaby.childinfo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.bean.ChildInfo;

public class MiInviteActivity extends BabyActivity implements View.OnClickListener {

	/**
	 * Request code for MiSelectInvite; its reply may come back as RESULT_CODE or RESULT_CODE_R,
	 * which differ only in the extra that holds the relation name.
	 */
	public final int REQUEST_CODE = 4180;

	public final int RESULT_CODE = 4181;
	
	public final int RESULT_CODE_R = 4182;

	public String userId,friendId;
	public String NewUserNumber;
	public String userName;
	public String imgUrl;
	/**
	 * Relation number as a string; null or "111" means none has been chosen yet.
	 */
	public String relationNo;
	public String relName;

	public ChildInfo childInfo;
	public String childId;
	public boolean ifregistuser;
	public String relation_name;
	public TextView invite_relation,invite_child_name;

	public EditText notes;
	public TextView inviteName;
	public Button invite_button;
	public ProgressDialog progressDialog = null;
    
	public boolean isPressed;

	public String comment;
	public String relation;

	public RelativeLayout rel_invite;//关联关系
	public InviteTask mInviteTask;
	
	public RegisterNewUserTask mRegisterTask;
	public void back(View view) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mi_invite);
		Intent intent = getIntent();
		// 传递过来的宝贝的id
		childId = intent.getStringExtra("childid");
		userName=intent.getStringExtra("Name");
		friendId=intent.getStringExtra("UserId");
		imgUrl=intent.getStringExtra("Portrait");
		// The inviter is the current user held by the application object.
		userId=getApp().getUserInfo().getId();
		NewUserNumber=intent.getStringExtra("NewUserNumber");
		ifregistuser=intent.getBooleanExtra("ifregistuser", false);
		
		rel_invite=(RelativeLayout) findViewById(R.id.rel_invite);
		rel_invite.setOnClickListener(this);
		invite_relation=(TextView) findViewById(R.id.invite_relation);
		inviteName=(TextView) findViewById(R.id.invite_name);
		if(userName==null){
			// Without a Name extra, as when opened from the search screen's registration prompt,
			// the phone number is shown instead.
			inviteName.setText("请选择"+NewUserNumber);
		}else inviteName.setText("请选择"+userName);
		notes=(EditText) findViewById(R.id.edit_notes);
		invite_button=(Button) findViewById(R.id.invite_button);
		// Hidden until a relation has been picked in onActivityResult.
		invite_button.setVisibility(View.GONE);
		invite_button.setOnClickListener(this);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent dataIntent) {

		if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
			relName = dataIntent.getStringExtra("invite_name");
			// getIntExtra falls back to 111 when the reply lacks relationNo, which the invite
			// button treats as no relation chosen.
			relationNo = String.valueOf(dataIntent.getIntExtra("relationNo", 111));
			invite_relation.setText(relName);
			invite_button.setVisibility(View.VISIBLE);
		
		}
		if(requestCode == REQUEST_CODE && resultCode == RESULT_CODE_R)
		{
			relName = dataIntent.getStringExtra("relationName");
			relationNo = String.valueOf(dataIntent.getIntExtra("relationNo", 111));
			invite_relation.setText(relName);
			invite_button.setVisibility(View.VISIBLE);
		}

		super.onActivityResult(requestCode, resultCode, dataIntent);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
	    // 点击关系选择框
	case R.id.rel_invite:
		Intent intent=new Intent();
		intent.putExtra("childId", childId);
		
    intent.setClass(MiInviteActivity.this, MiSelectInvite.class);
    this.startActivityForResult(intent, REQUEST_CODE);
		break;
	case R.id.invite_button:

		// Example: a reply without relationNo yields "111", and the click only shows the prompt
		// toast.
		if (relationNo== null ||relationNo.equals("111")) {
			Toast.makeText(MiInviteActivity.this, "请先选择关系", Toast.LENGTH_SHORT).show();
		}else
		//注册新用户
		if(this.ifregistuser)
		{
			// A task that exists and has not FINISHED blocks a second request; a finished one is
			// replaced by a new instance because an AsyncTask can run only once.
			if (mRegisterTask != null
					&& mRegisterTask.getStatus() != AsyncTask.Status.FINISHED) {
				Toast.makeText(
						MiInviteActivity.this,
						getString(R.string.isRunning),
						Toast.LENGTH_SHORT).show();
				return ;
			}
			progressDialog = new ProgressDialog(
					MiInviteActivity.this);
			progressDialog.setMessage("邀请中...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			//调用异步线程
			this.mRegisterTask = new RegisterNewUserTask();
			// The notes text is not sent in this mode; the parameter order (number, child id,
			// relation number, relation name) must match the indices used in doInBackground.
			this.mRegisterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,NewUserNumber, childId,relationNo, relName);
		}
		else
		{
			if (mInviteTask != null
					&& mInviteTask.getStatus() != AsyncTask.Status.FINISHED) {
				Toast.makeText(
						MiInviteActivity.this,
						getString(R.string.isRunning),
						Toast.LENGTH_SHORT).show();
				return ;
			}
			progressDialog = new ProgressDialog(
					MiInviteActivity.this);
			progressDialog.setMessage("邀请中...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			// Note text is read at click time; the parameter order must match the params indices
			// passed to postInvite in doInBackground.
			comment = notes
					.getText().toString();
			mInviteTask = new InviteTask();
			mInviteTask
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							userId,friendId, childId,
							relationNo, relName,
							comment, relationNo);
		}
		
		
		break;
		}
	}

	public class InviteTask extends AsyncTask<String, Object, Result> {

		/**
		 * Set on the UI thread by onProgressUpdate when doInBackground fails, so onPostExecute
		 * skips its result handling.
		 */
		public boolean hasNetError;

		@Override
		public Result doInBackground(String... params) {
			try {
				return ApiClient.postInvite(getApp(), params[0], params[1],
						params[2], params[3], params[4], params[5]);
			} catch (Exception e) {
				e.printStackTrace();
				// publishProgress hands the exception to onProgressUpdate on the UI thread, which
				// shows the network-error toast.
				this.publishProgress(e);
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			progressDialog.dismiss();
			if (hasNetError)
				return;
			try {
				// Codes 13001 and 21000 both lead to the child's family screen; any other code
				// only shows the server message and keeps this form open.
				if (result != null
						&& (result.getCode().equals("13001") || result
								.getCode()
								.equals("21000"))) {
					Toast.makeText(MiInviteActivity.this, result.getMessage(),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(MiInviteActivity.this,
							MiChildPageFamilies.class);
					intent.putExtra("childId", childId);
					startActivity(intent);
					finish();
					// Any MiChildPageSearch left in the back stack finishes itself on its next
					// onResume.
					MiChildPageSearch.NEED_FINISH = true;
					return;
				}

				Toast.makeText(MiInviteActivity.this, result.getMessage(),
						Toast.LENGTH_SHORT).show();

			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		@Override
		public void onProgressUpdate(Object... values) {
			if (values != null && values.length > 0) {
				if (values[0] instanceof Exception) {
					hasNetError = true;
					progressDialog.dismiss();
					Toast.makeText(MiInviteActivity.this, R.string.net_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	
	public class RegisterNewUserTask extends AsyncTask<String, Object, Result> {

		/**
		 * Same role as in InviteTask: once set, onPostExecute returns before reading the result.
		 */
		public boolean hasNetError;

		@Override
		public Result doInBackground(String... params) {
			try {
				return ApiClient.registerNewUser(getApp(), params[0], params[1],
						params[2], params[3]);
			} catch (Exception e) {
				e.printStackTrace();
				this.publishProgress(e);
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			progressDialog.dismiss();
			if (hasNetError)
				return;
			try {
				// Only code 10014 leads on: it opens MiChildPage, then an SMS composer addressed
				// to the new number; other codes show the message and keep the form open.
				if (result != null
						&& (result.getCode().equals("10014"))) {
					Intent intent = new Intent();
					intent.setClass(MiInviteActivity.this,
							MiChildPage.class);
					// MiChildPage receives this screen's name under result and the chosen relation
					// number.
					intent.putExtra("result", "MiInviteActivity");
					intent.putExtra("relationNo", relationNo);
					startActivity(intent);
					finish();
					Toast.makeText(MiInviteActivity.this, result.getMessage(),
							Toast.LENGTH_SHORT).show();
					// 发送邀请短信，内容由服务端返回
					Intent sendIntent = new Intent(Intent.ACTION_VIEW);
					// The message body is the response entity as text, not anything typed on this
					// screen.
					sendIntent.putExtra("sms_body", result.entity.toString());
					sendIntent.putExtra("address", NewUserNumber);
					sendIntent.setType("vnd.android-dir/mms-sms"); 
					startActivity(sendIntent);
					return;
				}

				Toast.makeText(MiInviteActivity.this, result.getMessage(),
						Toast.LENGTH_SHORT).show();

			} catch (Exception e) {

				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

		@Override
		public void onProgressUpdate(Object... values) {
			if (values != null && values.length > 0) {
				if (values[0] instanceof Exception) {
					hasNetError = true;
					progressDialog.dismiss();
					Toast.makeText(MiInviteActivity.this, R.string.net_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	
}
