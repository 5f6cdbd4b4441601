/*
 * Shows the signed-in user's saved albums in a pull-to-refresh list. Pages come from
 * ApiClient.getSavedAlbumList, and each row is annotated with local upload state from
 * UploadBatchDao. GetNewDataTask resets to page 1 and replaces childAlbumInfos; scrolling onto the
 * footer runs GetMoreDataTask, which appends the next page while canLoadMore stays true. The
 * adapter is built over that same list, so every load or delete edits childAlbumInfos and then
 * calls notifyDataSetChanged. SyncManager callbacks post a finished or failed album id to handler,
 * which redraws just that row through updataItem, while clicks and long clicks route by status and
 * recommendation fields.
 */
package com.elneto.mibaby.albumproduct.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.activity.AlbumListActivity;
import com.elneto.mibaby.albumproduct.activity.PreviewAllActivity;
import com.elneto.mibaby.albumproduct.albumTemplate.stickercamera.app.camera.ui.PhotoProcessActivity;
import com.elneto.mibaby.albumproduct.bean.ChildAlbumInfo;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.asyncupload.SyncManager;
import com.elneto.mibaby.asyncupload.bean.UploadBatch;
import com.elneto.mibaby.asyncupload.interfacepackage.OnAlbumFinishedListener;
import com.elneto.mibaby.asyncupload.interfacepackage.OnAlbumUpLoadFailedListener;
import com.elneto.mibaby.db.UploadBatchDao;
import com.elneto.mibaby.utils.Loger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Implements AlbumListActivity.RefreshListener so the hosting activity can ask for a reload
 * through refresh. The view fields below are filled in onCreateView and initView, so none of them
 * can be used before onCreateView has run.
 */
public class SavedAlbumFragment extends Fragment implements AlbumListActivity.RefreshListener {

	/**
	 * The pull-to-refresh wrapper; listView is its inner ListView, whose header row shifts every
	 * adapter position by one.
	 */
	public PullToRefreshListView plSavedAlbum;

	public MibabyApplication mApp;

	/**
	 * Full-screen loading panel, made visible only by a GetNewDataTask built with showLoading
	 * true.
	 */
	public RelativeLayout rlGetting;

	/**
	 * llError is the error panel whose reload button is wired in setErrorView; noAlbum replaces
	 * the list when page 1 comes back as an empty array.
	 */
	public LinearLayout llError, noAlbum;
	/**
	 * Highest page already merged into childAlbumInfos, reset to 1 before each fresh load and
	 * advanced only when a further page returns rows. Example: after page 1 loads, the next scroll
	 * asks for page 2, and page becomes 2 only if that reply is non-empty.
	 */
	public int page;

	/**
	 * Gate for paging on scroll; it stays false until the first GetNewDataTask starts.
	 */
	public boolean canLoadMore = false;

	public GetNewDataTask getNewDataTask;

	public ListView listView;

	/**
	 * Kept so the scroll listener can check whether the previous paging request is still running
	 * before starting another.
	 */
	public GetMoreDataTask getMoreDataTask;

	/**
	 * Footer row added under the list; finish_load and upLoading inside it are the two alternative
	 * footer states, the end marker and the loading indicator.
	 */
	public View pullUpfooterView;

	public View finish_load;

	public View upLoading;

	/**
	 * Local store of upload batches, queried per user and album for all batches and for failed
	 * ones.
	 */
	public UploadBatchDao uploadBatchDao;

	/**
	 * Shared upload manager; this fragment registers finish and failure callbacks on it and hands
	 * failed batches back to it for retry.
	 */
	public SyncManager sm;

	public SavedAlbumAdapter adapter;

	/**
	 * Single cached instance handed out by newInstance; the static field keeps it reachable for as
	 * long as the class is loaded.
	 */
	public static SavedAlbumFragment fragment;

	/**
	 * Creates the instance on the first call only. Because the static field holds a strong
	 * reference, get() on the new WeakReference returns that same object, so repeated calls yield
	 * one fragment.
	 */
	public static SavedAlbumFragment newInstance() {
		if (fragment == null)
			fragment = new SavedAlbumFragment();
		return new WeakReference<SavedAlbumFragment>(fragment).get();
	}

