/*
 * Shows one school fee bill and pays it through a payment SDK, with a second route through
 * AbcPayWebview. onCreate fills the labels from the intent and starts AbcPayTask, which fetches
 * the url that toAbcPayWebView later opens. Tapping btnPay runs GetOrderInfoTask to store the
 * trade number, then pay builds and signs an order string and calls the SDK on a worker thread,
 * which posts the raw result to MyHandler. The handler then confirms success with PayResultTask,
 * reports a state change with ChangePayStat, or opens BuyVipResult. The static outTradeNo,
 * paymentId and payState are shared with these static classes.
 */
package com.elneto.mibaby.classcircle.payment.activity;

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
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.common.bean.RedUnReadInfo;
import com.elneto.mibaby.discover.babycamera.activity.BuyVipResult;
import com.elneto.mibaby.utils.ClickUtils;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.utils.SignUtils;
import com.elneto.mibaby.wxapi.PayResult;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 支付界面
 */
public class PaymentActivity extends BabyActivity implements View.OnClickListener {

    public static final String TAG = "PaymentActivity";
    // 商户PID
    private static final String PARTNER = "";
    /** 商户受款账号  */
    private static final String SELLER = "";
    /** 商户私钥 */
    private static final String RSA_PRIVATE = "";

    /**
     * The Message.what value the worker thread uses to post the SDK result. MyHandler ignores
     * every other value.
     */
    private static final int SDK_PAY_FLAG = 200;

    public TextView btnPay;
    public TextView schoolNameView;
    public TextView payCost;
    public TextView order_name;
    public TextView order_num;

    public String mSchoolName;
    public String mPrice;
    /**
     * Static so that the static MyHandler can read it. GetOrderInfoTask sets it from trade_no and
     * leaves the earlier value when that field is missing.
     */
    public static String outTradeNo;
    public String mOrderName;
    public String mOrderNum;
    /**
     * Static for the same reason. Every onCreate overwrites it, so the handler and tasks always
     * use the id of the most recently created screen.
     */
    public static String paymentId;
    /**
     * Defaults to 7 when the intent carries no payState. MyHandler rewrites it on results 6001 and
     * 6002 before sending it to the server.
     */
    public static int payState;
    /**
     * Empty until AbcPayTask stores the returned url. toAbcPayWebView will not open the page while
     * it is empty.
     */
    public String url = "";

    /**
     * Built with this activity at construction time. It holds the activity only weakly, so a late
     * SDK result does not keep a finished screen alive.
     */
    public MyHandler mHandler = new MyHandler(PaymentActivity.this);

