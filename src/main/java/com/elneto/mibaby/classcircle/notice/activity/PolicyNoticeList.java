/*
 * Shows a paged, pull-to-refresh list of policy notices with three alternative screens: the list,
 * a no-content view, and an error view with a reload button. refresh starts GetNewDataTask, which
 * resets mPage to 1, replaces policyList and builds a new adapter; scrolling to the bottom while
 * idle starts GetMoreDataTask, which fetches page mPage + 1 and appends it. mPage advances only
 * when a non-empty page arrives, and canLoadMore, set true by each refresh, turns false once a
 * page comes back empty or fails, stopping further paging until the next refresh. Returning from a
 * notice detail with an "isRead" result marks the matching notice read in place.
 */
package com.elneto.mibaby.classcircle.notice.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.classcircle.notice.adapter.PolicyNoticeListAdapter;
import com.elneto.mibaby.classcircle.notice.bean.PolicyNotice;
import com.elneto.mibaby.common.adapter.AudioAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

@SuppressLint("NewApi")
public class PolicyNoticeList extends BabyActivity {

    /**
     * Request code that onActivityResult checks before marking a notice read.
     */
    public static final int REQUEST_CODE_DETAIL = 10001;
    public PullToRefreshListView policyNoticeList;
    public PolicyNoticeListAdapter policyNoticeAdapter;
    public List<PolicyNotice> policyList = new ArrayList<>();
    public GetNewDataTask mGetNewDataTask;
    public GetMoreDataTask getMoreDataTask;
    public View no_policy_notice;
    public View mPublish;
    public View emptyPolicy;
    public ListView listView;
    public View pullUpfooterView;
    public View upLoading;
    public View finish_load;
    /**
     * Gate for load-more; false until the first refresh, then cleared when paging reaches an empty
     * or failed page.
     */
    public boolean canLoadMore = false;
    /**
     * Number of the last page merged into policyList; page 1 is the one loaded by refresh.
     */
    public int mPage = 1;

    public void back(View view) {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result carrying isRead true updates the list; any other result leaves
        // it unchanged.
        if (REQUEST_CODE_DETAIL == requestCode
                && RESULT_OK == resultCode
                && data.getBooleanExtra("isRead",false)) {

            // Every notice whose id equals the returned "id" extra is flagged, so duplicates
            // across pages are all marked.
            for (PolicyNotice bean : policyList) {
                if (data.getStringExtra("id").equals(bean.getNoticeId())) {
                    bean.setRead(true);
                }
            }
            policyNoticeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy_notice_list);
        policyNoticeList = findViewById(R.id.pull2refresh_policy_notice);

        emptyPolicy = findViewById(R.id.emptyPolicy);
        policyNoticeList.setEmptyView(emptyPolicy);
        no_policy_notice = findViewById(R.id.no_policy_notice);
        // The footer is added once to the inner ListView and reused for both the loading spinner
        // and the end-of-list message.
        pullUpfooterView = LayoutInflater.from(this).inflate(R.layout.xlistview_footer, null);
        finish_load = pullUpfooterView.findViewById(R.id.finish_load);
        upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);
        policyNoticeList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView = policyNoticeList.getRefreshableView();
        // Passing false makes the footer row not selectable; it stays hidden until a load-more
        // starts or the end is reached.
        listView.addFooterView(pullUpfooterView, null, false);
        pullUpfooterView.setVisibility(View.GONE);
        // 将ListView的overScrollMode设置成never
        if (Build.VERSION.SDK_INT >= 9) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the footer row, so the load fires when the footer position
                // becomes the last visible one after scrolling stops; with 10 notices and one
                // footer that is position 10, plus any rows the pull-to-refresh view adds.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // 开始加载更多数据
                    if (canLoadMore) {

                        pullUpfooterView.setVisibility(View.VISIBLE);
                        finish_load.setVisibility(View.GONE);
                        upLoading.setVisibility(View.VISIBLE);
                        // At most one load-more runs at a time; a finished task is replaced by a
                        // new one because an AsyncTask instance can execute only once.
                        if (getMoreDataTask == null) {
                            getMoreDataTask = new GetMoreDataTask();
                            getMoreDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            if (getMoreDataTask.getStatus() != AsyncTask.Status.RUNNING) {
                                getMoreDataTask = new GetMoreDataTask();
                                getMoreDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        policyNoticeList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                //数据加载
                refresh(false);
            }
        });


