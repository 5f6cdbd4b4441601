/*
 * Loads, for one notice and the current class, the list of children returned by the notice
 * statistics API on a background task, then shows it sorted by pinyin with a letter sidebar and a
 * name filter. mMates always holds the full loaded list while mMatesSelected is the working copy
 * that the adapter displays, so filtering and sorting only ever rewrite mMatesSelected and then
 * notify the adapter. The adapter exists only after a successful load, which is why the sidebar
 * and filter handlers first check that mMates is non-empty.
 */
package com.elneto.mibaby.classcircle.notice.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.classcircle.notice.adapter.NoticeStatisticsListViewAdapter;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.utils.sortlistview.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

/**
 * 通告统计
 *
 */
public class NoticeStatisticsActivity extends BabyActivity {
    public PullToRefreshListView mprlMate;
    public NoticeStatisticsListViewAdapter mMateAdapter;
    public GetNewDataTask mGetNewDataTask;
    public List<ChildInfo> mMates = new ArrayList<ChildInfo>();
    public List<ChildInfo> mMatesSelected = new ArrayList<ChildInfo>();

    public String classId = "";
    public EditText filterEdit;
    public SideBar sidebar;
    public TextView child_count;
    public View child_empty;

    public void back(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classmate_read);
        mprlMate = findViewById(R.id.pull_refresh_list_classmate);
        child_empty = findViewById(R.id.child_empty);
        mprlMate.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        String label = getString(R.string.refresh_more);
        child_count = findViewById(R.id.name);
        mprlMate.setRefreshingLabel(label,PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        mprlMate.setPullLabel("",PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        mprlMate.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads without the progress dialog and on the default serial
                // executor, unlike the first load in onCreate.
                new GetNewDataTask(NoticeStatisticsActivity.this, false).execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }


        });

        sidebar = findViewById(R.id.sidebar);
        TextView dialog = findViewById(R.id.floating_header);
        sidebar.setTextView(dialog);
        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // mMates is filled in the same step that creates mMateAdapter, so a non-empty list
                // guarantees the adapter is not null here.
                if (mMates.size() == 0) {
                    return;
                }
                // Takes the first character of the touched sidebar letter and asks the adapter for
                // the first row of that section; -1 means no child starts with it and the list
                // stays put.
                int position = mMateAdapter.getPositionForSection((s.charAt(0)));
                if (position != -1) {
                    // Adds one to the adapter position before selecting the row in the underlying
                    // ListView.
                    mprlMate.getRefreshableView().setSelection(position + 1);
                }

            }
        });

        filterEdit = findViewById(R.id.filter_edit);

        //根据输入框输入值的改变来过滤搜索
        filterEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing before the first load finishes does nothing, because there is no adapter
                // yet and mMates is empty.
                if ( mMates.size() > 0) {
                    //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                    String addr = s.toString();
                    // Blank or whitespace-only input restores every loaded child into the
                    // displayed list.
                    if (addr == null || addr.trim().equals("")) {
                        mMatesSelected.clear();
                        mMatesSelected.addAll(mMates);
                        sort();
                        mMateAdapter.notifyDataSetChanged();
                    } else {
                        mMatesSelected.clear();
                        for (ChildInfo childInfo : mMates) {
                            // Matching is a case-sensitive substring test on the child's name, so
                            // typing "an" keeps "Jan" but not "Andy"; children without a name
                            // never match.
                            if (childInfo.getName() != null && childInfo.getName().contains(addr)) {
                                mMatesSelected.add(childInfo);
                            }
                        }
                        // The filtered subset is re-sorted so the sidebar sections stay in pinyin
                        // order.
                        sort();
                        mMateAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        mGetNewDataTask = new GetNewDataTask(NoticeStatisticsActivity.this, true);
        // 异步加载数据
        mGetNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        // Cancels only the task created in onCreate.
        if (mGetNewDataTask != null) {
            mGetNewDataTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public class GetNewDataTask extends AsyncTask<Integer, Object, Result> {
        public boolean showProgress;

        public ProgressDialog progressDialog;

        /**
         * The context argument is not used; the task reaches the activity through the enclosing
         * instance.
         */
        public GetNewDataTask(Context context, boolean showProgress) {
            this.showProgress = showProgress;
        }

        @Override
        public Result doInBackground(Integer... params) {
            try {
                // The class id comes from the app's current class, not from the classId field, and
                // the notice id from the launching intent's "noticeId" extra.
                String classId = getApp().getCurrentClass().getId();
                return ApiClient.getNoticeStatDetail(getApp(), getIntent().getStringExtra("noticeId"), classId);
            } catch (Exception e) {
                // Any failure is reported through publishProgress and the task returns null, so
                // onPostExecute runs with no data.
                publishProgress(e);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            // 更新数据
            mMates.clear();
            // Both lists are emptied and the old adapter notified first, so a failed or empty
            // reload leaves an empty list instead of stale rows.
            mMatesSelected.clear();
            if (mMateAdapter != null) {
                mMateAdapter.notifyDataSetChanged();
            }
            if (result != null && result.entity != null) {
                Loger.i("ClassMateActivity", result.toString());
                try {
                    // Code "20005" shows the empty view with the server's message; it and "20004"
                    // are the only codes this method acts on.
                    if ("20005".equals(result.getCode())) {
                        child_empty.setVisibility(View.VISIBLE);
                        mprlMate.setEmptyView(child_empty);
                        Toast.makeText(NoticeStatisticsActivity.this,result.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                    if ("20004".equals(result.getCode())) {
                        child_empty.setVisibility(View.GONE);

                        // A non-array entity throws here and is caught below, showing the network
                        // error toast.
                        JSONArray childInfos = (JSONArray) result.entity;
                        if (childInfos != null) {
                            ArrayList<ChildInfo> list = ChildInfo.parse(childInfos);
                            mMates.addAll(list);
                            mMatesSelected.addAll(list);
                            sort();
                            // A new adapter is built on mMatesSelected itself, so later filter
                            // edits to that list show up after notifyDataSetChanged.
                            mMateAdapter = new NoticeStatisticsListViewAdapter(NoticeStatisticsActivity.this, mMatesSelected);
                            mprlMate.setAdapter(mMateAdapter);
                            mMateAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(NoticeStatisticsActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            // 通知刷新完成
            mprlMate.onRefreshComplete();
            // The dialog exists only for tasks started with showProgress true.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onPreExecute() {
            if (showProgress) {
                progressDialog = new ProgressDialog(NoticeStatisticsActivity.this);
                progressDialog.setMessage(getString(R.string.isGetting));
                progressDialog.show();

            }
        }

        @Override
        public void onProgressUpdate(Object... values) {
            if (values != null && values.length > 0) {
                if (values[0] instanceof Exception) {
                    ((Exception) values[0]).printStackTrace();
                }
            }
        }
    }

    private void sort() {
        Collections.sort(mMatesSelected, new Comparator<ChildInfo>() {
            @Override
            public int compare(ChildInfo o1, ChildInfo o2) {
                // Entries whose first pinyin is '#' sort ahead of all others and tie with each
                // other; the rest compare by their full pinyin strings, so "#abc" < "an" < "bo".
                if (o1.getFirstPinYin() == '#') {
                    return o2.getFirstPinYin() == '#' ? 0 : -1;
                } else if (o2.getFirstPinYin() == '#') {
                    return 1;
                } else {
                    return o1.getPinYin().compareTo(o2.getPinYin());
                }
            }
        });

    }
}
