/*
 * Shows a paged list of credit-exchange records fetched with ApiClient.getExchangeList.
 * Pull-to-refresh and the first launch load page 1, and scrolling to the bottom appends the next
 * page. GetRecordListTask replaces the shared miLiRecords list and resets page and canLoadMore.
 * GetMoreRecordListTask requests page + 1 and only advances page when that reply has rows. Both
 * tasks run on the thread pool and change the list, adapter and footer only in onPostExecute.
 * Failures switch to an error panel whose reload button starts a fresh page-1 load, and a result
 * from the address screen updates one row's status in place.
 */
package com.elneto.mibaby.me.micredits.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.me.micredits.adapter.MiLiRecordAdapter;
import com.elneto.mibaby.me.micredits.bean.MiLiRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MiLiRecordActivity extends BabyActivity {
    public PullToRefreshListView lvRecord;
    public MiLiRecordAdapter adapter;
    public ListView listView;

    public GetRecordListTask getRecordListTask;
    public LinearLayout llError, no_list;
    public RelativeLayout rlGetting;
    public GetMoreRecordListTask getMoreRecordListTask;

    public View pullUpfooterView;
    public View finish_load, upLoading;
    /**
     * Number of the last page shown. A first-page load sets it to 1, and only a non-empty next
     * page increments it. For example, after page 1 and two non-empty appends it is 3, so the next
     * bottom load asks for page 4.
     */
    public int page;
    /**
     * The same instance is handed to the adapter, so rows change through clear/addAll on this list
     * followed by notifyDataSetChanged.
     */
    public List<MiLiRecord> miLiRecords = new ArrayList<>();
    /**
     * True means another page may still be fetched. A first-page load sets it,
     * and an empty or failed next-page reply clears it, which stops the bottom trigger until the
     * next reload.
     */
    public boolean canLoadMore = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_li_record);
        findViews();
        initView();
    }

    private void findViews() {
        lvRecord = findViewById(R.id.lvRecord);
        llError = findViewById(R.id.webview_error);
        no_list = findViewById(R.id.no_list);
        rlGetting = findViewById(R.id.is_getting);
    }

    private void initView() {
        listView = lvRecord.getRefreshableView();
        // setOverScrollMode exists only from API level 9, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // Only pulling down from the top refreshes. Loading at the bottom is driven by the scroll
        // listener below instead.
        lvRecord.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        pullUpfooterView = LayoutInflater.from(this).inflate(
                R.layout.xlistview_footer, null);
        finish_load = pullUpfooterView
                .findViewById(R.id.finish_load);
        upLoading = pullUpfooterView
                .findViewById(R.id.xlistview_footer_content);
        // The footer is added as non-selectable and stays hidden until a bottom load starts. It
        // still counts as a list item even while GONE.
        listView.addFooterView(pullUpfooterView, null, false);
        pullUpfooterView.setVisibility(View.GONE);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checking only when scrolling settles gives one check per gesture rather than one
                // per frame.
                if (scrollState == SCROLL_STATE_IDLE) {

                    // getCount includes the footer, so this matches when the end of the list is on
                    // screen. With 10 rows plus the footer, the count is 11 and the test fires
                    // when position 10 is the last visible one.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        if (canLoadMore) {
                            pullUpfooterView.setVisibility(View.VISIBLE);
                            finish_load.setVisibility(View.GONE);
                            upLoading.setVisibility(View.VISIBLE);
                            // At most one next-page task runs at a time. A new instance is made
                            // each time because an AsyncTask can execute only once.
                            if (getMoreRecordListTask == null) {
                                getMoreRecordListTask = new GetMoreRecordListTask();
                                getMoreRecordListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else if (getMoreRecordListTask.getStatus() != AsyncTask.Status.RUNNING) {
                                getMoreRecordListTask = new GetMoreRecordListTask();
                                getMoreRecordListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        lvRecord.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The pull header already shows progress, so the full-screen loading panel is
                // skipped here.
                getRecordListTask = new GetRecordListTask(false);
                getRecordListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        adapter = new MiLiRecordAdapter(this, miLiRecords);
        lvRecord.setAdapter(adapter);

        // The first load shows the loading panel over the list.
        getRecordListTask = new GetRecordListTask(true);
        getRecordListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class GetRecordListTask extends AsyncTask<String, Object, Result> {
        public boolean showLoading;

        public GetRecordListTask(boolean showLoading) {
            this.showLoading = showLoading;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // These run on the UI thread before doInBackground reads page, so this task always
            // requests page 1 and reopens bottom paging.
            canLoadMore = true;
            page = 1;
            if (showLoading) {
                rlGetting.setVisibility(View.VISIBLE);
                llError.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                Result result = ApiClient.getExchangeList(getApp(), page);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result != null && result.entity != null) {
                // Only the code "37300" counts as success. Any other code clears the list and
                // shows the error panel.
                if (result.getCode().equals("37300")) {
                    try {
                        rlGetting.setVisibility(View.GONE);
                        llError.setVisibility(View.GONE);
                        miLiRecords.clear();
                        // If entity is not a JSONArray, the cast throws and the catch below treats
                        // it like a failed reply.
                        JSONArray jArray = (JSONArray) result.entity;
                        miLiRecords.addAll(MiLiRecord.parse(jArray));
                        // An empty first page shows the no_list panel in place of the list.
                        if (miLiRecords.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            no_list.setVisibility(View.GONE);
                        } else {
                            listView.setVisibility(View.GONE);
                            no_list.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        miLiRecords.clear();
                        adapter.notifyDataSetChanged();
                        setErrorView();
                    }
                } else {
                    miLiRecords.clear();
                    adapter.notifyDataSetChanged();
                    setErrorView();
                }
            } else {
                // A null result, returned when the request threw, keeps the current rows but
                // covers them with the error panel.
                setErrorView();
            }
            // Called on every path so the pull-to-refresh header stops its progress state.
            lvRecord.onRefreshComplete();
        }
    }

    public class GetMoreRecordListTask extends AsyncTask<String, Object, Result> {
        private GetMoreRecordListTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                // page itself is left unchanged here. Only a non-empty reply advances it, so page
                // always matches the last page appended.
                return ApiClient.getExchangeList(getApp(), page + 1);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result != null && result.entity != null) {
                if (result.getCode().equals("37300")) {
                    try {
                        JSONArray jArray = (JSONArray) result.entity;
                        // A non-empty page is appended and the footer is hidden again, ready for
                        // the next bottom trigger.
                        if (jArray.length() > 0) {
                            page++;
                            miLiRecords.addAll(MiLiRecord.parse(jArray));
                            adapter.notifyDataSetChanged();
                            canLoadMore = true;
                            finish_load.setVisibility(View.GONE);
                            upLoading.setVisibility(View.VISIBLE);
                            pullUpfooterView.setVisibility(View.GONE);
                        } else {
                            // An empty page marks the end. The footer shows its finished state,
                            // and scrolling triggers nothing until a reload sets canLoadMore again.
                            canLoadMore = false;
                            finish_load.setVisibility(View.VISIBLE);
                            upLoading.setVisibility(View.GONE);
                            pullUpfooterView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-success code ends paging and also shows the error panel, which hides
                    // the list.
                    canLoadMore = false;
                    finish_load.setVisibility(View.VISIBLE);
                    upLoading.setVisibility(View.GONE);
                    pullUpfooterView.setVisibility(View.VISIBLE);
                    setErrorView();
                }
            } else {
                canLoadMore = false;
                finish_load.setVisibility(View.VISIBLE);
                upLoading.setVisibility(View.GONE);
                pullUpfooterView.setVisibility(View.VISIBLE);
                setErrorView();
            }
            // Called on every path, as in GetRecordListTask.
            lvRecord.onRefreshComplete();
        }
    }

    /**
     * Hides the list and loading panel. A new click listener is attached to the reload button on
     * each call, replacing the previous one.
     */
    private void setErrorView() {
        listView.setVisibility(View.GONE);
        rlGetting.setVisibility(View.GONE);
        llError.setVisibility(View.VISIBLE);
        llError.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRecordListTask = new GetRecordListTask(false);
                getRecordListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned row index is marked ADDRESSALREADY locally, without refetching the list.
        if (requestCode == MiLiRecordAdapter.REQUEST_CODE && resultCode == ReceiverAddressActivity.RESULT_CODE){
            // If the extra is missing, row 0 is updated.
            int position = data.getIntExtra("position", 0);
            miLiRecords.get(position).setStatus(MiLiRecord.ADDRESSALREADY);
            adapter.notifyDataSetChanged();
        }
    }
}
