/*
 * Shows the health reports returned by the server as a list. onCreate binds a pull-to-refresh
 * list, and initView turns pull gestures off, hides the input entry for teachers and attaches a
 * hidden footer. Each onResume starts GetHealthList, which parses the JSON array with Gson into
 * CollectBean objects and installs a fresh CollectAdapter. Tapping a row opens
 * CollectDetailActivity with that row's child id, creation date and the isTeacher flag.
 */
package com.elneto.mibaby.epidemicSituation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CollectListActivity extends BabyActivity {

    public String childId;
    public ProgressDialog progressDialog;
    public PullToRefreshListView collectListView;
    /**
     * initView replaces this list, and every successful fetch replaces it again; the adapter holds
     * whichever list was current when it was built.
     */
    public List<CollectBean> collectBeanList = new ArrayList<>();

    private void findView() {
        collectListView = (PullToRefreshListView) findViewById(R.id.collectListView);
    }

    /**
     * The footer views are shown by the scroll listener only while canLoadMore is true.
     */
    public View pullUpfooterView;// 上拉時加載更多的佈局
    public View finish_load;//完成加載的小菊花 view
    public View upLoading;//“正在加載”的小菊花 view
    public int page;
    public ListView listView;
    public boolean canLoadMore = false;
    public CollectAdapter mAdapter;

    /**
     * Hides the input entry for teachers, disables pull gestures and adds the loading footer in a
     * hidden state.
     */
    private void initView() {
        isTeacher = getIntent().getBooleanExtra("isTeacher",false);
        collectBeanList = new ArrayList<>();
        if (isTeacher) {
            // Teachers do not get the entry that leads to the input screen.
            CollectListActivity.this.findViewById(R.id.tvInput).setVisibility(View.GONE);
        }
        listView = collectListView.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        collectListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullUpfooterView = LayoutInflater.from(CollectListActivity.this).inflate(R.layout.xlistview_footer, null);
        finish_load = pullUpfooterView.findViewById(R.id.finish_load);
        upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);
        // The footer is added as a non-selectable item, so it counts in the list's item count but
        // cannot be clicked.
        listView.addFooterView(pullUpfooterView, null, false);
        pullUpfooterView.setVisibility(View.GONE);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // The footer shows only when scrolling stops with the last item visible and
            // canLoadMore is true. The footer itself counts in getCount, so count minus one refers
            // to the footer's position.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 如果有新内容加载
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1
                        && canLoadMore) {
                    pullUpfooterView.setVisibility(View.VISIBLE);
                    finish_load.setVisibility(View.GONE);
                    upLoading.setVisibility(View.VISIBLE);

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        collectListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
    }

    /**
     * 返回按钮
     */
    public void back(View v) {
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_list);
        findView();
        initView();
    }

    /**
     * Fetching on every resume means the list reloads when the user comes back from adding a
     * report.
     */
    @Override
    public void onResume() {
        super.onResume();
        new GetHealthList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 跳转添加事件
     */
    public void toAddInfo(View v) {
        Intent intent = new Intent(this, CollectInfoActivity.class);
        // The flag comes from the user info here, not from this activity's own isTeacher field.
        intent.putExtra("isTeacher",getUserInfo().isTeacher());
        startActivity(intent);
    }

    /**
     * Downloads the report list and rebuilds the adapter from it. Only code "20004" updates the
     * screen; other codes leave the current rows as they are.
     */
    public class GetHealthList extends AsyncTask<String, Object, Result> {

        private GetHealthList() {}

        @Override
        public Result doInBackground(String... params) {
            try {
                Result result = ApiClient.getHealthList(getApp());
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(e);
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            // A missing result or entity shows a toast, and the list is left as it was.
            if (result == null || result.entity == null) {
                Toast.makeText(CollectListActivity.this, "暂无更多数据", Toast.LENGTH_SHORT).show();
            } else {
                if (result.getCode().equals("20004")) {
                    // The empty-state view is hidden first and shown again below if the parsed
                    // list is empty or parsing throws.
                    CollectListActivity.this.findViewById(R.id.no_list).setVisibility(View.GONE);
                    try {
                        JSONArray array = (JSONArray) result.entity;
                        // 创建Gson对象
                        Gson gson = new Gson();
                        // The TypeToken subclass keeps the generic element type at run time, so
                        // Gson builds CollectBean objects instead of generic maps.
                        collectBeanList = gson.fromJson(array.toString(), new TypeToken<ArrayList<CollectBean>>() {
                        }.getType());

                        if (collectBeanList.size() == 0) {
                            CollectListActivity.this.findViewById(R.id.no_list).setVisibility(View.VISIBLE);
                        } else {
                            // A new adapter is built on each fetch, because the list reference has
                            // just been replaced and an old adapter would still point at the
                            // previous list.
                            mAdapter = new CollectAdapter(CollectListActivity.this, collectBeanList);
                            collectListView.setAdapter(mAdapter);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        CollectListActivity.this.findViewById(R.id.no_list).setVisibility(View.VISIBLE);
                    }
                }

            }
        }
    }

    public boolean isTeacher;

    /**
     * Starts the detail screen with the row's child id, its creation date and the isTeacher flag.
     */
    public void toCollectDatilActivity(String date, String id) {
        //跳转详情事件
        Intent intent = new Intent(this, CollectDetailActivity.class);
        intent.putExtra("childId", id);
        intent.putExtra("date", date);
        intent.putExtra("isTeacher", isTeacher);
        startActivity(intent);
    }

    /**
     * Builds one list row per report, each with a portrait, the child's name, the creation date
     * and a temperature status badge.
     */
    public class CollectAdapter extends BaseAdapter {
        public List<CollectBean> list;
        public Context mContext;

        public CollectAdapter(Context context, List<CollectBean> collectBeanList) {
            this.mContext = context;
            this.list = collectBeanList;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.collect_list, null);
                holder.date = (TextView) convertView.findViewById(R.id.tvDate);
                holder.img = (ImageView) convertView.findViewById(R.id.header_img);
                holder.state = (TextView) convertView.findViewById(R.id.tvState);
                holder.tvChildName = (TextView) convertView.findViewById(R.id.tvChildName);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.date.setText(list.get(position).getCreate_date());

            holder.tvChildName.setText(list.get(position).getReal_name());

            String url = list.get(position).getPortrait_oss();
            ImageLoader.getInstance().displayImage(url, holder.img, MibabyApplication.defaultChildOptions);

            // A temperature value of 0 counts as normal, and any other value counts as abnormal.
            // Both branches set the text, the color and the background, so a recycled row never
            // keeps the previous row's styling.
            if (list.get(position).getTemplerature() == 0) {
                holder.state.setText("体温正常");
                holder.state.setTextColor(CollectListActivity.this.getResources().getColor(R.color.grass_green));
                holder.state.setBackgroundResource(R.drawable.green_normal);
            } else {
                holder.state.setText("体温异常");
                holder.state.setTextColor(CollectListActivity.this.getResources().getColor(R.color.white));
                holder.state.setBackgroundResource(R.drawable.red_un_normal);
            }
            //绑定item点击事件
            convertView.setOnClickListener(new View.OnClickListener() {
                // The listener is set again on every bind, so each row's click uses the position
                // it was last bound to.
                @Override
                public void onClick(View v) {
                    //获取创建时间
                    String date = list.get(position).getCreate_date();
                    //获取id
                    String id = list.get(position).getChild_id();
                    //跳转
                    toCollectDatilActivity(date, id);
                }
            });


            return convertView;
        }

        public class Holder {
            public TextView date;
            public ImageView img;
            public TextView state;
            public TextView tvChildName;
        }
    }
}
