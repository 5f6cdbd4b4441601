/*
 * Shows a paged list of past lottery entries in a pull-to-refresh list. GetLotteryHistoryTask
 * loads page 1 when the screen opens, on pull-down and from the error panel's reload button, and
 * replaces lotteryDetails. GetMoreLotteryHistoryTask runs when scrolling stops on the last row; it
 * fetches page + 1, appends the rows and advances page only when the reply is non-empty. Both
 * tasks share page, canLoadMore, the adapter's list and the footer views, and both treat result
 * code "37220" with a JSONArray entity as success. Coming back from the address screen marks the
 * chosen row as having an address.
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
import com.elneto.mibaby.me.micredits.adapter.LotteryHistoryAdapter;
import com.elneto.mibaby.me.micredits.bean.LotteryDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 抽奖历史记录
 */
public class LotteryHistoryActivity extends BabyActivity {

    public PullToRefreshListView plLotteryHistory;
    public ListView listView;
    public LinearLayout llError, no_list;
    public RelativeLayout rlGetting;
    /**
     * Highest page merged into lotteryDetails: a full refresh resets it to 1, and each non-empty
     * load-more raises it by one.
     */
    public int page;
    public LotteryHistoryAdapter adapter;
    /**
     * The adapter draws this list. Tasks change it only in onPostExecute on the UI thread and then
     * call notifyDataSetChanged.
     */
    public List<LotteryDetail> lotteryDetails = new ArrayList<>();
    /**
     * Kept so onDestroy can cancel it; every refresh replaces it with a new instance.
     */
    public GetLotteryHistoryTask getLotteryHistoryTask;
    public GetMoreLotteryHistoryTask getMoreLotteryHistoryTask;
    /**
     * pullUpfooterView is the list footer. Inside it, upLoading is the loading row and finish_load
     * the end-of-list row, and they are always toggled as a pair.
     */
    public View pullUpfooterView, finish_load, upLoading;
    /**
     * True while more pages may exist. A full refresh sets it, an empty
     * or failed load-more clears it, and the scroll listener loads more only while it is true.
     */
    public boolean canLoadMore = false;

    /**
     * Closes the screen; the View parameter lets it be bound as a click handler.
     */
    public void back(View view) {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the adapter's request code paired with the address screen's RESULT_CODE counts. The
        // "position" extra, default 0, picks the row whose status is updated in place, so the list
        // redraws without a reload.
        if(requestCode==LotteryHistoryAdapter.REQUEST_CODE && resultCode==ReceiverAddressActivity.RESULT_CODE){
            int position = data.getIntExtra("position",0);
            lotteryDetails.get(position).setStatus(LotteryDetail.ADDRESSALREADY);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // findViews must run before initView, which reads plLotteryHistory and the panels.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery_history);
        findViews();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) stops the full refresh, so its onPostExecute is not run against a destroyed
        // screen.
        if (getLotteryHistoryTask != null) {
            getLotteryHistoryTask.cancel(true);
        }
    }

    private void findViews() {
        plLotteryHistory = (PullToRefreshListView) findViewById(R.id.plLotteryHistory);
        llError = (LinearLayout) findViewById(R.id.webview_error);
        no_list = (LinearLayout) findViewById(R.id.no_list);
        rlGetting = (RelativeLayout) findViewById(R.id.is_getting);
    }

