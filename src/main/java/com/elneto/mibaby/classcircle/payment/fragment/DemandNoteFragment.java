/*
 * Shows one child's payment notes for a single pay state in a pull-to-refresh list, with page
 * loading on scroll and a bulk reminder action. onResume and a pull-down both start
 * GetPaymentList, which resets page to 1 and canLoadMore to true and then replaces
 * paymentBeanList. Reaching the list bottom while canLoadMore is true starts GetMorePaymentList,
 * which requests page + 1 and appends the rows. Checkbox selections arrive as List<String>
 * EventBus events into paymentIds, which RemindPayTask sends before writing the returned remind
 * times onto matching rows. All three tasks run on AsyncTask.THREAD_POOL_EXECUTOR and change the
 * shared list and fields only in their main-thread callbacks.
 */
package com.elneto.mibaby.classcircle.payment.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.classcircle.payment.activity.DemandNoteActivity;
import com.elneto.mibaby.classcircle.payment.activity.PayCostActivity;
import com.elneto.mibaby.classcircle.payment.adapter.PayAdapter;
import com.elneto.mibaby.classcircle.payment.bean.PaymentBean;
import com.elneto.mibaby.utils.ClickUtils;
import com.elneto.mibaby.utils.Loger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class DemandNoteFragment extends Fragment {
    public static final String TAG = "DemandNoteFragment";
    /**
     * Comes from the arguments and drives the adapter, the remind button's enabled state and the
     * PayCostActivity extra; the button's visibility checks the logged-in user instead.
     */
    public boolean isTeacher;
    public PullToRefreshListView lvDemandNoteList;
    public Button btnRemind;
    public LinearLayout llNone;
    public ListView listView;
    public MibabyApplication app;
    public PayAdapter mPayAdapter;
    public int payState;
    public View pullUpfooterView;
    public View finish_load;
    public View upLoading;
    /**
     * Payment ids currently selected in the list, replaced as a whole by each onCheckBoxReceive
     * event and read by RemindPayTask.
     */
    public List<String> paymentIds = new ArrayList<>();
    public RemindPayTask remindPayTask;
    public String childId;
    public GetPaymentList getPaymentList;
    public GetMorePaymentList getMorePaymentList;
    /**
     * Last page loaded: GetPaymentList sets it to 1 and GetMorePaymentList raises it only after a
     * non-empty page, so the next request is page + 1.
     */
    public int page;
    /**
     * Gates scroll-triggered loading: set true when a refresh starts, and false once a more-load
     * returns an empty page, another code or a null result.
     */
    public boolean canLoadMore = false;
    /**
     * Backing rows for PayAdapter; changed in place and followed by notifyDataSetChanged, never
     * reassigned.
     */
    public List<PaymentBean> paymentBeanList = new ArrayList<>();

    public static final String PARAM1 = "payState";
    public static final String PARAM2 = "isTeacher";
    public static final String PARAM3 = "childId";

    /**
     * Packs the three values under PARAM1 to PARAM3 so onCreate can read them back, including when
     * the framework recreates the fragment from its arguments.
     */
    public static DemandNoteFragment newInstance(int payState, boolean isTeacher, String childId) {
        DemandNoteFragment fragment = new DemandNoteFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM1, payState);
        args.putBoolean(PARAM2, isTeacher);
        args.putString(PARAM3, childId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an attached host activity, and the cast expects the application object to be a
        // MibabyApplication.
        app = (MibabyApplication) getActivity().getApplication();
        // Without arguments, payState stays 0, isTeacher false and childId null.
        if (getArguments() != null) {
            payState = getArguments().getInt(PARAM1);
            isTeacher = getArguments().getBoolean(PARAM2);
            childId = getArguments().getString(PARAM3);
        }
        // Registered here and unregistered in onDestroy, so checkbox events reach the fragment
        // between those two callbacks.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_demand_note, container, false);
        findViews(view);
        initView();
        return view;
    }

    private void findViews(View view) {
        lvDemandNoteList = (PullToRefreshListView) view.findViewById(R.id.lvDemandNote);
        btnRemind = (Button) view.findViewById(R.id.btnRemind);
        llNone = (LinearLayout) view.findViewById(R.id.llNone);
        // The pull-to-refresh list shows llNone whenever the adapter has no rows.
        lvDemandNoteList.setEmptyView(llNone);
    }

    private void initView() {

        // This checks the logged-in user, not the isTeacher argument. The remind button appears
        // only on the PAY_STATE_WAIT list.
        if (payState == DemandNoteActivity.PAY_STATE_WAIT && app.getUserInfo().isTeacher()) {
            btnRemind.setVisibility(View.VISIBLE);
        } else {
            btnRemind.setVisibility(View.GONE);
        }

        //1.针对listview的预操作 为了listview滑动没有阴影
        listView = lvDemandNoteList.getRefreshableView();
        int version = android.os.Build.VERSION.SDK_INT;
        // Overscroll glow is turned off on GINGERBREAD and later.
        if (version >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // Only a pull from the top refreshes; later pages come from the footer set up below rather
        // than from a bottom pull.
        lvDemandNoteList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        //2.加载更多用的footerView
        pullUpfooterView = LayoutInflater.from(getActivity()).inflate(R.layout.xlistview_footer, null);
        finish_load = pullUpfooterView.findViewById(R.id.finish_load);
        upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);

        // Passing false for isSelectable keeps the footer from acting as a clickable row.
        listView.addFooterView(pullUpfooterView, null, false); // 设置底部视图

        // Stays hidden until the scroll listener reaches the bottom with canLoadMore set.
        pullUpfooterView.setVisibility(View.GONE);

        //3.加载更多的本质，绑定滑动到底部事件
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checked only once scrolling stops; getCount counts footer views too, so the
                // position test passes only when the footer at the very end is in view.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断滚动到底部
                    if (view.getLastVisiblePosition() == (view.getCount() - 1) && canLoadMore) {
                        pullUpfooterView.setVisibility(View.VISIBLE);
                        finish_load.setVisibility(View.GONE);
                        upLoading.setVisibility(View.VISIBLE);
                        // A new more-load starts only if there is no task yet or the previous one
                        // is not RUNNING, so bottom hits during a load are ignored; an AsyncTask
                        // can run once only, hence a fresh instance each time.
                        if (getMorePaymentList == null) {
                            getMorePaymentList = new GetMorePaymentList(childId);
                            getMorePaymentList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else if (getMorePaymentList.getStatus() != AsyncTask.Status.RUNNING) {
                            getMorePaymentList = new GetMorePaymentList(childId);
                            getMorePaymentList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        //4.下拉刷新
        lvDemandNoteList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull creates a new GetPaymentList, which reloads page 1 and replaces the
                // rows.
                getPaymentList = new GetPaymentList(childId);
                getPaymentList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // The adapter gets the isTeacher argument and payState and is handed this fragment's
        // paymentBeanList.
        mPayAdapter = new PayAdapter(getActivity(), isTeacher, payState, paymentBeanList);
        lvDemandNoteList.setAdapter(mPayAdapter);

        lvDemandNoteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skipped when ClickUtils.isFastDoubleClick(1000) reports a repeat; otherwise a
                // click at position 1 opens paymentBeanList index 0.
                if (!ClickUtils.isFastDoubleClick(1000)) {
                    startPayCostActivity(payState, paymentBeanList.get(position - 1)); //去除第一个headerview 而且position从1开始
                }
            }
        });

        btnRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the more-load guard, a reminder starts only with no task or a FINISHED
                // one, so a PENDING or RUNNING task also blocks another send.
                if (remindPayTask == null) {
                    remindPayTask = new RemindPayTask();
                    remindPayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (remindPayTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                    remindPayTask = new RemindPayTask();
                    remindPayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            }
        });

    }

    /**
     * Delivered on the main thread for any posted List<String>; the ids are copied into
     * paymentIds, so later changes to the posted list don't alter the selection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckBoxReceive(List<String> payIds) {
        paymentIds.clear();
        paymentIds.addAll(payIds);
        // Enabled only with the isTeacher argument set and at least one id; an empty list disables
        // the button.
        if (isTeacher && payIds.size() > 0) {
            btnRemind.setEnabled(true);
        } else {
            btnRemind.setEnabled(false);
        }

        for (int i = 0; i < paymentIds.size(); i++) {
            Loger.e(paymentIds.size() + "选中的缴费单id", paymentIds.get(i));
        }

    }


    @Override
    public void onResume() {
        // Each resume, including the return from PayCostActivity, refetches page 1, so the rows
        // are rebuilt from the server whenever the fragment comes back.
        super.onResume();

        //加载数据
        getPaymentList = new GetPaymentList(childId);
        getPaymentList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Loads page 1 and replaces the whole list; started by onResume and by pull-to-refresh.
     */
    public class GetPaymentList extends AsyncTask<String, Object, Result> {

        public String childId;

        public GetPaymentList(String childId) {
            this.childId = childId;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Reset before the request so scroll loading works again after an earlier empty page,
            // and the next more-load asks for page 2.
            canLoadMore = true;
            page = 1;
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                // The page is fixed at 1; any exception is printed and becomes a null result,
                // which onPostExecute treats as a server error.
                return ApiClient.getPaymentList(app, childId, payState, 1);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result res) {
            super.onPostExecute(res);
            try {
                // Three outcomes: code 34000 replaces rows from entity.list, code 20005 empties
                // the list and sets the badge to 0, and any other code empties it; a null result
                // or entity keeps the current rows and shows a toast.
                if (res != null && res.entity != null) {

                    if (res.getCode().equals("34000")) {
                        try {
                            paymentBeanList.clear();
                            JSONObject paymentObject = (JSONObject) res.entity;
                            // total feeds the badge and defaults to 0 when absent.
                            int pay_num = 0;
                            if (paymentObject.has("total")) {
                                pay_num = paymentObject.getInt("total");
                            }
                            if (paymentObject.has("list")) {
                                JSONArray jsonArray = paymentObject.getJSONArray("list");
                                paymentBeanList.addAll(PaymentBean.parse(jsonArray));
                                mPayAdapter.notifyDataSetChanged();
                                // The cast needs the hosting activity to be DemandNoteActivity.
                                // The badge is only set for non-teachers on the PAY_STATE_WAIT list.
                                if (!app.getUserInfo().isTeacher() && payState == DemandNoteActivity.PAY_STATE_WAIT) {
                                    ((DemandNoteActivity) getActivity()).showBadge(pay_num);
                                }
                            }
                        } catch (Exception e) {
                            // Any failure after the clear empties the list again and redraws it,
                            // so no partial page stays on screen.
                            e.printStackTrace();
                            paymentBeanList.clear();
                            mPayAdapter.notifyDataSetChanged();
                        }
                    } else if (res.getCode().equals("20005")) {
                        // This branch also casts the host to DemandNoteActivity and sets its badge
                        // to 0, whatever the user role or payState.
                        paymentBeanList.clear();
                        mPayAdapter.notifyDataSetChanged();
                        ((DemandNoteActivity) getActivity()).showBadge(0);
                    } else {
                        paymentBeanList.clear();
                        mPayAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
                }

                // Ends the pull spinner on every path inside the try, the null-result toast
                // included.
                lvDemandNoteList.onRefreshComplete();

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends the next page to the current rows when the user scrolls to the footer.
     */
    public class GetMorePaymentList extends AsyncTask<String, Object, Result> {

        public String childId;

        public GetMorePaymentList(String childId) {
            this.childId = childId;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                // Reads page when the task runs: after a refresh page is 1, so this requests page
                // 2, and page moves only in onPostExecute once that page has rows.
                return ApiClient.getPaymentList(app, childId, payState, page + 1);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result res) {
            super.onPostExecute(res);

            if (res != null && res.entity != null) {
                if (res.getCode().equals("34000")) {
                    try {

                        JSONObject paymentObject = (JSONObject) res.entity;

                        if (paymentObject.has("list")) {
                            JSONArray jsonArray = paymentObject.getJSONArray("list");

                            // A non-empty page, e.g. page 2 with rows, sets page to 2 so the next
                            // scroll asks for 3, keeps loading on and hides the footer again.
                            if (jsonArray.length() > 0) {
                                page++;
                                paymentBeanList.addAll(PaymentBean.parse(jsonArray));

                                mPayAdapter.notifyDataSetChanged();

                                canLoadMore = true;
                                finish_load.setVisibility(View.GONE);
                                upLoading.setVisibility(View.VISIBLE);
                                pullUpfooterView.setVisibility(View.GONE);

                            } else {
                                // An empty page ends paging. Scroll loads stay off until a refresh
                                // sets canLoadMore back to true, and the footer shows finish_load.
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
                    // A code other than 34000 is handled like the end of the list: loading stops
                    // and the footer shows finish_load.
                    canLoadMore = false;
                    finish_load.setVisibility(View.VISIBLE);
                    upLoading.setVisibility(View.GONE);
                    pullUpfooterView.setVisibility(View.VISIBLE);
                }
            } else {
                // A null result, which includes a request that threw, also ends paging until the
                // next refresh.
                canLoadMore = false;
                finish_load.setVisibility(View.VISIBLE);
                upLoading.setVisibility(View.GONE);
                pullUpfooterView.setVisibility(View.VISIBLE);
            }
            // Called on every path here, as in GetPaymentList.
            lvDemandNoteList.onRefreshComplete();
        }
    }


    /**
     * Sends the selected paymentIds in one reminder request and writes the returned remindtime
     * values back onto matching rows.
     */
    public class RemindPayTask extends AsyncTask<String, Object, Result> {


        @Override
        public void onPreExecute() {
            for (int i = 0; i < paymentIds.size(); i++) {
                Loger.e("催缴的缴费单id", paymentIds.get(i));
            }
            super.onPreExecute();
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                // paymentIds is read on the background thread here; any exception becomes a null
                // result.
                return ApiClient.remindPay(app, paymentIds);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result != null && result.entity != null) {
                // On code 34011 the entity must be a JSONArray; each element's payment_id is
                // matched against every bean, and each match gets that element's remindtime, which
                // defaults to 0.
                if (result.getCode().equals("34011")) {
                    try {
                        JSONArray jsonArray = (JSONArray) result.entity;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String pay_id = "";
                            if (jsonObject.has("payment_id")) {
                                pay_id = jsonObject.getString("payment_id");
                            }
                            int remindtime = 0;
                            if (jsonObject.has("remindtime")) {
                                remindtime = jsonObject.getInt("remindtime");
                            }

                            // A full scan per element, so n returned ids over m rows cost n times
                            // m comparisons, and every row with the same id is updated.
                            for (int j = 0; j < paymentBeanList.size(); j++) {

                                if (paymentBeanList.get(j).getPayment_id().equals(pay_id)) {
                                    paymentBeanList.get(j).setRemindTime(remindtime);
                                }
                            }

                        }

                        // One redraw after all updates, then the server message is shown.
                        mPayAdapter.notifyDataSetChanged();
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    // Other codes only show the server message and leave the rows unchanged.
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The payState parameter goes into the intent along with the isTeacher field and the row's
     * payment id, price, title and school id.
     */
    public void startPayCostActivity(int payState, PaymentBean paymentBean) {
        Intent intent = new Intent(getActivity(), PayCostActivity.class);
        intent.putExtra("payment_id", paymentBean.getPayment_id());
        intent.putExtra("isTeacher", isTeacher);
        intent.putExtra("price", paymentBean.getPrice());
        intent.putExtra("payState", payState);
        intent.putExtra("title", paymentBean.getTitle());
        intent.putExtra("schoolId", paymentBean.getSchool_id());
        startActivity(intent);
    }
}
