/*
 * Loads a paged list of class camera devices through ApiClient and shows it in a pull-to-refresh
 * list, switching between list, loading, error and empty views. onCreate wires the list, a footer
 * row and the listeners, then starts a full load. GetCameraListTask fetches the current page and
 * replaces the adapter, while GetMoreCameraListTask fetches the next page and appends to
 * deviceInfos. Both tasks share page, canLoadMore and deviceInfos, and an AsyncTask instance can
 * run only once, so every load builds a new task. Pull-down, the reload button and resuming while
 * BUYSUCCESS is set all go through refresh(), which restarts at page 1.
 */
package com.elneto.mibaby.discover.babycamera.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.discover.babycamera.adapter.CameraListAdapter;
import com.elneto.mibaby.discover.babycamera.bean.ClassCameraInfo;
import com.elneto.mibaby.discover.babycamera.bean.DeviceInfo;
import com.videogo.openapi.EZOpenSDK;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课堂直播视频列表
 */
public class CameraListActivity extends BabyActivity {

    public PullToRefreshListView cameraListView;
    public ListView listView;
    public RelativeLayout errorLayout;
    public RelativeLayout loadingLayout;
    public TextView reloadButton;
    public LinearLayout noCamera;
    public View pullUpfooterView;
    public View finish_load;
    public View upLoading;

    /**
     * Holds the last parsed response; both tasks overwrite it, so after a load-more it describes
     * only the latest page.
     */
    public ClassCameraInfo cameraInfo;
    /**
     * Taken from the latest successful full load and handed to the EZOpenSDK singleton; load-more
     * responses do not replace it.
     */
    public String accessToken;
    /**
     * The list given to the adapter; a full load replaces it and a load-more appends to it, so it
     * holds every page fetched since the last full load.
     */
    public List<DeviceInfo> deviceInfos;
    public CameraListAdapter mAdapter = null;
    public GetCameraListTask getCameraListTask;
    public GetMoreCameraListTask getMoreCameraListTask;
    /**
     * When true, the next onResume runs refresh(); a full load that gets a response with an entity
     * clears it, whatever the response code.
     */
    public static boolean BUYSUCCESS = false;

