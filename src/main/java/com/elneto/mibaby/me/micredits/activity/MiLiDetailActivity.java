/*
 * Shows a paged list of detail entries loaded from ApiClient.getMiLiDetails, with pull-down
 * refresh and load-more on scroll. A full load (GetMiLiDetailsTask) sets page back to 1, turns
 * canLoadMore back on and replaces the list; it runs on create, on pull-down and from the error
 * view's reload button. Stopping the scroll on the last row starts GetMoreMiLiDetailsTask, which
 * asks for page + 1 and appends the result, moving page forward only when that page is not empty.
 * Both tasks share miLiDetails, page, canLoadMore and the footer views, and they touch views only
 * in their main-thread callbacks.
 */
package com.elneto.mibaby.me.micredits.activity;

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
import com.elneto.mibaby.me.micredits.adapter.MiLiDetailsAdapter;
import com.elneto.mibaby.me.micredits.bean.MiLiDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 米利明细界面
 *
 */
public class MiLiDetailActivity extends BabyActivity {

    /**
     * Pull-to-refresh wrapper; the rows themselves live in its refreshable ListView, kept in
     * listView.
     */
    public PullToRefreshListView lvMiLiDetails;
    /**
     * The adapter is built on this same list instance, so the tasks change it in place and call
     * notifyDataSetChanged; giving the field a new list would cut it off from the adapter.
     */
    public List<MiLiDetail> miLiDetails = new ArrayList<>();
    public MiLiDetailsAdapter adapter;

    public LinearLayout llError;//错误
    public LinearLayout no_list; //没有消息表示
    public RelativeLayout rlGetting;//正在获取中

    public ListView listView;
    /**记录当前已更新到第几页*/
    public int page;
    /**
     * The footer has two children: finish_load, the end marker, and upLoading, the loading row.
     * Which one shows depends on the last load-more outcome.
     */
    public View pullUpfooterView;
    public View finish_load;//底线
    public View upLoading;//正在加载

