/*
 * Shows the user's lottery tickets in a pull-to-refresh list, using the same page-1 refresh and
 * append-on-scroll scheme as the history screen. GetLotteryTicketTask resets page and canLoadMore,
 * then replaces lotteryTickets from a JSONArray when the result code is "37220".
 * GetMoreLotteryTicketTask appends a page through its activity field and advances page only when
 * the reply is non-empty. A missing or non-success result sends either task to setErrorView, whose
 * reload button starts a new GetLotteryTicketTask.
 */
package com.elneto.mibaby.me.micredits.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.me.micredits.adapter.LotteryTicketAdapter;
import com.elneto.mibaby.me.micredits.bean.LotteryTicket;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class LotteryTicketActivity extends BabyActivity {

    public PullToRefreshListView plLotteryTicket;
    public ListView listView;
    public LinearLayout llError, no_list;
    public RelativeLayout rlGetting;
    /**
     * Highest page merged into lotteryTickets: a full refresh resets it to 1, and each non-empty
     * load-more raises it by one.
     */
    public int page;
    public LotteryTicketAdapter adapter;
    /**
     * The list the adapter draws: a full refresh replaces it and a load-more appends to it.
     */
    public List<LotteryTicket> lotteryTickets = new ArrayList<>();
    public GetLotteryTicketTask getLotteryTicketTask;
    public GetMoreLotteryTicketTask getMoreLotteryTicketTask;
    /**
     * Footer container plus its end-of-list and loading rows, always toggled as a pair.
     */
    public View pullUpfooterView, finish_load, upLoading;
    /**
     * True while more pages may exist; an empty or failed load-more
     * clears it.
     */
    public boolean canLoadMore = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // findViews must run before initView so that the looked-up views exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery_ticket);
        findViews();
        initView();
    }

    private void findViews() {
        // Looks up the list and its three state panels: error, empty placeholder and loading
        // overlay.
        plLotteryTicket = (PullToRefreshListView) findViewById(R.id.plLotteryTicket);
        llError = (LinearLayout) findViewById(R.id.webview_error);
        no_list = (LinearLayout) findViewById(R.id.no_list);
        rlGetting = (RelativeLayout) findViewById(R.id.is_getting);
    }

    private void initView() {
    }

    private void setErrorView() {
        listView.setVisibility(View.GONE);
        rlGetting.setVisibility(View.GONE);
        llError.setVisibility(View.VISIBLE);
        // Each call replaces the reload listener. The reload is a full refresh without the
        // overlay.
        llError.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLotteryTicketTask = new GetLotteryTicketTask(false);
                getLotteryTicketTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    public void back(View view) {
        finish();
    }

    /**
     * Reaches all screen state through its activity field rather than the enclosing instance.
     */
    public class GetMoreLotteryTicketTask extends AsyncTask<String, Object, Result> {

        public LotteryTicketActivity activity;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Result doInBackground(String... params) {
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result != null && result.entity != null) {
                if (result.getCode().equals("37220")) {
                    try {
                        JSONArray jsonArray = (JSONArray) result.entity;
                        // An empty array ends paging. canLoadMore goes false and the footer shows
                        // finish_load instead of the loading row.
                        if (jsonArray.length() > 0) {
                            // page advances only after rows arrive. For example, page 2 becomes 3
                            // once page 3's rows are appended.
                            activity.page++;
                            activity.lotteryTickets.addAll(LotteryTicket.parse(jsonArray));
                            activity.adapter.notifyDataSetChanged();
                            activity.canLoadMore = true;
                            activity.finish_load.setVisibility(View.GONE);
                            activity.upLoading.setVisibility(View.VISIBLE);
                            // The footer is hidden again and reset to its loading row for the next
                            // scroll.
                            activity.pullUpfooterView.setVisibility(View.GONE);
                        } else {
                            // 没有更多数据
                            activity.canLoadMore = false;
                            activity.finish_load.setVisibility(View.VISIBLE);
                            activity.upLoading.setVisibility(View.GONE);
                            activity.pullUpfooterView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // A parse failure is only logged and leaves page and canLoadMore unchanged.
                        e.printStackTrace();
                    }

                } else {
                    // A non-success code ends paging, shows the end row and switches to the error
                    // panel.
                    activity.canLoadMore = false;
                    activity.finish_load.setVisibility(View.VISIBLE);
                    activity.upLoading.setVisibility(View.GONE);
                    activity.pullUpfooterView.setVisibility(View.VISIBLE);
                    activity.setErrorView();
                }

            } else {
                activity.canLoadMore = false;
                activity.finish_load.setVisibility(View.VISIBLE);
                activity.upLoading.setVisibility(View.GONE);
                activity.pullUpfooterView.setVisibility(View.VISIBLE);
                activity.setErrorView();
            }

            // Runs on every path so the pull header stops.
            activity.plLotteryTicket.onRefreshComplete();

        }
    }

    /**
     * Full reload of page 1; showLoading chooses whether the overlay is shown.
     */
    public class GetLotteryTicketTask extends AsyncTask<String, Object, Result> {

        public boolean showLoading;

        public GetLotteryTicketTask(boolean showLoading) {
            this.showLoading = showLoading;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Resetting here re-enables load-more after an earlier empty page ended it.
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
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result != null && result.entity != null) {
                if (result.getCode().equals("37220")) {
                    try {
                        rlGetting.setVisibility(View.GONE);
                        llError.setVisibility(View.GONE);
                        // Clearing first makes the refresh replace the rows rather than append to
                        // them.
                        lotteryTickets.clear();
                        JSONArray jsonArray = (JSONArray) result.entity;
                        lotteryTickets.addAll(LotteryTicket.parse(jsonArray));
                        // An empty first page shows the no_list placeholder instead of the list.
                        if (lotteryTickets.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            no_list.setVisibility(View.GONE);
                        } else {
                            listView.setVisibility(View.GONE);
                            no_list.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        // A failed cast or parse empties the list and shows the error panel.
                        e.printStackTrace();
                        lotteryTickets.clear();
                        adapter.notifyDataSetChanged();
                        setErrorView();
                    }

                } else {
                    // Any code other than "37220" drops the old rows and shows the error panel.
                    lotteryTickets.clear();
                    adapter.notifyDataSetChanged();
                    setErrorView();
                }

            } else {
                setErrorView();
            }

            plLotteryTicket.onRefreshComplete();

        }
    }

}
