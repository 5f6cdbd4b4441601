/*
 * Fetches one album order by id from the server and shows it, switching among loading, error and
 * content panels while a background task runs, then fills the views and sets one action button
 * whose behavior depends on the order status. Depending on the status, the button opens the
 * payment or return-request screen, or runs a confirm-receipt or cancel-return task after a
 * confirmation dialog. The status from the first load is kept and compared on later reloads, so
 * that leaving the screen can tell the caller whether the order changed. How the screen is left
 * depends on the from extra: two callers get MyOrderActivity started, and the order-list caller
 * gets an activity result.
 */
package com.elneto.mibaby.albumproduct.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.bean.AlbumOrder;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.me.activity.MyOrderActivity;
import com.elneto.mibaby.views.KefuDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * Expects the launching intent to carry the "order_id" and "from" extras; both are read again in
 * onNewIntent, so a reused instance follows the latest intent.
 */
public class AlbumOrderDetailActivity extends BabyActivity {
    /**
     * 进入支付界面
     */
    public static final int PAY_REQUEST = 1646;
    public RelativeLayout rlError, rlLoading, rlContent;
    public TextView btn_reload, tvTop, tvStatus, tvName, tvPhone, tvAddress;
    public ImageView ivImage;
    public TextView tvContent, tvEdition, tvPrice, tvCreateTime, tvOrderNum, tvDealNum, tvService, button, tvCoverColor, tvBuyNums;
    /**
     * Read from the "order_id" extra; sent to getOrderDetail and confirmGoods and passed on to the
     * payment and return-request screens.
     */
    public String orderId;
    /**
     * goBack branches on the exact strings "AlbumPaymentActivity", "BuyVipResult" and
     * "OrderFragment".
     */
    public String from;
    /**
     * Latest order parsed by GetOrderDetailTask; null until a load succeeds, and read by the
     * button listener, the preview click and CancelReturnTask.
     */
    public AlbumOrder albumOrder;
    public ProgressDialog progressDialog;
    /**
     * Set only when a reload finds the status changed to 5; goBack forwards it either as an extra
     * to MyOrderActivity or as the "toAlready" result value.
     */
    public boolean toAlreadyPay = false;//是否要转跳到已付款界面
    /**
     * Recorded by loads run with firstLoad true; loads with firstLoad false compare against it.
     */
    public int initialStatus;
    public boolean statusChanged = false;//订单是否有修改
    /**
     * Incremented each time a response with code "40440" arrives, so it stays 1 until then and
     * onResume passes firstLoad true only while it is 1; after one such load it is 2, and
     * returning from payment reloads with firstLoad false.
     */
    public int time = 1;//是否第一次加载

    /**
     * Binds every view field; must run after setContentView and before initView, which attaches
     * listeners to btn_reload and tvService.
     */
    private void findViews() {

        // 页面整体布局
        rlError = (RelativeLayout) findViewById(R.id.rlError);
        rlLoading = (RelativeLayout) findViewById(R.id.rlLoading);
        rlContent = (RelativeLayout) findViewById(R.id.rlContent);
        btn_reload = (TextView) findViewById(R.id.btn_reload);

        tvTop = (TextView) findViewById(R.id.tvTop);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvName = (TextView) findViewById(R.id.tvName);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        ivImage = (ImageView) findViewById(R.id.ivImage);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvEdition = (TextView) findViewById(R.id.tvEdition);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvCreateTime = (TextView) findViewById(R.id.tvCreateTime);
        tvOrderNum = (TextView) findViewById(R.id.tvOrderNum);
        tvDealNum = (TextView) findViewById(R.id.tvDealNum);
        tvService = (TextView) findViewById(R.id.tvService);
        button = (TextView) findViewById(R.id.button);
        tvCoverColor = (TextView) findViewById(R.id.tvCoverColor);
        tvBuyNums = (TextView) findViewById(R.id.tvBuyNums);
    }

