/*
 * Shows a pull-to-refresh list of help requests, either the user's own (state 0) or other
 * people's, fetched page by page from ApiClient. Pulling down, the fragment becoming visible, or a
 * posted Boolean true each run GetListTask, which resets page to 1, clears mDetaillist after a
 * success and refills it. Scrolling to the bottom runs GetMoreListTask, which appends the next
 * page while canLoadMore holds. Both tasks share page, canLoadMore and mDetaillist with the scroll
 * listener, and OneKeyHelpAdapter renders that same list object. Each row can open a detail
 * screen, an image viewer through ImagesGridAdapter, or a share sheet built by ShareTask and
 * toShare.
 */
package com.elneto.mibaby.me.onekeyhelp.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.common.activity.ShowImage;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.common.share.OneKeyShareCallback;
import com.elneto.mibaby.me.onekeyhelp.activity.OneKyeHelpDetail;
import com.elneto.mibaby.me.onekeyhelp.activity.PostOneKyeHelp;
import com.elneto.mibaby.me.onekeyhelp.bean.OneKeyHelpBean;
import com.elneto.mibaby.utils.ImageUtils;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.utils.StringUtils;
import com.elneto.mibaby.views.GridViewEx;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link OneKeyHelpFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OneKeyHelpFragment extends Fragment {

	public static final String TAG = "OneKeyHelpFragment";
	public static final String ARG_PARAM2 = "param2";
	/**
	 * Argument key for state: newInstance writes it and onCreate reads it back.
	 */
	public static final String STATE = "state";

	/**
	 * 0 selects the user's own requests: both list tasks read the self array, and the detail
	 * screen opens with isPublisher true. Any other value reads the others array.
	 */
	public int state;
	public boolean mParam2;
	public boolean canLoadMore = false;
	/**
	 * Children of the paging footer: finish_load marks the end of the data and upLoading shows a
	 * page in progress; the load code shows one and hides the other.
	 */
	public View finish_load;
	public View pullUpfooterView;
	public View upLoading;

	public LinearLayout llNone;
	public Button btnRemind;
	/**
	 * Last page loaded into mDetaillist. GetListTask resets it to 1, and GetMoreListTask asks for
	 * page + 1, raising it only when that page had rows.
	 */
	public int page;
	public ListView listView;
	public OneKeyHelpAdapter mAdapter;
	/**
	 * Kept so the scroll listener can tell whether a load-more is still running and avoid starting
	 * a second one.
	 */
	public GetMoreListTask getMoreListTask;
	/**
	 * Owned by the fragment and handed by reference to OneKeyHelpAdapter, so the tasks edit it in
	 * place and then call notifyDataSetChanged.
	 */
	public List<OneKeyHelpBean.SelfBean> mDetaillist = new ArrayList<>();
	public boolean isVisible;
	public MibabyApplication app;
	public PullToRefreshListView ptrListView;
	public String[] helpState = {"删除", "待审核", "草稿", "审核通过", "审核未通过", "用户取消", "求助完成"};

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment OneKeyHelpFragment.
	 */
	public static OneKeyHelpFragment newInstance(int param1, boolean param2) {
		// Arguments survive fragment re-creation by the system, which is why state travels in the
		// Bundle rather than through a constructor.
		OneKeyHelpFragment fragment = new OneKeyHelpFragment();
		Bundle args = new Bundle();
		args.putInt(STATE, param1);
		args.putBoolean(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}
	
	private void initView(){
		listView = ptrListView.getRefreshableView();
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Pull-to-refresh works only from the top; paging at the bottom is handled by the footer
		// and the scroll listener instead.
		ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullUpfooterView = LayoutInflater.from(getActivity()).inflate( R.layout.xlistview_footer, null);
		finish_load = pullUpfooterView.findViewById(R.id.finish_load);
		upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);
		// Added with isSelectable false so a tap on the footer raises no item click; it stays GONE
		// until a load-more starts.
		listView.addFooterView(pullUpfooterView, null, false);
		pullUpfooterView.setVisibility(View.GONE);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// ListView.getCount includes header and footer rows, so this holds once scrolling
				// stops with the footer row on screen.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					// canLoadMore means more pages may still exist. GetListTask sets it true,
					// and an empty, failed or error reply to a load-more sets it false, which
					// stops further paging until the next refresh.
					if (canLoadMore){
						pullUpfooterView.setVisibility(View.VISIBLE);
						finish_load.setVisibility(View.GONE);
						upLoading.setVisibility(View.VISIBLE);
						// A new task is created because an AsyncTask runs only once. It starts
						// only when none exists or the previous one is no longer RUNNING, so
						// repeated idle events at the bottom do not fetch the same page twice.
						if (getMoreListTask == null) {
							getMoreListTask = new GetMoreListTask();
							getMoreListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}else if (getMoreListTask.getStatus() != AsyncTask.Status.RUNNING) {
							getMoreListTask = new GetMoreListTask();
							getMoreListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
				}
			}
		});
		ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down reloads from page 1.
				new GetListTask(state).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		mAdapter = new OneKeyHelpAdapter(getActivity(), mDetaillist);
		ptrListView.setAdapter(mAdapter);
		ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions here are one ahead of mDetaillist indexes, hence position - 1: tapping
				// the first card gives position 1 and bean 0.
				String helpId = mDetaillist.get(position-1).getHelp_id();
				int helpState = mDetaillist.get(position-1).getStatus();
				Intent intent = new Intent(getActivity(), OneKyeHelpDetail.class);
				intent.putExtra("isPublisher", state == 0);
				intent.putExtra("helpId", helpId);
				intent.putExtra("helpState", helpState);
				startActivity(intent);
			}
		});
		btnRemind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PostOneKyeHelp.class);
				startActivity(intent);
			}
		});
	}

	private void findViews(View view){
		ptrListView = view.findViewById(R.id.ptrListView);
		btnRemind = view.findViewById(R.id.btnRemind);
		llNone = view.findViewById(R.id.llNone);
		// llNone replaces the list whenever the adapter is empty, for example after a successful
		// fetch with no rows.
		ptrListView.setEmptyView(llNone);
	}

	public OneKeyHelpFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MibabyApplication) getActivity().getApplication();
		Loger.e(TAG, "onCreate: "+state);
		// Arguments are null only when the fragment was built without newInstance; state then
		// keeps its default 0.
		if (getArguments() != null) {
			state = getArguments().getInt(STATE);
			mParam2 = getArguments().getBoolean(ARG_PARAM2);
		}
		// Registered here and unregistered in onDestroy, so both @Subscribe methods receive events
		// between those two callbacks.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Loger.e(TAG, "onCreateView: "+state);
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_one_key_help, container, false);
		// findViews must run first, because initView uses ptrListView and btnRemind.
		findViews(view);
		initView();
		return view;
	}

	/**
	 * Asks the server for a share link for one bean off the main thread, then opens the share
	 * sheet with that link.
	 */
	public class ShareTask extends AsyncTask<String, String, Result>{

		public OneKeyHelpBean.SelfBean bean;

		public ShareTask(OneKeyHelpBean.SelfBean bean) {
			this.bean = bean;
		}

		@Override
		public Result doInBackground(String... params) {
			Result result = null;
			try{
				// Any exception leaves result null, which onPostExecute reports with the network
				// error toast.
				result = ApiClient.oneKeyHelpShare(app, bean.getHelp_id());
			}catch (Exception e){
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void onPostExecute(Result s) {
			super.onPostExecute(s);
			if (s != null){
				// 35700 marks success, and the entity is then a JSONObject whose url becomes the
				// share link. A success without url does nothing.
				if (s.getCode().equals("35700")){
					try{
						Loger.e(TAG, "onPostExecute: "+s.toString());
						JSONObject obj = (JSONObject) s.entity;
						if (obj.has("url")){
							String url = obj.getString("url");
							toShare(url, bean);
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}else {
					Toast.makeText(getActivity(), s.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Fills the title and text from the child's name, links both the title and the page to url,
	 * and picks an icon: the disk-cached copy of the first image's thumbnail if found, its URL,
	 * or, when that URL is null, a logo copied to IMAGE_DIR.
	 */
	private void toShare(String url, OneKeyHelpBean.SelfBean bean) {
		OnekeyShare share = new OnekeyShare();
		String childName = bean.getChild_name();
		String textShort = childName + " 需要您的帮助！";
		share.disableSSOWhenAuthorize();
		share.setTitle(textShort);
		share.setTitleUrl(url);
		String textLong = "点击查看帮助失联儿童！";
		share.setText(textLong);

		//------获得缩略图，作为分享的图标------
		String imgUrl = bean.getImage().get(0).getThumbUrl();// 缩略图的url
		DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
		if (diskCache != null && imgUrl != null) {
			//根据缩略图url 找到缓存中，图标路径，直接发出去
			File file = DiskCacheUtils.findInCache(imgUrl, diskCache);
			if (file != null) {
				share.setImagePath(file.getAbsolutePath());
			}
		}
		// With a thumbnail URL, both the cached path (when found) and the URL are set; the logo is
		// used only when there is no URL.
		if (imgUrl != null) {
			share.setImageUrl(imgUrl);
		} else {
			//获得logo的绝对路径名称
			ImageUtils.copySDcardLogo(getActivity());
			String imagePath = new File(MibabyApplication.IMAGE_DIR,"logo.png").getAbsolutePath();
			share.setImagePath(imagePath);
		}
		share.setUrl(url);
		share.setCallback(new OneKeyShareCallback(getActivity(), app));
		share.show(getActivity());

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the fragment becomes visible to the user, the list reloads from page 1; the
		// hint turning false changes nothing.
		if (isVisibleToUser){
			isVisible = isVisibleToUser;
			Loger.e(TAG, "setUserVisibleHint: "+isVisibleToUser+state);
			new GetListTask(state).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void eventBusReceive(Boolean refresh){
		if (refresh){
			new GetListTask(0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void getDetail(OneKeyHelpBean.SelfBean bean){
		for (OneKeyHelpBean.SelfBean b : mDetaillist){
			if (b.getHelp_id().equals(bean.getHelp_id())){
				b.setViews(bean.getViews());
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	//获取列表信息
	public class GetListTask extends AsyncTask<String, String, Result>{

		/**
		 * listState is not stored; which array is parsed depends on the fragment's state field.
		 */
		public GetListTask(int listState) {
		}

		@Override
		public Result doInBackground(String... params) {
			Result result = null;
			try{
				// page is 1 here because onPreExecute sets it on the main thread before this
				// background step.
				result = ApiClient.oneKeyHelpGetList(MibabyApplication.getInstance(), page);
			}catch (Exception e){
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			try{
				if (result != null){
					if (result.getCode().equals("35500")){
						// Cleared only after a success code, so on a server or network failure the
						// previous rows stay on screen.
						mDetaillist.clear();
						JSONObject obj = (JSONObject) result.entity;
						if (state == 0){
							//0是由发布者发起的求助
							if (obj.has("self") && obj.length() > 0){
								JSONArray array = obj.getJSONArray("self");
								mDetaillist.addAll(OneKeyHelpBean.SelfBean.parse(array));
								mAdapter.notifyDataSetChanged();
							}
						}else {
							//非0是其他人发起的求助
							if (obj.has("others")){
								JSONArray array = obj.getJSONArray("others");
								mDetaillist.addAll(OneKeyHelpBean.SelfBean.parse(array));
								mAdapter.notifyDataSetChanged();
							}
						}
					}else {
						Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
				}
				// Hides the pull-down indicator after the success path and after either error
				// toast.
				ptrListView.onRefreshComplete();
			}catch (Throwable e){
				e.printStackTrace();
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Re-enables paging and restarts from page 1, which also undoes a canLoadMore false
			// left by an earlier empty page.
			canLoadMore = true;
			page = 1;
		}
	}
	//获取更多信息
	public class GetMoreListTask extends AsyncTask<String, String, Result>{

		@Override
		public Result doInBackground(String... params) {
			Result result = null;
			try{
				// Requests one page past the last loaded one without changing page yet.
				result = ApiClient.oneKeyHelpGetList(app, page + 1);
			}catch (Exception e){
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void onPostExecute(Result result) {
			if (result != null){
				if (result.getCode().equals("35500")){
					try{
						JSONObject obj = (JSONObject) result.entity;
						// If the entity lacks the expected key, page, canLoadMore and the footer
						// all stay as they were.
						if (state == 0){
							if (obj.has("self")){
								JSONArray array = obj.getJSONArray("self");
								if (array.length() > 0){
									// page advances only when rows came back. For example, after a
									// refresh page is 1 and this task asks for 2; ten rows make
									// page 2, so the next call asks for 3, and an empty page 3
									// leaves page at 2 and stops paging.
									page ++;
									mDetaillist.addAll(OneKeyHelpBean.SelfBean.parse(array));
									mAdapter.notifyDataSetChanged();
									canLoadMore = true;
									finish_load.setVisibility(View.GONE);
									upLoading.setVisibility(View.VISIBLE);
									// The footer hides again once the rows are in; the next idle
									// scroll to the bottom shows it anew.
									pullUpfooterView.setVisibility(View.GONE);
								}else {
									// For the self list an empty page just hides the footer, while
									// the others branch below keeps the footer showing
									// finish_load.
									canLoadMore = false;
									finish_load.setVisibility(View.GONE);
									upLoading.setVisibility(View.VISIBLE);
									pullUpfooterView.setVisibility(View.GONE);
								}
							}
						}else {
							if (obj.has("others")){
								JSONArray array = obj.getJSONArray("others");
								if (array.length() > 0){
									page ++;
									mDetaillist.addAll(OneKeyHelpBean.SelfBean.parse(array));
									mAdapter.notifyDataSetChanged();
									canLoadMore = true;
									finish_load.setVisibility(View.GONE);
									upLoading.setVisibility(View.VISIBLE);
									pullUpfooterView.setVisibility(View.GONE);
								}else {
									canLoadMore = false;
									// Shows the end marker in the footer in place of the loading
									// content.
									finish_load.setVisibility(View.VISIBLE);
									upLoading.setVisibility(View.GONE);
									pullUpfooterView.setVisibility(View.VISIBLE);
								}
							}
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}else {
					// A server error or a null result also stops paging until a refresh sets
					// canLoadMore again.
					canLoadMore = false;
					// getActivity() returns null once the fragment is detached, so the toast is
					// skipped then.
					if (getActivity() != null) Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}else {
				canLoadMore = false;
				if (getActivity() != null) Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
			}
			// Runs after every outcome, including a parse error caught above.
			ptrListView.onRefreshComplete();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Loger.e(TAG, "onresume "+state);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Renders each bean as a card. The list it receives is the fragment's mDetaillist itself,
	 * assigned by reference in the constructor.
	 */
	public class OneKeyHelpAdapter extends BaseAdapter{
		public Context mContext;
		public List<OneKeyHelpBean.SelfBean> mDetailList = new ArrayList<>();

		public OneKeyHelpAdapter(Context context, List<OneKeyHelpBean.SelfBean> list) {
			this.mContext = context;
			this.mDetailList = list;
		}

		@Override
		public int getCount() {
			return mDetailList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDetailList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Child views are inflated and looked up only for a new row. Recycled rows reuse the
			// Holder in their tag, so every field below must be set again on each bind.
			if (convertView == null){
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.one_key_help_item, null);
				//点"宝宝"后面的子布局
				holder.childName = (TextView) convertView.findViewById(R.id.childName);
				//点"宝贝"后面的状态
				holder.stateText = convertView.findViewById(R.id.state);
				//点"时间"后面的子布局
				holder.lostTime = (TextView) convertView.findViewById(R.id.lostTime);
				//点"地点"后面的子布局
				holder.lostPlace = (TextView) convertView.findViewById(R.id.lostPlace);
				//gv小图
				holder.imagesGrid = (GridViewEx) convertView.findViewById(R.id.gvImages);
				//pol图片
				ImageView view = convertView.findViewById(R.id.pol);
				//点"描述"后面的子布局
				holder.contentText = (TextView) convertView.findViewById(R.id.content);
				//点"联系人"后面的子布局
				holder.tel1 = (TextView) convertView.findViewById(R.id.tel1);
				holder.tel2 = (TextView) convertView.findViewById(R.id.tel2);
				//发布时间
				holder.sendTime = (TextView) convertView.findViewById(R.id.sendTime);
				//浏览次数
				holder.lookCount = (TextView) convertView.findViewById(R.id.lookCount);
				holder.shareText = (TextView) convertView.findViewById(R.id.share);
				convertView.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
			}
			// Everything from here runs on every call, including new listeners, because a recycled
			// row may have shown another bean.
			final OneKeyHelpBean.SelfBean bean = mDetailList.get(position);
			holder.childName.setText(spanStyle("宝宝", bean.getChild_name()));
			//状态
			holder.stateText.setText(bean.getInfo());
			holder.lostTime.setText(spanStyle("时间", bean.getLost_time()));
			holder.lostPlace.setText(spanStyle("地点", bean.getLocation()));
			holder.contentText.setText(bean.getContent());
			// An empty phone shows the contact name alone; otherwise the text is the phone, three
			// spaces, then the name.
			if (!bean.getContact_phone_1().equals("")){
				holder.tel1.setText(bean.getContact_phone_1() + "   " +bean.getContact_1());
			}else {
				holder.tel1.setText(bean.getContact_1());
			}

			if (!bean.getContact_phone_2().equals("")){
				holder.tel2.setText(bean.getContact_phone_2() + "   " +  bean.getContact_2());
			}else {
				holder.tel2.setText(bean.getContact_2());
			}
			// create_time is turned into a Date, then into relative time text followed by the
			// publish label.
			holder.sendTime.setText(StringUtils.friendly_time(StringUtils.time2Date(bean.getCreate_time())) +"发布");
			holder.lookCount.setText(bean.getViews()+"次浏览");
			// bean is final, so this listener shares the bean bound to this row in this call.
			holder.shareText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//分享按钮接口
					new ShareTask(bean).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});
			// A new grid adapter on each bind points the grid at this bean's images.
			ImagesGridAdapter adapter = new ImagesGridAdapter(mContext, bean.getImage());
			holder.imagesGrid.setAdapter(adapter);
			// 监听GridView的事件
			holder.imagesGrid.setOnTouchInvalidPositionListener(new GridViewEx.OnTouchInvalidPositionListener() {

				@Override
				public boolean onTouchInvalidPosition(int motionEvent) {
					return false;
				}
			});

			holder.imagesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The cast requires bean.getImage() to be an ArrayList at runtime; position is
					// the tapped image's index in it.
					startImagePagerActivity(position, (ArrayList<ImageInfo>) bean.getImage());
				}
			});
			return convertView;
		}
		/**
		 * 变色
		 */
		private SpannableStringBuilder spanStyle(String s, String substring){
			// The label is joined to the value by five spaces, and only its first two characters
			// turn gray. Each label passed here is two characters, so the gray covers the whole
			// label: "时间" with a value gives gray at indexes 0 and 1 only.
			s = s + "     " + substring;
			SpannableStringBuilder stringBuilder = new SpannableStringBuilder(s);
			//设置文字颜色
			stringBuilder.setSpan(new ForegroundColorSpan(Color.GRAY), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return stringBuilder;
		}

		/**
		 * Kept in the row's tag so findViewById runs once for each inflated row.
		 */
		public class Holder{
			public TextView childName;
			public TextView stateText;
			public TextView lostTime;
			public TextView lostPlace;
			public TextView contentText;
			public TextView tel1;
			public TextView tel2;
			public TextView sendTime;
			public TextView lookCount;
			public TextView shareText;
			public GridViewEx imagesGrid;

			private Holder() {
			}
		}
		/**
		 * Passes the whole image list and the starting index to ShowImage under these extra keys.
		 */
		private void startImagePagerActivity(int position, ArrayList<ImageInfo> list) {
			Intent intent = new Intent(mContext, ShowImage.class);
			intent.putParcelableArrayListExtra("com.elneto.mibaby.IMAGES", list);
			intent.putExtra("com.elneto.mibaby.IMAGE_POSITION", position);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Shows one image per cell for a single bean's image list.
	 */
	public class ImagesGridAdapter extends BaseAdapter{
		public Context mContext;
		public List<ImageInfo> mImages = new ArrayList<ImageInfo>();

		public ImagesGridAdapter(Context context, List<ImageInfo> list){
			this.mContext = context;
			this.mImages = list;
		}

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Same holder pattern as the card adapter: inflate and look up only for a new cell.
			if (convertView == null){
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_grow_grid_item_img, null);
				holder.image = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
			}

			// Portrait images load the full URL; other images load the thumbnail.
			String url = mImages.get(position).getThumbUrl();
			if(mImages.get(position).isPortrait()){
				url = mImages.get(position).getUrl();
			}
			// Loads only when the cell's URL changed, so a recycled cell already showing this URL
			// is not reloaded. For example, a cell last given URL A skips the load for A again,
			// while URL B replaces it. A null URL loads on every call.
			if (holder.imageUrl == null || !holder.imageUrl.equals(url)) {
				ImageLoader.getInstance().displayImage(url, holder.image, MibabyApplication.defaultOptions);
				holder.imageUrl = url;
			}
			return convertView;
		}

		public class Holder{
			public ImageView image;
			/**
			 * The URL last sent to ImageLoader for this cell; it is null until the first load.
			 */
			public String imageUrl;
		}
	}
}
