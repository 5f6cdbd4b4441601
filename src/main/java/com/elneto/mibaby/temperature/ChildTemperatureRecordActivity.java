/*
 * Shows one child's temperature readings in a pull-to-refresh list that is loaded page by page
 * from the server. GetTemperatureRecordTask resets the page counter to 1 and replaces the contents
 * of the shared childTemperatureBeens list. GetMoreTemperatureRecordTask requests page + 1 and
 * appends to that same list. Both tasks feed one TemperatureAdapter that holds a reference to the
 * list. The child's id and name come from intent extras and must be read before initView starts
 * the first load. Deleting a row asks for confirmation first, and DeleteTask removes the matching
 * entries locally only after the server answers.
 */
package com.elneto.mibaby.temperature;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ChildTemperatureRecordActivity extends BabyActivity {

    public TextView tvChildName;

    public PullToRefreshListView childTempList;
    public ListView listView;
    public TemperatureAdapter adapter;
    /**
     * Shared by reference with TemperatureAdapter, so every task changes it in place with clear,
     * addAll or remove; assigning a new list here would leave the adapter showing the old one.
     */
    public List<OneChildTemperatureBean> childTemperatureBeens = new ArrayList<>();
    /**
     * Taken from the intent extra and sent with every list request; GetMoreTemperatureRecordTask
     * pairs it with page + 1.
     */
    public String childId;
    public String childName;
    /**
     * Each pull-to-refresh or reload replaces this reference with a fresh task; the previous task
     * is not cancelled.
     */
    public GetTemperatureRecordTask getTemperatureRecordTask;
    public LinearLayout llError,no_list;
    public RelativeLayout rlGetting;
    public View finish_load;
    public View upLoading;
    /**
     * Number of the last page shown. Each full load sets it to 1, and it only goes up when a
     * load-more page comes back with rows. For example, after the first load page is 1, so
     * load-more asks for page 2, and if page 2 has rows page becomes 2.
     */
    public int page;
    // true while more pages may still be loaded by scrolling to the bottom
    public boolean canLoadMore = false;
    /**
     * Inflated once and reused; its finish_load child marks the end of the data, and its upLoading
     * child is shown while the next page is being fetched.
     */
    public View pullUpfooterView;
    /**
     * Kept so that stopping at the bottom again while a request is still running does not start a
     * second, parallel request.
     */
    public GetMoreTemperatureRecordTask getMoreTemperatureRecordTask;

    public void back(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_child_temperature_record);

        // Both extras are read before findViews and initView, because initView puts childName in
        // the title and immediately starts a request that needs childId.
        childName = getIntent().getStringExtra("childName");
        childId = getIntent().getStringExtra("childId");

        findViews();

        initView();
    }

    private void initView() {
        tvChildName.setText(childName + "的体温");

        listView = childTempList.getRefreshableView();
        // setOverScrollMode only exists from API level 9, so older releases skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // Only the pull-down gesture is enabled; loading more rows at the bottom is handled by the
        // scroll listener below, not by the library's pull-up mode.
        childTempList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        pullUpfooterView = LayoutInflater.from(this).inflate(R.layout.xlistview_footer, null);
        finish_load = pullUpfooterView.findViewById(R.id.finish_load);
        upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);
        // The footer is added as non-selectable and before the adapter is attached further down,
        // which older ListView releases require. It starts out hidden.
        listView.addFooterView(pullUpfooterView, null, false);
        pullUpfooterView.setVisibility(View.GONE);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // load the next page once scrolling stops at the last item
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // getCount includes the added footer, so this only matches once the list has
                    // been scrolled all the way to its end.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        if (canLoadMore) {
                            pullUpfooterView.setVisibility(View.VISIBLE);
                            finish_load.setVisibility(View.GONE);
                            upLoading.setVisibility(View.VISIBLE);
                            // A new task is built whenever none exists or the previous one is no
                            // longer running, because an AsyncTask instance can only be executed
                            // once.
                            if (null == getMoreTemperatureRecordTask) {
                                getMoreTemperatureRecordTask = new GetMoreTemperatureRecordTask();
                                getMoreTemperatureRecordTask.executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR);
                            }else if (getMoreTemperatureRecordTask.getStatus() != AsyncTask.Status.RUNNING) {
                                getMoreTemperatureRecordTask = new GetMoreTemperatureRecordTask();
                                getMoreTemperatureRecordTask.executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        childTempList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Passing false keeps the full-screen loading panel hidden; the library's own pull
                // header shows progress until onRefreshComplete is called in onPostExecute.
                getTemperatureRecordTask = new GetTemperatureRecordTask(false);
                getTemperatureRecordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        adapter = new TemperatureAdapter(ChildTemperatureRecordActivity.this, childTemperatureBeens);
        childTempList.setAdapter(adapter);

        // The first load passes true so that the loading panel covers the screen while the request
        // runs.
        getTemperatureRecordTask = new GetTemperatureRecordTask(true);
        getTemperatureRecordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void findViews() {
        tvChildName = (TextView) findViewById(R.id.tvChildName);
        childTempList = (PullToRefreshListView) findViewById(R.id.child_temp_list);
        llError = (LinearLayout) findViewById(R.id.webview_error);
        no_list = (LinearLayout) findViewById(R.id.no_list);
        rlGetting = (RelativeLayout) findViewById(R.id.is_getting);
    }

    /**
     * Fetches the page after the last loaded one and appends it. canLoadMore is left unchanged until
     * the response arrives. An empty page or a failed request sets it to false, which stops
     * load-more until a full reload sets it true again.
     */
    public class GetMoreTemperatureRecordTask extends AsyncTask<String, Object, Result> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public Result doInBackground(String... strings) {
            try {
                // page itself is not changed here. Only onPostExecute advances it, and only after
                // rows have arrived, so a failed or empty request never moves the counter.
                return ApiClient.getChildTemplist(getApp(),  childId,  page + 1);
            } catch (Exception e) {
                e.printStackTrace();
                // A null result sends onPostExecute into its outer error branch.
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (null != result && null != result.entity) {
                // Rows are parsed only when the code equals "20004"; any other code is handled
                // like a failed request.
                if (result.getCode().equals("20004")) {
                    try {
                        JSONArray jsonArray = (JSONArray) result.entity;
                        if (jsonArray.length() > 0) {
                            page += 1;

                            Gson gson = new Gson();
                            Type listType = new TypeToken<ArrayList<OneChildTemperatureBean>>() {}.getType();
                            // Gson rebuilds the beans from the array's JSON text. The TypeToken
                            // subclass keeps the generic element type, which erasure would
                            // otherwise lose.
                            List<OneChildTemperatureBean> list = gson.fromJson(jsonArray.toString(), listType);
                            childTemperatureBeens.addAll(list);
                            adapter.notifyDataSetChanged();

                            canLoadMore = true;
                            finish_load.setVisibility(View.GONE);
                            upLoading.setVisibility(View.VISIBLE);
                            // The footer is hidden again so that the next stop at the bottom can
                            // show the loading state once more.
                            pullUpfooterView.setVisibility(View.GONE);
                        } else {
                            // An empty page means no more data: the footer stays visible with only
                            // the end marker showing, and further scrolling does not request
                            // anything.
                            canLoadMore = false;
                            finish_load.setVisibility(View.VISIBLE);
                            upLoading.setVisibility(View.GONE);
                            pullUpfooterView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    canLoadMore = false;
                    finish_load.setVisibility(View.VISIBLE);
                    upLoading.setVisibility(View.GONE);
                    pullUpfooterView.setVisibility(View.VISIBLE);
                    // setErrorView hides the whole list, including rows from earlier pages, and
                    // its reload button starts over from page 1.
                    setErrorView();
                }
            } else {
                canLoadMore = false;
                finish_load.setVisibility(View.VISIBLE);
                upLoading.setVisibility(View.GONE);
                pullUpfooterView.setVisibility(View.VISIBLE);
                setErrorView();
            }

            // This is called even though load-more is not a pull gesture, so any pull indicator
            // still showing is cleared.
            childTempList.onRefreshComplete();
        }
    }

    public class GetTemperatureRecordTask extends AsyncTask<String, Object, Result> {

        /**
         * True only for the first load from initView; refresh and reload pass false.
         */
        public boolean showProgress;

        public GetTemperatureRecordTask(boolean showProgress) {
            this.showProgress = showProgress;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Reset before the request so that any full load reopens load-more and starts paging
            // from 1 again, even after an earlier empty page had stopped it.
            canLoadMore = true;
            page = 1;
            if (showProgress) {
                rlGetting.setVisibility(View.VISIBLE);
                llError.setVisibility(View.GONE);
                // The list is made visible again in case an earlier error had hidden it.
                listView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public Result doInBackground(String... strings) {
            try {
                // page is already 1 here because onPreExecute runs on the UI thread before this
                // method.
                return ApiClient.getChildTemplist(getApp(),  childId,  page);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (null != result && null != result.entity) {
                if (result.getCode().equals("20004")) {
                    try {
                        rlGetting.setVisibility(View.GONE);
                        llError.setVisibility(View.GONE);
                        // Clearing before addAll makes a refresh replace the rows instead of
                        // appending to them, while keeping the same list object that the adapter
                        // reads.
                        childTemperatureBeens.clear();

                        JSONArray jsonArray = (JSONArray) result.entity;
                        Gson gson = new Gson();
                        Type listType = new TypeToken<ArrayList<OneChildTemperatureBean>>() {}.getType();
                        List<OneChildTemperatureBean> list = gson.fromJson(jsonArray.toString(), listType);
                        childTemperatureBeens.addAll(list);
                        // An empty first page swaps the list for the no_list placeholder; any rows
                        // returned show the list and hide the placeholder.
                        if (list.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            no_list.setVisibility(View.GONE);
                        }else{
                            listView.setVisibility(View.GONE);
                            no_list.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();

                        // A cast or parse failure leaves nothing displayed: the list is emptied
                        // and the error panel is shown.
                        childTemperatureBeens.clear();
                        adapter.notifyDataSetChanged();
                        setErrorView();
                    }

                } else {
                    childTemperatureBeens.clear();
                    adapter.notifyDataSetChanged();
                    setErrorView();
                }
            } else {
                // With a null result or entity, the rows already loaded stay in the list, but the
                // list itself is hidden behind the error panel.
                setErrorView();
            }

            childTempList.onRefreshComplete();
        }
    }

    /**
     * Switches from the list and loading panel to the error panel. The reload listener is set
     * again on every call, and reload passes false, so the loading panel stays hidden during the
     * retry.
     */
    private void setErrorView() {
        listView.setVisibility(View.GONE);
        rlGetting.setVisibility(View.GONE);
        llError.setVisibility(View.VISIBLE);
        llError.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTemperatureRecordTask = new GetTemperatureRecordTask(false);
                getTemperatureRecordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Reads straight from the list it receives and makes no copy, so the activity's in-place
     * changes appear after notifyDataSetChanged.
     */
    public class TemperatureAdapter extends BaseAdapter {

        public Context mContext;
        public List<OneChildTemperatureBean> childTemperatureBeens = new ArrayList<OneChildTemperatureBean>();

        public TemperatureAdapter(Context context, List<OneChildTemperatureBean> childTemperatureBeens) {
            this.mContext = context;
            this.childTemperatureBeens = childTemperatureBeens;
        }

        @Override
        public int getCount() {
            return childTemperatureBeens.size();
        }

        @Override
        public Object getItem(int i) {
            return childTemperatureBeens.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position is used as the id, so ids shift when rows are deleted.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Row views are looked up once per inflated row and cached in its tag; recycled rows
            // reuse that holder.
            final Holder holder;
            if (view == null) {
                holder = new Holder();
                view = LayoutInflater.from(mContext).inflate(R.layout.child_temperature_item, null);
                holder.tvTemperature = (TextView) view.findViewById(R.id.tvTemperature);
                holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
                holder.ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            holder.tvTemperature.setText(childTemperatureBeens.get(position).getTemperature() + "℃");
            // highlight readings above 37.5 as fever
            if (Float.valueOf(childTemperatureBeens.get(position).getTemperature()) > 37.5) {
                holder.tvTemperature.setTextColor(getResources().getColor(R.color.red));
                Drawable drawable = getResources().getDrawable(R.drawable.temp_warm);
                // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                // set here to the drawable's minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.tvTemperature.setCompoundDrawables(drawable, null, null, null);
            } else {
                holder.tvTemperature.setTextColor(getResources().getColor(R.color.gray));
                // A recycled row may still carry the red color and icon, so both are reset here.
                holder.tvTemperature.setCompoundDrawables(null, null, null, null);
            }
            holder.tvTime.setText(childTemperatureBeens.get(position).getCreate_time());

            // The listener is replaced on every bind so that it captures this row's current
            // position.
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The temp_id is looked up when the icon is clicked, not when the row was
                    // bound.
                    deleteRecord(childTemperatureBeens.get(position).getTemp_id());
                }
            });
            return view;
        }

        public class Holder {
            public TextView tvTemperature;
            public TextView tvTime;
            public ImageView ivDelete;

            private Holder() {}
        }
    }

    /**
     * Nothing changes until the user confirms. Only the positive button starts a DeleteTask, and
     * the list is edited only after the server replies.
     */
    private void deleteRecord(final String temperatureId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认删除本条记录吗?");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DeleteTask deleteTask = new DeleteTask(temperatureId);
                deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Sends one record id to the delete endpoint and updates the local list according to the
     * response code.
     */
    public class DeleteTask extends AsyncTask<String, Object, Result> {

        public String temperatureId;

        public DeleteTask(String temperatureId) {

            this.temperatureId = temperatureId;
        }

        @Override
        public Result doInBackground(String... strings) {
            try {
                return ApiClient.delecteChildTemp(
                        getApp(), temperatureId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            if (null != result && null != result.entity) {
                // Code "21002" removes the entry locally and "20021" shows a no-permission
                // message; any other code that comes with an entity produces no feedback.
                if (result.getCode().equals("21002")) {
                    Toast.makeText(ChildTemperatureRecordActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    // Every entry is compared by temp_id, so all rows with that id are removed,
                    // not only the one that was tapped.
                    for (int i = 0; i < childTemperatureBeens.size(); i++) {
                        if (childTemperatureBeens.get(i).getTemp_id().equals(temperatureId)) {
                            childTemperatureBeens.remove(i);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    childTempList.onRefreshComplete();
                }else if (result.getCode().equals("20021")) {
                    Toast.makeText(ChildTemperatureRecordActivity.this, "没有权限删除", Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null result comes from an exception in doInBackground or a missing entity;
                // both show the network error message.
                Toast.makeText(ChildTemperatureRecordActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