    /**
     * Picks the exit from the from extra: the payment and VIP-result callers get MyOrderActivity
     * started with a marker extra and this screen closed, while the order-list caller receives a
     * result. Any other from value, including null, matches no branch, so the screen stays open.
     */
    private void goBack() {
        if ("AlbumPaymentActivity".equals(from)) {//从AlbumPaymentActivity而来的
            Intent intent = new Intent(this, MyOrderActivity.class);
            intent.putExtra("toAlreadyPay", toAlreadyPay);
            intent.putExtra("from", "AlbumOrderDetailActivityNotPay");
            startActivity(intent);
            finish();
        } else if ("BuyVipResult".equals(from)) {
            Intent intent = new Intent(this, MyOrderActivity.class);
            intent.putExtra("from", "AlbumOrderDetailActivityPay");
            startActivity(intent);
            finish();
        } else if ("OrderFragment".equals(from)) {
            if (statusChanged) {
                Intent intent = new Intent();
                // Example: opened at status 0, paid, then reloaded at status 5: statusChanged and
                // toAlreadyPay are both true, so the result carries toAlready 1; a change to any
                // other status gives 0.
                if (toAlreadyPay) {
                    intent.putExtra("toAlready", 1);
                } else {
                    intent.putExtra("toAlready", 0);
                }
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // With no change the screen finishes without setResult, so the caller gets
                // Android's default canceled result with no data.
                finish();
            }
        }
    }

