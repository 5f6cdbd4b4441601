/*
 * Lets the user look up another user by a typed key, or by a number passed in through the tel
 * extra, so the matches can be invited for the child named by the childId extra. When nothing is
 * found for a mobile-style number, it offers to register and invite that number through
 * MiInviteActivity. The search button, the Enter key and the tel extra each copy the text into
 * familykey and start a FindUserTask. That task reads the field rather than task parameters and
 * updates the list, empty view and dialogs on the UI thread. The static NEED_FINISH flag lets the
 * invite screen close this one.
 */
package com.elneto.mibaby.childinfo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.adapter.InviteAdapter;
import com.elneto.mibaby.common.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class MiChildPageSearch extends BabyActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,TextWatcher {
	public EditText search_text;
	public ImageView search_btn, add_contact,delete;
	public InviteAdapter adapter=null;
	public ListView lv;
	public String childid;
    /**
     * Shared across instances; MiInviteActivity sets it after a successful invite, and onResume
     * then finishes this screen.
     */
    public static boolean NEED_FINISH=false;
	// 返回数据类型
	public List<UserInfo> userlist=new ArrayList<UserInfo>();
	
	/**
	 * Search key read by FindUserTask on its worker thread; it must be assigned before the task is
	 * executed because the task takes no parameters.
	 */
	public String familykey="";
	public FindUserTask mFindUserTask;
	
	public ProgressDialog progress;
	public TextView emptytext;

    public static boolean isMobileNum(String mobiles) {
    	// Matches exactly eleven digits starting with 1, e.g. "12345678901" matches while
    	// "+8612345678901" or a ten-digit string does not; the pattern is compiled on every call.
    	Pattern p = Pattern.compile("^(1[0-9][0-9])\\d{8}$");
    	Matcher m = p.matcher(mobiles);
    	return m.matches();
    }
	/**
	 * Base-class permission callback: the request code is ignored and the contact screen is
	 * opened.
	 */
	@Override
	public void hasPermission(int request) {
		//跳到通讯录
		toMiChildPageContactActivity();
	}
	private void toMiChildPageContactActivity()
	{
		Intent intent=new Intent();
		intent.putExtra("childId", childid);
		intent.setClass(getApplicationContext(), MiChildPageContact.class);
		startActivity(intent);
		// This screen is closed, so the contact screen replaces it in the back stack.
		finish();
	}
	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 搜索
		case R.id.familysearchbutton:
			if(!search_text.getText().toString().equals(""))
			{
				familykey=search_text.getText().toString();
				// Searching for one's own user id is rejected before any request is sent.
				if(familykey.equals(getApp().getUserInfo().getId()))
				{
					Toast.makeText(this, "不能关联自己", Toast.LENGTH_SHORT).show();
					return;
				}
				mFindUserTask=new FindUserTask();
				mFindUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				// onPostExecute dismisses this dialog whatever the result.
				progress.show();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "请先输入用户信息！", Toast.LENGTH_LONG).show();
			}
			break;
		// 通讯录
		case R.id.familysearchcontact:
			// hasPermission above is the override that opens the contact screen.
			checkContactPermission();
			break;
		case R.id.ivDeleteText:
			search_text.setText("");
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mi_child_page_search);
		// Created once and reused by every search; the tel path below runs the task without
		// showing it.
		progress=new ProgressDialog(this);
		progress.setMessage("请稍等...");
		Intent intent=getIntent();
		childid=intent.getStringExtra("childId");
		search_text = (EditText) findViewById(R.id.familysearch);
		search_text.setTextColor(Color.BLACK);
		search_text.setHintTextColor(Color.GRAY);
		search_text.setSingleLine();
		
		search_btn = (ImageView) findViewById(R.id.familysearchbutton);
		add_contact = (ImageView) findViewById(R.id.familysearchcontact);
		delete=(ImageView) findViewById(R.id.ivDeleteText);
		search_btn.setOnClickListener(this);
		add_contact.setOnClickListener(this);
		delete.setOnClickListener(this);
		search_text.addTextChangedListener(this);
		lv=(ListView) findViewById(R.id.list);
		emptytext=(TextView) findViewById(R.id.empty_listview);
		lv.setEmptyView(emptytext);
		emptytext.setVisibility(View.INVISIBLE);
		String tel=intent.getStringExtra("tel");
		if(tel!=null){
			// A number passed in the tel extra is normalised and searched straight away, e.g. "+86
			// 123-4567-8901" becomes "12345678901".
			search_text.setText(processNumber(tel));
			familykey=search_text.getText().toString();				
			mFindUserTask=new FindUserTask();
			mFindUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
	}

	@Override
	public void onDestroy() {
		if (mFindUserTask != null)
			mFindUserTask.cancel(true);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}

	// 返回键事件
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back when launched with isFromChildlist finishes regardless of repeat count; the event
		// is still passed on to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK&&getIntent().getBooleanExtra("isFromChildlist", false)) 
		{
			//重新显示宝贝列表界面
			finish();
		}
		else
		if (keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0) 
		{
			finish();
		}
		else if(keyCode==KeyEvent.KEYCODE_ENTER&&event.getRepeatCount()==0)
		{
			// 搜索
			if(!search_text.getText().toString().equals(""))
			{
				// Enter runs the same search as the button, but without the own-id check or
				// showing the progress dialog, and always consumes the key.
				familykey=search_text.getText().toString();
				mFindUserTask=new FindUserTask();
				mFindUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				Toast.makeText(getApplicationContext(), "请先输入用户信息！", Toast.LENGTH_LONG).show();
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}  

	@Override  
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		// Shows the clear-text icon only while the field has text.
		if(!search_text.getText().toString().equals(""))
		{
			delete.setVisibility(View.VISIBLE);
		}
		else
		{
			delete.setVisibility(View.GONE);
		}
		
	}  

	@Override  
	public void afterTextChanged(Editable s) {
	}
	
	/**
	 * Runs the findUser request off the UI thread with the familykey and childid fields, then
	 * rebuilds the list or shows dialogs according to the response code.
	 */
	public class FindUserTask extends AsyncTask<String, Object, Result> {
		
		@Override
		public Result doInBackground(String... params) {
			try {
				// Any exception becomes a null result, which onPostExecute reports with a generic
				// system-error toast.
				return ApiClient.findUser(getApp(), familykey, childid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			try {
				progress.dismiss();
				// Re-enables the button disabled in onPreExecute, on every outcome including a
				// null result.
				search_btn.setEnabled(true);
				if(result==null){
					Toast.makeText(MiChildPageSearch.this, "系统异常，请稍候重试", Toast.LENGTH_SHORT).show();
					return ;
				}
				//显示搜索到的用户 接口正常返回
				if("20004".equals(result.getCode())){
					@SuppressWarnings(value={"unused","unchecked"})
					JSONArray user=(JSONArray)result.entity;
					try{
					 userlist=UserInfo.parse(user);
					 adapter = new InviteAdapter(MiChildPageSearch.this,
								userlist,childid);
					lv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					}catch(Exception e){e.printStackTrace();}
				}
				
				//接口异常函数
				if("23002".equals(result.getCode())||"23001".equals(result.getCode())){
					String msg=result.getMessage();
					Toast.makeText(MiChildPageSearch.this, msg, Toast.LENGTH_SHORT).show();
				}
			
				
				//20005 查无此人
				if("20005".equals(result.getCode())){
					//判断输入的字段是不是手机号码
					if(isMobileNum(search_text.getText().toString())){
					//针对查无此可以看做是手机号码，将手机号码邀请注册
						if(userlist.size()==0){
							userlist = new UserInfo.UserList();
						}
					
											emptytext.setVisibility(View.INVISIBLE);
						// Results left from an earlier search are cleared and a new adapter is
						// set, so the registration prompt is not shown over a stale list.
						if (!userlist.isEmpty()) {
							emptytext.setVisibility(View.INVISIBLE);
	
							userlist.removeAll(userlist);
			
							 
							adapter = new InviteAdapter(MiChildPageSearch.this,
									userlist,childid);
							lv.setAdapter(adapter);
								adapter.notifyDataSetChanged();
						  emptytext.setVisibility(View.INVISIBLE);
			
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(MiChildPageSearch.this);
						builder.setMessage("该手机号码尚未注册.点击确认,系统会自动注册,并邀请为您宝贝的亲友.");


					// Confirming opens MiInviteActivity in registration mode; the lowercase
					// childid key matches what MiInviteActivity reads, and this screen stays open
					// underneath.
					builder.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									   
										Intent intent = new Intent();
										intent.putExtra("NewUserNumber", search_text.getText().toString());
										intent.putExtra("ifregistuser", true);
										intent.putExtra("childid", childid);
										intent.setClass(MiChildPageSearch.this,MiInviteActivity.class);
										startActivity(intent);
									}
							});
					builder.setNegativeButton(android.R.string.cancel, null);
					builder.show();
				}
					else
					{
						//不是手机号码直接返回查无此人。无法邀请
						emptytext.setVisibility(View.VISIBLE);	
						// A non-mobile key with no match shows the empty view over an empty
						// adapter; no invite is offered.
						userlist = new UserInfo.UserList();
						if (!userlist.isEmpty()) {
							userlist.removeAll(userlist);
						}
						adapter = new InviteAdapter(MiChildPageSearch.this,
								userlist,childid);
						lv.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		@Override
		public void onPreExecute() {
			search_btn.setEnabled(false);
			// Hides the empty view while the request is in flight.
			emptytext.setVisibility(View.INVISIBLE);
			super.onPreExecute();
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		if(NEED_FINISH)
		{
			finish();
			// Resetting the static flag after finishing lets a later instance of this screen stay
			// open.
			NEED_FINISH=false;
		}
	}
	
	/**
	 * Removes every hyphen and space, then strips all "+86" occurrences; e.g. "+86 123-4567-8901"
	 * becomes "12345678901".
	 */
	public String processNumber(String number){
 	   while (number.contains("-")) {
		   number = number.substring(0, number.indexOf("-")) + number.substring(number.indexOf("-") + 1);
	   }
	   while (number.contains(" ")) {
		   number = number.substring(0, number.indexOf(" ")) + number.substring(number.indexOf(" ") + 1);
	   }
	   if(number.startsWith("+86")){
		   number=number.replace("+86", "");
	   }
	   return number;

	}
	
}
