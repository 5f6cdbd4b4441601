/*
 * Shows an order's title, amount, number and name and lets the user pay it through either the
 * PaymentTask SDK or WeChat. The SDK path builds a quoted key=value order string, signs it, runs
 * the blocking pay call on a new thread and posts the raw result to MyHandler. MyHandler then
 * checks the status through PayResult and either asks the server for the final result with
 * PayResultTask or opens BuyVipResult. The WeChat path checks the installed API level, fetches
 * prepay fields from the server in GetWXOrderInfoTask and sends a PayReq to the WeChat app.
 * tradeNo is static, and the static MyHandler reads it directly.
 */
package com.elneto.mibaby.me.micredits.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import pay.sdk.app.task.PaymentTask;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.discover.babycamera.activity.BuyVipResult;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.utils.SignUtils;
import com.elneto.mibaby.wxapi.PayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值支付页面
 */

public class RechargePaymentActivity extends BabyActivity {
    public String title;
    public TextView payCost;
    public TextView order_num;
    public String money;
    public TextView order_name;
    public TextView btnPay;
    public TextView tvTitle;
    public String tradeTitle;
    /**
     * Static, so it is shared by every instance and overwritten by each onCreate; the handler and
     * tasks always see the most recently opened order.
     */
    public static String tradeNo;
    /**
     * Created while the activity is constructed on the main thread, so messages posted from the
     * pay thread are handled on the main thread.
     */
    public MyHandler mHandler = new MyHandler(RechargePaymentActivity.this);
    //微信支付的stuff
    public IWXAPI api;
    public GetWXOrderInfoTask getWXOrderInfoTask;
    public TextView btnPayWX;

    public static final String TAG = "RechargePaymentActivity";

    /**
     * Static with a WeakReference, so queued pay results do not keep a finished activity
     * reachable.
     */
    public static class MyHandler extends Handler {
        public WeakReference<RechargePaymentActivity> activityRef;

