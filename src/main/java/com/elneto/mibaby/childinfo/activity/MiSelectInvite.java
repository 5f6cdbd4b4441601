/*
 * Shows the relations fetched for a child and returns the user's choice to the calling screen.
 * onCreate shows a progress dialog and starts GetRelationTask with the "childId" extra; on success
 * the task fills relList and sets a RelationAdapter on the list. Tapping a row returns the
 * relation name and number with RESULT_CODE_R. The custom-name button returns the typed name with
 * relation number 7 and RESULT_CODE, so the caller tells the two paths apart by result code and
 * extra key.
 */
package com.elneto.mibaby.childinfo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.bean.Relation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 选择邀请成员亲属关系的页面
 */
public class MiSelectInvite extends BabyActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	public ListView relationList;
	public RelationAdapter relationAdapter;
	public EditText relation_other;
	public Button other_button;
	public GetRelationTask mGetRelationTask;
	public List<Relation> relList = new ArrayList<Relation>();
	public ProgressDialog progressDialog;
	/**
	 * Result code for a typed custom relation, which carries "invite_name".
	 */
	public final int RESULT_CODE = 4181;
	/**
	 * Result code for a relation picked from the list, which carries "relationName".
	 */
	public final int RESULT_CODE_R = 4182;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mi_select_invite);
		String childId = getIntent().getStringExtra("childId");
		// Shown before the fetch starts and dismissed by either onProgressUpdate or onPostExecute.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.isGetting));
		progressDialog.show();
		getRelation(childId);
				
		relationList = (ListView) findViewById(R.id.relation_list);
		relationList.setOnItemClickListener(this);	
		
		relation_other = (EditText) findViewById(R.id.relation_other);
		// The text field has no case in onClick, so taps on it fall to the default branch and do
		// nothing.
		relation_other.setOnClickListener(this);
		
		other_button = (Button) findViewById(R.id.relation_other_button);
		other_button.setOnClickListener(this);
	}
	
	public void back(View v){
		finish();
	}

	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relation_other_button:
			String relationName = relation_other.getText().toString().trim();
			// Rejects an empty name and the six fixed relation names checked here, so custom input
			// cannot duplicate them.
			if (relationName.equals("")||relationName.equals("爸爸")||relationName.equals("妈妈")||relationName.equals("爷爷")
					||relationName.equals("奶奶")||relationName.equals("姥姥")||relationName.equals("姥爷")) {
				Toast.makeText(MiSelectInvite.this, "请重新选择或填写",Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.putExtra("invite_name", relationName);
				// Every typed relation is returned with the fixed number 7.
				intent.putExtra("relationNo", 7);
				setResult(RESULT_CODE, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取亲情关系列表的线程
	 * 
	 */
	public class GetRelationTask extends AsyncTask<String, Object, Result> {

		public boolean hasNetError;

		@Override
		public Result doInBackground(String... params) {
			try {
				return ApiClient.getRelationList(getApp(),params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				// Sends the exception to onProgressUpdate, which sets hasNetError before
				// onPostExecute runs on the same UI thread.
				this.publishProgress(e);
			}
			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onPostExecute(Result result) {
			progressDialog.dismiss();
			// After a network error, the error toast has already been shown, so the result is
			// ignored.
			if(!hasNetError){
				try {
					if (result!=null&&result.getCode().equals("20004")){
						JSONArray arr = (JSONArray) result.entity;
						// Replaces the activity's relList. The adapter and onItemClick then read
						// the same list, so positions match.
						relList = Relation.parse(arr);
						relationAdapter = new RelationAdapter(MiSelectInvite.this, relList);
						relationList.setAdapter(relationAdapter);
					} 
					else{
						// A non-success result shows the server's message and leaves the list
						// empty.
						Toast.makeText(MiSelectInvite.this, result.getMessage(),Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onProgressUpdate(Object... values) {
			progressDialog.dismiss();
			if (values != null && values.length > 0 && values[0] instanceof Exception) {
				hasNetError = true;
				Toast.makeText(MiSelectInvite.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * 获取亲情关系列表
	 * 
	 */
	public void getRelation(String childId) {
		mGetRelationTask = new GetRelationTask();
		mGetRelationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, childId);
	}

	@Override
	public void onDestroy() {
		if (mGetRelationTask != null) {
			mGetRelationTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
		// position indexes the activity's relList, which is the same list the adapter shows.
		int relationNo = relList.get(position).getRelationNo();
		
		String relationName = relList.get(position).getRelationName();
		Intent intent = new Intent();
		intent.putExtra("relationName", relationName);
		intent.putExtra("relationNo", relationNo);
		setResult(RESULT_CODE_R, intent);
		finish();
	}
	/**
	 * 获取亲情关系列表后将获取到的数据呈现到listview上
	 * 
	 */
	public class RelationAdapter extends BaseAdapter {
		public Context mContext;
		/**
		 * Replaced by the constructor argument, so the initial empty list is used only until
		 * construction finishes.
		 */
		public List<Relation> relList = new ArrayList<Relation>();

		public RelationAdapter(Context context, List<Relation> relList) {
			this.mContext = context;
			this.relList = relList;
		}


		@Override
		public int getCount() {
			return relList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than a Relation. Nothing in this file uses it.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			Holder holder;
			// A new row is inflated only when no recycled view is given. Recycled rows reuse the
			// Holder stored in their tag, which avoids repeating findViewById.
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.mi_relation_item, null);
				TextView nameview = (TextView) view.findViewById(R.id.relation_name);

				holder = new Holder();
				holder.nameView = nameview;

				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			
			String name = relList.get(position).getRelationName();
			holder.nameView.setText(name);
			return view;
		}

		public class Holder {
			public TextView nameView;
		}
	}
}
