/*
 * Shows a paged list of secretary messages from ApiClient.getSecretaryList. Pulling down reloads
 * page one, and scrolling to the bottom fetches the next page. onCreate wires up the list, footer
 * and listeners, starts a GetNewDataTask, and clears the secretary unread count in
 * Main.unReadInfoMap before broadcasting a tab-bar update. GetNewDataTask replaces the shared
 * mMessages list while GetMoreDataTask appends to it, and MessageAdapter holds the same list
 * object, so each task calls notifyDataSetChanged after changing it. mPage and canLoadMore are the
 * paging state that both tasks and the scroll listener read and write.
 */
package com.elneto.mibaby.message;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.common.bean.RedUnReadInfo;
import com.elneto.mibaby.message.bean.SecretaryBean;
import com.elneto.mibaby.webview.WebParentChild;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SecretaryActivity extends BabyActivity {
    public static final String TAG = "SecretaryActivity";
    public PullToRefreshListView mPlvMessage;
    public MessageAdapter mAdapter;
    public GetNewDataTask mGetNewDataTask;
    public GetMoreDataTask getMoreDataTask;
    public ListView listView;
    public View tvEmpty;
    public View pullUpfooterView;
    public View finish_load;
    public View upLoading;
    /**
     * The same list instance is handed to MessageAdapter in onCreate. The tasks change it in place
     * rather than replacing it, which keeps the adapter pointing at current data; changes happen
     * only in onPostExecute, on the UI thread.
     */
    public List<SecretaryBean> mMessages = new ArrayList<SecretaryBean>();
    public String from;
    /**
     * The scroll listener checks this before starting a GetMoreDataTask.
     */
    public boolean canLoadMore = false;
    //当前页码
    public int mPage = 1;

    public void back(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secretary);

//=======================PullToRefreshListView======================================
        mPlvMessage = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_secretary);
        tvEmpty = findViewById(R.id.tv_empty);


        //======上拉加载更多栏===================
        pullUpfooterView = LayoutInflater.from(this).inflate(R.layout.xlistview_footer, null);
        // The footer has two states: finish_load marks the end of the data and upLoading shows a
        // fetch in progress. Every place that sets them shows one and hides the other.
        finish_load = pullUpfooterView.findViewById(R.id.finish_load);
        upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);
        //=================================

        mPlvMessage.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPlvMessage.setEmptyView(tvEmpty);
        listView = mPlvMessage.getRefreshableView();
        // Added as non-selectable and then hidden. As a list row it still counts in the ListView's
        // getCount, so the bottom check in the scroll listener passes when this footer row is the
        // last one laid out.
        listView.addFooterView(pullUpfooterView, null, false);
        pullUpfooterView.setVisibility(View.GONE);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Loading more is triggered here by scrolling, because the refresh mode set above only
        // allows pulling from the start.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断是否滚动到底部
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // canLoadMore starts false. The first automatic load, getData or a
                        // more-page result sets it true.
                        if (canLoadMore) {
                            //加载更多数据
                            pullUpfooterView.setVisibility(View.VISIBLE);
                            finish_load.setVisibility(View.GONE);
                            upLoading.setVisibility(View.VISIBLE);

                            // Only one GetMoreDataTask runs at a time: a running task makes this
                            // return, and a finished one is replaced with a new instance, because
                            // an AsyncTask object can execute only once.
                            if (getMoreDataTask == null) {
                                getMoreDataTask = new GetMoreDataTask();
                                getMoreDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
                                );
                            } else {
                                if (getMoreDataTask.getStatus() == AsyncTask.Status.RUNNING) {
                                    return;
                                } else {
                                    getMoreDataTask = new GetMoreDataTask();
                                    getMoreDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
                                    );
                                }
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
        mAdapter = new MessageAdapter(SecretaryActivity.this, mMessages);
        mPlvMessage.setAdapter(mAdapter);
        mPlvMessage.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // A pull-down refresh reloads page one without hiding the list.
                getData(false);
            }
        });