    private void initView() {
        listView = plLotteryHistory.getRefreshableView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // Turns off the over-scroll glow on API levels that support setOverScrollMode.
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // The library handles only pull-down refresh; loading more is driven by the scroll
        // listener below.
        plLotteryHistory.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 上拉加载更多
        pullUpfooterView = LayoutInflater.from(this).inflate(R.layout.xlistview_footer, null);
        finish_load = pullUpfooterView.findViewById(R.id.finish_load);
        upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);
        // The footer is added before setAdapter at the end of this method, an order that older
        // ListView versions require. Passing false makes it unselectable.
        listView.addFooterView(pullUpfooterView, null, false);
        // Stays hidden until a load-more starts.
        pullUpfooterView.setVisibility(View.GONE);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Fires only once scrolling stops with the last row in view, and getCount()
                    // includes the footer row. It is gated by canLoadMore so that an exhausted
                    // list stops asking.
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && canLoadMore) {
                        pullUpfooterView.setVisibility(View.VISIBLE);
                        finish_load.setVisibility(View.GONE);
                        upLoading.setVisibility(View.VISIBLE);
                        // At most one load-more runs at a time. A new task is made only when none
                        // exists or the last one is no longer RUNNING, because an AsyncTask
                        // instance can execute only once.
                        if (getMoreLotteryHistoryTask == null) {
                            getMoreLotteryHistoryTask = new GetMoreLotteryHistoryTask();
                            getMoreLotteryHistoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else if (getMoreLotteryHistoryTask.getStatus() != AsyncTask.Status.RUNNING) {
                            getMoreLotteryHistoryTask = new GetMoreLotteryHistoryTask();
                            getMoreLotteryHistoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        plLotteryHistory.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Passes false so the pull header is the only indicator and the list stays
                // visible.
                getLotteryHistoryTask = new GetLotteryHistoryTask(false);
                getLotteryHistoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        adapter = new LotteryHistoryAdapter(LotteryHistoryActivity.this, lotteryDetails);
        plLotteryHistory.setAdapter(adapter);
        // The first load passes true so the rlGetting overlay covers the list until data arrives.
        getLotteryHistoryTask = new GetLotteryHistoryTask(true);
        getLotteryHistoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setErrorView() {
        listView.setVisibility(View.GONE);
        rlGetting.setVisibility(View.GONE);
        llError.setVisibility(View.VISIBLE);
        // Re-registering replaces the previous listener. A reload is a full refresh without the
        // overlay, which also turns paging back on.
        llError.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLotteryHistoryTask = new GetLotteryHistoryTask(false);
                getLotteryHistoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Full reload of page 1. showLoading chooses whether the loading overlay is shown.
     */
    public class GetLotteryHistoryTask extends AsyncTask<String, Object, Result> {

        public boolean showLoading;

        public GetLotteryHistoryTask(boolean showLoading) {
            this.showLoading = showLoading;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Resets paging before the request, so a refresh re-enables load-more after an earlier
            // empty page. doInBackground then reads page as 1.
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
                // Any exception becomes null, which onPostExecute handles like a missing reply.
                return ApiClient.getLotteryHistory(getApp(), page);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result != null && result.entity != null) {
                if (result.getCode().equals("37220")) {
                    try {
                        rlGetting.setVisibility(View.GONE);
                        llError.setVisibility(View.GONE);
                        // Clearing first makes a refresh replace the rows rather than append to
                        // them.
                        lotteryDetails.clear();
                        JSONArray jsonArray = (JSONArray) result.entity;
                        lotteryDetails.addAll(LotteryDetail.parse(jsonArray));
                        // An empty page 1 shows the no_list placeholder instead of the list.
                        if (lotteryDetails.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            no_list.setVisibility(View.GONE);
                        } else {
                            listView.setVisibility(View.GONE);
                            no_list.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        lotteryDetails.clear();
                        adapter.notifyDataSetChanged();
                        setErrorView();
                    }

                } else {
                    // A reply with any code other than "37220" is an error: the old rows are
                    // dropped.
                    lotteryDetails.clear();
                    adapter.notifyDataSetChanged();
                    setErrorView();
                }

            } else {
                setErrorView();
            }

            // Runs on every path so the pull-down header always stops spinning.
            plLotteryHistory.onRefreshComplete();
        }
    }

    /**
     * Appends the page after page; a private constructor is used only by the scroll listener.
     */
    public class GetMoreLotteryHistoryTask extends AsyncTask<String, Object, Result> {

        private GetMoreLotteryHistoryTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                // Asks for page + 1 without changing page, so a failed request retries the same
                // number. For example, with page 3 it requests 4, and page becomes 4 only if rows
                // come back.
                return ApiClient.getLotteryHistory(getApp(), page + 1);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result != null && result.entity != null) {
                if (result.getCode().equals("37220")) {
                    try {
                        JSONArray jsonArray = (JSONArray) result.entity;
                        // An empty array ends the list. canLoadMore goes false and the footer shows
                        // finish_load until the next refresh.
                        if (jsonArray.length() > 0) {
                            page++;
                            lotteryDetails.addAll(LotteryDetail.parse(jsonArray));
                            adapter.notifyDataSetChanged();
                            canLoadMore = true;
                            finish_load.setVisibility(View.GONE);
                            upLoading.setVisibility(View.VISIBLE);
                            // After the rows are added, the footer is hidden and reset to its
                            // loading row for the next scroll.
                            pullUpfooterView.setVisibility(View.GONE);
                        } else {
                            // 没有更多数据
                            canLoadMore = false;
                            finish_load.setVisibility(View.VISIBLE);
                            upLoading.setVisibility(View.GONE);
                            pullUpfooterView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // A parse failure is only logged. page and canLoadMore stay as they were, so
                        // the next idle scroll at the bottom asks for the same page again.
                        e.printStackTrace();
                    }

                } else {
                    // A non-success code stops paging and replaces the whole list with the error
                    // panel; a reload there runs a full refresh.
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

            // Ends any pull state, matching the full refresh task.
            plLotteryHistory.onRefreshComplete();
        }
    }
}
