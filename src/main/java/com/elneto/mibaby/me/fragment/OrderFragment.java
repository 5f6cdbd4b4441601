/*
 * Shows a paged, pull-to-refresh list for one order state that newInstance passes in; when the
 * state is "b" the rows are return requests instead of orders. The first view, a pull refresh or
 * onPaySucceed each start a GetOrderList, which resets page to 1 and replaces albumOrders.
 * Scrolling to the bottom while canLoadMore is true starts a GetMoreOrderList, which requests page
 * + 1 and appends to the list. All three tasks share albumOrders, adapter, page and canLoadMore,
 * and change them only in onPostExecute on the UI thread. Tapping a row opens a detail screen for
 * a result, and long-pressing some orders offers to delete them.
 */
package com.elneto.mibaby.me.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.activity.AlbumOrderDetailActivity;
import com.elneto.mibaby.albumproduct.activity.ReturnGoodsDetailActivity;
import com.elneto.mibaby.albumproduct.bean.AlbumOrder;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.me.activity.MyOrderActivity;
import com.elneto.mibaby.me.adapter.OrderAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class OrderFragment extends Fragment implements MyOrderActivity.onPaySuscceedListener {

    /**
     * Argument key under which newInstance stores the state; onCreate reads it back into
     * orderState.
     */
    public static final String PARAM1 = "orderState";

    /**
     * Shared with OrderAdapter at construction; the tasks never reassign it, they only clear it,
     * add to it or remove from it and then call notifyDataSetChanged.
     */
    public List<AlbumOrder> albumOrders = new ArrayList<AlbumOrder>();
    public OrderAdapter adapter;
    public PullToRefreshListView lvOrders;
    public ListView listView;
    public MibabyApplication app;
    public String orderState;
    public LinearLayout llNone;
    /**
     * Request code for the order detail screen; because startActivityForResult is called on the
     * host activity, the result reaches the activity's onActivityResult, not this fragment's.
     */
    public static final int PAYED_REQUEST = 1709;
    /**
     * Last page loaded. GetOrderList sets it to 1 and GetMoreOrderList raises it only after a
     * non-empty page, so page + 1 is always the next page to request.
     */
    public int page;
    /**
     * This flag means more pages may remain. Reaching the bottom fetches another
     * page only while it is true. An empty page or a failed request sets it false, and only a
     * refresh (GetOrderList) sets it true again.
     */
    public boolean canLoadMore = false;
    /**
     * Footer below the rows during load-more; upLoading is shown while a request is pending and
     * finish_load once a fetch ends paging, never both at once.
     */
    public View pullUpfooterView;
    public View finish_load;
    public View upLoading;
    /**
     * Kept so the scroll listener can see whether a load-more is still RUNNING; getOrderList is
     * replaced on each refresh and its status is never checked.
     */
    public GetOrderList getOrderList;
    public GetMoreOrderList getMoreOrderList;
    public static final int CANCEL_RETURN_REQUEST = 5950;


    /**
     * Storing the state in the arguments Bundle lets it survive when the framework re-creates the
     * fragment.
     */
    public static OrderFragment newInstance(String param1) {
        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        args.putString(PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public OrderFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MibabyApplication) getActivity().getApplication();
        // orderState stays null without arguments, and later code calls orderState.equals with no
        // null check, so the fragment must be built through newInstance.
        if (getArguments() != null) {
            orderState = getArguments().getString(PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        findViews(view);
        initView();
        return view;
    }

    private void findViews(View view) {
        lvOrders = (PullToRefreshListView) view.findViewById(R.id.lvOrders);
        llNone = (LinearLayout) view.findViewById(R.id.llNone);
    }

    private void initView() {
        listView = lvOrders.getRefreshableView();
        // setOverScrollMode exists only from API level 9, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        }
        // Only pull-down refresh is enabled; loading more is driven by the scroll listener and
        // footer, not by the library's pull-from-end mode.
        lvOrders.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullUpfooterView = LayoutInflater.from(getActivity()).inflate(R.layout.xlistview_footer, null);
        finish_load = pullUpfooterView.findViewById(R.id.finish_load);
        upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);
        // Passing false for isSelectable keeps taps on the footer from reaching the item click
        // listener.
        listView.addFooterView(pullUpfooterView, null, false);
        pullUpfooterView.setVisibility(View.GONE);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Load the next page once scrolling stops at the last item
                if (i == 0
                        && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                    if (canLoadMore) {
                        pullUpfooterView.setVisibility(View.VISIBLE);
                        finish_load.setVisibility(View.GONE);
                        upLoading.setVisibility(View.VISIBLE);
                        // A fresh task is built each time because an AsyncTask instance can
                        // execute only once; a RUNNING one is left alone so the same page is not
                        // requested twice.
                        if (getMoreOrderList == null) {
                            getMoreOrderList = new GetMoreOrderList();
                            // THREAD_POOL_EXECUTOR runs the task in parallel with the other tasks
                            // here, not on AsyncTask's default serial executor.
                            getMoreOrderList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else if (getMoreOrderList.getStatus() == AsyncTask.Status.RUNNING) {
                            return;
                        } else {
                            getMoreOrderList = new GetMoreOrderList();
                            getMoreOrderList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        lvOrders.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // Each pull builds a new GetOrderList, which resets page and canLoadMore before
                // fetching page 1.
                getOrderList = new GetOrderList();
                getOrderList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        adapter = new OrderAdapter(getActivity(), albumOrders, orderState);
        lvOrders.setAdapter(adapter);
        // Positions are offset by one for the pull-to-refresh header
        lvOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Return-request rows carry a rejected id, and other rows carry an order id for
                // the detail screen.
                if (orderState.equals("b")) {
                    Intent returnIntent = new Intent(getActivity(), ReturnGoodsDetailActivity.class);
                    returnIntent.putExtra("rejected_id", albumOrders.get(position - 1).getRejectedId());
                    getActivity().startActivityForResult(returnIntent, CANCEL_RETURN_REQUEST);
                } else {
                    Intent intent = new Intent(getActivity(), AlbumOrderDetailActivity.class);
                    intent.putExtra("from", "OrderFragment");
                    intent.putExtra("order_id", albumOrders.get(position - 1).getOrderId());
                    getActivity().startActivityForResult(intent, PAYED_REQUEST);
                }
            }
        });
        lvOrders.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                if (!orderState.equals("b")) {
                    // Deletion is offered only for statuses 1 to 4; other statuses and every
                    // return-request row take the long press with no dialog.
                    if (albumOrders.get(position-1).getStatus() == 1
                            || albumOrders.get(position - 1).getStatus() == 2
                            || albumOrders.get(position - 1).getStatus() == 3
                            || albumOrders.get(position - 1).getStatus() == 4) {
                        new AlertDialog.Builder(getActivity()).setMessage("是否删除此订单？")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The row index is captured when the dialog is confirmed,
                                        // and DeleteOrderTask removes the row at that index after
                                        // a successful response.
                                        new DeleteOrderTask(albumOrders.get(position - 1).getOrderId(), position - 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire for it.
                return true;
            }
        });
        // Initial load when the view is created, using the same path as a pull refresh.
        getOrderList = new GetOrderList();
        getOrderList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onPaySucceed() {
        // Reloads from page 1 exactly as a pull refresh does.
        getOrderList = new GetOrderList();
        getOrderList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads page 1 and replaces the whole list; it is used for the first load, pull refresh and
     * onPaySucceed.
     */
    public class GetOrderList extends AsyncTask<String, Object, Result> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Set before the fetch, so even a refresh that later fails re-enables load-more.
            canLoadMore = true;
            page = 1;
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                // State "b" lists return requests instead of orders
                if(orderState.equals("b"))
                    return ApiClient.getRejectList(app, 1);
                else
                    return ApiClient.getOrderList(app, orderState, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception ends up as a null result, which onPostExecute reports as a network
            // error.
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            try {
                if (result != null && result.entity != null) {
                    // Each list type expects its own response code; any other code shows the
                    // server message and leaves the list as it was.
                    if ((!orderState.equals("b") && result.getCode().equals("40420"))
                            || (orderState.equals("b") && result.getCode().equals("40470"))) {
                        try {
                            albumOrders.clear();
                            JSONArray orderArray = (JSONArray) result.entity;
                            if(orderArray.length()>0) {
                                albumOrders.addAll(AlbumOrder.parse(orderArray));
                                lvOrders.setVisibility(View.VISIBLE);
                                llNone.setVisibility(View.GONE);
                            }else{
                                // An empty first page shows the llNone placeholder.
                                llNone.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // getActivity returns null once the fragment is detached, so the toast is
                    // skipped then.
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
                }
                // Called on every outcome so the pull-to-refresh indicator always stops.
                lvOrders.onRefreshComplete();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Fetches the page after page and appends it; it runs only when the scroll listener finds
     * canLoadMore true and no earlier load-more RUNNING.
     */
    public class GetMoreOrderList extends AsyncTask<String, Object, Result> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                if(orderState.equals("b"))
                    return ApiClient.getRejectList(app, page + 1);
                else
                    return ApiClient.getOrderList(app, orderState, page + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result != null && result.entity != null) {
                if ((!orderState.equals("b") && result.getCode().equals("40420"))
                        || (orderState.equals("b") && result.getCode().equals("40470"))) {
                    try {
                        JSONArray orderArray = (JSONArray) result.entity;
                        if (orderArray.length() > 0) {
                            // Raised only for a non-empty page; for example, after pages 1 and 2,
                            // page is 2 and the next request asks for 3.
                            page++;
                            albumOrders.addAll(AlbumOrder.parse(orderArray));
                            adapter.notifyDataSetChanged();
                            canLoadMore = true;
                            finish_load.setVisibility(View.GONE);
                            upLoading.setVisibility(View.VISIBLE);
                            // The footer hides again, ready for the next time the bottom is
                            // reached.
                            pullUpfooterView.setVisibility(View.GONE);
                        } else {
                            // An empty page ends paging; the footer stays visible with finish_load
                            // until a refresh.
                            canLoadMore = false;
                            finish_load.setVisibility(View.VISIBLE);
                            upLoading.setVisibility(View.GONE);
                            pullUpfooterView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // An unexpected code leaves the list unchanged and ends paging the same way as
                    // an empty page.
                    canLoadMore = false;
                    finish_load.setVisibility(View.VISIBLE);
                    upLoading.setVisibility(View.GONE);
                    pullUpfooterView.setVisibility(View.VISIBLE);
                }
            } else {
                // A failed request also ends paging; only a refresh will allow load-more again.
                canLoadMore = false;
                finish_load.setVisibility(View.VISIBLE);
                upLoading.setVisibility(View.GONE);
                pullUpfooterView.setVisibility(View.VISIBLE);
            }
            lvOrders.onRefreshComplete();
        }
    }

    /**
     * Deletes one order on the server and, when the response has the expected code, removes its
     * row by the index captured at confirmation.
     */
    public class DeleteOrderTask extends AsyncTask<String, Object, Result> {
        public String orderId;
        public int position;

        public DeleteOrderTask(String orderId, int position) {
            this.orderId = orderId;
            this.position = position;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.deleteOrder(app, orderId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result != null && result.entity != null) {
                // The row is removed only for this code, but the server message is shown for any
                // code.
                if (result.getCode().equals("40430")) {
                    try {
                        albumOrders.remove(position);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                if (getActivity() != null)
                    Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
