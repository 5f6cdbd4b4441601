/*
 * Shows classmates fetched through ApiClient.getClassmates in a pull-to-refresh list sorted by
 * pinyin, with a letter side bar for jumping and a text box for name filtering. mMates holds every
 * fetched classmate, and mMatesSelected holds the filtered, sorted subset that the adapter
 * displays. Filtering rebuilds the subset from mMates, re-sorts it and notifies the adapter.
 * GetClassmateTask always requests page 1, replaces both lists and sets a new adapter, and refresh
 * lets only one task run at a time. The three show methods switch between the loading, content and
 * error panels.
 */
package com.elneto.mibaby.classcircle.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.classcircle.adapter.ClassmateListViewAdapter;
import com.elneto.mibaby.utils.sortlistview.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

/**
 *
 * 班级通讯录
 */
@SuppressLint({ "InlinedApi", "NewApi" })
public class ClassmateActivity extends BabyActivity {

    public PullToRefreshListView mprlMate;

    public View rlContent;
    public RelativeLayout rlLoading;
    public LinearLayout llError;
    public TextView child_count;
    public ChildInfo mChildInfo;

    // mMatesSelected is the only list the adapter sees, so every filter or refresh must rebuild it
    // from mMates and then notify the adapter.
    public List<ChildInfo> mMates, mMatesSelected;

    public ClassmateListViewAdapter mMateAdapter;
    public View child_empty;

    /**
     * 请求页数
     */
    public int mPage = 1;

    // The task is kept so refresh can skip a second fetch while one is still running, and so
    // onDestroy can cancel it.
    public GetClassmateTask mGetClassmateTask;

    public SideBar sidebar;

    public EditText filterEdit;

