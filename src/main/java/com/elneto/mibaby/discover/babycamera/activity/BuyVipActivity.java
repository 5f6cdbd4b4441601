/*
 * Runs the membership purchase screen: it loads the offer data, lets the user pick a package and a
 * duration, and prices that pair, then pays through Alipay or WeChat. onCreate starts
 * GetGoodsInfoTask, which fills productList, durationList, timeJson and priceJson, and the
 * selection callbacks then keep type, month, openTime, endTime, price and the order texts up to
 * date. The pay button in PayPopupWindow starts GetOrderInfoTask (Alipay) or GetWXOrderInfoTask
 * (WeChat), and both send those shared fields to the server. The Alipay result comes back to
 * mHandler on the UI thread, and a reported success is checked with the server by PayResultTask
 * before BuyVipResult opens.
 */
package com.elneto.mibaby.discover.babycamera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import pay.sdk.app.task.PaymentTask;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.discover.babycamera.bean.Product;
import com.elneto.mibaby.utils.SignUtils;
import com.elneto.mibaby.utils.StringUtils;
import com.elneto.mibaby.views.MultiLineRadioGroup;
import com.elneto.mibaby.wxapi.PayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyVipActivity extends BabyActivity implements
        View.OnClickListener, MultiLineRadioGroup.OnCheckedChangedListener {
    /**
     * pay() checks these four constants first, and it stops with a warning dialog if PARTNER,
     * RSA_PRIVATE or SELLER is empty; getOrderInfo and sign put them into the signed order string.
     */
    public static final String PARTNER = "";
    public static final String RSA_PRIVATE = "";
    public static final String RSA_PUBLIC = "";
    public static final String SELLER = "";
    public ImageView iconImg;
    public PayPopupWindow mPayPopupWindow;
    public RadioButton wxpayBtn;
    public RelativeLayout rl_wxpay;
    public RadioButton alipayBtn;
    public RelativeLayout rl_alipay;
    public int payType = 1;// 1 为支付宝支付，0 为微信支付
    /**
     * Value of Message.what that the Alipay worker thread uses so that mHandler can tell its
     * result apart; SDK_CHECK_FLAG is never handled in mHandler.
     */
    public static final int SDK_PAY_FLAG = 1;
    public static final int SDK_CHECK_FLAG = 2;
    public PayResultTask mPayResultTask;
    /**
     * These order fields are rewritten by GetGoodsInfoTask and onItemChecked, and they are read
     * when the popup is filled and when either order request is built.
     */
    public String orderTitle, orderDescribe, endTime, price;
    /**
     * Flat price list read at index typeNO + monthNO * monthTypeCount, so it must hold an entry
     * for every index that formula can produce.
     */
    public JSONArray priceJson;
    /**
     * Start dates as yyyyMMdd strings, read at the same position as the matching entry of
     * productList.
     */
    public JSONArray timeJson;
    public GetOrderInfoTask getOrderInfoTask;
    public GetGoodsInfoTask getGoodsInfoTask;
    public GetWXOrderInfoTask getWXOrderInfoTask;
    public MultiLineRadioGroup productType;
    public String className;
    public MultiLineRadioGroup monthType;
    public String classId;
    public Button btnJustBuy;
    public TextView priceText;
    public String outTradeNo;
    /**
     * monthNum is the month count of the chosen duration; typeNO and monthNO are the chosen
     * positions in the two radio groups, and both start at 0 to match the first items checked
     * after loading.
     */
    public int monthNum, typeNO, monthNO;
    public TextView startTime, stopTime;
    public ArrayList<Product.ProductTpye> productList;
    public ArrayList<Product.Duration> durationList;
    public int monthTypeCount;
    public TextView classNameTv;
    public TextView orderName, orderDescrib, pay_type, needCast;
    public IWXAPI api;
    /**
     * Start date of the chosen package split into parts; mon holds the 1-based month from the
     * string, which is why every getEndTime call passes mon - 1.
     */
    public int yea, mon, day;
    public String type;
    public String openTime;
    public String month;
    public RelativeLayout isGetting;
    public LinearLayout webview_error, ll_content;

    /**
     * Builds the end date by adding monthNum months to the start date and formatting it as
     * yyyyMMdd; the result is stored in the endTime field as well as returned.
     */
    public String getEndTime(int yea, int mon, int day, int monthNum) {
        endTime = "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        // Clearing first drops the current time of day and all other fields, so only the set date
        // takes part in the result.
        calendar.clear();
        // mon must be zero-based here, as Calendar needs; for a start string whose month part is
        // "03" the callers pass 2.
        calendar.set(yea, mon, day);
        // Calendar.add clamps the day when the target month is shorter, so day 31 plus one month
        // ends on the last day of the next month and does not roll into the month after.
        calendar.add(Calendar.MONTH, monthNum);
        endTime = formatter.format(calendar.getTime());
        return endTime;
    }

    /**
     * Binds the views and listeners; it must run before the goods task posts its result, because
     * that result fills the radio groups and text views found here.
     */
    private void initView() {
        webview_error = (LinearLayout) findViewById(R.id.webview_error);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        isGetting = (RelativeLayout) findViewById(R.id.is_getting);

        productType = (MultiLineRadioGroup) findViewById(R.id.productType);
        productType.setOnCheckChangedListener(this);
        classNameTv = (TextView) findViewById(R.id.className);
        // className comes from the launching intent and may be null, in which case the text simply
        // shows "null".
        classNameTv.setText("您当前购买的是" + className + "的监控权限");
        monthType = (MultiLineRadioGroup) findViewById(R.id.monthType);
        monthType.setOnCheckChangedListener(this);

        startTime = (TextView) findViewById(R.id.startTime);
        stopTime = (TextView) findViewById(R.id.stopTime);

        rl_wxpay = (RelativeLayout) findViewById(R.id.rl_wxpay);
        rl_alipay = (RelativeLayout) findViewById(R.id.rl_alipay);
        wxpayBtn = (RadioButton) findViewById(R.id.radioBtnWX);
        alipayBtn = (RadioButton) findViewById(R.id.radioBtnAli);
        rl_wxpay.setOnClickListener(this);
        rl_alipay.setOnClickListener(this);
        wxpayBtn.setOnClickListener(this);
        alipayBtn.setOnClickListener(this);
        priceText = (TextView) findViewById(R.id.price);
        btnJustBuy = (Button) findViewById(R.id.btnJustBuy);
        btnJustBuy.setOnClickListener(this);
        // The popup constructor assigns iconImg, orderName, orderDescrib, pay_type and needCast,
        // and the buy button's handler needs those fields, so creating the popup here is required.
        mPayPopupWindow = new PayPopupWindow(BuyVipActivity.this);
    }

    public void back(View view) {
        finish();
    }

    /**
     * isGetting, showContent and showError switch among three panels, so exactly one of loading,
     * content or error is visible at a time.
     */
    public void isGetting() {
        isGetting.setVisibility(View.VISIBLE);
        ll_content.setVisibility(View.GONE);
        webview_error.setVisibility(View.GONE);
    }

    public void showContent() {
        isGetting.setVisibility(View.GONE);
        ll_content.setVisibility(View.VISIBLE);
        webview_error.setVisibility(View.GONE);
    }

    public void showError() {
        isGetting.setVisibility(View.GONE);
        ll_content.setVisibility(View.GONE);
        webview_error.setVisibility(View.VISIBLE);
    }

    public void needKnow(View view) {
        Intent intent = new Intent(this, BuyNeedKnow.class);
        startActivity(intent);
    }

    /**
     * The row and radio-button branches set both buttons each time, so only one shows checked and
     * payType always matches it; the buy button only fills and shows the popup, and no request is
     * sent until the popup's own pay button is pressed.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.rl_alipay) {
            alipayBtn.setChecked(true);
            wxpayBtn.setChecked(false);
            payType = 1;
        } else if (view.getId() == R.id.rl_wxpay) {
            alipayBtn.setChecked(false);
            wxpayBtn.setChecked(true);
            payType = 0;
        } else if (view.getId() == R.id.radioBtnAli) {
            alipayBtn.setChecked(true);
            wxpayBtn.setChecked(false);
            payType = 1;
        } else if (view.getId() == R.id.radioBtnWX) {
            alipayBtn.setChecked(false);
            wxpayBtn.setChecked(true);
            payType = 0;
        } else if (view.getId() == R.id.btnJustBuy) {
            // 填充支付弹窗内容
            orderName.setText(orderTitle);
            // price is the string taken from priceJson, shown with the currency suffix; it is null
            // if loading failed.
            orderDescrib.setText(orderDescribe);
            needCast.setText(price + "元");
            if (payType == 0) {
                iconImg.setImageResource(R.drawable.wxpay_icon);
                pay_type.setText("微信支付");
            } else {
                iconImg.setImageResource(R.drawable.ali_icon);
                pay_type.setText("支付宝支付");
            }
            // Anchored to the root layout at the bottom and sized to match the parent, so the
            // popup covers the whole screen.
            mPayPopupWindow.showAtLocation((View) findViewById(R.id.buy_vip),
                    Gravity.BOTTOM, 0, 0);
            mPayPopupWindow.update();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_vip);
        // Both extras are read before initView because initView puts className into the header
        // text and the tasks send classId.
        classId = getIntent().getStringExtra("classId");
        className = getIntent().getStringExtra("className");
        initView();
        // Loading starts at once and runs on the thread pool, so it does not wait for other
        // AsyncTasks on the serial executor.
        getGoodsInfoTask = new GetGoodsInfoTask();
        getGoodsInfoTask
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        // Cancelling every task that has started means none of their onPostExecute methods touch
        // views or call finish on an activity that is already destroyed; cancel(true) also
        // interrupts a task's background thread.
        if (getOrderInfoTask != null) {
            getOrderInfoTask.cancel(true);
        }
        if (getGoodsInfoTask != null) {
            getGoodsInfoTask.cancel(true);
        }
        if (mPayResultTask != null) {
            mPayResultTask.cancel(true);
        }
        if (getWXOrderInfoTask != null) {
            getWXOrderInfoTask.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * 获取基本信息
     */
    public class GetGoodsInfoTask extends
            AsyncTask<String, Object, com.elneto.mibaby.api.Result> {
        private GetGoodsInfoTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shows the loading panel before the request, and onPostExecute always replaces it
            // with the content or error panel.
            isGetting();
        }

        @Override
        public com.elneto.mibaby.api.Result doInBackground(
                String... arg0) {
            // Any failure in the request becomes a null result, which onPostExecute shows as the
            // error panel.
            try {
                return ApiClient.getGoodsInfo(getApp(), classId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            if (result != null) {
                // Only this response code with a non-null entity is parsed; any other code or a
                // missing entity shows the error panel.
                if (result.entity != null
                        && "22007".equals(result.getCode())) {
                    try {
                        Product product = Product.parse((JSONObject) result.entity);
                        productList = product.getmProductTpye();
                        durationList = product.getmDuration();
                        timeJson = product.getTime();

                        // The first start date is split as yyyyMMdd, with characters 0-3 as year,
                        // 4-5 as month and the rest as day; a shorter or non-numeric string throws
                        // and falls into the catch that shows the error panel.
                        String yearStr = ((String) timeJson.get(0)).substring(0, 4);
                        yea = Integer.valueOf(yearStr);
                        String monthStr = ((String) timeJson.get(0)).substring(4, 6);
                        mon = Integer.valueOf(monthStr);
                        String dayStr = ((String) timeJson.get(0)).substring(6);
                        day = Integer.valueOf(dayStr);
                        // An empty durationList or timeJson also throws here and ends in
                        // showError, so the content panel only appears when there is at least one
                        // entry of each.
                        monthNum = Integer.valueOf(durationList.get(0).getMonth());
                        endTime = getEndTime(yea, mon - 1, day, monthNum);

                        //套餐类型
                        int typeCount = productList.size();
                        //套餐时长
                        monthTypeCount = durationList.size();

                        // Adds every package name to the group and checks the first one, copying
                        // its type, start date and title into the order fields.
                        for (int i = 0; i < typeCount; i++) {
                            productType.append(productList.get(i).getName());
                            if (i == 0) {
                                productType.setItemChecked(0);
                                type = productList.get(0).getType();
                                startTime.setText(StringUtils.String2Time((String) timeJson.get(0)));
                                orderTitle = "童乐会员" + productList.get(0).getName();
                            }
                        }
                        // Adds every duration name and checks the first one; its type, name and
                        // the first start date become the default order fields, and the end date
                        // is computed again from them.
                        for (int i = 0; i < monthTypeCount; i++) {
                            monthType.append(durationList.get(i).getName());
                            if (i == 0) {
                                monthType.setItemChecked(0);
                                month = durationList.get(0).getType();
                                openTime = (String) timeJson.get(0);
                                orderDescribe = durationList.get(0).getName();
                                endTime = getEndTime(yea, mon - 1, day, monthNum);
                                stopTime.setText(StringUtils.String2Time(endTime));
                            }
                        }
                        priceJson = product.getPrice();
                        // With typeNO and monthNO still 0 this reads index 0 of the price list.
                        price = (String) priceJson.get(typeNO + monthNO * monthTypeCount);
                        priceText.setText(price + "元");
                        showContent();
                    } catch (Exception e) {
                        e.printStackTrace();
                        showError();
                    }
                } else {
                    showError();
                }
            } else {
                showError();
            }
        }
    }

    /**
     * Full-screen focusable popup showing the order summary, with pay and cancel buttons; it
     * writes its child views into the outer activity fields.
     */
    public class PayPopupWindow extends PopupWindow {

        public PayPopupWindow(Activity context) {
            View view = View.inflate(context, R.layout.pay_popup_window, null);
            setAnimationStyle(R.style.popwin_anim_style);
            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.MATCH_PARENT);
            setContentView(view);
            setFocusable(true);
            setOutsideTouchable(true);
            update();
            // Setting a background drawable together with outside-touchable lets a touch outside
            // the content close the popup.
            ColorDrawable dw = new ColorDrawable(0x33000000);
            setBackgroundDrawable(dw);
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            Button btnPay = (Button) view.findViewById(R.id.pay_btn);
            iconImg = (ImageView) view.findViewById(R.id.iconImg);
            orderName = (TextView) view.findViewById(R.id.order_name);
            orderDescrib = (TextView) view.findViewById(R.id.order_describ);
            pay_type = (TextView) view.findViewById(R.id.pay_tpye);
            needCast = (TextView) view.findViewById(R.id.need_cast);

            // payType picks the channel: 0 goes to the WeChat path and any other value to Alipay.
            btnPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (payType == 0) {
                        String APP_ID = "YOUR_WECHAT_APP_ID";
                        api = WXAPIFactory
                                .createWXAPI(BuyVipActivity.this, null);
                        api.registerApp(APP_ID);
                        // 微信版本需支持支付接口
                        if (!(api.getWXAppSupportAPI() >= 570425345)) {
                            Toast.makeText(BuyVipActivity.this, "未安装微信或微信版本过低", Toast.LENGTH_SHORT).show();
                            // Returning here skips dismiss(), so the popup stays open after the
                            // toast.
                            return;
                        }
                        // api was just created and registered above, and GetWXOrderInfoTask later
                        // calls api.sendReq with it, so this path must set it first.
                        getWXOrderInfoTask = new GetWXOrderInfoTask();
                        getWXOrderInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        getOrderInfoTask = new GetOrderInfoTask();
                        getOrderInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    // The popup closes as soon as the order request starts; the request result is
                    // reported by the task through a toast, the error panel or a new screen.
                    dismiss();
                }
            });

            // 取消按钮
            view.findViewById(R.id.cancel)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //通过点击事件消失
                            dismiss();
                        }
                    });
        }
    }

    /**
     * 获取订单信息
     */
    public class GetOrderInfoTask extends
            AsyncTask<String, Object, com.elneto.mibaby.api.Result> {
        private GetOrderInfoTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public com.elneto.mibaby.api.Result doInBackground(
                String... arg0) {
            try {
                // Sends the current selection (class, type, price, start and end dates, duration)
                // to the server so it can create the order.
                return ApiClient.getOrderInfo(getApp(), classId, type,
                        price, openTime, endTime, month);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            if (result != null) {
                try {
                    // This code with a non-null entity means the order was created, and the entity
                    // is taken as the order number.
                    if (result.entity != null
                            && "30004".equals(result.getCode())) {
                        // outTradeNo is kept in a field because pay() signs it into the order and
                        // mHandler later passes it to PayResultTask or BuyVipResult.
                        outTradeNo = (String) result.entity;
                        pay();
                    } else {
                        // Any other code shows the server's message and leaves the screen open, so
                        // the user can try again.
                        Toast.makeText(BuyVipActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A cast failure when the entity is not a String ends here and hides the
                    // content behind the error panel.
                    e.printStackTrace();
                    showError();
                }

            } else {
                // A null result means the request threw, so the error panel and a toast are shown.
                showError();
                Toast.makeText(BuyVipActivity.this, "服务器异常", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 微信获取订单信息
     */
    public class GetWXOrderInfoTask extends
            AsyncTask<String, Object, com.elneto.mibaby.api.Result> {
        private GetWXOrderInfoTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public com.elneto.mibaby.api.Result doInBackground(
                String... arg0) {
            try {
                // Same parameters as the Alipay order; the server's reply holds the signed fields
                // that PayReq needs.
                return ApiClient.getWXOrderInfo(getApp(), classId, type,
                        price, openTime, endTime, month);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            if (result != null) {
                // Only this code builds and sends the WeChat request; a null entity with this code
                // does nothing further.
                if (result.getCode() != null
                        && "30004".equals(result.getCode())) {
                    // A ClassCastException here is not caught, because only JSONException is
                    // handled below.
                    JSONObject json = (JSONObject) result.entity;
                    if (json != null) {
                        PayReq req = new PayReq();
                        try {
                            req.appId = json.getString("appid");
                            req.partnerId = json.getString("partnerid");// 商户号
                            req.prepayId = json.getString("prepayid");// 预支付交易会话ID
                            req.nonceStr = json.getString("noncestr");// 随机字符串
                            req.timeStamp = json.getString("timestamp");// 时间戳
                            req.packageValue = json.getString("package");
                            req.sign = json.getString("sign");
                            // The order number with a "1" appended is passed as extData, so it
                            // comes back with the WeChat response.
                            req.extData = json.getString("out_trade_no") + "1";
                            // The activity closes only when the request was handed to WeChat; if
                            // sendReq returns false it stays open with nothing shown.
                            if (api.sendReq(req)) {
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // On a failure code the screen closes first and then shows the server's
                    // message; the toast still appears because Toast does not need the activity to
                    // be showing.
                    finish();
                    Toast.makeText(BuyVipActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null result means the request threw; unlike the Alipay path, the content panel
                // stays visible.
                Toast.makeText(BuyVipActivity.this, "服务器异常", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onItemChecked(MultiLineRadioGroup group, int pos, boolean isChecked) {
        switch (group.getId()) {
            case R.id.productType:  //套餐类型选择 change
                try {
                    // Only the package position changes here; monthNum keeps the current duration,
                    // so the new end date is the new start date plus that duration.
                    typeNO = pos;
                    type = productList.get(pos).getType();
                    // Each package has its own start date, taken from timeJson at the same
                    // position, so the start and end shown both change.
                    openTime = (String) timeJson.get(pos);
                    startTime.setText(StringUtils.String2Time(openTime));

                    orderTitle = "童乐会员" + productList.get(pos).getName();

                    String yearStr = ((String) timeJson.get(pos)).substring(0, 4);
                    yea = Integer.valueOf(yearStr);
                    String monthStr = ((String) timeJson.get(pos)).substring(4, 6);
                    mon = Integer.valueOf(monthStr);
                    String dayStr = ((String) timeJson.get(pos)).substring(6);
                    day = Integer.valueOf(dayStr);
                    // Example: with monthNum 3 and a start string whose month part is "11", mon is
                    // 11, getEndTime gets 10, and Calendar carries the result over into the next
                    // year.
                    endTime = getEndTime(yea, mon - 1, day, monthNum);
                    stopTime.setText(StringUtils.String2Time(endTime));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.monthType:  //会员时长选择 change
                // The duration change keeps yea, mon and day from the current package and only
                // replaces the month count.
                monthNO = pos;
                month = durationList.get(pos).getType();
                // getMonth() is parsed as an integer; a non-numeric value throws
                // NumberFormatException, which is not caught here.
                monthNum = Integer.valueOf(durationList.get(pos).getMonth());
                endTime = getEndTime(yea, mon - 1, day, monthNum);

                orderDescribe = durationList.get(pos).getName();  //订单描述

                stopTime.setText(StringUtils.String2Time(endTime));
                break;
            default:
                break;
        }
        //两种 change 后都刷新价格
        try {
            // Example: with typeNO 1, monthNO 2 and monthTypeCount 3 the price is read from index
            // 7.
            price = (String) priceJson.get
                    (typeNO + monthNO * monthTypeCount);
            priceText.setText(price + "元");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 调起支付宝
     */
    public void pay() {
        // Runs only after GetOrderInfoTask has stored outTradeNo; when a required constant is
        // empty the dialog's button closes the whole activity.
        if (TextUtils.isEmpty(PARTNER) || TextUtils.isEmpty(RSA_PRIVATE)
                || TextUtils.isEmpty(SELLER)) {
            new AlertDialog.Builder(this).setTitle("警告")
                    .setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialoginterface, int i) {
                            finish();
                        }
                    }).show();
            // Returns without signing or starting the worker thread, so no Alipay call happens in
            // this case.
            return;
        }

        // 订单
        String orderInfo = getOrderInfo(orderTitle, orderDescribe , price, outTradeNo);

        // 对订单做RSA 签名
        String sign = sign(orderInfo);
        // Only the signature is URL-encoded because the order string itself is what was signed and
        // must stay the same; if encoding fails the raw signature is used.
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                + getSignType();

        // PaymentTask.pay blocks until the Alipay flow returns, so it runs on its own thread and
        // hands the raw result string to mHandler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造支付宝支付对象
                PaymentTask alipay = new PaymentTask(BuyVipActivity.this);
                // 调用支付接口
                String result = alipay.pay(payInfo);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Sending through mHandler puts the result handling back on the UI thread, where
                // starting activities and finishing are allowed.
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    /**
     * get the sdk version. 获取SDK版本号
     */
    public void getSDKVersion() {
        // Creates a PaymentTask only to read its version and shows it in a toast; it starts no
        // payment.
        PaymentTask payTask = new PaymentTask(this);
        String version = payTask.getVersion();
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * the main looper.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the raw string returned by PaymentTask.pay, and only its
                    // resultStatus is used below.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 向服务端查询该笔订单的支付结果
                    	mPayResultTask = new PayResultTask(BuyVipActivity.this, outTradeNo);
                    	mPayResultTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    } else {
                        // Both non-success outcomes open the result screen and close this one;
                        // only the pending case passes outTradeNo, so the result screen can query
                        // that order later.
                        Intent intent = new Intent(BuyVipActivity.this, BuyVipResult.class);
                        // “8000”代表支付结果待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            intent.putExtra("result", "needConfirm");
                            intent.putExtra("outTradeNo", outTradeNo);
                        } else {
                            // 其他值判断为支付失败
                            intent.putExtra("result", "failed");
                        }
                        BuyVipActivity.this.startActivity(intent);
                        finish();
                    }
                    break;

                }
                default:
                    break;
            }
        }
    };

    /**
     * 支付宝获取订单信息
     *
     * @param subject    商品名称
     * @param body       商品详情
     * @param price      商品价格
     * @param outTradeNo 订单号
     * @return 订单信息字符串
     */
    public String getOrderInfo(String subject, String body, String price, String outTradeNo) {
        // 合作者身份ID
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";

        // 卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\" \"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间为30分钟
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        orderInfo += "&return_url=\"m.alipay.com\"";

        // Each value is wrapped in double quotes and the pairs are joined by "&"; pay() signs this
        // exact string and then appends the sign and sign_type pairs.
        return orderInfo;
    }

    /**
     * sign the order info. 对订单信息进行签名
     *
     * @param content 待签名订单信息
     */
    public String sign(String content) {
        // Signs with RSA_PRIVATE through SignUtils; the algorithm must match the type that
        // getSignType declares.
        return SignUtils.sign(content, RSA_PRIVATE);
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    public String getSignType() {
        // Returns the final pair of the pay string, in the same quoted form used by getOrderInfo.
        return "sign_type=\"RSA\"";
    }

    /**
     * Static and given the activity and order number explicitly, so it works from mHandler without
     * other outer fields.
     */
    public static class PayResultTask extends
            AsyncTask<String, Object, com.elneto.mibaby.api.Result> {
        /**
         * Used for the Application in the request and for starting and finishing the screen when
         * the result arrives.
         */
        public Activity mContext;
        public String mOutTradeNo;

        public PayResultTask(Activity context, String outTradeNo) {
            this.mContext = context;
            this.mOutTradeNo = outTradeNo;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public com.elneto.mibaby.api.Result doInBackground(
                String... arg0) {
            try {
                // Asks the server for the payment state of this order; any failure becomes null.
                return ApiClient.payResult((MibabyApplication) mContext.getApplication(), mOutTradeNo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            if (result != null) {
                // Only this code counts as a confirmed purchase; any other code clears the flag
                // and shows the server's message.
                if (result.getCode() != null
                        && "30000".equals(result.getCode())) {
                    // Sets the shared success flag in CameraListActivity so that screen can see a
                    // purchase was confirmed.
                    CameraListActivity.BUYSUCCESS = true;

                    Bundle payInfo = new Bundle();

                    // The buyInfo fields are optional; each one is copied only if present, so the
                    // result screen may get an empty Bundle.
                    if (result.entity != null) {
                        JSONObject json = (JSONObject) result.entity;
                        if (json.has("buyInfo")) {
                            try {
                                JSONObject buyInfo = json
                                        .getJSONObject("buyInfo");
                                if (buyInfo.has("info")) {
                                    payInfo.putString("info", buyInfo.getString("info"));
                                }
                                if (buyInfo.has("start_time")) {
                                    payInfo.putString("start_time", buyInfo.getString("start_time"));
                                }
                                if (buyInfo.has("end_time")) {
                                    payInfo.putString("end_time", buyInfo.getString("end_time"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The result screen gets the success marker, the purchase details and
                    // buySuccess, and the buying screen is then finished.
                    Intent bintent = new Intent(mContext, BuyVipResult.class);
                    bintent.putExtra("result", "success");
                    bintent.putExtra("payInfo", payInfo);
                    bintent.putExtra("buySuccess", true);
                    mContext.startActivity(bintent);
                    mContext.finish();
                } else {
                    // A failed check leaves this activity open so the message can be read.
                    CameraListActivity.BUYSUCCESS = false;
                    Toast.makeText(mContext, result.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else {
                // Null means the query threw; the flag is left unchanged and the screen stays
                // open.
                Toast.makeText(mContext, "服务器异常result == null", Toast.LENGTH_LONG).show();
            }
        }
    }
}
