/*
 * Shows a pull-to-refresh list of album templates, fetched page by page through
 * ApiClient.getAlbumTemplateList and drawn two templates per row. GetNewDataTask loads page 1 and
 * replaces everything. It runs on first display, on pull-down and from the error view's reload
 * button. GetMoreDataTask fetches page + 1 when the list settles on its last row while canLoadMore
 * is true. Both tasks share page, canLoadMore, the flat albumTemplateInfos list and the paired
 * albumTemplates list that the adapter reads. Each successful load rebuilds the pairs from the
 * flat list and notifies the adapter, and tapping a cell opens TemplateDetailActivity for that
 * template.
 */
package com.elneto.mibaby.albumproduct.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.activity.TemplateDetailActivity;
import com.elneto.mibaby.albumproduct.bean.AlbumTemplateInfo;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 相册样式
 */
public class AlbumTemplateFragment extends Fragment {
	public MibabyApplication mApp;
	
	public ListView listView;
	public PullToRefreshListView plAlbumTemplate;
	public AlbumTemplateAdapter adapter;
	public LinearLayout llError;
	public RelativeLayout rlGetting;
	/**
	 * Last page loaded. A refresh resets it to 1, and it only advances when a more-page request
	 * returns a non-empty array.
	 */
	public int page;
	public View pullUpfooterView, upLoading, finish_load;//@ 加载更多
	/**
	 * True while more pages may exist. A refresh and every non-empty extra page set it true; an
	 * empty, failed or rejected page sets it false. The scroll listener only asks for more while
	 * it is true.
	 */
	public boolean canLoadMore = false;
	/**
	 * Single shared instance, created lazily by newInstance and strongly held here.
	 */
	public static AlbumTemplateFragment fragment;
	public GetListFinishListener getListFinishListener;
	/**
	 * Every template parsed so far, in server order. This flat list is the source from which the
	 * rows are rebuilt.
	 */
	public List<AlbumTemplateInfo> albumTemplateInfos = new ArrayList<AlbumTemplateInfo>();
	/**
	 * Rows shown by the adapter, each pairing two consecutive entries of albumTemplateInfos. For
	 * example, 5 templates give 3 rows, and the last row has only its first slot filled.
	 */
	public List<AlbumTemplates> albumTemplates = new ArrayList<AlbumTemplates>();
	public GetNewDataTask getNewDataTask;
	public GetMoreDataTask getMoreDataTask;
	
	public static interface GetListFinishListener{
		public void showGuide(String templateId, String title, int dateType);
	}
	
	public static AlbumTemplateFragment newInstance(){
		if(fragment==null){
			fragment=new AlbumTemplateFragment();
		}
		// The static field keeps a strong reference, so get() returns that same instance. Every
		// call after the first returns the cached fragment.
		AlbumTemplateFragment ret = new WeakReference<AlbumTemplateFragment>(fragment).get();
		return ret;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so mApp is set before initView starts the first
		// request that passes it to ApiClient.
		mApp = (MibabyApplication) getActivity().getApplicationContext();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.fragment_album_template, container,false);
		
		plAlbumTemplate = (PullToRefreshListView) convertView.findViewById(R.id.plAlbumTemplate);
		rlGetting = (RelativeLayout) convertView.findViewById(R.id.is_getting);
		llError = (LinearLayout) convertView.findViewById(R.id.webview_error);
		initView();
		
