/*
 * Edits the title and note of an album entry and posts them to the server, with an emoji panel for
 * the note. onCreate fills the fields from the intent and builds two pages of emoji grids from 35
 * names. A tap on a grid either appends an emoji span or deletes backwards, removing a whole emoji
 * tag when one ends at the cursor. As text watcher the activity keeps a title counter out of 20.
 * As click listener it toggles the emoji panel, hides the keyboard, or starts PostTextTask. A
 * successful post and back both return position, albumId and needRefresh to the caller.
 */
package com.elneto.mibaby.classcircle.album.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.chat.adapter.ExpressionAdapter;
import com.elneto.mibaby.chat.adapter.ExpressionPagerAdapter;
import com.elneto.mibaby.utils.SmileUtils;
import com.elneto.mibaby.views.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑文字类别的相册内容
 */
public class EidtTextActivity extends BabyActivity implements View.OnClickListener,TextWatcher {
	public EditText editTitle;
	public EditText editContent;
	public ImageView emoticons;
	public LinearLayout emojiIconContainer;
	public ViewPager expressionViewpager;
	public InputMethodManager manager;
	/**
	 * Names ee_1 to ee_35 from getExpressionRes; page one shows the first 20 and page two the
	 * remaining 15.
	 */
	public List<String> reslist;
	public RelativeLayout edit_publish;
	public TextView textCount;
	/**
	 * Initial values from the intent; onClick shadows title and note with locals holding the
	 * current text.
	 */
	public String albumId,title,note;
	public int mPosition;
	public boolean needRefresh = false;// 是否需要刷新

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eidt_text_activity);
		mPosition = getIntent().getIntExtra("position", 0);
		albumId = getIntent().getStringExtra("albumId");
		title = getIntent().getStringExtra("title");
		note = getIntent().getStringExtra("note");
		textCount = (TextView)findViewById(R.id.text_counter_edit);
		editTitle = (EditText) this.findViewById(R.id.editTitle);
		// The watcher is registered before setText, so the counter handlers also run for the
		// initial title.
		editTitle.addTextChangedListener(this);
		editTitle.setText(title);
		editTitle.setOnClickListener(this);
		// These listeners read emoticons and emojiIconContainer, which are looked up later in
		// onCreate; they only run on touches after onCreate has finished. Returning false lets the
		// field still take focus and place the cursor.
		editTitle.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				emoticons.setImageResource(R.drawable.smill_hollow);
				emojiIconContainer.setVisibility(View.GONE);
				return false;
			}
		});
		// Hides the counter when the title starts empty; onTextChanged keeps the visibility in
		// step afterwards.
		if(editTitle.getText().toString().length() == 0){
			textCount.setVisibility(View.INVISIBLE);
		}else{
			textCount.setVisibility(View.VISIBLE);
		}
		
		editContent = (EditText) this.findViewById(R.id.editContent);
		// Converts emoji tags in the stored note into image spans so they show as pictures.
		Spannable span = SmileUtils.getSmiledText(this, note);
		editContent.setText(span,TextView.BufferType.SPANNABLE);
		editContent.setOnClickListener(this);
		editContent.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				emoticons.setImageResource(R.drawable.smill_hollow);
				emojiIconContainer.setVisibility(View.GONE);
				return false;
			}
		});
		edit_publish = (RelativeLayout) this.findViewById(R.id.edit_publish);
		edit_publish.setOnClickListener(this);
		emoticons = (ImageView) this.findViewById(R.id.emoticons);
		emojiIconContainer = (LinearLayout) this.findViewById(R.id.ll_face_container);
		emoticons.setVisibility(View.VISIBLE);
		emoticons.setOnClickListener(this);
		expressionViewpager = (ViewPager) this.findViewById(R.id.vPager);
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// 35 names split over two pages: getGridChildView(1) takes indexes 0 to 19 and
		// getGridChildView(2) takes indexes 20 to 34.
		reslist = getExpressionRes(35);
		List<View> views = new ArrayList<View>();  
        View gv1 = getGridChildView(1);  
        View gv2 = getGridChildView(2);  
        views.add(gv1);  
        views.add(gv2);
        expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
	}
	
	/**
	 * Builds one emoji page; any i other than 1 or 2 yields a page holding only the delete key.
	 */
	private View getGridChildView(int i) {
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (i == 1) {
			List<String> list1 = reslist.subList(0, 20);
			list.addAll(list1);
		} else if (i == 2) {
			list.addAll(reslist.subList(20, reslist.size()));
		}
		// Every page ends with a delete key item, which the click listener below handles.
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// No more emojis are added once the note is longer than 115 characters.
						if(editContent.getText().length()>115){
							return;
						}
						// Appends at the end of the text, not at the cursor; the emoticons click
						// moves the cursor to the end to match.
						Spannable spannable = SmileUtils.getSpannable(EidtTextActivity.this, filename);
						editContent.append(spannable);
					} else { // 删除文字或者表情
						if (!TextUtils.isEmpty(editContent.getText())) {

							int selectionStart = editContent.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								// Example: with text "ab[x]" and the cursor at 5, the last "["
								// before the cursor is at 2. If SmileUtils knows the key "[x]" and
								// the character before the cursor is "]", positions 2 to 5 are
								// deleted; otherwise only position 4 is deleted.
								String body = editContent.getText().toString().substring(0, selectionStart);
								int lastIndexOf = body.lastIndexOf("[");// 获取最后一个表情的位置
								if (lastIndexOf != -1) {
									CharSequence cs = body.substring(lastIndexOf, selectionStart);
									if (SmileUtils.containsKey(cs.toString()) && String.valueOf(editContent.getEditableText().charAt(selectionStart - 1)).equals("]")) {
										editContent.getEditableText().delete(lastIndexOf, selectionStart);
									} else {
										editContent.getEditableText().delete(selectionStart - 1, selectionStart);
									}
								} else {
									editContent.getEditableText().delete(selectionStart - 1, selectionStart);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return view;
	}
	
	/**
	 * 根据表情的个数生成表情名称列表
	 */
	public List<String> getExpressionRes(int gifcount) {
		// For gifcount 3 this returns ee_1, ee_2, ee_3; numbering starts at 1.
		List<String> list = new ArrayList<String>();
		for (int x = 1; x <= gifcount; x++) {
			String filename = "ee_" + x;
			list.add(filename);
		}
		return list;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sends the result through back before normal key handling continues.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(null);
		}
		return super.onKeyDown(keyCode, event);
	}

	// 回退
	public void back(View v) {
		Intent intent = new Intent();
		intent.putExtra("position", mPosition);
		intent.putExtra("albumId", albumId);
		intent.putExtra("needRefresh", needRefresh);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	
	/**
	 * Sends albumId, title and note in that order to ApiClient.editText while a progress dialog is
	 * shown.
	 */
	public class PostTextTask extends AsyncTask<String, Object, Result> {
		/**
		 * The dialog is created along with the task, and onClick builds a new task for each post.
		 */
		public ProgressDialog progressDialog = new ProgressDialog(EidtTextActivity.this);

		@Override
		public void onPreExecute() {
			progressDialog.setMessage(EidtTextActivity.this.getString(R.string.isRunning));
			progressDialog.show();
		}

		@Override
		public Result doInBackground(String... params) {
			Result res = null;
			try {
				res = ApiClient.editText(getApp(),params[0],
						params[1], params[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		public void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}

		@Override
		public void onPostExecute(Result result) {
			progressDialog.dismiss();
			// Any non-null result, whatever its code, shows the server message and finishes with
			// needRefresh set; a null result only dismisses the dialog and keeps the screen open.
			if (result != null) {
				Toast.makeText(EidtTextActivity.this, result.getMessage(),Toast.LENGTH_SHORT).show();
				needRefresh = true;
				Intent intent = new Intent();
				intent.putExtra("position", mPosition);
				intent.putExtra("albumId", albumId);
				intent.putExtra("needRefresh", needRefresh);
				setResult(RESULT_OK, intent);
				finish();	
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_publish:
			// These locals shadow the fields of the same names, so the current text is sent, not
			// the values from the intent.
			String title = editTitle.getText().toString();
			String note = editContent.getText().toString();
			new PostTextTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR,albumId,title,note);
			break;
			
		case R.id.emoticons:
			// Focuses the note and moves the cursor to its end, where emoji taps append.
			editContent.requestFocus();
			Spannable span = editContent.getText();
			Selection.setSelection(span, span.length());
			if (emojiIconContainer.getVisibility() == View.GONE) {
				emoticons.setImageResource(R.drawable.smill_open);
				emojiIconContainer.setVisibility(View.VISIBLE);

			} else {
				emoticons.setImageResource(R.drawable.smill_hollow);
				emojiIconContainer.setVisibility(View.GONE);

			}
			// The keyboard is hidden whether the panel opens or closes.
			hideKeyboard();
			break;
			
		case R.id.editContent:
			emoticons.setImageResource(R.drawable.smill_hollow);
			emojiIconContainer.setVisibility(View.GONE);
			break;
			
		case R.id.editTitle:
			emoticons.setImageResource(R.drawable.smill_hollow);
			emojiIconContainer.setVisibility(View.GONE);
			break;
			
		default:
			break;
		}
		
	}
	
	
	
	private void hideKeyboard() {
		// Skips the call when the window's input mode is the hidden state or nothing has focus,
		// because hideSoftInputFromWindow needs the focused view's window token.
		if (EidtTextActivity.this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (EidtTextActivity.this.getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(EidtTextActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Red above 20 characters and gray otherwise; the title is only flagged, never cut.
		if(editTitle.getText().toString().length() > 20){
			textCount.setTextColor(Color.RED);
		}else{
			textCount.setTextColor(Color.GRAY);
		}
		if(editTitle.getText().toString().length() == 0){
			textCount.setVisibility(View.INVISIBLE);
		}else{
			textCount.setVisibility(View.VISIBLE);
		}
	
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The counter reads "(7/20)" for a 7 character title and can show counts above 20.
		int count = editTitle.getText().toString().length();
		textCount.setText("(" + count + "/20)");
	}


}