	/**
	 * Takes the application object, the sync manager and a DAO bound to the application context
	 * before any view exists, since initView and every task read mApp and uploadBatchDao.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (MibabyApplication) getActivity().getApplicationContext();
		sm = SyncManager.getInstance();
		uploadBatchDao = new UploadBatchDao(getActivity().getApplicationContext());
	}

	/**
	 * Binds the loading, error and empty panels before initView, which needs plSavedAlbum and
	 * starts the first load.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_saved_album, container,
				false);
		plSavedAlbum = (PullToRefreshListView) view
				.findViewById(R.id.plSavedAlbum);
		rlGetting = (RelativeLayout) view.findViewById(R.id.is_getting);
		llError = (LinearLayout) view.findViewById(R.id.webview_error);
		noAlbum = (LinearLayout) view.findViewById(R.id.noAlbum);
		initView();
		return view;
	}

	/**
	 * On each return to the screen, reloads page 1 if the application flag asks for it, refreshes
	 * each album's failed-batch baseline and registers the upload callbacks again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mApp.isSaveAlbumNeedRefresh())
			refresh(true);
		// failedNums is the baseline that the progress text divides by, namely the number of
		// failed batches at this moment. If an album has 4 failed batches now and 1 is still
		// failed later, its row shows (4 - 1) / 4 * 100 = 75 percent. On the first resume the
		// initial load may still be running, so the list can be empty here.
		for(int i = 0; i < childAlbumInfos.size(); i++) {
			childAlbumInfos.get(i).setFailedNums(uploadBatchDao.getFailedAlbumUpLoadBatchs(mApp.getUserInfo().getUserId(), childAlbumInfos.get(i).getAlbumId()).size());
		}
		// Both callbacks only post message 0 carrying the batch's entity id. handler matches that
		// id against album ids, so the row update runs on the handler's looper thread rather than
		// on whichever thread SyncManager calls back on.
		sm.setOnAlbumFinishedListener(new OnAlbumFinishedListener() {
			@Override
			public void onUploadFinished(UploadBatch uploadBatch) {
				Message message = new Message();
				message.what = 0;
				message.getData().putString("albumId", uploadBatch.getEntityId());
				handler.sendMessage(message);
			}
		});
		sm.setAlbumFailedListener(new OnAlbumUpLoadFailedListener() {
			@Override
			public void onUpLoadFailed(UploadBatch uploadBatch) {
				Message message = new Message();
				message.what = 0;
				message.getData().putString("albumId", uploadBatch.getEntityId());
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * Called through RefreshListener. With close false nothing happens; with true it starts a
	 * fresh page-1 load without the full-screen loading panel.
	 */
	@Override
	public void refresh(boolean close) {
		if (close) {
			getNewDataTask = new GetNewDataTask(false);
			getNewDataTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		}
	}