        public MyHandler(RechargePaymentActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final RechargePaymentActivity activity = activityRef.get();
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    Loger.e(TAG, "handleMessage: " + System.currentTimeMillis());
                    // PayResult parses the raw string returned by PaymentTask.pay; only its status
                    // is used for the decision below.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String result = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    Loger.e(TAG, "handleMessage: " + resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        new PayResultTask(activity, tradeNo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Intent intent = new Intent(activity, BuyVipResult.class);
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000") || TextUtils.equals(resultStatus, "6004")) {
                            // 判断resultStatus 为6004则代表网络出现问题,但不一定没付款，需服务器配合查订单
                            intent.putExtra("result", "needConfirm");
                            // The order number travels with the needConfirm marker so the result
                            // screen has the order that still needs checking.
                            intent.putExtra("outTradeNo", tradeNo);
                            activity.startActivity(intent);
                            // Finishing after startActivity removes this page from the back stack,
                            // so leaving the result screen does not return here.
                            activity.finish();
                        } else if (TextUtils.equals(resultStatus, "6001") || TextUtils.equals(resultStatus, "6002")) {
                            //说明是用户取消,或通知中断
                        }
                        else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            intent.putExtra("result", "failed");
                            // Status codes not handled above open the result screen as failed,
                            // without an order number.
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_payment);
        title = getIntent().getStringExtra("title");
        tradeTitle = getIntent().getStringExtra("tradeTitle");
        money = getIntent().getStringExtra("money");
        // Overwrites the shared static order number that MyHandler and GetWXOrderInfoTask read
        // later.
        tradeNo = getIntent().getStringExtra("tradeNo");
        findViews();
        initView();
    }

    private void findViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        payCost = (TextView) findViewById(R.id.payCost);
        order_num = (TextView) findViewById(R.id.order_num);
        order_name = (TextView) findViewById(R.id.order_name);
        btnPay = (TextView) findViewById(R.id.btnPay);
        btnPayWX = (TextView) findViewById(R.id.btnPayWX);
    }

    private void initView() {
        tvTitle.setText(title);
        payCost.setText(money);
        order_num.setText("订单编号：" + tradeNo);
        order_name.setText("订单名称：" + tradeTitle);
        // The SDK path; pay() does its network work on its own thread, so the click returns at
        // once.
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        btnPayWX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new api is created on every tap; GetWXOrderInfoTask.onPostExecute sends
                // through this field, so it must be set before the task starts.
                api = WXAPIFactory.createWXAPI(RechargePaymentActivity.this,null);
                api.registerApp("YOUR_WX_APP_ID");
                // 570425345: lowest WeChat API level that supports payment
                boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
                // Returning here means no order request is made when the check fails.
                if (!isPaySupported) {
                    Toast.makeText(RechargePaymentActivity.this,"未安装微信或微信版本过低",Toast.LENGTH_SHORT).show();
                    return;
                }
                getWXOrderInfoTask = new GetWXOrderInfoTask();
                getWXOrderInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Requests WeChat prepay fields for the static tradeNo and, on success, hands them to the
     * WeChat app as a PayReq.
     */
    public class GetWXOrderInfoTask extends AsyncTask<String, Object, Result> {

        private GetWXOrderInfoTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.getMiLiWXOrderInfo(getApp(),tradeNo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            if (result != null) {
                // The constant comes first and the null check stays, so a missing code falls
                // through to the rejection branch.
                if (result.getCode() != null && "37660".equals(result.getCode())) {
                    // Any absent key makes getString throw JSONException; it is only printed, so
                    // the page stays open with no message.
                    JSONObject obj = (JSONObject) result.entity;
                    if (obj != null) {
                        PayReq req = new PayReq();
                        try {
                            req.appId = obj.getString("appid");
                            req.partnerId = obj.getString("partnerid");
                            req.prepayId = obj.getString("prepayid");
                            req.nonceStr = obj.getString("noncestr");
                            req.timeStamp = obj.getString("timestamp");
                            req.packageValue = obj.getString("package");
                            req.sign = obj.getString("sign");
                            String outTradeNo = obj.getString("out_trade_no");
                            // The order number gets "2" appended, so "T100" is sent as "T1002".
                            req.extData = outTradeNo + "2";
                            // The page closes only when the request is handed to WeChat; if
                            // sendReq returns false the user stays here and can retry.
                            if (api.sendReq(req)) {
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A server rejection closes the page and then shows the server's message; the
                    // toast still appears after finish.
                    finish();
                    Toast.makeText(RechargePaymentActivity.this,result.getMessage(),Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null result means the request threw; the page stays open so the user can try
                // again.
                Toast.makeText(RechargePaymentActivity.this,"服务器异常",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Static task with a strong reference to the activity; it asks the server for the final charge
     * result and routes to BuyVipResult.
     */
    public static class PayResultTask extends AsyncTask<String, Object, Result> {
        public Activity mContext;
        public String mOutTradeNo;

        public PayResultTask(Activity activity, String tradeNo) {
            mContext = activity;
            mOutTradeNo = tradeNo;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                Loger.e(TAG, "doInBackground: " + System.currentTimeMillis() + " " + mOutTradeNo + "  ");
                // The application object must be a MibabyApplication, or the cast throws and the
                // task returns null.
                return ApiClient.getChargeResult(((MibabyApplication) mContext.getApplication()),
                        mOutTradeNo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            Loger.e(TAG, "onPostExecute: " + System.currentTimeMillis());
            if (result != null) {
                Loger.e(TAG, "查询支付宝付款结果: " + result.toString());
                Intent intent = new Intent(mContext, BuyVipResult.class);
                // Only this code is a success; any other code still opens the result screen, with
                // buySuccess false.
                if (result.getCode().equals("37480")) {
                    intent.putExtra("buySuccess", true);
                } else {
                    intent.putExtra("buySuccess", false);
                }
                // The marker tells BuyVipResult that it was opened from this payment flow.
                intent.putExtra("fromPaymentActivity", true);
                mContext.startActivity(intent);
                mContext.finish();
            } else {
                // A null result shows a toast and leaves the activity open, so the user is not
                // sent to a result screen.
                Toast.makeText(mContext,"服务器异常",Toast.LENGTH_LONG).show();
            }
        }
    }

    // message code for the Alipay result sent to mHandler
    private static final int SDK_PAY_FLAG = 200;

    /**
     * Joins key="value" pairs with "&" and inserts the arguments without escaping; subject "Milk",
     * price "0.01" and number "T1" give ...&out_trade_no="T1"&subject="Milk"...&total_fee="0.01".
     */
    public String getOrderInfo(String subject, String body, String price, String outTradeNo) {

        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + "" + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + "" + "\"";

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
        orderInfo += "&service=" + "\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=" + "\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=" + "\"utf-8\"";

        // 设置未付款交易的超时时间
        // 默认30分钟，一旦超时，该笔交易就会自动被关闭。
        // 取值范围：1m～15d。
        // m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
        // 该参数数值不接受小数点，如1.5h，可转换为90m。
        orderInfo += "&it_b_pay=" + "\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径，可空
        orderInfo += "&return_url=" + "\"m.alipay.com\"";

        return orderInfo;
    }

    public void pay() {
        if (TextUtils.isEmpty("") || TextUtils.isEmpty("") || TextUtils.isEmpty("")) {
            new AlertDialog.Builder(this).setTitle("警告").setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int i) {
                            finish();
                        }
                    }).show();
            // The dialog's button finishes the page, and returning here skips building and sending
            // the order.
            return;
        }
        // Argument order maps tradeTitle to subject, title to body, money to total_fee and tradeNo
        // to out_trade_no.
        String orderInfo = getOrderInfo(tradeTitle, title, money, tradeNo);

        /**
         * 特别注意，这里的签名逻辑需要放在服务端，切勿将私钥泄露在代码中！
         */
        String sign = sign(orderInfo);
        // UTF-8 is a charset every Java runtime must support, so the catch never runs in practice;
        // if it did, the unencoded sign would be used.
        try {
            /**
             * 仅需对sign 做URL编码
             */
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        /**
         * 完整的符合支付宝参数规范的订单信息
         */
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PaymentTask alipay = new PaymentTask(RechargePaymentActivity.this);
                // 调用支付接口，获取支付结果
                Loger.e(TAG, "run: " + System.currentTimeMillis());
                // The pay call blocks until the SDK returns a result string, which is why it runs
                // on the thread started below.
                String result = alipay.pay(payInfo);

                // what is set to SDK_PAY_FLAG, the only case MyHandler acts on; any other what is
                // ignored.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Queued to the main thread, where MyHandler can start activities and tasks.
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 获取签名字符串
     *
     * @param url 需要签名的订单信息
     */
    public String sign(String url) {
        // Delegates to SignUtils.sign; the order string is signed as one unit, exactly as built by
        // getOrderInfo.
        return SignUtils.sign(url, "");
    }

    /**
     * 获取签名方式
     */
    public String getSignType() {
        // Returns a complete key="value" pair, not just the type name, because pay() appends it
        // unchanged.
        return "sign_type=\"RSA\"";
    }
}
