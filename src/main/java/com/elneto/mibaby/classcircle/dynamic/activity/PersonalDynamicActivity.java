/*
 * Shows one user's feed of posts with a profile header, loaded page by page through ApiClient into
 * a pull-to-refresh list. onCreate reads the name, query id and query type extras, then initView
 * wires the list, header, footer and listeners and starts a GetNewDataTask. That task fetches page
 * 1 and fills both the header fields and the list. Scrolling to the bottom while canLoadMore is
 * true runs GetMoreDataTask for page mPage + 1 and appends its rows. Tapping a row runs
 * GetDetailTask, which opens DynamicDetailActivity. The three tasks share dynamics, mPage,
 * canLoadMore and the footer views, and change them only in onPostExecute on the main thread.
 */
package com.elneto.mibaby.classcircle.dynamic.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.classcircle.dynamic.adapter.PersonDynamicAdapter;
import com.elneto.mibaby.classcircle.dynamic.bean.Dynamic;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description 个人动态
 */

public class PersonalDynamicActivity extends BabyActivity {
    public PullToRefreshListView plDynamicList;
    /**
     * Backing list handed to PersonDynamicAdapter as the same instance. Refresh replaces its
     * contents and load-more appends to it, and each change is followed by notifyDataSetChanged on
     * the main thread.
     */
    public List<Dynamic> dynamics = new ArrayList<>();
    public PersonDynamicAdapter adapter;
    /**
     * Read from intent extras in onCreate and passed unchanged to every list request. They are
     * null if the starting intent did not supply them.
     */
    public String queryType, queryId;
    /**
     * Kept between scroll events so a second load-more is not started while one is still RUNNING.
     */
    public GetMoreDataTask getMoreDataTask;
    /**
     * Holds the latest detail request, so a new tap can cancel one still running.
     */
    public GetDetailTask mGetDetailTask;
    /**
     * Footer container holding two states: finish_load marks the end of the data, and upLoading
     * shows that a page is loading.
     */
    public View pullUpfooterView, finish_load, upLoading;
    /**
     * This is true while more pages may still exist. Refresh and every non-empty
     * page set it; an empty or failed page clears it. Load-more runs only while it is true.
     */
    public boolean canLoadMore = false;
    /**
     * Last page number merged into dynamics. Load-more requests mPage + 1 and increments only on a
     * non-empty page. Example: after a refresh mPage is 1, so load-more asks for page 2; if that
     * page returns rows, mPage becomes 2 and the next request asks for page 3.
     */
    public int mPage = 1;
    public GetNewDataTask mGetNewDataTask;
    /**
     * Single-row placeholder showing the no_dynamic image. It is swapped in for the real adapter
     * when a refresh returns an empty list.
     */
    public SimpleAdapter simpleAdapter;

    public TextView tvName, tvChildAge;
    public ImageView cover, childGender, ivIdentity, ivAge, avatar;
    /**
     * Profile values filled from the "user" object of a refresh response and read by initHeadView.
     * userName comes from the intent instead and is forwarded to the detail screen.
     */
    public String background, url, gender, userType, birthday, name, userName;
    public LinearLayout llAge;