		return convertView;
	}
	
	private void initView(){
		listView = plAlbumTemplate.getRefreshableView();
		// setOverScrollMode exists from API level 9, hence the version check.
		if (Build.VERSION.SDK_INT >= 9) {
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		// Only pull-down refresh is enabled. Paging is driven by the footer view and the scroll
		// listener instead.
		plAlbumTemplate.setMode(Mode.PULL_FROM_START);
		//@ 上拉加载更多
		pullUpfooterView = LayoutInflater.from(getActivity()).inflate(R.layout.xlistview_footer, null);
		finish_load = pullUpfooterView.findViewById(R.id.finish_load);
		upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);
		listView.addFooterView(pullUpfooterView, null, false);
		pullUpfooterView.setVisibility(View.GONE);
		listView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					// getCount includes the footer row, so this checks that the list has come to
					// rest with its very end on screen.
					if(view.getLastVisiblePosition()==view.getCount()-1){
						if(canLoadMore){
							pullUpfooterView.setVisibility(View.VISIBLE);
							finish_load.setVisibility(View.GONE);
							upLoading.setVisibility(View.VISIBLE);
							
							// Only one more-page request runs at a time. A finished task is
							// replaced because an AsyncTask instance cannot be executed twice.
							if(getMoreDataTask == null){
								getMoreDataTask = new GetMoreDataTask();
								getMoreDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else if(getMoreDataTask.getStatus()!=AsyncTask.Status.RUNNING){
								getMoreDataTask = new GetMoreDataTask();
								getMoreDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		plAlbumTemplate.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// No full-screen loading view here, because the pull-to-refresh header already
				// shows progress.
				getNewDataTask = new GetNewDataTask(false);
				getNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		
		adapter = new AlbumTemplateAdapter(getActivity(), albumTemplates);
		plAlbumTemplate.setAdapter(adapter);
		// The first load passes true, so the list is hidden behind rlGetting until the response
		// arrives.
		getNewDataTask = new GetNewDataTask(true);
		getNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * 加载出错
	 */
	private void setErrorView() {
		// The error layout replaces both the list and the loading view. Its reload button starts a
		// refresh, and a successful response hides llError again.
		listView.setVisibility(View.GONE);
		rlGetting.setVisibility(View.GONE);

		llError.setVisibility(View.VISIBLE);
		View btn_reload = llError.findViewById(R.id.btn_reload);
		btn_reload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getNewDataTask = new GetNewDataTask(false);
				getNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
	}
	
	/**
	 * Each adapter row is one AlbumTemplates pair.
	 */
	public class AlbumTemplateAdapter extends BaseAdapter{
		public Context mContext;
		public List<AlbumTemplates> albumTemplateInfos;
		
		public AlbumTemplateAdapter(Context context, List<AlbumTemplates> albumTemplateInfos){
			mContext =context;
			this.albumTemplateInfos = albumTemplateInfos;
		}
		
		public class Holder{
			private ImageView image1;
			private TextView title1;
			private TextView price1;
			private TextView buyNum1;
			private ImageView image2;
			private TextView title2;
			private TextView price2;
			private TextView buyNum2;
			private RelativeLayout rlItem1;
			private RelativeLayout rlItem2;
			private ImageView recommendIcon1;
			private ImageView recommendIcon2;
			private AlbumTemplates template;

			private Holder() {}
		}
		
		@Override
		public int getCount() {
			// The count is the number of rows, roughly half the number of templates.
			return albumTemplateInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return albumTemplateInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.album_temlate_item, null);
				
				holder.image1 = (ImageView)convertView.findViewById(R.id.ivImage1);
				holder.title1 = (TextView)convertView.findViewById(R.id.tvContent1);
				holder.price1 = (TextView)convertView.findViewById(R.id.priceInvent1);
				holder.buyNum1 = (TextView) convertView.findViewById(R.id.tvBuyNum1);
				holder.image2 = (ImageView)convertView.findViewById(R.id.ivImage2);
				holder.title2 = (TextView)convertView.findViewById(R.id.tvContent2);
				holder.price2 = (TextView)convertView.findViewById(R.id.priceInvent2);
				holder.buyNum2 = (TextView) convertView.findViewById(R.id.tvBuyNum2);
				holder.rlItem1 = (RelativeLayout) convertView.findViewById(R.id.rlItem1);
				holder.rlItem2 = (RelativeLayout) convertView.findViewById(R.id.rlItem2);
				holder.recommendIcon1 = (ImageView) convertView.findViewById(R.id.ivRecommendIcon1);
				holder.recommendIcon2 = (ImageView) convertView.findViewById(R.id.ivRecommendIcon2);
				// This placeholder is overwritten right away by the pair for the current position.
				holder.template = new AlbumTemplates();
				
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.template = albumTemplateInfos.get(position);
			
			// The first cell shows the thumbnail of the template's first image.
			ImageLoader.getInstance().displayImage(holder.template.getAlbumTemplateOne().getImageInfos().get(0).getThumbUrl(), holder.image1, MibabyApplication.photoLoading);
			holder.title1.setText(holder.template.getAlbumTemplateOne().getTitle());
			holder.price1.setText(holder.template.getAlbumTemplateOne().getPriceInterva());
			holder.buyNum1.setText(holder.template.getAlbumTemplateOne().getBuyNum() + "人付款");
			// Visibility is set in both branches because recycled rows keep whatever state the
			// previous row left them in.
			if (holder.template.getAlbumTemplateOne().getRecommendType() == 1){
				holder.recommendIcon1.setVisibility(View.VISIBLE);
			} else {
				holder.recommendIcon1.setVisibility(View.GONE);
			}	
			// The second slot is empty only for a lone last template. INVISIBLE keeps its space
			// reserved in the row rather than removing it.
			if(holder.template.getAlbumTemplateTwo() != null){
				holder.rlItem2.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(holder.template.getAlbumTemplateTwo().getImageInfos().get(0).getThumbUrl(), holder.image2, MibabyApplication.photoLoading);
				holder.title2.setText(holder.template.getAlbumTemplateTwo().getTitle());
				holder.price2.setText(holder.template.getAlbumTemplateTwo().getPriceInterva());
				holder.buyNum2.setText(holder.template.getAlbumTemplateTwo().getBuyNum() + "人付款");
				if (holder.template.getAlbumTemplateTwo().getRecommendType() == 1){
					holder.recommendIcon2.setVisibility(View.VISIBLE);
				} else {
					holder.recommendIcon2.setVisibility(View.GONE);
				}	
			} else {
				holder.rlItem2.setVisibility(View.INVISIBLE);
			}
			//查看详情
			holder.rlItem1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The pair is looked up by position when the click happens. Its id, first
					// thumbnail URL and date type are passed as extras.
					Intent intent = new Intent(mContext, TemplateDetailActivity.class);
					intent.putExtra("templateId", albumTemplateInfos.get(position).getAlbumTemplateOne().getTemplateId());
					intent.putExtra("shareImageUrl", albumTemplateInfos.get(position).getAlbumTemplateOne().getImageInfos().get(0).getThumbUrl());
					intent.putExtra("dateType", albumTemplateInfos.get(position).getAlbumTemplateOne().getDateType());
					mContext.startActivity(intent);
				}
			});
			holder.rlItem2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// albumTemplates is the same list object the adapter was constructed with, so
					// this reads the same row.
					if(albumTemplates.get(position).getAlbumTemplateTwo() != null){
						Intent intent = new Intent(mContext, TemplateDetailActivity.class);
						intent.putExtra("templateId", albumTemplateInfos.get(position).getAlbumTemplateTwo().getTemplateId());
						intent.putExtra("shareImageUrl", albumTemplateInfos.get(position).getAlbumTemplateTwo().getImageInfos().get(0).getThumbUrl());
						intent.putExtra("dateType", albumTemplateInfos.get(position).getAlbumTemplateTwo().getDateType());
						mContext.startActivity(intent);
					}						
				}
			});
			return convertView;
		}
	}
	
	/**
	 * A fresh load of page 1 that replaces all current data. showLoading selects whether the
	 * full-screen loading view is used.
	 */
	public class GetNewDataTask extends AsyncTask<String, Object, Result> {
		public boolean showLoading;
		public GetNewDataTask(boolean showLoading) {
			this.showLoading = showLoading;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Set before the request, so a refresh re-enables paging after an earlier end-of-list.
			canLoadMore = true;
			page = 1;
			if(showLoading){
				rlGetting.setVisibility(View.VISIBLE);
				llError.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
			}
		}

		@Override
		public Result doInBackground(String... params) {
			Result result = null;
			try {
				// Any exception becomes a null result, which onPostExecute turns into the error
				// view.
				result = ApiClient.getAlbumTemplateList(mApp, page);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result != null && result.entity != null) {
				// Only code "40000" counts as success. Any other code clears the data and shows
				// the error view.
				if (result.getCode().equals("40000")) {
					try {
						rlGetting.setVisibility(View.GONE);
						llError.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						
						//@ 下拉刷新 删除之前的数据
						albumTemplates.clear();
						// Both lists are emptied before parsing, so a refresh never appends to the
						// old rows.
						albumTemplateInfos.clear();
						
						JSONArray jsonArray = (JSONArray) result.entity;
						albumTemplateInfos.addAll(AlbumTemplateInfo.parse(jsonArray));
						
						AlbumTemplates albumTemplate = new AlbumTemplates();
						// Even indexes start a new pair, and odd indexes complete it and add it.
						// An even index that is also last is added alone. For example, with
						// templates A, B and C: i=0 starts (A), i=1 adds (A,B), and i=2 starts (C)
						// and adds it, giving [(A,B),(C,null)].
						for(int i = 0; i < albumTemplateInfos.size(); i++){
							if(i % 2 != 0){
								albumTemplate.setAlbumTemplateTwo(albumTemplateInfos.get(i));
								albumTemplates.add(albumTemplate);
							} else {
								albumTemplate = new AlbumTemplates();
								albumTemplate.setAlbumTemplateOne(albumTemplateInfos.get(i));
								//最后一个item只有单独的第一项(奇数)
								if(i == albumTemplateInfos.size() - 1){
									albumTemplates.add(albumTemplate);
								}
							}
						}
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
						
						// If parsing fails, the loaded templates are dropped and the error view is
						// shown instead of a partial list.
						albumTemplateInfos.clear();
						adapter.notifyDataSetChanged();
						
						setErrorView();
					}
				} else {
					albumTemplateInfos.clear();
					adapter.notifyDataSetChanged();
					
					setErrorView();
				}
			}else{
				setErrorView();
			}
			// Runs on every path to stop the pull-to-refresh indicator.
			plAlbumTemplate.onRefreshComplete();
		}
	}
	
	/**
	 * Appends the next page. Requests page + 1 and advances page only when that page is non-empty.
	 */
	public class GetMoreDataTask extends AsyncTask<String, Object, Result> {
		private GetMoreDataTask() {}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Result doInBackground(String... params) {
			Result result = null;
			try {
				result = ApiClient.getAlbumTemplateList(mApp, page + 1);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result != null && result.entity != null) {
				if (result.getCode().equals("40000")) {
					try {
						JSONArray jsonArray = (JSONArray) result.entity;
						// An empty array marks the end of the list.
						if (jsonArray.length() > 0) {
							page++;
							albumTemplateInfos.addAll(AlbumTemplateInfo.parse(jsonArray));
							// All rows are rebuilt from the full flat list, so a lone item left
							// over from the last page gets paired with the first new one. For
							// example, with 5 templates, (E,null) becomes (E,F) after 4 more
							// arrive, giving 5 rows from 9 templates.
							albumTemplates.clear();
							AlbumTemplates albumTemplate = new AlbumTemplates();
							for(int i = 0; i < albumTemplateInfos.size(); i++){
								if(i % 2 != 0){
									albumTemplate.setAlbumTemplateTwo(albumTemplateInfos.get(i));
									albumTemplates.add(albumTemplate);
								} else {
									albumTemplate = new AlbumTemplates();
									albumTemplate.setAlbumTemplateOne(albumTemplateInfos.get(i));
									//最后一个item只有单独的第一项(奇数)
									if(i == albumTemplateInfos.size() - 1){
										albumTemplates.add(albumTemplate);
									}
								}
							}
							adapter.notifyDataSetChanged();
							
							// More pages may follow. The footer is hidden until the next scroll to
							// the bottom shows it again.
							canLoadMore = true;
							finish_load.setVisibility(View.GONE);
							upLoading.setVisibility(View.VISIBLE);
							pullUpfooterView.setVisibility(View.GONE);
						} else {
							// End of the list. The footer switches to finish_load, and the scroll
							// listener stops requesting until a refresh sets canLoadMore back to
							// true.
							canLoadMore = false;
							finish_load.setVisibility(View.VISIBLE);
							upLoading.setVisibility(View.GONE);
							pullUpfooterView.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					canLoadMore = false;
					finish_load.setVisibility(View.VISIBLE);
					upLoading.setVisibility(View.GONE);
					pullUpfooterView.setVisibility(View.VISIBLE);
					// The result can arrive after the fragment is detached, when getActivity()
					// returns null.
					if(getActivity() != null)
						Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				canLoadMore = false;
				finish_load.setVisibility(View.VISIBLE);
				upLoading.setVisibility(View.GONE);
				pullUpfooterView.setVisibility(View.VISIBLE);
				if(getActivity() != null)
					Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
			}
			plAlbumTemplate.onRefreshComplete();
		}
	}
	
	/**
	 * One list row with two template slots. The second slot is null when the row holds a lone last
	 * template.
	 */
	public class AlbumTemplates {
		private AlbumTemplateInfo albumTemplateOne;
		private AlbumTemplateInfo albumTemplateTwo;
		
		private AlbumTemplates() {}
		
		public AlbumTemplateInfo getAlbumTemplateOne() {
			return albumTemplateOne;
		}
		public AlbumTemplateInfo getAlbumTemplateTwo() {
			return albumTemplateTwo;
		}
		public void setAlbumTemplateOne(AlbumTemplateInfo albumTemplateOne) {
			this.albumTemplateOne = albumTemplateOne;
		}
		public void setAlbumTemplateTwo(AlbumTemplateInfo albumTemplateTwo) {
			this.albumTemplateTwo = albumTemplateTwo;
		}
	}
	
	public void setGetListFinishListener(GetListFinishListener getListFinishListener){
		this.getListFinishListener =getListFinishListener;
	}
}