        refresh(true);

    }

    @Override
    public void onDestroy() {
        if (mGetNewDataTask != null) {
            mGetNewDataTask.cancel(true);
        }
        if (getMoreDataTask != null) {
            getMoreDataTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        AudioAdapter.onPause();
    }

    /**
     * Re-enables paging before reloading page 1, so a list that had reached its end can page again
     * after a pull-down.
     */
    public void refresh(boolean showLoading) {
        canLoadMore = true;
        mGetNewDataTask = new GetNewDataTask(this, showLoading);
        // 异步加载数据
        mGetNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setContent() {
        policyNoticeList.setVisibility(View.VISIBLE);
        findViewById(R.id.is_getting).setVisibility(View.GONE);
        findViewById(R.id.webview_error).setVisibility(View.GONE);
        no_policy_notice.setVisibility(View.GONE);
    }

    public void setNoContent() {
        policyNoticeList.setVisibility(View.GONE);
        findViewById(R.id.is_getting).setVisibility(View.GONE);
        findViewById(R.id.webview_error).setVisibility(View.GONE);
        no_policy_notice.setVisibility(View.VISIBLE);

    }

    public void setErrorView() {
        policyNoticeList.setVisibility(View.GONE);
        findViewById(R.id.is_getting).setVisibility(View.GONE);
        findViewById(R.id.webview_error).setVisibility(View.VISIBLE);
        no_policy_notice.setVisibility(View.GONE);
        // The reload click listener is set again each time the error view is shown; it hides the
        // error view and reloads with the loading indicator.
        findViewById(R.id.webview_error).findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.webview_error).setVisibility(View.GONE);
                refresh(true);
            }
        });
    }

    public class GetNewDataTask extends AsyncTask<Integer, Object, Result> {
        public boolean showLoading;

        public GetNewDataTask(Context context, boolean showLoading) {
            this.showLoading = showLoading;
        }

        @Override
        public Result doInBackground(Integer... params) {
            try {
                // Resets the page counter on the worker thread, so GetMoreDataTask starts again
                // from page 2 after a refresh.
                mPage = 1;
                return ApiClient.getPolicyNotice(getApp(), mPage);
            } catch (Exception e) {
                publishProgress(e);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            //更新数据
            if (result != null && result.entity != null && result.getCode().equals("20005")) {
                setNoContent();
            } else if (result != null && result.getCode().equals("14000") && result.entity instanceof JSONArray) {
                try {
                    setContent();
                    List<PolicyNotice> policies = PolicyNotice.parse((JSONArray) result.entity);
                    if (policies != null) {
                        policyNoticeList.setVisibility(View.VISIBLE);
                        policyList.clear();
                        policyList.addAll(policies);
                        // A new adapter is built on the reused policyList each refresh, so
                        // onActivityResult and load-more keep working on the same list object.
                        policyNoticeAdapter = new PolicyNoticeListAdapter(PolicyNoticeList.this, policyList);
                        policyNoticeList.setAdapter(policyNoticeAdapter);
                    }
                } catch (Exception e) {
                    setErrorView();
                    e.printStackTrace();
                }
            } else {
                setErrorView();
            }

            //通知刷新完成
            policyNoticeList.onRefreshComplete();
            // The loading indicator is hidden whatever the outcome, including the error and
            // no-content paths.
            if (findViewById(R.id.is_getting).getVisibility() == View.VISIBLE) {
                findViewById(R.id.is_getting).setVisibility(View.GONE);
            }
        }

        @Override
        public void onPreExecute() {
            // Pull-down passes false, so the current list stays visible while reloading.
            if (showLoading) {
                policyNoticeList.setVisibility(View.GONE);
                findViewById(R.id.is_getting).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onProgressUpdate(Object... values) {
            if (values != null && values.length > 0) {
                if (values[0] instanceof Exception) {
                    ((Exception) values[0]).printStackTrace();
                    // Shows the error view as soon as the request fails; onPostExecute then
                    // receives null and shows it again.
                    setErrorView();
                }
            }
        }
    }

    public class GetMoreDataTask extends AsyncTask<Integer, Object, Result> {
        @Override
        public Result doInBackground(Integer... params) {
            try {
                // Asks for the page after the last merged one without changing mPage, so a failed
                // request does not skip a page; with mPage 2 it requests page 3.
                return ApiClient.getPolicyNotice(getApp(), mPage + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {

            //更新数据
            if (result != null && result.entity instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) result.entity;
                if (jsonArray != null) {
                    try {
                        // An empty page means the end: the footer switches to finish_load and
                        // canLoadMore turns false.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            List<PolicyNotice> moreNotices = PolicyNotice.parse(jsonArray);
                            policyList.addAll(moreNotices);
                            // mPage moves forward only after the page's notices are appended, so
                            // the next scroll requests the following page.
                            mPage++;
                            policyNoticeAdapter.notifyDataSetChanged();
                            canLoadMore = true;
                            finish_load.setVisibility(View.GONE);
                            upLoading.setVisibility(View.VISIBLE);
                            // After a non-empty page the footer is hidden again until the next
                            // scroll to the bottom.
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

                }
            } else {
                // A null result or a non-array entity ends paging just like an empty page, showing
                // the end-of-list footer; request errors here never show the error view.
                canLoadMore = false;
                finish_load.setVisibility(View.VISIBLE);
                upLoading.setVisibility(View.GONE);
                pullUpfooterView.setVisibility(View.VISIBLE);
            }

            //通知刷新完成
            policyNoticeList.onRefreshComplete();
        }
    }
}