    public void back(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personan_dynamic);
        // Extras are read before initView because initView starts the first request, which needs
        // queryId and queryType.
        userName = getIntent().getStringExtra("name");
        queryId = getIntent().getStringExtra("query_id");
        queryType = getIntent().getStringExtra("query_type");
        findViews();
        initView();
    }


    private void findViews() {

        plDynamicList = (PullToRefreshListView) findViewById(R.id.plDynamicList);
    }

    /**
     * Renders the profile header from the fields set by the refresh task and is called only after
     * they are parsed. gender and userType are compared with equals, so both must be non-null at
     * this point.
     */
    private void initHeadView() {
        tvName.setText(name);
        ImageLoader.getInstance().displayImage(background, cover, MibabyApplication.defaultDynamicBgOptions);
        // For "relative", gender picks the badge and placeholder options, and the age row shows an
        // age formatted from birthday. Any other type, such as teacher or master, uses the teacher
        // placeholders and hides the age row.
        if (userType.equals("relative")) {// 家长

            if (gender.equals("male")) {
                childGender.setImageResource(R.drawable.boy_grow);
                ImageLoader.getInstance().displayImage(url, avatar, MibabyApplication.defaultChildOptions);
            } else {
                childGender.setImageResource(R.drawable.girl_grow);
                ImageLoader.getInstance().displayImage(url, avatar, MibabyApplication.defaultChildGirlOptions);
            }
            llAge.setVisibility(View.VISIBLE);
            tvChildAge.setText(ChildInfo.getFormatAge(birthday));
        } else {// 老师
            if (gender.equals("male")) {
                ImageLoader.getInstance().displayImage(url, avatar, MibabyApplication.defaultTeacherMaleOptions);
            } else {
                ImageLoader.getInstance().displayImage(url, avatar, MibabyApplication.defaultTeacherOptions);
            }
            llAge.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化数据
     */
    private void initView() {
        // Builds a one-entry data list for SimpleAdapter that maps the key imgAdd to the
        // dynamic_imgadd image view.
        int[] imgAdd = {R.drawable.no_dynamic};
        List<Map<String, Object>> data = new ArrayList<>();
        for (int i = 0; i < imgAdd.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("imgAdd", imgAdd[i]);
            data.add(map);
        }
        simpleAdapter = new SimpleAdapter(this, data, R.layout.list_item_dynamic_img,
                new String[]{"imgAdd"}, new int[]{R.id.dynamic_imgadd});
        ListView actualListView = plDynamicList.getRefreshableView();
        actualListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Only pull-down refresh is enabled. Bottom paging is driven by the scroll listener below
        // instead.
        plDynamicList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullUpfooterView = LayoutInflater.from(PersonalDynamicActivity.this).inflate(R.layout.xlistview_footer, null);
        finish_load = pullUpfooterView.findViewById(R.id.finish_load);
        upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);
        // The footer is added as non-selectable and hidden until a load-more shows it.
        actualListView.addFooterView(pullUpfooterView, null, false);
        pullUpfooterView.setVisibility(View.GONE);
        actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires when scrolling stops with the last adapter row visible. getCount includes
                // the header and footer rows, so this means the footer position.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (canLoadMore) {
                        pullUpfooterView.setVisibility(View.VISIBLE);
                        finish_load.setVisibility(View.GONE);
                        upLoading.setVisibility(View.VISIBLE);

                        // A new task instance is created each time because an AsyncTask can
                        // execute only once. A new one starts only if there is none or the
                        // previous one is no longer RUNNING.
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
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // 设置适配器
        adapter = new PersonDynamicAdapter(PersonalDynamicActivity.this, dynamics);

        //           添加头部
        View headerView = View.inflate(this, R.layout.dynamic_list_header, null);
        cover = (ImageView) headerView.findViewById(R.id.cover_image);
        avatar = (ImageView) headerView.findViewById(R.id.cover_user_photo);
        childGender = (ImageView) headerView.findViewById(R.id.tvBabyGender);
        ivIdentity = (ImageView) headerView.findViewById(R.id.ivIdentity);
        ivAge = (ImageView) headerView.findViewById(R.id.ivAge);
        RelativeLayout rlHeader = (RelativeLayout) headerView.findViewById(R.id.rl_header);
        RelativeLayout llNameAge = (RelativeLayout) headerView.findViewById(R.id.name_age);
        llNameAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        rlHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        tvName = (TextView) headerView.findViewById(R.id.tvName);
        tvChildAge = (TextView) headerView.findViewById(R.id.tvBabyAge);
        llAge = (LinearLayout) headerView.findViewById(R.id.llAge);
        // The header is added before setAdapter is called, the order older ListView versions
        // require for header views.
        plDynamicList.getRefreshableView().addHeaderView(headerView);

        plDynamicList.setRefreshingLabel(getString(R.string.refresh_more), PullToRefreshBase.Mode.PULL_UP_TO_REFRESH); // 设置刷新时的文本
        plDynamicList.setPullLabel("", PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        // Each pull-down starts a new GetNewDataTask on the thread pool without checking for one
        // already running.
        plDynamicList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                mGetNewDataTask = new GetNewDataTask();
                mGetNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        plDynamicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first two rows are the pull-to-refresh header and the profile header
                if (position >= 2 && position - 2 < dynamics.size()) {
                    // cancel(true) makes AsyncTask skip onPostExecute for the old task. Only the
                    // most recent tap can therefore open a detail screen.
                    if (mGetDetailTask != null && mGetDetailTask.getStatus() == AsyncTask.Status.RUNNING) {
                        mGetDetailTask.cancel(true);
                        mGetDetailTask = new GetDetailTask(dynamics.get(position - 2).getDynamicId());
                        mGetDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        mGetDetailTask = new GetDetailTask(dynamics.get(position - 2).getDynamicId());
                        mGetDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });
        plDynamicList.setAdapter(adapter);
        // Initial load of page 1, started as soon as the views are wired.
        mGetNewDataTask = new GetNewDataTask();
        mGetNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any video playing from list items when the screen leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    /**
     * Fetches the page after mPage in the background and merges it into dynamics on the main
     * thread.
     */
    public class GetMoreDataTask extends AsyncTask<Integer, Object, Result> {

        private GetMoreDataTask() {
        }

        @Override
        public Result doInBackground(Integer... integers) {
            Result result = null;
            try {
                // mPage is read here off the main thread. It only changes in onPostExecute, after
                // this request has returned.
                result = ApiClient.getDynamicList(getApp(), queryId, queryType, mPage + 1);
            } catch (Exception e) {
                publishProgress(e);
                result = null;
            }
            return result;
        }

        @Override
        public void onPostExecute(Result dynamicResult) {
            // A null result means the request threw. It is handled like an empty page: paging
            // stops and the end marker shows.
            if (dynamicResult != null) {
                try {
                    JSONObject entity = (JSONObject) dynamicResult.entity;
                    // A response without a "dynamic" key leaves canLoadMore and the footer as they
                    // were.
                    if (entity.has("dynamic")) {
                        JSONArray array = entity.getJSONArray("dynamic");
                        // A non-empty page appends its rows, advances mPage, keeps paging on and
                        // hides the footer. An empty page turns paging off and leaves the footer
                        // visible with finish_load showing.
                        if (array.length() > 0) {
                            dynamics.addAll(Dynamic.parse(array));
                            mPage++;
                            adapter.notifyDataSetChanged();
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
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                canLoadMore = false;
                finish_load.setVisibility(View.VISIBLE);
                upLoading.setVisibility(View.GONE);
                pullUpfooterView.setVisibility(View.VISIBLE);
            }
            // Reached on every path, so the pull-to-refresh header always returns to its idle
            // state.
            plDynamicList.onRefreshComplete();
        }
    }

    /**
     * Reloads page 1, updates the profile header and replaces the list contents.
     */
    public class GetNewDataTask extends AsyncTask<Integer, Object, Result> {
        public ProgressDialog dialog;

        private GetNewDataTask() {
        }

        @Override
        public void onPreExecute() {
            // Runs on the main thread before the request, so paging is re-enabled even if this
            // refresh later fails.
            canLoadMore = true;
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            if (values != null && values.length > 0 && values[0] instanceof Exception) {
                ((Exception) values[0]).printStackTrace();
            }
        }

        @Override
        public Result doInBackground(Integer... integers) {
            Result result = null;
            try {
                // A refresh always requests page 1. Paging resets only when its response replaces
                // the list, so the next load-more then asks for page 2 again.
                result = ApiClient.getDynamicList(getApp(), queryId, queryType, 1);
            } catch (Exception e) {
                publishProgress(e);
                e.printStackTrace();
                result = null;
            }
            return result;
        }

        @Override
        public void onPostExecute(Result dynamicResult) {
            // Only a non-null entity with code "39000" is parsed. Any other result leaves the list
            // and header unchanged but still ends the refresh.
            if (dynamicResult != null && dynamicResult.entity != null) {
                if (dynamicResult != null && dynamicResult.getCode().equals("39000")) {

                    try {
                        JSONObject entity = (JSONObject) dynamicResult.entity;
                        if (entity.has("user")) {
                            JSONObject user = entity.getJSONObject("user");
                            if (user.has("gender")) {
                                gender = user.getString("gender");
                            }
                            if (user.has("portrait")) {
                                url = user.getString("portrait");
                            }
                            if (user.has("user_type")) {
                                userType = user.getString("user_type");

                                if (userType != null) {

                                    // "relative" shows ivAge, while "teacher" and "master" set
                                    // their identity icons and make ivAge INVISIBLE, which keeps
                                    // its space in the layout. Any other value leaves both views
                                    // as they were.
                                    switch (userType) {
                                        case "relative":
                                            ivAge.setVisibility(View.VISIBLE);
                                            break;
                                        case "teacher":
                                            ivIdentity.setImageResource(R.drawable.icon_teacher);
                                            ivAge.setVisibility(View.INVISIBLE);
                                            break;
                                        case "master":
                                            ivIdentity.setImageResource(R.drawable.icon_principal);
                                            ivAge.setVisibility(View.INVISIBLE);
                                            break;
                                    }
                                }

                            }
                            if (user.has("name")) {
                                name = user.getString("name");
                            }
                            if (user.has("background")) {
                                background = user.getString("background");
                            }
                            if (user.has("birthday")) {
                                birthday = user.getString("birthday");
                            }
                            // Keys missing from "user" keep their previous field values. The
                            // header is redrawn only when a "user" object is present.
                            initHeadView();
                        }

                        if (entity.has("dynamic")) {
                            JSONArray array = entity.getJSONArray("dynamic");
                            if (array != null) {
                                if (array.length() > 0) {

                                    // The real adapter is reattached because an earlier empty
                                    // refresh may have swapped in the placeholder adapter.
                                    dynamics.clear();
                                    dynamics.addAll(Dynamic.parse(array));
                                    mPage = 1;

                                    plDynamicList.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();

                                } else {
                                    // The placeholder replaces the list. canLoadMore stays true
                                    // from onPreExecute, so scrolling to the bottom can still
                                    // request page 2.
                                    dynamics.clear();
                                    mPage = 1;
                                    adapter.notifyDataSetChanged();
                                    plDynamicList.setAdapter(simpleAdapter);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any parse failure, including one thrown inside initHeadView, clears the
                        // list and resets paging to page 1.
                        e.printStackTrace();
                        dynamics.clear();
                        mPage = 1;
                        adapter.notifyDataSetChanged();

                    }
                }
            }
            // The refresh indicator is stopped whatever the outcome.
            plDynamicList.onRefreshComplete();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Fetches one item by its id and opens the detail screen with the parsed item.
     */
    public class GetDetailTask extends AsyncTask<Integer, Object, Result> {
        public String dynamicId;

        public GetDetailTask(String dynamicId) {
            this.dynamicId = dynamicId;
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onProgressUpdate(Object[] values) {
            if (values != null && values.length > 0 && values[0] instanceof Exception) {
                ((Exception) values[0]).printStackTrace();
            }
        }

        @Override
        public Result doInBackground(Integer... integers) {
            Result result = null;
            try {
                // On an exception the result stays null, and onPostExecute reports it with the
                // net_error toast.
                result = ApiClient.getDynamicDetail(getApp(), dynamicId);
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }

        @Override
        public void onPostExecute(Result result) {
            if (result != null && result.entity != null) {
                // "39050" opens the detail screen, "39052" shows the deleted-item dialog (none once
                // the screen is finishing), and any other code shows the server message.
                if (result.getCode().equals("39050")) {
                    try {
                        // Forwards the id, the parsed item and the user name from the starting
                        // intent. If parsing throws, the error is logged and no screen opens.
                        Dynamic apiDynamic = Dynamic.parse((JSONObject) result.entity);
                        Intent intent = new Intent(PersonalDynamicActivity.this, DynamicDetailActivity.class);
                        intent.putExtra("dynamic_id", dynamicId);
                        intent.putExtra("dynamic", apiDynamic);
                        intent.putExtra("name", userName);

                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (result.getCode().equals("39052")) {
                    // Showing an AlertDialog on a finishing activity can fail because its window
                    // is going away.
                    if (isFinishing()) {
                        return;
                    }
                    new AlertDialog.Builder(PersonalDynamicActivity.this).setMessage("该条动态已删除,无法查看").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                } else {
                    Toast.makeText(PersonalDynamicActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null result or a result with a null entity is reported as a network error.
                Toast.makeText(PersonalDynamicActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