    private void initView() {
        btn_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry passes firstLoad true, so the order's current status replaces the
                // baseline in initialStatus.
                new GetOrderDetailTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        progressDialog = new ProgressDialog(this);
        // The display width is read once here and handed to KefuDialog on each tap of tvService.
        final Display display = getWindowManager().getDefaultDisplay();
        tvService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new KefuDialog(AlbumOrderDetailActivity.this, display.getWidth()).show();
            }
        });
    }

    /**
     * Exactly one of the three panels is visible at a time: showContent, showError and showLoading
     * each set one to VISIBLE and the other two to GONE.
     */
    private void showContent() {
        rlContent.setVisibility(View.VISIBLE);
        rlLoading.setVisibility(View.GONE);
        rlError.setVisibility(View.GONE);
    }

    private void showError() {
        rlError.setVisibility(View.VISIBLE);
        rlContent.setVisibility(View.GONE);
        rlLoading.setVisibility(View.GONE);
    }

    private void showLoading() {
        rlLoading.setVisibility(View.VISIBLE);
        rlContent.setVisibility(View.GONE);
        rlError.setVisibility(View.GONE);
    }

    /**
     * Click handler that takes a View and leaves through the same path as the back key.
     */
    public void back(View view) {
        goBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to super; the payment result is not read here, and the order is refreshed
        // by the reload in onResume instead.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_order_detail);
        // The first detail load is not started here but in onResume, which follows onCreate.
        orderId = getIntent().getStringExtra("order_id");
        from = getIntent().getStringExtra("from");
        findViews();
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to goBack instead of super.onKeyDown, so leaving follows the from
        // rules; returning false reports the event as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent; the onResume that follows
        // reloads using the new orderId.
        setIntent(intent);
        orderId = getIntent().getStringExtra("order_id");
        from = getIntent().getStringExtra("from");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including returns from the payment, return-request and preview
        // screens. While time is still 1 no load has arrived, so the loaded status becomes the
        // baseline; otherwise the reload compares against it.
        if (time == 1) {
            new GetOrderDetailTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new GetOrderDetailTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void toPreviewAllClick(View view) {
        // Reads albumOrder, so it relies on a completed detail load; the edition is taken from
        // tvEdition as displayed, prefix included.
        Intent intent = new Intent(this, PreviewAllActivity.class);
        intent.putExtra("isMade", albumOrder.getStatus());
        intent.putExtra("albumId", albumOrder.getAlbumId());
        intent.putExtra("editionName", tvEdition.getText().toString());
        // Size and photo count are sent preformatted, e.g. width 200 and height 300 give
        // "尺寸：200*300"; the payment intent adds "mm" to the same text.
        intent.putExtra("size", "尺寸：" + albumOrder.getWidth() + "*" + albumOrder.getHeight());
        intent.putExtra("num", "照片数：" + albumOrder.getImageCount() + "张");
        intent.putExtra("title", albumOrder.getTitle());
        intent.putExtra("coverImgUrl", albumOrder.getElement());
        intent.putExtra("price", albumOrder.getMoneyPaid());
        startActivity(intent);
    }

    /**
     * Loads the order detail off the main thread and renders it on the main thread; firstLoad
     * decides whether the loaded status becomes the baseline or is compared against it.
     */
    public class GetOrderDetailTask extends AsyncTask<String, Object, Result> {
        public boolean firstLoad;

        public GetOrderDetailTask(boolean firstLoad) {
            this.firstLoad = firstLoad;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Every run, reloads included, hides the content behind the loading panel until
            // onPostExecute picks a panel.
            showLoading();
        }

        @Override
        public Result doInBackground(String... params) {
            Result result = null;
            try {
                // Any exception is printed and leaves result null, which onPostExecute handles
                // like a network failure.
                result = ApiClient.getOrderDetail(getApp(), orderId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result != null && result.entity != null) {
                // Only code "40440" counts as a loaded order; any other code shows the server
                // message and the error panel.
                if (result.getCode().equals("40440")) {
                    try {
                        // Incremented before parsing, so even if parsing fails below, the next
                        // onResume loads with firstLoad false.
                        time++;//方便再次加载时判断
                        JSONObject object = (JSONObject) result.entity;
                        albumOrder = AlbumOrder.parse(object);
                        if (firstLoad) {
                            //刚进入，需要将最开始的状态付给initialStatus.为在onResume的进行判断
                            initialStatus = albumOrder.getStatus();
                        } else {
                            // Only reloads record a change: baseline 0 and loaded 5 set both
                            // flags, while baseline 6 and loaded 7 set only statusChanged. Nothing
                            // in this class sets either flag back to false, so a later return to
                            // the original status leaves them true.
                            if (initialStatus != albumOrder.getStatus()) {
                                statusChanged = true;
                                if (albumOrder.getStatus() == 5) toAlreadyPay = true;
                            }
                        }
                        tvBuyNums.setText("购买数量：" + albumOrder.getNumber());
                        tvCoverColor.setText("封面颜色：" + albumOrder.getCoverColorName());
                        // The status sets the label, the price wording and the action button: 5
                        // and 9 hide the button, 6 to 8 show a status-specific action, and any
                        // other value is handled as awaiting payment.
                        switch (albumOrder.getStatus()) {
                            case 5://已制作
                                tvStatus.setText("已制作");
                                tvPrice.setText("已付款：￥" + albumOrder.getMoneyPaid() + "(包含有运费" + albumOrder.getPostage() + "元）");
                                button.setVisibility(View.GONE);
                                break;
                            case 6://已发货
                                tvStatus.setText("已发货");
                                tvPrice.setText("已付款：￥" + albumOrder.getMoneyPaid() + "(包含有运费" + albumOrder.getPostage() + "元）");
                                button.setText("确认收货");
                                button.setVisibility(View.VISIBLE);
                                break;
                            case 7://已签收
                                tvStatus.setText("已收货");
                                tvPrice.setText("已付款：￥" + albumOrder.getMoneyPaid() + "(包含有运费" + albumOrder.getPostage() + "元）");
                                button.setText("退货申请");
                                button.setVisibility(View.VISIBLE);
                                break;
                            case 8://退货中
                                tvStatus.setText("退货中");
                                tvPrice.setText("已付款：￥" + albumOrder.getMoneyPaid() + "(包含有运费" + albumOrder.getPostage() + "元）");
                                button.setText("取消退货申请");
                                button.setVisibility(View.VISIBLE);
                                break;
                            case 9://已退货
                                tvStatus.setText("已退货");
                                tvPrice.setText("实付款：￥" + albumOrder.getMoneyPaid() + "(包含有运费" + albumOrder.getPostage() + "元）");
                                button.setVisibility(View.GONE);
                                break;
                            default://待付款
                                tvStatus.setText("待付款");
                                tvPrice.setText("待付款：￥" + albumOrder.getMoneyPaid() + "(包含有运费" + albumOrder.getPostage() + "元）");
                                button.setText("去付款");
                                button.setVisibility(View.VISIBLE);
                                break;
                        }
                        // The listener reads albumOrder.getStatus() at click time and uses the
                        // same cases as the switch above, so its action follows the most recently
                        // loaded order.
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (albumOrder.getStatus()) {
                                    case 5:
                                    // These states hide the button, so a click does nothing.
                                    case 9:
                                        break;
                                    case 6://已发货
                                        new AlertDialog.Builder(AlbumOrderDetailActivity.this).setMessage("确认收货么？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // The confirm request starts only after the user
                                                // confirms; the negative button just closes the
                                                // dialog.
                                                new ConfirmGoodsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                            }
                                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                                        break;
                                    case 7://已签收
                                        Intent intent = new Intent(AlbumOrderDetailActivity.this, ReturnRequestActivity.class);
                                        // The return screen receives the key "orderId", while this
                                        // screen reads "order_id".
                                        intent.putExtra("orderId", orderId);
                                        startActivity(intent);
                                        break;
                                    case 8://退货中
                                        new AlertDialog.Builder(AlbumOrderDetailActivity.this).setMessage("取消后本条退货申请将不存在，确认取消么？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // CancelReturnTask identifies the request by
                                                // albumOrder's rejected id rather than by orderId.
                                                new CancelReturnTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                            }
                                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                                        break;
                                    default:
                                        //其余状态的订单，按钮为去付款
                                        Intent payIntent = new Intent(AlbumOrderDetailActivity.this, AlbumPaymentActivity.class);

                                        payIntent.putExtra("from", "AlbumOrderDetailActivity");

                                        payIntent.putExtra("orderId", orderId);
                                        payIntent.putExtra("price", albumOrder.getMoneyPaid());
                                        payIntent.putExtra("tradeNo", albumOrder.getTradeNo());

                                        payIntent.putExtra("templateName", albumOrder.getTitle());//模版名字
                                        payIntent.putExtra("templateSize", "尺寸：" + albumOrder.getWidth() + "*" + albumOrder.getHeight() + "mm");//尺寸
                                        payIntent.putExtra("edition", tvEdition.getText().toString());
                                        payIntent.putExtra("photoNum", "照片数：" + albumOrder.getImageCount() + "张");
                                        payIntent.putExtra("buyNums", albumOrder.getNumber());
                                        payIntent.putExtra("coverColor", albumOrder.getCoverColorName());
                                        payIntent.putExtra("order_create_time", albumOrder.getCreateTime());
                                        // On return, onResume reloads with firstLoad false, and a
                                        // new status can set statusChanged and toAlreadyPay.
                                        startActivityForResult(payIntent, PAY_REQUEST);
                                        break;
                                }
                            }
                        });
                        // The remaining text is filled for every status; the thumbnail loads
                        // asynchronously through the shared ImageLoader with the application's
                        // photoLoading display options.
                        tvContent.setText(albumOrder.getTitle());
                        tvEdition.setText("款式：" + albumOrder.getEditionName());
                        tvCreateTime.setText("创建日期：" + albumOrder.getCreateTime());
                        tvOrderNum.setText("订单编号：" + albumOrder.getOrderId());
                        tvDealNum.setText("交易号：" + albumOrder.getTradeNo());
                        tvName.setText("收货人：" + albumOrder.getName());
                        tvPhone.setText(albumOrder.getPhone());
                        tvAddress.setText("收货地址：" + albumOrder.getAddress());
                        ImageLoader.getInstance().displayImage(albumOrder.getThumbElement(), ivImage, MibabyApplication.photoLoading);
                        // Reached only if every step above completes; an exception is printed and
                        // the loading panel stays visible.
                        showContent();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(AlbumOrderDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    showError();
                }
            } else {
                // A null result or null entity shows the generic network error and the error
                // panel, where btn_reload can retry.
                Toast.makeText(AlbumOrderDetailActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                showError();
            }
        }
    }

    /**
     * Marks a shipped order as received; the progress dialog from onPreExecute stays up while the
     * request runs.
     */
    public class ConfirmGoodsTask extends AsyncTask<String, Object, Result> {
        @Override
        public Result doInBackground(String... params) {
            Result result = null;
            try {
                result = ApiClient.confirmGoods(getApp(), orderId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            // The dialog is dismissed only while the activity is not finishing, because it was
            // created with this activity as its context.
            if (progressDialog != null && !isFinishing()) {
                progressDialog.dismiss();
            }
            if (result != null && result.entity != null) {
                // On "40450" the server message is shown and the detail reloads with firstLoad
                // true, so the new status becomes the baseline and is not recorded as a change.
                if (result.getCode().equals("40450")) {
                    try {
                        Toast.makeText(AlbumOrderDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                        new GetOrderDetailTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(AlbumOrderDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(AlbumOrderDetailActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("正在保存，请稍后。。。");
            progressDialog.show();
        }
    }

    /**
     * Withdraws a pending return request; it is started only from the status 8 button, so
     * albumOrder has been loaded by then.
     */
    public class CancelReturnTask extends AsyncTask<String, Object, Result> {
        @Override
        public Result doInBackground(String... params) {
            Result result = null;
            try {
                result = ApiClient.cancelReturnGoods(getApp(), albumOrder.getRejectedId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (progressDialog != null && !isFinishing()) {
                progressDialog.dismiss();
            }
            if (result != null && result.entity != null) {
                // On "40490" the screen closes at once with RESULT_OK and toAlready 0 whatever the
                // from value, without going through goBack.
                if (result.getCode().equals("40490")) {
                    try {
                        Toast.makeText(AlbumOrderDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("toAlready", 0);
                        setResult(RESULT_OK, intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(AlbumOrderDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(AlbumOrderDetailActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shares the single progressDialog with ConfirmGoodsTask; the message is set again
            // before each show.
            progressDialog.setMessage("正在保存，请稍后。。。");
            progressDialog.show();
        }
    }
}
