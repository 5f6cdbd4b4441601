/*
 * Shows a child's family members. onCreate reads the child id and starts GetFamiliesTask, which
 * fetches the child's details off the UI thread. onPostExecute parses them and builds a new
 * FamiliesAdapter from the parent list, the creator flag, the child id and the application. The
 * invite button opens MiChildPageSearch for the same child. The list is loaded once, in onCreate.
 */
package com.elneto.mibaby.childinfo.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.adapter.FamiliesAdapter;
import com.elneto.mibaby.childinfo.bean.ChildInfo;

import org.json.JSONObject;

/**
 * 孩子的亲友列表（extra "childId"）：取孩子详情里的家长，由 FamiliesAdapter 显示、重发邀请和取消关联；
 * “添加亲友”进入搜索页邀请新的亲友。
 */
public class MiChildPageFamilies extends BabyActivity implements View.OnClickListener {

	public String childId;
	public ListView familiesList;
	public FamiliesAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mi_childpage_families);
		childId = getIntent().getStringExtra("childId");
		familiesList = (ListView) findViewById(R.id.families_list);
		findViewById(R.id.families_invite).setOnClickListener(this);
		// The child id is the task's only parameter, read back as params[0].
		new GetFamiliesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, childId);
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, MiChildPageSearch.class);
		intent.putExtra("childId", childId);
		startActivity(intent);
	}

	public class GetFamiliesTask extends AsyncTask<String, Object, Result> {
		@Override
		public Result doInBackground(String... params) {
			try {
				return ApiClient.getChild(getApp(), params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			// A null result or a non-object entity throws inside this try and ends in the
			// network-error toast.
			try {
				ChildInfo child = ChildInfo.parse((JSONObject) result.entity);
				// isCreator is passed on as the raw server string.
				adapter = new FamiliesAdapter(MiChildPageFamilies.this, child.getmParentInfo(),
						child.getIsCreator(), childId, getApp());
				familiesList.setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(MiChildPageFamilies.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