    /**
     * Next page to request. A full load fetches page 1 and sets 2, the following load-more fetches
     * 2 and sets 3, and refresh() resets it to 1.
     */
    public int page = 1;
    /**
     * This means further pages may exist. It is set when a full load starts and
     * cleared when a load-more fails or returns no page, which stops scroll-triggered fetches
     * until the next refresh.
     */
    public boolean canLoadMore = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cameralist_page);
        initView();
        listView = cameraListView.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        cameraListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The footer is inflated without a parent and added as a non-selectable row; it starts
        // hidden and is shown only while more items load or after paging ends.
        pullUpfooterView = LayoutInflater.from(this).inflate(R.layout.xlistview_footer, null);
        finish_load = pullUpfooterView.findViewById(R.id.finish_load);
        upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);
        listView.addFooterView(pullUpfooterView, null, false);
        pullUpfooterView.setVisibility(View.GONE);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // getCount includes the footer row, so this matches when scrolling stops with
                    // the list's very last row visible.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (canLoadMore) {
                            pullUpfooterView.setVisibility(View.VISIBLE);
                            finish_load.setVisibility(View.GONE);
                            upLoading.setVisibility(View.VISIBLE);
                            // No new task starts while a load-more is still running, so the same
                            // page is not fetched twice; a finished task cannot be executed again,
                            // hence a fresh instance.
                            if (getMoreCameraListTask == null) {
                                getMoreCameraListTask = new GetMoreCameraListTask();
                                getMoreCameraListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else if (getMoreCameraListTask.getStatus() != AsyncTask.Status.RUNNING) {
                                getMoreCameraListTask = new GetMoreCameraListTask();
                                getMoreCameraListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        cameraListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (getMoreCameraListTask == null) {
                    getMoreCameraListTask = new GetMoreCameraListTask();
                    getMoreCameraListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (getCameraListTask.getStatus() != AsyncTask.Status.RUNNING) {
                    getMoreCameraListTask = new GetMoreCameraListTask();
                    getMoreCameraListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        // The first load passes true to show the loading layout; refreshes pass false and leave
        // the current view up until the result arrives.
        getCameraListTask = new GetCameraListTask(true);
        getCameraListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initView() {
        cameraListView = (PullToRefreshListView) findViewById(R.id.camera_list);
        noCamera = (LinearLayout) findViewById(R.id.no_camera);
        errorLayout = (RelativeLayout) findViewById(R.id.error_layout);
        loadingLayout = (RelativeLayout) findViewById(R.id.is_getting);
        reloadButton = (TextView) findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
    }

    private void refresh() {
        // Reset before the task starts so its doInBackground reads page 1.
        page = 1;
        getCameraListTask = new GetCameraListTask(false);
        getCameraListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void back(View v) {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 20000 triggers this, and it only redraws the rows
        // already held; nothing is fetched again.
        if (requestCode == 20000 && resultCode == RESULT_OK) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        // cancel(true) interrupts the background call and stops onPostExecute from running, so no
        // view is touched after the activity is gone.
        if (getCameraListTask != null) {
            getCameraListTask.cancel(true);
        }
        if (getMoreCameraListTask != null) {
            getMoreCameraListTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (BUYSUCCESS) {
            refresh();
        }
    }

    public class GetCameraListTask extends AsyncTask<String, Object, Result> {

        public boolean showLoading;

        public GetCameraListTask(boolean showLoading) {
            this.showLoading = showLoading;
        }

        @Override
        public Result doInBackground(String... strings) {
            try {
                // Any exception from the API call becomes a null result, which onPostExecute shows
                // as the error view.
                return ApiClient.getClassVideoList(getApp(), page);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            // A null result or entity shows the error view; code 20004 parses and shows the list,
            // 20005 shows the empty view, and any other code shows the error view.
            if (result != null && result.entity != null) {
                BUYSUCCESS = false;
                if (result.getCode().equals("20004")) {
                    JSONObject object = (JSONObject) result.entity;
                    try {
                        // The list view is shown before parsing; if parsing throws, it stays
                        // visible with the previous adapter and page is not advanced.
                        setContent();
                        cameraInfo = ClassCameraInfo.parse(object);
                        accessToken = cameraInfo.getAccessToken();
                        deviceInfos = cameraInfo.getDeviceInfos();
                        EZOpenSDK.getInstance().setAccessToken(accessToken);
                        // A new adapter replaces the old one, dropping any pages appended by
                        // earlier load-more calls.
                        mAdapter = new CameraListAdapter(CameraListActivity.this, deviceInfos);
                        cameraListView.setAdapter(mAdapter);
                        page++;
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                } else if (result.getCode().equals("20005")) {
                    setNoContent();
                } else {
                    setError();
                }
            } else {
                setError();
            }
            // Called on every branch so the pull-down indicator always stops.
            cameraListView.onRefreshComplete();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (showLoading) {
                setLoading();
            }
            // Re-enables paging on every full load, including one started after a load-more has
            // ended paging.
            canLoadMore = true;
        }

    }

    public class GetMoreCameraListTask extends AsyncTask<String, Object, Result> {

        @Override
        public Result doInBackground(String... strings) {
            try {
                return ApiClient.getClassVideoList(getApp(), page);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result != null && result.entity != null) {
                if (result.getCode().equals("20004")) {
                    JSONObject object = (JSONObject) result.entity;
                    try {
                        cameraInfo = ClassCameraInfo.parse(object);
                        // Appends the new page to the list handed to the adapter, then notifies
                        // the adapter so the new rows appear.
                        deviceInfos.addAll(cameraInfo.getDeviceInfos());
                        mAdapter.notifyDataSetChanged();
                        canLoadMore = true;
                        finish_load.setVisibility(View.GONE);
                        upLoading.setVisibility(View.VISIBLE);
                        pullUpfooterView.setVisibility(View.GONE);
                        page++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any code other than 20004 ends paging: the footer switches to its finished
                    // state and a toast says there is no more data.
                    canLoadMore = false;
                    finish_load.setVisibility(View.VISIBLE);
                    upLoading.setVisibility(View.GONE);
                    pullUpfooterView.setVisibility(View.VISIBLE);
                    Toast.makeText(CameraListActivity.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                }
            } else {
                // A failed call or missing entity also ends paging, but without the toast.
                canLoadMore = false;
                finish_load.setVisibility(View.VISIBLE);
                upLoading.setVisibility(View.GONE);
                pullUpfooterView.setVisibility(View.VISIBLE);
            }
            cameraListView.onRefreshComplete();
        }
    }

    /**
     * Each of these four methods makes exactly one of the list, loading, error and empty views
     * visible and hides the other three.
     */
    private void setContent() {
        cameraListView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        noCamera.setVisibility(View.GONE);
    }

    private void setError() {
        cameraListView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        noCamera.setVisibility(View.GONE);
    }

    private void setLoading() {
        cameraListView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        noCamera.setVisibility(View.GONE);
    }

    private void setNoContent() {
        cameraListView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        noCamera.setVisibility(View.VISIBLE);
    }
}