    public void back(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        mSchoolName = getApp().getCurrentChild().getSchoolName();
        mPrice = getIntent().getStringExtra("price");
        mOrderName = getIntent().getStringExtra("order_name");
        mOrderNum = getIntent().getStringExtra("order_num");
        paymentId = getIntent().getStringExtra("paymentId");
        payState = getIntent().getIntExtra("payState",7);

        btnPay = (TextView) findViewById(R.id.btnPay);
        schoolNameView = (TextView) findViewById(R.id.schoolName);
        payCost = (TextView) findViewById(R.id.payCost);
        order_name = (TextView) findViewById(R.id.order_name);
        order_num = (TextView) findViewById(R.id.order_num);

        btnPay.setOnClickListener(this);

        String schoolName = String.format(getString(R.string.pay_school_name),mSchoolName);
        schoolNameView.setText(schoolName);

        payCost.setText(mPrice);

        String orderNum = String.format(getString(R.string.order_num),paymentId);
        order_num.setText(orderNum);

        String orderName = String.format(getString(R.string.order_name),mOrderName);
        order_name.setText(orderName);

        // Fetches the AbcPay url as soon as the screen opens, so it is usually ready before the
        // user taps the web route.
        AbcPayTask abcPayTask = new AbcPayTask();
        //并行
        abcPayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnPay:
                // A click that ClickUtils.isFastDoubleClick(1000) flags is ignored, so rapid taps
                // don't start several order requests.
                if (ClickUtils.isFastDoubleClick(1000)){
                    return;
                }
                getOrderInfoTask = new GetOrderInfoTask();
                getOrderInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }
    }

    public static class MyHandler extends Handler {
        public WeakReference<PaymentActivity> activityRef;

        public MyHandler(PaymentActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            // The activity is looked up from the weak reference only when the message arrives.
            PaymentActivity activity = activityRef.get();
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    Loger.e(TAG, "handleMessage: "+System.currentTimeMillis());
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    Loger.e(TAG,"handleMessage: "+resultStatus);
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //支付成功时候再确认一次
                        PayResultTask payResultTask = new PayResultTask(activity,outTradeNo);
                        payResultTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Intent intent = new Intent(activity, BuyVipResult.class);
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        // "6004"代表用户在后续支付宝中点击返回了，应该看到的是未支付
                        if (TextUtils.equals(resultStatus, "8000") || TextUtils.equals(resultStatus, "6004")) {
                            // Results 8000 and 6004 open BuyVipResult as needConfirm, carrying the
                            // trade number, and close this screen.
                            intent.putExtra("result", "needConfirm");
                            intent.putExtra("outTradeNo", outTradeNo);
                            activity.startActivity(intent);
                            activity.finish();
                        }else if(TextUtils.equals(resultStatus, "6001") || TextUtils.equals(resultStatus, "6002")) {
                            /*重置缴费状态*/
                            if(payState==5){
                                payState = 3;   //未支付
                            }else {
                                payState = 7;//其他支付不变
                            }
                            ChangePayStat changePayStat = new ChangePayStat(activity,paymentId,payState);
                            changePayStat.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }  else {
                            /*支付失败的时候确认一次*/
                            ChangePayStat changePayStat = new ChangePayStat(activity,paymentId,3);
                            changePayStat.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            intent.putExtra("result", "failed");
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    public GetOrderInfoTask getOrderInfoTask;

    /**
     * Fetches the trade number for paymentId. A null result means the request threw.
     */
    public class GetOrderInfoTask extends AsyncTask<String, Object, Result> {

        private GetOrderInfoTask() {
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.getOrderNum(getApp(),paymentId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            if (result != null) {
                Loger.e(TAG,"onPostExecute: "+result.entity);
                try {
                    // Only code 30004 with a non-null entity goes on to pay(). pay() runs even
                    // without trade_no, and then uses whatever outTradeNo already held.
                    if(result.entity != null && "30004".equals(result.getCode())){
                        JSONObject orderInfoJson = (JSONObject)result.entity;
                        if(orderInfoJson.has("trade_no")){
                            outTradeNo = orderInfoJson.getString("trade_no");
                        }
                        pay();
                    }else {
                        Toast.makeText(PaymentActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Parse errors here are only printed. The user sees no toast and pay() is not
                    // reached.
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(PaymentActivity.this, "服务器异常", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }


    /**
     * create the order info. 创建商户订单信息
     *
     */
    public String getOrderInfo(String subject, String body, String price,String outTradeNo) {

        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";

        // 签约卖家支付宝账号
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
        orderInfo += "&notify_url=" + "\" http://test.payment.example/pay/alipayNotify\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        // 默认30分钟，一旦超时，该笔交易就会自动被关闭。
        // 取值范围：1m～15d。
        // m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
        // 该参数数值不接受小数点，如1.5h，可转换为90m。
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径，可空
        orderInfo += "&return_url=\"m.alipay.com\"";

        // Builds key="value" pairs joined by &, with values wrapped in quotes but not escaped. For
        // example, subject A, body 12 and price 0.01 give
        // ...&subject="A"&body="12"&total_fee="0.01"...
        return orderInfo;
    }

    /**
     * sign the order info. 对订单信息进行签名
     *
     * @param content
     *            待签名订单信息
     */
    public String sign(String content) {
        // Signs the whole order string with RSA_PRIVATE through SignUtils. pay() URL-encodes the
        // result before appending it.
        return SignUtils.sign(content, RSA_PRIVATE);
    }

    /**
     * get the sign type we use. 获取签名方式
     *
     */
    public String getSignType() {
        // pay() appends this pair last, after the sign pair.
        return "sign_type=\"RSA\"";
    }

    public void getSDKVersion() {
        // Builds a PaymentTask only to read its version and show it in a toast.
        PaymentTask payTask = new PaymentTask(this);
        String version = payTask.getVersion();
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
    }

    /**
     * 通知服务器修改缴费状态
     */
    public static class ChangePayStat extends AsyncTask<String, String, Result> {

        /**
         * The state and id are captured at construction, so later changes to the static payState
         * do not affect a task that already exists.
         */
        public int payStat;
        public String paymentId ;
        public Activity activity;

        public ChangePayStat(Activity activity , String paymentId ,int payStat ) {
            this.activity = activity;
            this.payStat = payStat;
            this.paymentId = paymentId;
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                // onPostExecute only calls super, so the server's answer is discarded and a
                // failure shows only as a printed stack trace.
                return ApiClient.changePayStat((MibabyApplication)activity.getApplication(),paymentId,payStat);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
        }
    }


    /**
     * 支付完成服务器确认请求
     */
    public static class PayResultTask extends AsyncTask<String, Object, Result>{
        /**
         * A copy of outTradeNo taken when the handler creates the task.
         */
        public String mOutTradeNo;
        public Activity mContext;

        public PayResultTask(Activity activity,String outTradeNo){
            this.mContext = activity;
            this.mOutTradeNo = outTradeNo;
        }
        @Override
        public Result doInBackground(String... params) {
            try {
                Loger.e(TAG,"doInBackground: "+System.currentTimeMillis()+" "+mOutTradeNo+" "+ paymentId+" ");
                // Queries the server with this trade number and an empty string as the third
                // argument.
                return ApiClient.getSchoolPayResult((MibabyApplication)mContext.getApplication(),mOutTradeNo,"");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            Loger.e(TAG,"onPostExecute: "+System.currentTimeMillis());
            if(result != null){
                Loger.e(TAG,"查询支付宝付款结果: "+result.toString());
                Intent intent = new Intent(mContext, BuyVipResult.class);
                // Only code 34016 sets buySuccess to true. Any other code first adds one to the
                // current child's fail-pay count in Main.unReadInfoMap.
                if(result.getCode().equals("34016")){
                    intent.putExtra("buySuccess", true);
                }else{
                    MibabyApplication application = (MibabyApplication)mContext.getApplication();
                    // Looks up the entry by the current child's id. An entry must exist here, or
                    // the next line throws.
                    RedUnReadInfo unReadInfo = Main.unReadInfoMap.get(application.getCurrentChild().getId());
                    unReadInfo.setFailPay(unReadInfo.getFailPay()+1);
                    intent.putExtra("buySuccess", false);
                }
                // Both branches mark the intent as coming from this screen and finish this
                // activity, so back does not return to the bill.
                intent.putExtra("fromPaymentActivity", true);
                mContext.startActivity(intent);
                mContext.finish();
            }else{
                // On a null result the user stays on the bill screen and only sees a toast.
                Toast.makeText(mContext,"服务器异常",Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * 确认支付
     */
    public void pay() {
        // 检查是否有配置商户账户相关信息
        if (TextUtils.isEmpty(PARTNER) || TextUtils.isEmpty(RSA_PRIVATE)
                || TextUtils.isEmpty(SELLER)) {
            // If any of PARTNER, RSA_PRIVATE or SELLER is empty, a warning dialog appears whose
            // button finishes the activity, and nothing reaches the SDK.
            new AlertDialog.Builder(this)
                    .setTitle("警告")
                    .setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialoginterface, int i) {
                                    finish();
                                }
                            }).show();
            return;
        }

        /**
         * 这里只是为了方便直接向商户展示支付宝的整个支付流程；所以Demo中加签过程直接放在客户端完成；
         * 真实App里，privateKey等数据严禁放在客户端，加签过程务必要放在服务端完成；
         * 防止商户私密数据泄露，造成不必要的资金损失，及面临各种安全风险；
         *
         * orderInfo 的获取必须来自服务端；
         */
        String orderInfo = getOrderInfo(mOrderName, paymentId, "0.01",outTradeNo);

        /**
         * 特别注意，这里的签名逻辑需要放在服务端，切勿将私钥泄露在代码中！
         */
        String sign = sign(orderInfo);
        // UTF-8 is always supported in Java, so the catch is not reached in practice. If it were,
        // the unencoded sign would be appended.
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
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                + getSignType();

        // PaymentTask.pay returns its result string directly, so it runs on a new thread and hands
        // the result back to the main thread through mHandler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造支付任务对象
                PaymentTask alipay = new PaymentTask(PaymentActivity.this);
                //调用支付接口，获取支付结果
                Loger.e(TAG, "run: "+System.currentTimeMillis());

                String result = alipay.pay(payInfo);

                Message msg = new Message();
                // SDK_PAY_FLAG routes the message to the only case MyHandler handles.
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public void toAbcPayWebView(View view){
        // Until AbcPayTask has stored a url, the user is asked to try again later.
        if(TextUtils.isEmpty(url) || url ==null){
            Toast.makeText(this,"请稍后再试",Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this,AbcPayWebview.class);
        intent.putExtra("url",url);
        // paymentId is sent to the web screen as orderNo.
        intent.putExtra("orderNo",paymentId);
        startActivity(intent);
    }

    //中国农行
    public class AbcPayTask extends AsyncTask<String,String,Result>{

        @Override
        public Result doInBackground(String... params) {
            try {
                // Sends the school id, paymentId and the price string taken from the intent.
                return ApiClient.postAbcPay(getApp(),getApp().getSchoolId(),paymentId,mPrice);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if(result!=null){
                /*农行返回code 20004*/
                if(result.getCode().equals("20004")){
                    // Only code 20004 carries the url. An entity without a url field leaves url
                    // empty, and a JSON error is only printed.
                    JSONObject object = (JSONObject)result.entity;
                    if(object.has("url")){
                        try {
                            url = object.getString("url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    Toast.makeText(PaymentActivity.this,result.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(PaymentActivity.this,R.string.net_error,Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }
}