    private void initView() {
        rlContent = findViewById(R.id.rlContent);
        rlLoading = (RelativeLayout) findViewById(R.id.rlLoading);
        llError = (LinearLayout) findViewById(R.id.llError);
        mprlMate = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_classmate);
        child_empty = findViewById(R.id.child_empty);
        // Only pull-down is enabled, so the pull-up labels set below never show and
        // onPullUpToRefresh stays empty.
        mprlMate.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        final String refreshMoreLabel = getString(R.string.refresh_more);
        child_count = (TextView) findViewById(R.id.child_count);
        mprlMate.setRefreshingLabel(refreshMoreLabel, PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        mprlMate.setPullLabel("", PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);

        ListView mPlv = mprlMate.getRefreshableView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            mPlv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        mprlMate.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The pull gesture already shows the list's own refresh header, so the full-screen
                // loading panel is skipped.
                refresh(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        sidebar = (SideBar) findViewById(R.id.sidebar);
        TextView dialog = (TextView) findViewById(R.id.floating_header);
        sidebar.setTextView(dialog);
        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = mMateAdapter.getPositionForSection(s.charAt(0));
                // A position of -1 leaves the list where it is; any other adapter position is
                // selected one row further on in the inner ListView.
                if (position != -1) {
                    ((ListView) mprlMate.getRefreshableView()).setSelection(position + 1);
                }
            }
        });

        filterEdit = (EditText) findViewById(R.id.filter_edit);

        filterEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String inputName = s.toString();
                    // An empty or whitespace-only query restores the full list instead of matching
                    // every name.
                    if (inputName == null || inputName.trim().equals("")) {
                        mMatesSelected.clear();
                        mMatesSelected.addAll(mMates);
                        sort();
                        mMateAdapter.notifyDataSetChanged();
                        return;
                    }
                    mMatesSelected.clear();

                    // Matching is a case-sensitive substring test on the name: typing "ab" keeps
                    // "Gabby" but not "ABby", and children with a null name never match.
                    for (ChildInfo mate : mMates) {
                        if (mate.getName() != null && mate.getName().contains(inputName)) {
                            mMatesSelected.add(mate);
                        }
                    }
                    // mMates is never sorted and stays in server order, so the filtered list must
                    // be sorted again before display.
                    sort();
                    mMateAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Retry hides the error panel and refetches with the loading panel shown.
        llError.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                llError.setVisibility(View.GONE);
                refresh(true);
            }
        });
    }

    // A call made while a fetch is pending or running is ignored. That fetch's onPostExecute still
    // ends the pull spinner through onRefreshComplete.
    private void refresh(boolean isShowProgress) {
        if (mGetClassmateTask == null || mGetClassmateTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetClassmateTask = new GetClassmateTask(isShowProgress);
            mGetClassmateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void showContent() {
        rlContent.setVisibility(View.VISIBLE);
        llError.setVisibility(View.GONE);
        rlLoading.setVisibility(View.GONE);
    }

    private void showError() {
        rlContent.setVisibility(View.GONE);
        rlLoading.setVisibility(View.GONE);
        llError.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        rlContent.setVisibility(View.GONE);
        llError.setVisibility(View.GONE);
        rlLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classmate);
        // A recreated activity reuses the child read back from the key written in
        // onSaveInstanceState, instead of whichever child the app now holds as current.
        if (savedInstanceState != null) {
            mChildInfo = savedInstanceState.getParcelable("childInfo");
        } else {
            mChildInfo = getApp().getCurrentChild();
        }
        initView();
        // mMates is the list object returned by getClassmates, and onPostExecute clears and
        // refills that same object. mMatesSelected starts as a sorted copy of it before the first
        // fetch, which shows the full loading panel.
        mMates = getApp().getClassmates();
        mMatesSelected = new ArrayList<ChildInfo>();
        mMatesSelected.addAll(mMates);
        sort();
        refresh(true);
    }

    @Override
    public void onDestroy() {
        if (mGetClassmateTask != null) {
            // cancel(true) interrupts the worker, and a cancelled AsyncTask skips onPostExecute,
            // so the task does not touch this destroyed activity's views.
            mGetClassmateTask.cancel(true);
        }
        super.onDestroy();
    }

    public void back(View v) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume writes this screen's child back as the app's current child, including after
        // recreation from saved state.
        getApp().setCurrentChild(mChildInfo);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("childInfo", mChildInfo);
    }

    public class GetClassmateTask extends AsyncTask<Integer, Object, Result> {

        public boolean showProgress;

        public GetClassmateTask(boolean showProgress) {
            this.showProgress = showProgress;
        }

        @Override
        public void onPreExecute() {
            if (showProgress) {
                showLoading();
            }
        }

        @Override
        public Result doInBackground(Integer... params) {
            try {
                // Always page 1, so the whole list is refetched rather than appended to.
                mPage = 1;

                return ApiClient.getClassmates(getApp(), mPage);

            } catch (Exception e) {
                publishProgress(e);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            // Both lists are emptied before the result is checked, so a failed fetch leaves them
            // empty.
            mMates.clear();
            mMatesSelected.clear();
            if (result != null && result.entity != null) {
                try {
                    // 20005班级还没有宝宝
                    if ("20005".equals(result.getCode())) {
                        // Code 20005 only reaches here with a non-null entity. The view is also
                        // registered as the list's empty view, so it shows whenever the adapter
                        // has no rows.
                        child_empty.setVisibility(View.VISIBLE);
                        mprlMate.setEmptyView(child_empty);
                    }
                    // 获取同班宝宝成功
                    if ("20004".equals(result.getCode())) {
                        child_empty.setVisibility(View.GONE);
                        JSONArray jChilds = ((JSONArray) result.entity);

                        if (jChilds != null) {
                            List<ChildInfo> childInfos = ChildInfo.parse(jChilds);
                            // The count label shows only for 1 to 30 children: 25 gives "(25人)",
                            // while 0 or 31 hides it.
                            if (childInfos.size() > 30 || childInfos.size() <= 0) {
                                child_count.setVisibility(View.GONE);
                            } else {
                                child_count.setVisibility(View.VISIBLE);
                                child_count.setText("(" + childInfos.size() + "人)");
                            }
                            mMates.addAll(childInfos);
                            mMatesSelected.addAll(childInfos);
                            sort();
                        }

                    }
                    // Every completed fetch sets a fresh adapter over mMatesSelected. This
                    // includes codes other than 20004 and 20005, which show the content panel with
                    // an empty list.
                    mMateAdapter = new ClassmateListViewAdapter(ClassmateActivity.this, mMatesSelected);
                    mprlMate.setAdapter(mMateAdapter);
                    showContent();
                } catch (Exception e) {
                    showError();
                    e.printStackTrace();
                }

            } else {
                showError();
            }

            // This runs on every path, so a pull-down spinner always stops.
            mprlMate.onRefreshComplete();
        }
    }

    // Sorts mMatesSelected in place. Entries whose first pinyin letter is '#' go last and the rest
    // follow getPinYin string order, so "li" comes before "wang", which comes before a '#' entry.
    // An exception during a comparison counts as equal.
    private void sort() {
        Collections.sort(mMatesSelected, new Comparator<ChildInfo>() {
            @Override
            public int compare(ChildInfo chlid1, ChildInfo child2) {
                try {
                    if (chlid1.getFirstPinYin() == '#' && child2.getFirstPinYin() == '#') {
                        return 0;
                    }
                    if (chlid1.getFirstPinYin() == '#') {
                        return 1;
                    }
                    if (child2.getFirstPinYin() == '#') {
                        return -1;
                    }
                    if (chlid1 == null || child2 == null) {
                        return 0;
                    }
                    return chlid1.getPinYin().compareTo(child2.getPinYin());


                } catch (Exception e) {
                    return 0;
                }
            }
        });
    };
}