//      全局默认加载
        mGetNewDataTask = new GetNewDataTask();
        // The first load starts the task directly and enables paging. The visible views are left
        // as laid out.
        canLoadMore = true;
        mGetNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        //修改tabbar未读信息
        RedUnReadInfo redUnReadInfo = null;

        // The unread map is keyed by the current class id for teachers and by the current child id
        // otherwise. With no entry, nothing is reset and no broadcast is sent.
        if (getUserInfo().isTeacher()) {
            redUnReadInfo = Main.unReadInfoMap.get(getApp().getCurrentClass().getId());
        } else {
            redUnReadInfo = Main.unReadInfoMap.get(getApp().getCurrentChild().getId());
        }
        if (redUnReadInfo != null) {
            redUnReadInfo.setSecretaryUnread(0);
            Intent msgCountIntent = new Intent("mibaby.changetabbar.action");
            if (getUserInfo().isTeacher()) {
                // userType is 1 for a teacher and 0 for anyone else.
                msgCountIntent.putExtra("userType", 1);
            } else {
                msgCountIntent.putExtra("userType", 0);
            }
            sendBroadcast(msgCountIntent);
        }
    }

    /**
     * Restarts the page-one load and turns paging back on. With show_views true, the list is
     * swapped for the is_getting view until onPostExecute makes the list visible again; the
     * refresh path passes false. notifyDataSetChanged runs before the task finishes, so it only
     * redraws the current rows.
     */
    private void getData(boolean show_views) {
        canLoadMore = true;
        if (show_views) {
            mPlvMessage.setVisibility(View.GONE);
            findViewById(R.id.is_getting).setVisibility(View.VISIBLE);
        }
        mGetNewDataTask = new GetNewDataTask();
        mGetNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches page one and, on success, replaces the whole list. Every outcome ends by showing the
     * list and closing the refresh indicator.
     */
    public class GetNewDataTask
            extends AsyncTask<Integer, Object, Result> {


        @Override
        public Result doInBackground(Integer... params) {
            try {
                // Resetting mPage here means that after a refresh the next GetMoreDataTask asks
                // for page 2 again.
                mPage = 1;

                return ApiClient.getSecretaryList(getApp(), mPage);

            } catch (Exception e) {
                publishProgress(e);
                e.printStackTrace();
                return null;
            }

        }

        @Override
        public void onPostExecute(Result result) {

            if (result != null)
                if (result.entity != null) {
                    try {

                        // Only code 41000 counts as success; any other code leaves mMessages
                        // untouched. A non-array entity fails the cast, and the outer handler
                        // catches that and shows the error view.
                        if (result.getCode().equals("41000")) {
                            JSONArray docs = (JSONArray) result.entity;
                            try {
                                // Cleared before parsing, so a parse failure leaves mMessages
                                // empty with the error view shown.
                                mMessages.clear();
                                Gson gson = new Gson();
                                // The anonymous TypeToken subclass keeps the generic type
                                // List<SecretaryBean>, which a plain List.class could not give
                                // Gson.
                                Type listType = new TypeToken<List<SecretaryBean>>() {
                                }.getType();

                                List<SecretaryBean> beans = gson.fromJson(
                                        docs.toString(), listType);

                                mMessages.addAll(beans);
                                mAdapter.notifyDataSetChanged();

                            } catch (Exception e) {
                                e.printStackTrace();

                                showErrorView();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        showErrorView();
                    }
                }

            // These lines run after any error handling, so the list ends up visible even when
            // showErrorView has just hidden it.
            mPlvMessage.setVisibility(View.VISIBLE);
            mPlvMessage.onRefreshComplete();
        }


        /**
         * Hides the list and the loading view and shows the error view. Its reload button only
         * hides the error view again and starts no new request.
         */
        public final void showErrorView() {
            mPlvMessage.setVisibility(View.GONE);
            findViewById(R.id.is_getting).setVisibility(View.GONE);
            findViewById(R.id.webview_error).setVisibility(View.VISIBLE);
            findViewById(R.id.webview_error).findViewById(R.id.btn_reload)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            findViewById(R.id.webview_error).setVisibility(View.GONE);
                        }
                    });
        }

    }


    /**
     * Fetches the page after mPage and appends it. Example: with mPage 1 it asks for page 2; a
     * non-empty array adds those beans and sets mPage to 2, so the next call asks for page 3. An
     * empty array or a failed request leaves mPage unchanged, so the next call asks for the same
     * page again.
     */
    public class GetMoreDataTask
            extends AsyncTask<Integer, Object, Result> {
        @Override
        public Result doInBackground(Integer... params) {
            try {
                return ApiClient.getSecretaryList(getApp(), mPage + 1);

            } catch (Exception e) {
                publishProgress(e);
                return null;
            }

        }

        @Override
        public void onPostExecute(Result result) {
            if (result != null) {
                Object obj = result.entity;
                // Only a JSONArray entity is parsed, and the result code is not checked on this
                // path.
                if (obj instanceof JSONArray) {
                    JSONArray items = (JSONArray) obj;
                    if (items != null) {
                        try {


                            if (items.length() > 0) {
                                Gson gson = new Gson();
                                Type listType = new TypeToken<List<SecretaryBean>>() {
                                }.getType();

                                List<SecretaryBean> msg = gson.fromJson(
                                        items.toString(), listType);


                                mMessages.addAll(msg);
                                // mPage is raised only after the beans are added, so it always
                                // names the last page actually appended.
                                mPage = mPage + 1;
                                mAdapter.notifyDataSetChanged();

                                canLoadMore = true;
                            } else {
                                //数据加载完成

                                canLoadMore = false;
                                finish_load.setVisibility(View.VISIBLE);
                                upLoading.setVisibility(View.GONE);
                                pullUpfooterView.setVisibility(View.VISIBLE);


                            }

                        } catch (Exception e) {
                            // A parse error is only logged. Since fromJson fails before addAll,
                            // the list and mPage stay unchanged.
                            e.printStackTrace();
                        }


                    }


                }
            }

            mPlvMessage.onRefreshComplete();

            // This runs after the array handling, so its settings win. Only an entity equal to the
            // empty string turns paging off and shows the finished footer. Any other result, a
            // null result included, sets canLoadMore back to true and hides the footer.
            if (result != null && "".equals(result.entity)) {
                canLoadMore = false;
                finish_load.setVisibility(View.VISIBLE);
                upLoading.setVisibility(View.GONE);
                pullUpfooterView.setVisibility(View.VISIBLE);

            } else {
                canLoadMore = true;
                finish_load.setVisibility(View.GONE);
                upLoading.setVisibility(View.VISIBLE);
                pullUpfooterView.setVisibility(View.GONE);

            }


        }

    }


    /**
     * Adapts the shared message list. Its mMessages field shadows the activity's field but refers
     * to the same list, passed in from onCreate.
     */
    public class MessageAdapter extends BaseAdapter {
        public Context mContext;
        public List<SecretaryBean> mMessages;

        public MessageAdapter(Context context, List<SecretaryBean> messages) {
            mContext = context;
            mMessages = messages;
        }

        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so an id names a slot in the list rather than a
            // particular message.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Rows are reused. A new view is inflated only when none is recycled, and its child
            // views are looked up once and cached in a Holder stored as the tag.
            if (convertView == null) {
                holder = new Holder();

                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.secretary_item, null);

                RelativeLayout layout = (RelativeLayout) convertView
                        .findViewById(R.id.rlContent);
                ImageView imageView = (ImageView) convertView
                        .findViewById(R.id.image);
                TextView title = (TextView) convertView.findViewById(R.id.tvTitle);
                TextView content = (TextView) convertView.findViewById(R.id.tvContent);
                TextView time = (TextView) convertView.findViewById(R.id.time);

                ImageView arrow = (ImageView) convertView.findViewById(R.id.arrow_b);

                holder.imageView = imageView;
                holder.title = title;
                holder.time = time;
                holder.content = content;
                holder.arrow = arrow;
                holder.layout = layout;

                convertView.setTag(holder);

            } else {
                holder = (Holder) convertView.getTag();
            }

            // bean is final so the click listener below can capture it.
            final SecretaryBean bean = mMessages.get(position);

            // An empty image URL hides the image. Visibility is set in both branches, so a
            // recycled row does not keep the image state of its previous bean.
            if (!bean.getImgUrl().equals("")) {


                holder.imageView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(bean.getImgUrl(), holder.imageView, MibabyApplication.defaultOptions);

            } else {
                holder.imageView.setVisibility(View.GONE);

            }
            holder.time.setText(bean.getTime());
            holder.title.setText(bean.getTitle());
            holder.content.setText(bean.getContent());

            // Type 10050 makes the row clickable and opens WebParentChild with the bean's url and
            // msgId and from set to secretary. Type 10051 hides the arrow and clears the listener.
            // Any other type changes neither, so a recycled row keeps the arrow and click handler
            // of the bean it showed before.
            if (bean.getType().equals("10050")) {
                holder.arrow.setVisibility(View.VISIBLE);
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SecretaryActivity.this, WebParentChild.class);
                        intent.putExtra("url", bean.getUrl());
                        intent.putExtra("msgId", bean.getMsgId());
                        intent.putExtra("from", "secretary");
                        startActivity(intent);
                    }
                });
            } else if (bean.getType().equals("10051")) {
                holder.arrow.setVisibility(View.GONE);
                holder.layout.setOnClickListener(null);
            }


            return convertView;
        }

        /**
         * Caches a row's child views so getView can skip findViewById on recycled rows.
         */
        public class Holder {
            public ImageView imageView;
            public TextView title;
            public TextView time;
            public TextView content;
            public ImageView arrow;
            public RelativeLayout layout;
        }

    }
}
