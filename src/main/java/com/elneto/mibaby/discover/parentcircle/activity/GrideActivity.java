/*
 * Shows, in a pull-to-refresh grid, the users who liked the post whose pz_id comes in the intent.
 * Each appears as an avatar and name, and tapping the avatar opens that user's CirclePersonal
 * page. GetDate fetches page 1 through ApiClient.getLikeInfo on create and on pull-down, and
 * replaces the grid's list and adapter. GetMoreDate, run on pull-up, appends the page held in
 * page. Both treat only code 20004 with a non-null entity as data, and both end the refresh
 * indicator.
 */
package com.elneto.mibaby.discover.parentcircle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.bean.LikeInfo;
import com.elneto.mibaby.views.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GrideActivity extends BabyActivity {

	public GridView likeUserGrid;
	public List<LikeInfo> likeInfo;
	public ChildAdapter adapter;
	public PullToRefreshGridView ptrGrid;
	public String pz_id;
	public GetDate mGetDate;
	/**
	 * Next page to request. GetDate sets it to 1 and each successful load adds one, so after the
	 * first load a pull-up asks for page 2, and a failed pull-up retries the same page.
	 */
	public int page;
	public GetMoreDate mGetMoerDate;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gride);
		Intent intent = getIntent();
		pz_id = intent.getStringExtra("pz_id");
		ptrGrid = (PullToRefreshGridView)findViewById(R.id.pull_refresh_grid);
		ptrGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				mGetDate = new GetDate();
				mGetDate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				mGetMoerDate = new GetMoreDate();
				mGetMoerDate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		likeInfo = new ArrayList<LikeInfo>();
		// This adapter is not attached here; the grid gets one only when GetDate succeeds.
		adapter = new ChildAdapter(likeInfo, this);
		mGetDate = new GetDate();
		mGetDate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	public class ChildAdapter extends BaseAdapter{

		public List<LikeInfo> likeInfo;
		public Context mContext;
		public LikeInfo like;
		public ChildAdapter(List<LikeInfo> likeInfo,Context mContext) {
			this.likeInfo = likeInfo;
			this.mContext = mContext;
		}
		@Override
		public int getCount() {
			return likeInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return likeInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// like is shared by all rows and overwritten on each bind, so the click handler reads
			// the row's item from the holder tag instead.
			like = likeInfo.get(position);
			Holder mHoler = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_avatar_like, null);
				mHoler = new Holder();
				mHoler.avatar = (CircularImage) convertView.findViewById(R.id.image);
				mHoler.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(mHoler);
			} else {
				mHoler = (Holder) convertView.getTag();
			}
			mHoler.likeInfo = like;
			// Tagging the avatar with its holder lets the listener find the current item even
			// after the view is recycled for another row.
			mHoler.avatar.setTag(mHoler);
			mHoler.name.setText(like.getName());
			ImageLoader.getInstance().displayImage(like.getImgUrl(), mHoler.avatar, MibabyApplication.defaultUserOptions);
			mHoler.avatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Holder mHolder = (Holder) v.getTag();
					Intent mIntent = new Intent(mContext, CirclePersonal.class);
					mIntent.putExtra("user_id", mHolder.likeInfo.getLikeId());
					mContext.startActivity(mIntent);
				}
			});
			return convertView;
		}

		public class Holder {
			public LikeInfo likeInfo;
			public CircularImage avatar;
			public TextView name;
		}
	}
	

	public class GetDate extends AsyncTask<String, Object, Result>{

		@Override
		public Result doInBackground(String... params) {
			page = 1;
			try {
				return ApiClient.getLikeInfo(getApp(), pz_id,page);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		@Override
		public void onPostExecute(Result result) {
			if (result != null) {
				if (result.entity != null) {
					if(result.getCode().equals("20004")){
					
						try {
							JSONArray resultlist = (JSONArray) result.entity;
							// The list is replaced by the parsed one and a new adapter is built on
							// it. Later GetMoreDate appends therefore go to this list, and its
							// notify reaches the adapter now on the grid.
							likeInfo.clear();
							likeInfo = LikeInfo.parse(resultlist);
							adapter = new ChildAdapter(likeInfo, GrideActivity.this);
							ptrGrid.setAdapter(adapter);
							page++;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			ptrGrid.onRefreshComplete();
		
		}
	}
	public class GetMoreDate extends AsyncTask<String, Object, Result>{

		@Override
		public Result doInBackground(String... params) {
			try {
				return ApiClient.getLikeInfo(getApp(), pz_id, page);
			} catch (Exception e) {
				
				e.printStackTrace();
				return null;
			}
		}
		@Override
		public void onPostExecute(Result result) {
			if (result != null) {
				if (result.entity != null) {
					if(result.getCode().equals("20004")){
	
						try {
							JSONArray resultB = (JSONArray) result.entity;
						
							// New likers are appended after the existing ones; page moves on only
							// if parsing succeeds.
							likeInfo.addAll(LikeInfo.parse(resultB));
							adapter.notifyDataSetChanged();
							page++;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Runs whether or not data came back, so the pull-up indicator always ends.
			ptrGrid.onRefreshComplete();
		
		}
	}

	public void back(View v){
		finish();
	}
}