	/**
	 * Wires the footer, the scroll, refresh, click and long-click listeners, then the adapter, and
	 * finally starts the first load. It runs once for each view creation.
	 */
	private void initView() {
		listView = plSavedAlbum.getRefreshableView();

		// setOverScrollMode only exists from Gingerbread on, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		// Only a pull from the top triggers a refresh; further pages are fetched by the scroll
		// listener rather than by a pull from the end.
		plSavedAlbum.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		// Inflated without a parent, added as a non-selectable footer and kept hidden until paging
		// starts.
		pullUpfooterView = LayoutInflater.from(getActivity()).inflate(
				R.layout.xlistview_footer, null);
		finish_load = pullUpfooterView.findViewById(R.id.finish_load);
		upLoading = pullUpfooterView
				.findViewById(R.id.xlistview_footer_content);
		listView.addFooterView(pullUpfooterView, null, false);
		pullUpfooterView.setVisibility(View.GONE);

		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops with the last row visible. getCount includes the
				// header and this footer, so count - 1 is the footer row itself. While canLoadMore
				// is false, reaching the end does nothing.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& canLoadMore) {
					pullUpfooterView.setVisibility(View.VISIBLE);

					finish_load.setVisibility(View.GONE);
					upLoading.setVisibility(View.VISIBLE);
					// An AsyncTask can execute only once, so a fresh GetMoreDataTask is built for
					// each request. A task that is still RUNNING blocks a second one, so the same
					// page is not fetched twice at once.
					if (getMoreDataTask == null) {
						getMoreDataTask = new GetMoreDataTask();
						getMoreDataTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								new String[0]);
					} else if (getMoreDataTask.getStatus() != AsyncTask.Status.RUNNING) {
						getMoreDataTask = new GetMoreDataTask();
						getMoreDataTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								new String[0]);
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// A pull from the top reloads page 1 without the loading panel; onPostExecute ends the
		// pull animation.
		plSavedAlbum
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getNewDataTask = new GetNewDataTask(false);
						getNewDataTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
					}
				});
		// position counts the header row, so position - 1 is the index into childAlbumInfos. A
		// teacher opening a recommendation-type 1 album goes to the preview when recommended is 1
		// and to the editor otherwise; every other case goes through toOtherActivity.
		plSavedAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if((childAlbumInfos.get(position - 1).getRecommendType() == 1) && mApp.getUserInfo().isTeacher()) {
					if(childAlbumInfos.get(position - 1).getRecommended() == 1) {
						Intent intent = new Intent(getActivity(), PreviewAllActivity.class);
						intent.putExtra("title", childAlbumInfos.get(position - 1).getTitle());
						intent.putExtra("templateId", childAlbumInfos.get(position - 1).getTemplateId());
						intent.putExtra("albumId", childAlbumInfos.get(position - 1).getAlbumId());
						intent.putExtra("editionName", childAlbumInfos.get(position - 1).getEditionName());
						intent.putExtra("price", childAlbumInfos.get(position - 1).getTotalPrices());
						intent.putExtra("size", "尺寸：" + childAlbumInfos.get(position - 1).getWidth() + "*" + childAlbumInfos.get(position - 1).getHeight());
						intent.putExtra("num", "照片数：" + childAlbumInfos.get(position - 1).getImageCount());
						intent.putExtra("coverImgUrl", childAlbumInfos.get(position - 1).getElement());
						// isMade is fixed at 0 on this path, while toOtherActivity passes the
						// album's status.
						intent.putExtra("isMade", 0);
						intent.putExtra("recommendType", childAlbumInfos.get(position - 1).getRecommendType());
						intent.putExtra("recommended", childAlbumInfos.get(position - 1).getRecommended());
						startActivity(intent);
					} else {
						// The editor receives the from marker for this fragment, plus template,
						// album, edition, cover flag and price.
						Intent intent = new Intent(getActivity(), PhotoProcessActivity.class);
						intent.putExtra("from", "SavedAlbumFragment");
						intent.putExtra("templateId", childAlbumInfos.get(position - 1).getTemplateId());
						intent.putExtra("albumId", childAlbumInfos.get(position -1).getAlbumId());
						intent.putExtra("editionName", childAlbumInfos.get(position - 1).getEditionName());
						intent.putExtra("hasCover", childAlbumInfos.get(position - 1).isCover());
						intent.putExtra("price", childAlbumInfos.get(position - 1).getTotalPrices());
						startActivity(intent);
					}
				} else
					toOtherActivity(position);
			}
		});
		// Deletion is offered only for status 2 albums that are not recommendation type 1; for
		// other rows the long press shows nothing.
		plSavedAlbum.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				if((childAlbumInfos.get(position - 1).getStatus() == 2) && (childAlbumInfos.get(position - 1).getRecommendType() != 1)) {
					new AlertDialog.Builder(getActivity()).setMessage("确认删除本相册么？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The list index is computed from the long-pressed position and passed
							// with the album id, so that DeleteAlbumTask removes that entry on
							// success.
							new DeleteAlbumTask(childAlbumInfos.get(position - 1).getAlbumId(), position - 1).executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
				}
				// Returning true consumes every long press, so a long press never also fires the
				// item click.
				return true;
			}
		});

		// The adapter receives childAlbumInfos itself, so loads and deletes that change the list
		// appear after notifyDataSetChanged. The teacher flag is read once, here.
		adapter = new SavedAlbumAdapter(getActivity(), childAlbumInfos, mApp.getUserInfo().isTeacher());
		plSavedAlbum.setAdapter(adapter);
		// The first load shows the full-screen loading panel and hides the list until the reply
		// arrives.
		getNewDataTask = new GetNewDataTask(true);
		getNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}

	/**
	 * Routes by status alone: status 2 opens the editor, and any other status opens the full
	 * preview with size, photo count, cover and recommendation extras.
	 */
	private void toOtherActivity(int position) {
		if (childAlbumInfos.get(position - 1).getStatus() == 2) {
			Intent intent = new Intent(getActivity(), PhotoProcessActivity.class);
			intent.putExtra("from", "SavedAlbumFragment");
			intent.putExtra("templateId", childAlbumInfos.get(position - 1).getTemplateId());
			intent.putExtra("albumId", childAlbumInfos.get(position - 1).getAlbumId());
			intent.putExtra("editionName", childAlbumInfos.get(position - 1).getEditionName());
			intent.putExtra("hasCover", childAlbumInfos.get(position - 1).isCover());
			intent.putExtra("price", childAlbumInfos.get(position - 1).getTotalPrices());
			startActivity(intent);
		} else if (childAlbumInfos.get(position - 1).getStatus() != 2) {
			Intent intent = new Intent(getActivity(), PreviewAllActivity.class);
			intent.putExtra("title", childAlbumInfos.get(position - 1).getTitle());
			intent.putExtra("templateId", childAlbumInfos.get(position - 1).getTemplateId());
			intent.putExtra("albumId", childAlbumInfos.get(position - 1).getAlbumId());
			intent.putExtra("editionName", childAlbumInfos.get(position - 1).getEditionName());
			intent.putExtra("price", childAlbumInfos.get(position - 1).getTotalPrices());
			intent.putExtra("size", "尺寸：" + childAlbumInfos.get(position - 1).getWidth() + "*" + childAlbumInfos.get(position - 1).getHeight());
			intent.putExtra("num", "照片数：" + childAlbumInfos.get(position - 1).getImageCount());
			intent.putExtra("coverImgUrl", childAlbumInfos.get(position - 1).getElement());
			intent.putExtra("isMade", childAlbumInfos.get(position - 1).getStatus());
			intent.putExtra("recommendType", childAlbumInfos.get(position - 1).getRecommendType());
			intent.putExtra("recommended", childAlbumInfos.get(position - 1).getRecommended());
			startActivity(intent);
		}
	}

	/**
	 * Shared by the tasks, the adapter, the listeners and handler. The tasks change it only in
	 * their pre and post steps, which AsyncTask runs on the main thread.
	 */
	public List<ChildAlbumInfo> childAlbumInfos = new ArrayList<>();

	/**
	 * Loads page 1 and replaces the whole list. showLoading chooses between the full-screen
	 * loading panel and a silent reload.
	 */
	public class GetNewDataTask extends
			AsyncTask<String, Object, Result> {

		public boolean showLoading;

		public GetNewDataTask(boolean showLoading) {
			this.showLoading = showLoading;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The scroll listener only pages while canLoadMore is true, and GetMoreDataTask clears
			// it when a page comes back empty or the request fails.
			canLoadMore = true;
			// Resetting page means that the first scroll after a reload asks for page 2 again.
			page = 1;
			if(showLoading) {
				rlGetting.setVisibility(View.VISIBLE);
				llError.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
			}
		}

		/**
		 * Any exception from the request turns into a null result, which onPostExecute shows as
		 * the error view.
		 */
		@Override
		public Result doInBackground(String... params) {
			try {
				return ApiClient.getSavedAlbumList(mApp, page);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			// There are three outcomes. No reply or no entity shows the error view and leaves the
			// list untouched. A code other than 40400 clears the list and shows the error view.
			// 40400 replaces the list with the parsed rows, or shows noAlbum when the array is
			// empty.
			if (result != null  && result.entity != null) {
				if (result.getCode().equals("40400")) {
					try {
						rlGetting.setVisibility(View.GONE);
						llError.setVisibility(View.GONE);
						plSavedAlbum.setVisibility(View.VISIBLE);
						// The list is cleared before parsing so that a reload replaces rows
						// instead of appending them. If parsing throws, the catch clears the list
						// again and shows the error view.
						childAlbumInfos.clear();
						JSONArray jsonArray = (JSONArray) result.entity;
						if(jsonArray.length() > 0) {
							listView.setVisibility(View.VISIBLE);
							noAlbum.setVisibility(View.GONE);
							List<ChildAlbumInfo> list = ChildAlbumInfo.parse(jsonArray);
							// Each loaded album's failedNums baseline is taken from the local
							// failed batches at load time, the same way onResume does it.
							for(int i = 0; i < list.size(); i++) {
								list.get(i).setFailedNums(uploadBatchDao.getFailedAlbumUpLoadBatchs(mApp.getUserInfo().getUserId(), list.get(i).getAlbumId()).size());
							}
							childAlbumInfos.addAll(list);
							adapter.notifyDataSetChanged();
						} else {
							listView.setVisibility(View.GONE);
							noAlbum.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
						childAlbumInfos.clear();
						adapter.notifyDataSetChanged();
						setErrorView();
					}
				} else {
					childAlbumInfos.clear();
					adapter.notifyDataSetChanged();
					setErrorView();
				}
			} else {
				setErrorView();
			}
			// Ends the pull animation on every branch, even when no pull started the load.
			plSavedAlbum.onRefreshComplete();
		}
	}

	/**
	 * Hides the list, loading and empty panels and shows the error panel. Its reload button starts
	 * a silent page-1 load, and that listener is set again on each call.
	 */
	private void setErrorView() {
		plSavedAlbum.setVisibility(View.GONE);
		rlGetting.setVisibility(View.GONE);
		llError.setVisibility(View.VISIBLE);
		noAlbum.setVisibility(View.GONE);
		llError.findViewById(R.id.btn_reload).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getNewDataTask = new GetNewDataTask(false);
						getNewDataTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
					}
				});
	}

	/**
	 * Deletes one album on the server and, on success, removes the list entry at the index that
	 * was passed in.
	 */
	public class DeleteAlbumTask extends
			AsyncTask<String, Object, Result> {

		public String albumId;
		public int position;

		public DeleteAlbumTask(final String albumId, final int position) {
			this.albumId = albumId;
			this.position = position;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Result doInBackground(String... params) {
			try {
				return ApiClient.deleteAlbum(mApp, albumId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			if(result != null && result.entity != null) {
				// Only code 40410 removes the row, and any exception from remove is caught and
				// logged. The server message is toasted for every reply that has an entity,
				// whether it succeeded or not.
				if (result.getCode().equals("40410")){
					try {
						childAlbumInfos.remove(position);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
						}
				}
				// getActivity() returns null once the fragment is detached, so the toast is
				// skipped in that case.
				if(getActivity() != null)
					Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
			} else {
				if(getActivity() != null)
					Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Fetches page + 1 and appends it. page advances only after a non-empty reply, so a failed
	 * request leaves it unchanged.
	 */
	public class GetMoreDataTask extends
			AsyncTask<String, Object, Result> {
		private GetMoreDataTask() {
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Result doInBackground(String... params) {
			try {
				return ApiClient.getSavedAlbumList(mApp, page + 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * A non-empty 40400 reply appends rows and hides the footer. An empty reply, another code
		 * or no reply each set canLoadMore false and show the end marker, so paging stops until
		 * the next GetNewDataTask sets it true again.
		 */
		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result != null && result.entity != null) {
				if (result.getCode().equals("40400")){
					try {
						JSONArray jsonArray = (JSONArray) result.entity;
						if (jsonArray.length() > 0) {
							page += 1;
							List<ChildAlbumInfo> list = ChildAlbumInfo.parse(jsonArray);
							for(int i = 0; i < list.size(); i++) {
								list.get(i).setFailedNums(uploadBatchDao.getFailedAlbumUpLoadBatchs(mApp.getUserInfo().getUserId(), list.get(i).getAlbumId()).size());
							}
							childAlbumInfos.addAll(list);
							adapter.notifyDataSetChanged();
							// canLoadMore stays true after a non-empty page, so reaching the bottom
							// again requests the page after it.
							canLoadMore = true;

							finish_load.setVisibility(View.GONE);
							upLoading.setVisibility(View.VISIBLE);
							pullUpfooterView.setVisibility(View.GONE);

						} else {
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

			// Also ends any pull animation that is still running.
			plSavedAlbum.onRefreshComplete();
		}
	}

	/**
	 * Binds each ChildAlbumInfo to a recycled row, combining server fields with upload batches
	 * that are read from the DAO on every bind.
	 */
	public class SavedAlbumAdapter extends BaseAdapter {

		/**
		 * The same list object as childAlbumInfos, so getCount and getItem follow the fragment's
		 * edits.
		 */
		public List<ChildAlbumInfo> albumTemplateInfos;

		public Context mContext;

		public boolean isTeacher;

		public SavedAlbumAdapter(final Context context,
								 final List<ChildAlbumInfo> albumTemplateInfos, boolean isTeacher) {
			this.mContext = context;
			this.albumTemplateInfos = albumTemplateInfos;
			this.isTeacher = isTeacher;
		}

		@Override
		public int getCount() {
			return albumTemplateInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return albumTemplateInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions, so they do not identify an album across a reload.
			return position;
		}

		/**
		 * Rows are recycled through a Holder kept in the view tag. A recycled row keeps its
		 * earlier text and visibility, so each bind sets them again for the fields it handles.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.album_saved_item, null);
				holder.setImage((ImageView) convertView
						.findViewById(R.id.ivImage));
				holder.setContentView((TextView) convertView
						.findViewById(R.id.tvContent));
				holder.setTimeView((TextView) convertView
						.findViewById(R.id.tvTime));
				holder.setStatusView((TextView) convertView
						.findViewById(R.id.tvStatus));
				holder.setEditionView((TextView) convertView
						.findViewById(R.id.tvEdition));
				holder.setPriceView((TextView) convertView
						.findViewById(R.id.tvPrize));
				holder.setSizeView((TextView) convertView
						.findViewById(R.id.templateSize));
				holder.setPhotoNumView((TextView) convertView
						.findViewById(R.id.photoNum));
				holder.setFailedLayout((RelativeLayout) convertView
						.findViewById(R.id.rlUpLoadFailed));
				holder.setProgressView((TextView) convertView
						.findViewById(R.id.tvProgress));
				holder.setRetryView((TextView) convertView
						.findViewById(R.id.tvRetry));
				holder.setEditView((TextView) convertView
						.findViewById(R.id.tvEdit));
				holder.setCoverColorView((TextView) convertView
						.findViewById(R.id.tvCoverColor));
				holder.setAlreadyUpView((TextView) convertView
						.findViewById(R.id.tvAlreadyUp));
				holder.setRecommendImage((ImageView) convertView
						.findViewById(R.id.recommendImg));
				holder.setRecommendView((TextView) convertView
						.findViewById(R.id.tvContent2));

				// This placeholder album is replaced just below by the real entry for this
				// position.
				holder.setAlbumInfo(new ChildAlbumInfo());
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final Holder clickHolder = holder;
			holder.setAlbumInfo(albumTemplateInfos.get(position));
			ImageLoader.getInstance().displayImage(
					clickHolder.getAlbumInfo().getThumbElement(),
					clickHolder.getImage(), MibabyApplication.photoLoading);
			clickHolder.getTimeView()
					.setText(clickHolder.getAlbumInfo().getTime());
			clickHolder.getContentView().setText(
					clickHolder.getAlbumInfo().getTitle());
			// Both batch lists are read fresh for this album and the current user. The retry and
			// edit listeners below use the failed list captured at this point.
			clickHolder.setAllBatches(uploadBatchDao.getAlbumUpLoadBatchs(
					mApp.getUserInfo().getUserId(), clickHolder.getAlbumInfo()
							.getAlbumId()));
			clickHolder.setFailedBatches(uploadBatchDao
					.getFailedAlbumUpLoadBatchs(mApp.getUserInfo().getUserId(),
							clickHolder.getAlbumInfo().getAlbumId()));
			// When batches are stored, progress is the share of the failedNums baseline that is no
			// longer failed, truncated by intValue. A baseline of 3 with 2 still failed gives (3 -
			// 2) / 3 * 100 = 33.3, shown as 33. With no stored batches the row shows a fixed text
			// and offers edit and retry.
			if (clickHolder.getAllBatches().size() > 0) {
				Float progress;
				progress = ((float) (clickHolder.getAlbumInfo().getFailedNums() - clickHolder
						.getFailedBatches().size()))
						/ clickHolder.getAlbumInfo().getFailedNums()
						* 100;
				Float a = new Float(progress);
				clickHolder.getProgressView().setText(
						"已上传" + a.intValue() + "%...");
			}else {
				clickHolder.getProgressView().setText("上传中断");
				clickHolder.getEditView().setVisibility(View.VISIBLE);
				clickHolder.getRetryView().setVisibility(View.VISIBLE);
			}

			// Only non-teachers see the recommendation line, and only for recommendation type 1;
			// it is built from the class, teacher and child names.
			if(isTeacher) {
				clickHolder.getRecommendView().setVisibility(View.GONE);
			} else {
				if(clickHolder.getAlbumInfo().getRecommendType() == 1) {
					clickHolder.getRecommendView().setText(clickHolder.getAlbumInfo().getClassName() + " "
							+ clickHolder.getAlbumInfo().getTeacherName() + "推荐（"
							+ clickHolder.getAlbumInfo().getChildName() + "的相册）");
					clickHolder.getRecommendView().setVisibility(View.VISIBLE);
				} else {
					clickHolder.getRecommendView().setVisibility(View.GONE);
				}
			}

			// The failed-upload area appears only while at least one batch for this album is
			// marked failed.
			if (clickHolder.getFailedBatches().size() > 0) {
				clickHolder.getFailedLayout().setVisibility(View.VISIBLE);
			} else {
				clickHolder.getFailedLayout().setVisibility(View.GONE);
			}

			// Retry sets each failed batch's state to 0, both in memory and in the DAO, hands it
			// to the sync manager to resume, and rewrites the progress text. failedBatches is not
			// read again here, so the text stays at the value from the captured list until handler
			// redraws the row.
			clickHolder.getRetryView().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							clickHolder.getRetryView().setVisibility(View.GONE);
							clickHolder.getEditView()
									.setVisibility(View.GONE);
							for (int i = 0; i < clickHolder.getFailedBatches()
									.size(); i++) {
								clickHolder.getFailedBatches().get(i)
										.setUpLoadState(0);
								uploadBatchDao.changeBatchState(clickHolder
										.getFailedBatches().get(i).getId(), 0);
								sm.recoverUpLoad(clickHolder.getFailedBatches()
										.get(i));
								Float progress;
								progress = ((float) (clickHolder
										.getAlbumInfo().getFailedNums() - clickHolder
										.getFailedBatches().size()))
										/ clickHolder.getAlbumInfo()
												.getFailedNums() * 100;
								Float a = new Float(progress);
								clickHolder.getProgressView()
										.setText(
												"已上传" + a.intValue() + "%...");
							}
						}
					});

			// Edit reopens the editor at the page of the first failed batch, reading the album
			// fields from childAlbumInfos at this row's position.
			clickHolder.getEditView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), PhotoProcessActivity.class);
					intent.putExtra("from", "SavedAlbumFragment");
					intent.putExtra("templateId", childAlbumInfos.get(position).getTemplateId());
					intent.putExtra("albumId", childAlbumInfos.get(position).getAlbumId());
					intent.putExtra("editionName", childAlbumInfos.get(position).getEditionName());
					intent.putExtra("page", clickHolder.getFailedBatches().get(0).getPage());
					intent.putExtra("hasCover", childAlbumInfos.get(position).isCover());
					startActivity(intent);
				}
			});

			clickHolder.getEditionView().setText("款式："
					+ clickHolder.getAlbumInfo().getEditionName());
			clickHolder.getCoverColorView()
					.setText(
							"封面颜色："
									+ clickHolder.getAlbumInfo()
											.getCoverColorName());
			clickHolder.getAlreadyUpView().setText(
					"已上传："
							+ clickHolder.getAlbumInfo().getUploadImageCount()
							+ "张");
			clickHolder.getPhotoNumView().setText(
					"照片数："
							+ clickHolder.getAlbumInfo().getPhotoNum()
							+ "张");
			clickHolder.getSizeView().setText(
					"尺寸："
							+ clickHolder.getAlbumInfo().getWidth()
							+ "*"
							+ clickHolder.getAlbumInfo().getHeight()
							+ "mm");
			clickHolder.getPriceView().setText(
					clickHolder.getAlbumInfo().getTotalPrices());
			mApp.getUserInfo().isTeacher();
			// The recommendation badge follows recommendation type 1 for every user, teacher or
			// not.
			if(clickHolder.getAlbumInfo().getRecommendType() == 1) {
				clickHolder.getRecommendImage().setVisibility(View.VISIBLE);
			} else {
				clickHolder.getRecommendImage().setVisibility(View.GONE);
			}

			// A teacher viewing a type 1 album sees whether it has been recommended to the class.
			// Everyone else sees a label chosen by status 4, 3 or 2.
			if(clickHolder.getAlbumInfo().getRecommendType() == 1 && mApp.getUserInfo().isTeacher()) {
				if(clickHolder.getAlbumInfo().getRecommended() == 1)
					clickHolder.getStatusView().setText("已推荐至" + clickHolder.getAlbumInfo().getClassName());
				else
					clickHolder.getStatusView().setText("未制作");
			} else {
				if (clickHolder.getAlbumInfo().getStatus() == 4)
					clickHolder.getStatusView().setText("已制作");
				else if (clickHolder.getAlbumInfo().getStatus() == 3)
					clickHolder.getStatusView().setText("已下单");
				else if (clickHolder.getAlbumInfo().getStatus() == 2)
					clickHolder.getStatusView().setText("未制作");
			}

			return convertView;
		}

		/**
		 * View cache stored in each row's tag; each setter returns the value it stores.
		 */
		public class Holder {

			public ImageView image;

			public TextView contentView, timeView, statusView, editionView, priceView, sizeView,
					photoNumView, progressView, editView, retryView, alreadyUpView,
					coverColorView, recommendView;

			public ImageView recommendImage;

			public RelativeLayout failedLayout;
			/**
			 * Snapshots taken from UploadBatchDao, replaced on every getView or updataItem for the
			 * row.
			 */
			public List<UploadBatch> allBatches, failedBatches;

			/**
			 * The album currently bound to this row, overwritten by both getView and updataItem.
			 */
			public ChildAlbumInfo albumInfo;

			public TextView getTimeView() {
				return timeView;
			}

			public TextView setTimeView(TextView timeView) {
				return this.timeView = timeView;
			}

			public TextView getContentView() {
				return contentView;
			}

			public TextView setContentView(TextView contentView) {
				return this.contentView = contentView;
			}

			public List<UploadBatch> getAllBatches() {
				return allBatches;
			}

			public List setAllBatches(List batches) {
				return this.allBatches = batches;
			}

			public List<UploadBatch> getFailedBatches() {
				return failedBatches;
			}

			public List setFailedBatches(List batches) {
				return this.failedBatches = batches;
			}

			public TextView getProgressView() {
				return progressView;
			}

			public TextView setProgressView(TextView progressView) {
				return this.progressView = progressView;
			}

			public TextView getEditView() {
				return editView;
			}

			public TextView setEditView(TextView editView) {
				return this.editView = editView;
			}

			public TextView getRetryView() {
				return retryView;
			}

			public TextView setRetryView(TextView retryView) {
				return this.retryView = retryView;
			}

			public TextView getRecommendView() {
				return recommendView;
			}

			public TextView setRecommendView(TextView recommendView) {
				return this.recommendView = recommendView;
			}


			public RelativeLayout getFailedLayout() {
				return failedLayout;
			}

			public RelativeLayout setFailedLayout(RelativeLayout failedLayout) {
				return this.failedLayout = failedLayout;
			}

			public TextView getStatusView() {
				return statusView;
			}

			public TextView setStatusView(TextView statusView) {
				return this.statusView = statusView;
			}

			public TextView getEditionView() {
				return editionView;
			}

			public TextView setEditionView(TextView editionView) {
				return this.editionView = editionView;
			}

			public TextView getCoverColorView() {
				return coverColorView;
			}

			public TextView setCoverColorView(TextView coverColorView) {
				return this.coverColorView = coverColorView;
			}

			public TextView getAlreadyUpView() {
				return alreadyUpView;
			}

			public TextView setAlreadyUpView(TextView alreadyUpView) {
				return this.alreadyUpView = alreadyUpView;
			}

			public TextView getSizeView() {
				return sizeView;
			}

			public TextView setSizeView(TextView sizeView) {
				return this.sizeView = sizeView;
			}

			public ChildAlbumInfo getAlbumInfo() {
				return albumInfo;
			}

			public TextView getPriceView() {
				return priceView;
			}

			public TextView setPriceView(TextView priceView) {
				return this.priceView = priceView;
			}

			public ChildAlbumInfo setAlbumInfo(ChildAlbumInfo albumInfo) {
				return this.albumInfo = albumInfo;
			}

			public ImageView getImage() {
				return image;
			}

			public ImageView setImage(ImageView imageView) {
				return this.image = imageView;
			}

			public TextView getPhotoNumView() {
				return photoNumView;
			}

			public TextView setPhotoNumView(TextView photoNumView) {
				return this.photoNumView = photoNumView;
			}

			public ImageView getRecommendImage() {
				return recommendImage;
			}

			public ImageView setRecommendImage(ImageView recommendImage) {
				return this.recommendImage = recommendImage;
			}
		}

	}

	/**
	 * Handles message 0 from the SyncManager callbacks. It finds the list index whose album id
	 * equals the posted id and redraws that row. If several entries share the id the last match
	 * wins, and if none matches nothing happens. Handler() binds to the looper of the thread that
	 * constructs the fragment.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0) {
				int position = -1;
				String albumId = msg.getData().getString("albumId");
				for(int i = 0; i < childAlbumInfos.size(); i++) {
					if (albumId.equals(childAlbumInfos.get(i).getAlbumId())) {
						position = i;
					}
				}
				if(position >= 0)
					updataItem(position);
			}
		}
	};

	/**
	 * Redraws a single row in place, without notifyDataSetChanged, and only when that row is on
	 * screen. A row that is off screen is bound by getView when it scrolls into view.
	 */
	public void updataItem(int position) {
		int fvp = ((ListView) plSavedAlbum.getRefreshableView()).getFirstVisiblePosition();
		int lvp = ((ListView) plSavedAlbum.getRefreshableView()).getLastVisiblePosition();
		// list rows are shifted by one for the pull-to-refresh header
		if(position + 1 >= fvp && position + 1 <= lvp) {
			// getChildAt counts from the first visible row. Example: with fvp 3 and position 4,
			// the list row is 5, so the child index is 5 - 3 = 2.
			View converView = ((ListView) plSavedAlbum.getRefreshableView()).getChildAt(position + 1 - fvp);
			Loger.e("savedAlbumFragment", "position:" + position + "firstvisible:" + fvp);
			final SavedAlbumAdapter.Holder holder = (SavedAlbumAdapter.Holder) converView.getTag();
			holder.setAlbumInfo(childAlbumInfos.get(position));
			ImageLoader.getInstance().displayImage(
					holder.getAlbumInfo().getElement(), holder.getImage(), MibabyApplication.photoLoading);
			holder.getTimeView().setText(holder.getAlbumInfo().getTime());
			holder.getContentView().setText(holder.getAlbumInfo().getTitle());
			holder.setAllBatches(uploadBatchDao.getAlbumUpLoadBatchs(
					mApp.getUserInfo().getUserId(), holder.getAlbumInfo().getAlbumId()));
			holder.setFailedBatches(uploadBatchDao.getFailedAlbumUpLoadBatchs(
					mApp.getUserInfo().getUserId(), holder.getAlbumInfo().getAlbumId()));
			// Unlike getView, this path hides edit and retry when batches exist, then computes
			// progress with the same baseline formula.
			if (holder.getAllBatches().size() > 0) {
				holder.getEditView().setVisibility(View.GONE);
				holder.getRetryView().setVisibility(View.GONE);
				Loger.e("上传-progress", "failedNums:" + holder.getAlbumInfo().getFailedNums()
						+ "size:" + holder.getFailedBatches().size());
				Float progress;
				progress = ((float) (holder.getAlbumInfo().getFailedNums() - holder
						.getFailedBatches().size()))/ holder.getAlbumInfo().getFailedNums() * 100;
				Float a = new Float(progress);
				holder.getProgressView().setText(
						"已上传" + a.intValue() + "%...");
			} else {
				holder.getProgressView().setText("上传中断");
				holder.getEditView().setVisibility(View.VISIBLE);
				holder.getRetryView().setVisibility(View.VISIBLE);
			}

			// Reads the teacher flag from mApp on each call instead of using the adapter's stored
			// flag.
			if(mApp.getUserInfo().isTeacher()) {
				holder.getRecommendView().setVisibility(View.GONE);
			} else {
				if(holder.getAlbumInfo().getRecommendType() == 1) {
					holder.getRecommendView().setText(holder.getAlbumInfo().getClassName() + " "
							+ holder.getAlbumInfo().getTeacherName() + "推荐（"
							+ holder.getAlbumInfo().getChildName() + "的相册）");
					holder.getRecommendView().setVisibility(View.VISIBLE);
				} else {
					holder.getRecommendView().setVisibility(View.GONE);
				}
			}

			if (holder.getFailedBatches().size() > 0) {
				holder.getFailedLayout().setVisibility(View.VISIBLE);
			} else {
				holder.getFailedLayout().setVisibility(View.GONE);
			}

			// The same retry steps as in getView, bound to this holder's freshly read failed
			// batches.
			holder.getRetryView().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							holder.getRetryView().setVisibility(View.GONE);
							holder.getEditView()
									.setVisibility(View.GONE);
							for (int i = 0; i < holder.getFailedBatches()
									.size(); i++) {
								holder.getFailedBatches().get(i)
										.setUpLoadState(0);
								uploadBatchDao.changeBatchState(holder
										.getFailedBatches().get(i).getId(), 0);
								sm.recoverUpLoad(holder.getFailedBatches()
										.get(i));
								Float progress;
								progress = ((float) (holder
										.getAlbumInfo().getFailedNums() - holder
										.getFailedBatches().size()))
										/ holder.getAlbumInfo()
										.getFailedNums() * 100;
								Float a = new Float(progress);
								holder.getProgressView()
										.setText(
												"已上传" + a.intValue() + "%...");
							}
						}
					});

			// Only status 1 refills the status, edition, cover colour, upload count, size and
			// price texts. Any other status sets just the status label and leaves the other texts
			// as the last bind left them.
			if(holder.getAlbumInfo().getStatus() == 1) {
				holder.getStatusView()
						.setText("已制作");
				holder.getEditionView().setText("款式：" + holder.getAlbumInfo().getEditionName());
				holder.getCoverColorView().setText("封面颜色：" + holder.getAlbumInfo().getCoverColorName());
				holder.getAlreadyUpView().setText("已上传：" + holder.getAlbumInfo().getUploadImageCount() + "张");
				holder.getSizeView().setText("尺寸：" + holder.getAlbumInfo().getWidth() + "*" + holder.getAlbumInfo().getHeight());
				holder.getPriceView().setText(holder.getAlbumInfo().getTotalPrices());
			} else {
				holder.getStatusView()
						.setText("未制作");
			}

		}
	}
}
