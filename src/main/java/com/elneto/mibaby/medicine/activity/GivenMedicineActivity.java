/*
 * Shows a paged list of medicines fetched through ApiClient, with pull-down refresh that reloads
 * from page 1 and scroll-to-bottom loading that appends the next page. The two AsyncTask
 * subclasses share the activity's page counter, canLoadMore flag and medicineBeens list, which the
 * adapter renders in place. Tapping an item opens the detail screen for a result, and a returned
 * medicine id marks every matching entry with state 2. onCreate must inflate the layout, then run
 * findViews, then initView, which starts the first load.
 */
package com.elneto.mibaby.medicine.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.medicine.adapter.MedicineListAdapter;
import com.elneto.mibaby.medicine.bean.MedicineBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GivenMedicineActivity extends BabyActivity {
    public PullToRefreshListView medicine_list;
    public ListView listView;
    public LinearLayout llError;
    public LinearLayout no_medicineList;
    public RelativeLayout rlGetting;
    /**
     * Last page merged into medicineBeens. A full load resets it to 1, and a load-more raises it
     * only after a non-empty page, so an empty or failed request never skips a page.
     */
    public int page;
    /**
     * Footer row holding both the loading indicator and the finished marker; only one of the two
     * is shown at a time.
     */
    public View pullUpfooterView;
    public View upLoading;
    public View finish_load;
    public boolean canLoadMore = false;
    public static int REQUEST_CODE = 3114;
    public MedicineListAdapter adapter;
    /**
     * The adapter is built on this exact list, so the tasks clear and fill it in place and then
     * call notifyDataSetChanged rather than assigning a new list.
     */
    public List<MedicineBean> medicineBeens = new ArrayList<>();
    /**
     * Task references are kept so the scroll handler can tell whether a load-more is still running
     * before it starts another.
     */
    public GetMedicineListTask getMedicineListTask;
    public GetMoreMedicineListTask getMoreMedicineListTask;


    private void findViews() {
        medicine_list = (PullToRefreshListView) findViewById(R.id.medicine_list);
        llError = (LinearLayout) findViewById(R.id.webview_error);
        no_medicineList = (LinearLayout) findViewById(R.id.no_medicineList);
        rlGetting = (RelativeLayout) findViewById(R.id.is_getting);
    }


    /**
     * Needs findViews to have run first, because every view field used here is assigned there.
     */
    private void initView() {
        listView = medicine_list.getRefreshableView();

        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Only pull-down refresh is enabled; the end of the list is handled by the scroll listener
        // and the footer instead.
        medicine_list
                .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullUpfooterView = LayoutInflater.from(this).inflate(
                R.layout.xlistview_footer, null);
        finish_load = pullUpfooterView.findViewById(R.id.finish_load);
        upLoading = pullUpfooterView
                .findViewById(R.id.xlistview_footer_content);
        // Added as non-selectable so it cannot be clicked like an item, then hidden until a
        // load-more starts.
        listView.addFooterView(pullUpfooterView, null, false);
        pullUpfooterView.setVisibility(View.GONE);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // getCount includes the footer, so this matches when the very last row is on
                    // screen as scrolling stops.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        // canLoadMore means more pages may still exist. A full
                        // reload sets it true, and it goes false once a page comes back empty or
                        // fails.
                        if (canLoadMore) {
                            pullUpfooterView.setVisibility(View.VISIBLE);
                            finish_load.setVisibility(View.GONE);
                            upLoading.setVisibility(View.VISIBLE);
                            // A new instance is created each time because an AsyncTask can execute
                            // only once; the status check keeps a single load-more in flight.
                            if (getMoreMedicineListTask == null) {
                                getMoreMedicineListTask = new GetMoreMedicineListTask();
                                getMoreMedicineListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                if (getMoreMedicineListTask.getStatus() != AsyncTask.Status.RUNNING) {
                                    getMoreMedicineListTask = new GetMoreMedicineListTask();
                                    getMoreMedicineListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }
                        }
                    }
                }
            }


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        medicine_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // No full-screen spinner here, since the pull header already shows progress.
                getMedicineListTask = new GetMedicineListTask(false);
                getMedicineListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        });

        medicine_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Intent intent = new Intent(GivenMedicineActivity.this, GivenMedicineDetailActivity.class);
                // The code treats the clicked position as one row ahead of the data, so
                // subtracting one maps it to the index in medicineBeens.
                intent.putExtra("medicineId",medicineBeens.get(position - 1).getMedicineId());
                startActivityForResult(intent,REQUEST_CODE);
            }
        });

        adapter = new MedicineListAdapter(this,medicineBeens,2);
        medicine_list.setAdapter(adapter);
        getMedicineListTask = new GetMedicineListTask(true);
        // The first load shows the full-screen spinner, unlike a pull refresh.
        getMedicineListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Hides the list and spinner. The reload button starts a fresh page-1 load, and the list
     * becomes visible again only when that load succeeds.
     */
    private void setErrorView() {
        listView.setVisibility(View.GONE);
        rlGetting.setVisibility(View.GONE);
        llError.setVisibility(View.VISIBLE);
        llError.findViewById(R.id.btn_reload).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getMedicineListTask = new GetMedicineListTask(false);
                        getMedicineListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
    }

    public void back(View view){
        finish();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every entry whose id matches is updated, so duplicate ids are all changed.
        if(requestCode == REQUEST_CODE && resultCode == RESULT_OK){
            //已经喂过了
            String medicineId = data.getStringExtra("medicineId");
            for(int i = 0; i < medicineBeens.size();i++){
                if(medicineId.equals(medicineBeens.get(i).getMedicineId())){
                    medicineBeens.get(i).setState(2);
                }
            }
        }
        // Runs for any returned result, including ones from other request codes.
        adapter.notifyDataSetChanged();
    }


    /**
     * Replaces the whole list with page 1 of the results.
     */
    public class GetMedicineListTask extends AsyncTask<String, Object, Result> {

        public boolean showLoading;

        public GetMedicineListTask(boolean showLoading) {
            this.showLoading = showLoading;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Reset before the request, so a load-more started afterwards asks for page 1 + 1 = 2.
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
                // Any exception is caught and turned into null, which onPostExecute shows as the
                // error view.
                return ApiClient.getMedicineList(getApp(),"",page);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result != null && result.entity != null) {
                // Only a result whose code equals "20004" is treated as data; any other code
                // clears the list and shows the error view.
                if (result.getCode().equals("20004")) {
                    try {
                        rlGetting.setVisibility(View.GONE);
                        llError.setVisibility(View.GONE);
                        medicineBeens.clear();
                        // If the entity is not a JSONArray, the cast throws and the catch below
                        // takes the same clear-and-error path.
                        JSONArray jsonArray = (JSONArray) result.entity;
                        medicineBeens.addAll(MedicineBean.parse(jsonArray));
                        // An empty first page shows the no_medicineList placeholder instead of an
                        // empty list.
                        if(medicineBeens.size() > 0){
                            listView.setVisibility(View.VISIBLE);
                            no_medicineList.setVisibility(View.GONE);
                        }else {
                            listView.setVisibility(View.GONE);
                            no_medicineList.setVisibility(View.VISIBLE);
                        }

                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        medicineBeens.clear();
                        adapter.notifyDataSetChanged();
                        setErrorView();
                    }
                } else {
                    medicineBeens.clear();
                    adapter.notifyDataSetChanged();
                    setErrorView();
                }
            } else {
                setErrorView();
            }
            // Called on every path so the pull header always stops its refresh animation.
            medicine_list.onRefreshComplete();
        }

    }



    /**
     * Appends the next page to medicineBeens. It is started only from the scroll listener while
     * canLoadMore is true.
     */
    public class GetMoreMedicineListTask extends AsyncTask<String, Object, Result> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                // Asks for page + 1 without changing page. For example, with page 3 it requests 4;
                // ten items make page 4, while an empty array leaves page at 3.
                return ApiClient.getMedicineList(getApp(),"",page + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result != null && result.entity != null) {
                if (result.getCode().equals("20004")) {
                    try {
                        JSONArray jsonArray = (JSONArray) result.entity;
                        // An empty array ends paging: canLoadMore goes false and the footer
                        // switches to the finished marker.
                        if (jsonArray.length() > 0) {
                            page++;
                            medicineBeens.addAll(MedicineBean.parse(jsonArray));
                            adapter.notifyDataSetChanged();
                            canLoadMore = true;
                            finish_load.setVisibility(View.GONE);
                            upLoading.setVisibility(View.VISIBLE);
                            // The footer is hidden after each success so it shows again only on
                            // the next bottom scroll.
                            pullUpfooterView.setVisibility(View.GONE);
                        } else {
                            canLoadMore = false;
                            finish_load.setVisibility(View.VISIBLE);
                            upLoading.setVisibility(View.GONE);
                            pullUpfooterView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // A parse failure here leaves page, canLoadMore and the footer as they
                        // were before the request.
                        e.printStackTrace();
                    }
                } else {
                    canLoadMore = false;
                    finish_load.setVisibility(View.VISIBLE);
                    upLoading.setVisibility(View.GONE);
                    pullUpfooterView.setVisibility(View.VISIBLE);
                    // A rejected code swaps the whole screen for the error view, which hides the
                    // items already loaded.
                    setErrorView();
                }
            } else {
                canLoadMore = false;
                finish_load.setVisibility(View.VISIBLE);
                upLoading.setVisibility(View.GONE);
                pullUpfooterView.setVisibility(View.VISIBLE);
                setErrorView();
            }
            medicine_list.onRefreshComplete();
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, which looks up views inside it.
        setContentView(R.layout.activity_given_medicine);
        findViews();
        initView();
    }
}