    /**
     * Each full load sets this to true. A load-more that returns an empty page, a mismatched code
     * or no result sets it to false.
     */
    public boolean canLoadMore = false;//判断是否能继续上拉刷新
    public GetMiLiDetailsTask getMiLiDetailsTask;
    /**
     * Kept in a field so the scroll listener can see whether a load-more request is still running.
     */
    public GetMoreMiLiDetailsTask getMoreMiLiDetailsTask;
    public void back(View v){
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_li_detail);
        findViews();
        initView();
    }

    private void findViews(){
        lvMiLiDetails = (PullToRefreshListView) findViewById(R.id.lvMiLiDetails);
        llError = (LinearLayout) findViewById(R.id.webview_error);
        no_list = (LinearLayout) findViewById(R.id.no_list);
        rlGetting = (RelativeLayout) findViewById(R.id.is_getting);
    }
    private void initView(){
        listView = lvMiLiDetails.getRefreshableView();
        // setOverScrollMode exists only from API level 9, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        //设置为下拉刷新
        lvMiLiDetails.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        //添加上拉刷新
        LayoutInflater inflater = LayoutInflater.from(this);
        pullUpfooterView = inflater.inflate(R.layout.xlistview_footer, null);
        finish_load = pullUpfooterView.findViewById(R.id.finish_load);
        upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);
        // Added as a non-selectable footer before setAdapter is called below, so the list wraps
        // the adapter together with the footer.
        listView.addFooterView(pullUpfooterView, null, false);
        // Hidden until a load-more starts.
        pullUpfooterView.setVisibility(View.GONE);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // view.getCount() counts the footer row too, so this fires only when the footer is
                // the last visible position and scrolling has stopped. canLoadMore blocks the load
                // after the end was reached or a request failed.
                if(scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && canLoadMore){
                    pullUpfooterView.setVisibility(View.VISIBLE);
                    finish_load.setVisibility(View.GONE);
                    upLoading.setVisibility(View.VISIBLE);
                    // A new load-more task starts only if none exists yet or the previous one is
                    // not RUNNING. If the scroll stops again while a request is in flight, nothing
                    // happens.
                    if (getMoreMiLiDetailsTask == null) {
                        getMoreMiLiDetailsTask = new GetMoreMiLiDetailsTask();
                        getMoreMiLiDetailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else if (getMoreMiLiDetailsTask.getStatus() != AsyncTask.Status.RUNNING) {
                        //如果任务不为空，并且任务状态不是执行中
                        getMoreMiLiDetailsTask = new GetMoreMiLiDetailsTask();
                        getMoreMiLiDetailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        lvMiLiDetails.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reload passes false because the pull header already shows progress, so
                // the rlGetting overlay is not needed.
                getMiLiDetailsTask = new GetMiLiDetailsTask(false);
                getMiLiDetailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        //适配器
        adapter = new MiLiDetailsAdapter(this,miLiDetails);
        lvMiLiDetails.setAdapter(adapter);
        //网络请求
        getMiLiDetailsTask = new GetMiLiDetailsTask(true);
        getMiLiDetailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Hides the list and overlay and shows the error panel. Its reload button starts a full load
     * with no overlay, so the panel stays until a good reply hides it in onPostExecute.
     */
    private void setErrorView(){
        listView.setVisibility(View.GONE);
        rlGetting.setVisibility(View.GONE);
        llError.setVisibility(View.VISIBLE);
        llError.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMiLiDetailsTask = new GetMiLiDetailsTask(false);
                getMiLiDetailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    public class GetMiLiDetailsTask extends AsyncTask<String, Object, Result> {
        public boolean showLoading;

        public GetMiLiDetailsTask(boolean showLoading) {
            this.showLoading = showLoading;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Reset before the request, so any reload starts again from page 1 and turns load-more
            // back on.
            canLoadMore = true;
            page = 1;
            if(showLoading){
                rlGetting.setVisibility(View.VISIBLE);
                llError.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE );
            }
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                // Any exception becomes null, which onPostExecute treats like a failed connection.
                return ApiClient.getMiLiDetails(getApp(),page);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            // Three outcomes: no result or entity shows the error view, a code other than "37160"
            // clears the list and shows the error view, and a matching code replaces the list with
            // the parsed array.
            if(result != null && result.entity != null){
                if(result.getCode().equals("37160")){
                    try{
                        rlGetting.setVisibility(View.GONE);
                        llError.setVisibility(View.GONE );
                        miLiDetails.clear();
                        // If the entity is not a JSONArray, the cast throws, and the catch below
                        // clears the list and shows the error view.
                        JSONArray array = (JSONArray) result.entity;
                        miLiDetails.addAll(MiLiDetail.parse(array));
                        // An empty first page hides the list and shows the no_list panel instead.
                        if(miLiDetails.size() > 0){
                            listView.setVisibility(View.VISIBLE);
                            no_list.setVisibility(View.GONE);
                        }else{
                            listView.setVisibility(View.GONE);
                            no_list.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    }catch (Exception e){
                        e.printStackTrace();
                        miLiDetails.clear();
                        adapter.notifyDataSetChanged();
                        setErrorView();
                    }
                }else{
                    miLiDetails.clear();
                    adapter.notifyDataSetChanged();
                    setErrorView();
                }
            }else{
                setErrorView();
            }
            // Called on every outcome, including the first load, which was not started by a pull.
            lvMiLiDetails.onRefreshComplete();
        }
    }

    public class GetMoreMiLiDetailsTask extends AsyncTask<String, Object, Result> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                // Asks for the next page without changing page, so a failed or empty reply leaves
                // page as it was.
                return ApiClient.getMiLiDetails(getApp(),page + 1);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if(result != null && result.entity != null){
                if(result.getCode().equals("37160")){
                    try{
                        JSONArray array = (JSONArray) result.entity;
                        if(array.length() > 0){//如果有更新
                            // Example: after a full load, page is 1 and this request asked for
                            // page 2. A non-empty reply sets page to 2, so the next scroll asks
                            // for page 3.
                            page ++;
                            miLiDetails.addAll(MiLiDetail.parse(array));
                            adapter.notifyDataSetChanged();
                            canLoadMore = true;
                            finish_load.setVisibility(View.GONE);
                            upLoading.setVisibility(View.VISIBLE);
                            // The footer is hidden again after a good page, so it only appears
                            // during the next load-more.
                            pullUpfooterView.setVisibility(View.GONE);
                        }else{//如果没有更新
                            // An empty page means the end. Load-more stops and the footer shows
                            // the end marker until a full reload resets canLoadMore.
                            canLoadMore = false;
                            finish_load.setVisibility(View.VISIBLE);
                            upLoading.setVisibility(View.GONE);
                            pullUpfooterView.setVisibility(View.VISIBLE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{//请求服务器端出错
                    // A mismatched code stops load-more, shows the end marker, then switches to
                    // the error view, which hides the whole list.
                    canLoadMore = false;
                    finish_load.setVisibility(View.VISIBLE);
                    upLoading.setVisibility(View.GONE);
                    pullUpfooterView.setVisibility(View.VISIBLE);
                    setErrorView();
                }
            }else{//网络连接出错
                canLoadMore = false;
                finish_load.setVisibility(View.VISIBLE);
                upLoading.setVisibility(View.GONE);
                pullUpfooterView.setVisibility(View.VISIBLE);
                setErrorView();
            }
            // Also ends any pull-down indicator shown at that moment.
            lvMiLiDetails.onRefreshComplete();
        }
    }
}
