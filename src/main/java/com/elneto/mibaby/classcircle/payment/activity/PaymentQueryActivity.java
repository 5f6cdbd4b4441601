/*
 * Shows a payment query screen: summary totals and a paged list of payment records for either one
 * chosen date or a date range. On create, a blocking progress dialog covers the first totals
 * request; when that finishes it starts the first list request and closes the dialog. Picking
 * dates in a date dialog validates them, shows a loading view and posts a delayed MSG_SEARCH
 * message, whose handler runs the totals and list tasks side by side. Scrolling to the footer
 * fetches the next page and appends it. All tasks read the shared query fields type, datePoint,
 * dateBegin and dateEnd, and share page, canLoadMore and paymentBeanList.
 */
package com.elneto.mibaby.classcircle.payment.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.classcircle.payment.adapter.PayQueryAdapter;
import com.elneto.mibaby.classcircle.payment.bean.PaymentBean;
import com.elneto.mibaby.utils.DisplayUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentQueryActivity extends BabyActivity {

    /**
     * Message "what" for a delayed search. A date selection posts it, and changing the radio
     * choice removes any pending one before it fires.
     */
    public static final int MSG_SEARCH = 1;

    public PullToRefreshListView queryListView;
    /**
     * True means more pages may still exist. The scroll listener only fetches
     * the next page while this is true, and it turns false once a page comes back empty or fails.
     */
    public boolean canLoadMore = false; // 是否还可以继续加载更多数据
    /**
     * List footer shared by paging: finish_load shows when no more pages exist, upLoading while a
     * next page is being fetched.
     */
    public View pullUpfooterView;
    public View finish_load, upLoading;
    /**
     * Number of the last page merged into paymentBeanList. The first-page tasks reset it to 1, and
     * GetMorePaymentList asks for page + 1 and advances it only after a non-empty page.
     */
    public int page;

    public PayQueryAdapter mPayAdapter;
    /**
     * The same list instance is handed to PayQueryAdapter, so it is only cleared or appended in
     * place, followed by notifyDataSetChanged.
     */
    public List<PaymentBean> paymentBeanList = new ArrayList<>();

    public RadioGroup radioGroup;
    public TextView etDatePonit;
    public TextView etDateBegin;
    public TextView etDateEnd;
    public LinearLayout lldateEdit;
    public RadioButton rbDateRange;
    public RadioButton rbDatePoint;

    /**
     * Starts at 1, before any radio choice. The tasks send datePoint only when it is 3; for any
     * other value, the initial 1 included, they send dateBegin and dateEnd.
     */
    public int type = 1; //2：日期范围；3：日期
    /**
     * "0" marks a date as not chosen yet. The radio listener resets to it, and dateDialog tests
     * dateBegin and dateEnd against it before searching.
     */
    public String datePoint = "0";    // 选取时刻查询日期
    public String dateBegin = "0"; // 日期范围开始
    public String dateEnd = "0";       // 日期范围结束

    public RelativeLayout rlDate;
    public RelativeLayout isGetting;
    public LinearLayout llContent;
    public ListView listView;
    public RelativeLayout rlNone;
    public RelativeLayout rlEmpty;
    public TextView tvNoPayChildNum;    // 待缴费人数
    public TextView tvOnlineChildNum;    // 在线支付人数
    public TextView tvOfflineChildNum;    // 到校缴费人数
    public TextView tvWaitPayNum;    // 待缴费总额
    public TextView tvPaySuccessNum;    // 在线交费总额
    public TextView tvOffline;       // 线下交费

    /**
     * Kept so the scroll listener can check whether a next-page request is still running before it
     * starts another.
     */
    public GetPaymentList getPaymentList;
    public GetMorePaymentList getMorePaymentList;
    public ProgressDialog progressDialog;

    /**
     * Captured once in the constructor, so every date dialog opens on the day the activity was
     * created, not on the last picked date.
     */
    public int startYear;
    public int startMonth;
    public int startDay;
    public Calendar c = null;

    /**
     * Reads the current date into startYear, startMonth and startDay; the month is zero-based, as
     * DatePickerDialog expects.
     */
    public PaymentQueryActivity() {
        c = Calendar.getInstance();
        startYear = c.get(Calendar.YEAR);
        startMonth = c.get(Calendar.MONTH);
        startDay = c.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_query);
        // findView must run before initView, because initView attaches listeners and the adapter
        // to the views it looks up.
        findView();
        initView();
        progressDialog = new ProgressDialog(PaymentQueryActivity.this);
        progressDialog.setMessage("正在加载，请稍后...");
        // The dialog cannot be cancelled by the user; only GetPaymentTotalMoneyFirst.onPostExecute
        // dismisses it.
        progressDialog.setCancelable(false);
		progressDialog.show();
        new GetPaymentTotalMoneyFirst().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void findView() {
        tvNoPayChildNum = (TextView) findViewById(R.id.tvNoPayChildNum);
        tvOnlineChildNum = (TextView) findViewById(R.id.tvOnlineChildNum);
        tvOfflineChildNum = (TextView) findViewById(R.id.tvOffineChildNum);
        rlNone = (RelativeLayout) findViewById(R.id.rlNone);
        llContent = (LinearLayout) findViewById(R.id.llContent);

        isGetting = (RelativeLayout) findViewById(R.id.is_getting);
        rlDate = (RelativeLayout) findViewById(R.id.rlDate);
        lldateEdit = (LinearLayout) findViewById(R.id.lldateEdit);
        queryListView = (PullToRefreshListView) findViewById(R.id.queryListView);
        rlEmpty = (RelativeLayout) findViewById(R.id.rlEmpty);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        rbDateRange = (RadioButton) findViewById(R.id.rbDateRange);
        rbDatePoint = (RadioButton) findViewById(R.id.rbDatePoint);
        etDatePonit = (TextView) findViewById(R.id.etDatePonit);
        etDateBegin = (TextView) findViewById(R.id.etDateBegin);
        etDateEnd = (TextView) findViewById(R.id.etDateEnd);
        tvWaitPayNum = (TextView) findViewById(R.id.tvWaitPayNum);
        tvPaySuccessNum = (TextView) findViewById(R.id.tvPaySuccessNum);
        tvOffline = (TextView) findViewById(R.id.tvOffline);
    }

    private void initView() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A pending delayed search belongs to the old mode, so it is dropped and the
                // loading view is swapped back for the list. The previous results stay on screen.
                rlDate.setVisibility(View.VISIBLE);
                if (mHandler.hasMessages(MSG_SEARCH)) {
                    mHandler.removeMessages(MSG_SEARCH);
                    isGetting.setVisibility(View.GONE);
                    queryListView.setVisibility(View.VISIBLE);
                }
                // Switching modes clears the fields of the newly shown mode and resets their
                // values to "0", so a search needs fresh dates.
                if (checkedId == R.id.rbDatePoint) {
                    type = 3;
                    lldateEdit.setVisibility(View.GONE);
                    etDatePonit.setVisibility(View.VISIBLE);
                    etDatePonit.setText("");
                    datePoint = "0";
                } else if (checkedId == R.id.rbDateRange) {
                    type = 2;
                    lldateEdit.setVisibility(View.VISIBLE);
                    etDatePonit.setVisibility(View.GONE);
                    etDateBegin.setText("");
                    etDateEnd.setText("");
                    dateBegin = "0";
                    dateEnd = "0";
                }
            }
        });
        queryListView.setEmptyView(rlNone);
        listView = queryListView.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Pull-to-refresh is turned off, and the refresh listener below is empty; paging is driven
        // by the scroll listener instead.
        queryListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullUpfooterView = LayoutInflater.from(this).inflate(R.layout.xlistview_footer, null);
        finish_load = pullUpfooterView.findViewById(R.id.finish_load);
        upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);
        // Added before setAdapter, and with isSelectable false so tapping the footer does nothing.
        // It stays hidden until paging needs it.
        listView.addFooterView(pullUpfooterView, null, false);
        pullUpfooterView.setVisibility(View.GONE);
        // Fires when scrolling stops. Because the footer is part of the list's count, the last-row
        // check holds once the footer row is on screen. A next page is then requested only while
        // canLoadMore is true.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断是否滚到最后一行
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && canLoadMore) {
                        pullUpfooterView.setVisibility(View.VISIBLE);
                        finish_load.setVisibility(View.GONE);
                        upLoading.setVisibility(View.VISIBLE);
                        // A second request starts only when no GetMorePaymentList is running, so
                        // repeated stops at the bottom do not ask for the same page twice.
                        if (getMorePaymentList == null || getMorePaymentList.getStatus() != AsyncTask.Status.RUNNING) { // 避免多次加载
                            getMorePaymentList = new GetMorePaymentList();
                            getMorePaymentList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        queryListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        mPayAdapter = new PayQueryAdapter(PaymentQueryActivity.this, paymentBeanList);
        queryListView.setAdapter(mPayAdapter);

        etDatePonit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dateDialog(0);
            }
        });
        etDateBegin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dateDialog(1);
            }
        });
        etDateEnd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dateDialog(2);
            }
        });
    }

    public void back(View v) {
        finish();
    }

    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * activity. Every message it gets runs search, whatever its what value.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            search();
        }
    };

    /**
     * The totals and the first list page load at the same time on the thread pool, and each task
     * handles its own result. Both reset page to 1 and canLoadMore to true before they start.
     */
    private void search() {
        new GetPaymentTotalMoney().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        getPaymentList = new GetPaymentList();
        getPaymentList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * which picks the target: 0 is the single date, 1 the range start, 2 the range end.
     */
    private void dateDialog(final int which) {
        MyDatePickerDialog dateDialog = new MyDatePickerDialog(PaymentQueryActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker month is zero-based, hence + 1. The date string is built without zero
                // padding, so the parse pattern is chosen to match the width of the month.
                int monthNo = monthOfYear + 1;
                String shareDate = year + "" + monthNo + "" + dayOfMonth;
                SimpleDateFormat shareFormat = null;
                if (monthNo < 10) {
                    // Example: month 3, day 5 gives a string ending in "35". The pattern yyyyMdd
                    // reads it as month 3, day 5, and it is reformatted below as "-03-05".
                    shareFormat = new SimpleDateFormat("yyyyMdd");
                } else {
                    shareFormat = new SimpleDateFormat("yyyyMMdd");
                }
                try {
                    Date shareDate2 = shareFormat.parse(shareDate);
                    SimpleDateFormat shareFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                    // A single date needs no check, so the search is scheduled at once.
                    if (which == 0) {
                        datePoint = shareFormat2.format(shareDate2);
                        etDatePonit.setText(datePoint);
                        //----加载中动画
                        isGetting.setVisibility(View.VISIBLE);
                        queryListView.setVisibility(View.GONE);
                        // The search runs 5000 ms later through mHandler, while the loading view
                        // stays visible.
                        mHandler.sendEmptyMessageDelayed(MSG_SEARCH, 5000);
                    } else if (which == 1) {
                        dateBegin = shareFormat2.format(shareDate2);
                        etDateBegin.setText(dateBegin);
                        // The start date alone does not trigger a search. One is scheduled only
                        // once an end date exists and compareDate finds the start not after the
                        // end.
                        if (!dateEnd.equals("0")) {
                            if (!compareDate(dateBegin, dateEnd)) {
                                //----加载中动画
                                isGetting.setVisibility(View.VISIBLE);
                                queryListView.setVisibility(View.GONE);
                                mHandler.sendEmptyMessageDelayed(MSG_SEARCH, 5000);
                            } else {
                                Toast.makeText(PaymentQueryActivity.this, "开始日期不能大于结束日期", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (which == 2) {
                        dateEnd = shareFormat2.format(shareDate2);
                        etDateEnd.setText(dateEnd);
                        // Choosing an end date first shows a prompt for the start date. The end
                        // value is still kept, so a later start selection can complete the pair.
                        if (dateBegin.equals("0")) {
                            Toast.makeText(PaymentQueryActivity.this, "请填开始日期", Toast.LENGTH_SHORT).show();
                        } else {
                            if (!compareDate(dateBegin, dateEnd)) {
                                //----加载中动画
                                isGetting.setVisibility(View.VISIBLE);
                                queryListView.setVisibility(View.GONE);
                                mHandler.sendEmptyMessageDelayed(MSG_SEARCH, 5000);
                            } else {
                                Toast.makeText(PaymentQueryActivity.this, "开始日期不能大于结束日期", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, startYear, startMonth, startDay);
        long maxStamp;
        Calendar maxCal = Calendar.getInstance();

        // Adding 1 to the month field lets the picker reach one month past today, up to the last
        // second of that day.
        maxCal.set(maxCal.get(Calendar.YEAR), maxCal.get(Calendar.MONTH) + 1,
                maxCal.get(Calendar.DAY_OF_MONTH), 23, 59, 59);

        maxStamp = maxCal.getTimeInMillis();

        long minStamp;
        Calendar minCal = Calendar.getInstance();

        minCal.set(2015, 12, 1, 0, 0, 0);

        minStamp = minCal.getTimeInMillis();

        // setMaxDate and setMinDate bound the selectable days before the dialog is shown.
        DatePickerDialog calendar = dateDialog;
        DatePicker datePicker = calendar.getDatePicker();
        datePicker.setMaxDate(maxStamp);
        datePicker.setMinDate(minStamp);
        dateDialog.show();
    }

    /**
     * Replaces DatePickerDialog's onStop with an empty body, so the base class's stop handling
     * does not run when the dialog stops.
     */
    public class MyDatePickerDialog extends DatePickerDialog{
        public MyDatePickerDialog(Context context, OnDateSetListener callBack,
                                  int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }
        @Override
        public void onStop() {} // 去掉处理部分
    }

    /**
     * Returns true when the pair must not be searched: either string is empty, either fails to
     * parse as yyyy-MM-dd, or the start is later than the end. Equal dates return false, so a
     * one-day range is accepted.
     */
    public boolean compareDate(String dateBegin, String dateEnd) {
        if (!dateBegin.equals("") && !dateEnd.equals("")) {
            Date d1;
            Date d2;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                d1 = sdf.parse(dateBegin);//定义起始日期
                d2 = sdf.parse(dateEnd);//定义结束日期
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
            // Both dates are parsed at midnight by the same format, so comparing milliseconds
            // orders them by day.
            if (d1.getTime() > d2.getTime()) {
                return true;
            } else {
                long diff = d1.getTime();
                long days = d2.getTime();
                return false;
            }
        } else return true;
    }

    /**
     * 获取总金额
     */
    public class GetPaymentTotalMoney extends AsyncTask<String, Object, Result> {
        private GetPaymentTotalMoney() {
        }

        /**
         * Resets paging before the new query's list arrives, so a later scroll to the footer
         * requests page 2 of the new query.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            canLoadMore = true;
            page = 1;
        }

        @Override
        public Result doInBackground(String... params) {
            Result result = null;
            try {
                // In date mode the end-date argument is the fixed "0", as in the list requests.
                if (type == 3) {
                    result = ApiClient.getQueryChargeTotalMoney(getApp(), type, datePoint, "0");
                } else {
                    result = ApiClient.getQueryChargeTotalMoney(getApp(), type, dateBegin, dateEnd);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = null;

            }
            return result;
        }


        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            // Runs whatever the result, so the loading view shown by dateDialog is always cleared.
            isGetting.setVisibility(View.GONE);
            queryListView.setVisibility(View.VISIBLE);
            try {
                if (result != null) {
                    // Only this code leads to the data branch. Any other code shows the server's
                    // message and the empty view, and a null result, which includes one caught in
                    // doInBackground, shows the network error string.
                    if (result.getCode().equals("34000")) {
                        rlEmpty.setVisibility(View.GONE);
                        llContent.setVisibility(View.VISIBLE);
                        /**
                         * 操作数据
                         */
                        JSONObject json = (JSONObject)result.entity;
                        // A missing amount key leaves an empty string, so its view shows only the
                        // currency sign.
                        String noPayMoney = "";
                        if (json.has("nopaymoney")) {
                            noPayMoney = json.getString("nopaymoney");
                        }
                        String onlineMoney = "";
                        if (json.has("onlinemoney")) {
                            onlineMoney = json.getString("onlinemoney");
                        }
                        String offlineMoney = "";
                        if (json.has("offlinemoney")) {
                            offlineMoney = json.getString("offlinemoney");
                        }

                        // A count is written only when its key is present; otherwise the view
                        // keeps its previous text.
                        if (json.has("noPayChildNum")) {
                            String noPayNum = json.getString("noPayChildNum");
                            tvNoPayChildNum.setText("(" + noPayNum + "人)");
                        }
                        if (json.has("onlineChildNum")) {
                            String onlineNum = json.getString("onlineChildNum");
                            tvOnlineChildNum.setText("(" + onlineNum + "人)");
                        }
                        if (json.has("offlineChildNum")) {
                            String offlineNum = json.getString("offlineChildNum");
                            tvOfflineChildNum.setText("(" + offlineNum + "人)");
                        }

                        // The span covers only index 0, the currency sign, and sets it to 14 sp
                        // converted to pixels; the amount after it keeps the view's own size.
                        int size = DisplayUtils.sp2px(PaymentQueryActivity.this, 14);
                        SpannableString ss1 = new SpannableString("￥" + noPayMoney);
                        AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(size);
                        ss1.setSpan(span1, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvWaitPayNum.setText(ss1);

                        SpannableString ss2 = new SpannableString("￥" + onlineMoney);
                        AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(size);
                        ss2.setSpan(span2, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvPaySuccessNum.setText(ss2);

                        SpannableString ss3 = new SpannableString("￥" + offlineMoney);
                        AbsoluteSizeSpan span3 = new AbsoluteSizeSpan(size);
                        ss3.setSpan(span3, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvOffline.setText(ss3);

                    } else {
                        rlEmpty.setVisibility(View.VISIBLE);
                        llContent.setVisibility(View.GONE);
                        Toast.makeText(PaymentQueryActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    rlEmpty.setVisibility(View.VISIBLE);
                    llContent.setVisibility(View.GONE);
                    Toast.makeText(PaymentQueryActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                }
                // Lets the pull-to-refresh widget leave any refreshing state. Inside the try, an
                // exception thrown earlier skips it.
                queryListView.onRefreshComplete();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     *  获取交费model的异步任务
     */
    public class GetPaymentList extends AsyncTask<String, Object, Result> {
        private GetPaymentList() {
        }

        /**
         * Same paging reset as GetPaymentTotalMoney; whichever task runs first, both leave page at
         * 1.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            canLoadMore = true;
            page = 1;
        }

        @Override
        public Result doInBackground(String... params) {

            Result result = null;
            try {
                if (type == 3) {
                    // page is 1 here, set in onPreExecute on the main thread before this runs.
                    result = ApiClient.getQueryCharge(getApp(), type, datePoint, "0", page);
                } else {
                    result = ApiClient.getQueryCharge(getApp(), type, dateBegin, dateEnd, page);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }


        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            isGetting.setVisibility(View.GONE);
            queryListView.setVisibility(View.VISIBLE);
            try {
                if (result != null) {
                    if (result.getCode().equals("34000")) {
                        rlEmpty.setVisibility(View.GONE);
                        llContent.setVisibility(View.VISIBLE);
                        // The old rows are cleared and the adapter notified before the new ones
                        // are parsed. If reading "list" throws, the list is left empty, not stale.
                        paymentBeanList.clear();
                        mPayAdapter.notifyDataSetChanged();
                        /**
                         * 操作数据
                         */
                        JSONObject json = (JSONObject)result.entity;
                        if (json.has("list")) {
                            JSONArray jsArray = json.getJSONArray("list");
                            // New rows are appended to the same list instance the adapter holds,
                            // then the list scrolls back to its first row.
                            paymentBeanList.addAll(PaymentBean.parse(jsArray));
                            mPayAdapter.notifyDataSetChanged();
                            listView.setSelection(0);
                        }

                    } else {
                        rlEmpty.setVisibility(View.VISIBLE);
                        llContent.setVisibility(View.GONE);
                        Toast.makeText(PaymentQueryActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    rlEmpty.setVisibility(View.VISIBLE);
                    llContent.setVisibility(View.GONE);
                    Toast.makeText(PaymentQueryActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                }
                queryListView.onRefreshComplete();
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

    }

    /**
     *  获取更多交费model的异步任务
     */
    public class GetMorePaymentList extends AsyncTask<String, Object, Result> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public Result doInBackground(String... params) {

            Result result = null;
            try {
                if (type == 3) {
                    // Requests the page after the last merged one; page itself changes only in
                    // onPostExecute, once the rows are in.
                    result = ApiClient.getQueryCharge(getApp(), type, datePoint, "0", page + 1);
                } else {
                    result = ApiClient.getQueryCharge(getApp(), type, dateBegin, dateEnd, page + 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }

            return result;
        }


        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result != null && result.entity != null) {
                if (result.getCode().equals("34000")) {
                    try {
                        JSONObject json = (JSONObject)result.entity;
                        if (json.has("list")) {

                            JSONArray jsArray = json.getJSONArray("list");

                            // A non-empty page is appended and page is advanced. Example: after
                            // page 1, this request asked for 2, and page becomes 2, so the next
                            // scroll asks for 3. The footer is hidden again, ready for the next
                            // scroll.
                            if (jsArray.length() > 0) {
                                page++;
                                paymentBeanList.addAll(PaymentBean.parse(jsArray));
                                mPayAdapter.notifyDataSetChanged();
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
            } else {
                canLoadMore = false;
                finish_load.setVisibility(View.VISIBLE);
                upLoading.setVisibility(View.GONE);
                pullUpfooterView.setVisibility(View.VISIBLE);
            }
            queryListView.onRefreshComplete();
        }
    }

    /**
     *  首次获取总金额，完成后再获取交费列表
     */
    public class GetPaymentTotalMoneyFirst extends AsyncTask<String, Object, Result> {
        private GetPaymentTotalMoneyFirst() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Only page is reset here. canLoadMore is set true by the GetPaymentList started in
            // onPostExecute.
            page = 1;
        }

        @Override
        public Result doInBackground(String... params) {

            Result result = null;
            try {
                if (type == 3) {
                    result = ApiClient.getQueryChargeTotalMoney(getApp(), type, datePoint, "0");
                } else {
                    result = ApiClient.getQueryChargeTotalMoney(getApp(), type, dateBegin, dateEnd);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = null;

            }
            return result;
        }


        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            // The list request starts before this result is examined, so the first list loads
            // whether the totals succeeded or not. The progress dialog closes right after, so it
            // no longer waits for the list.
            getPaymentList = new GetPaymentList();
            getPaymentList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            progressDialog.dismiss();
            try {
                if (result != null) {
                    if (result.getCode().equals("34000")) {
                        rlEmpty.setVisibility(View.GONE);
                        llContent.setVisibility(View.VISIBLE);
                        /**
                         * 操作数据
                         */
                        JSONObject json = (JSONObject)result.entity;
                        String noPayMoney = "";
                        if (json.has("nopaymoney")) {
                            noPayMoney = json.getString("nopaymoney");
                        }
                        String onlineMoney = "";
                        if (json.has("onlinemoney")) {
                            onlineMoney = json.getString("onlinemoney");
                        }
                        String offlineMoney = "";
                        if (json.has("offlinemoney")) {
                            offlineMoney = json.getString("offlinemoney");
                        }

                        if (json.has("noPayChildNum")) {
                            String noPayNum = json.getString("noPayChildNum");
                            tvNoPayChildNum.setText("(" + noPayNum + "人)");
                        }
                        if (json.has("onlineChildNum")) {
                            String onlineNum = json.getString("onlineChildNum");
                            tvOnlineChildNum.setText("(" + onlineNum + "人)");
                        }
                        if (json.has("offlineChildNum")) {
                            String offlineNum = json.getString("offlineChildNum");
                            tvOfflineChildNum.setText("(" + offlineNum + "人)");
                        }

                        int size = DisplayUtils.sp2px(PaymentQueryActivity.this, 14);
                        SpannableString ss1 = new SpannableString("￥" + noPayMoney);
                        AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(size);
                        ss1.setSpan(span1, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvWaitPayNum.setText(ss1);

                        SpannableString ss2 = new SpannableString("￥" + onlineMoney);
                        AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(size);
                        ss2.setSpan(span2, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvPaySuccessNum.setText(ss2);

                        SpannableString ss3 = new SpannableString("￥" + offlineMoney);
                        AbsoluteSizeSpan span3 = new AbsoluteSizeSpan(size);
                        ss3.setSpan(span3, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvOffline.setText(ss3);

                    } else {
                        // Unlike GetPaymentTotalMoney, a failed first request only shows a toast
                        // and leaves rlEmpty and llContent as the layout set them.
                        Toast.makeText(PaymentQueryActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(PaymentQueryActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                }

                queryListView.onRefreshComplete();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
