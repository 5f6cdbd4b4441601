/*
 * Shows an album order passed in by the launching screen and lets the user pay for it with Alipay
 * or WeChat Pay. Taps on the method rows and radio buttons set payType, and the bottom button acts
 * on it. Alipay builds and signs a quoted key=value order string, runs the SDK's blocking pay call
 * on a worker thread, and posts the raw result to MyHandler. WeChat first fetches prepay fields
 * from the server in GetWXOrderInfoTask, then hands a PayReq to the WeChat app. The static from,
 * orderId and tradeNo fields are shared with the static handler and task, so they always hold the
 * values of the most recently created instance.
 */
package com.elneto.mibaby.albumproduct.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.elneto.mibaby.wxapi.Constants;
import com.elneto.mibaby.wxapi.PayResult;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumPaymentActivity extends BabyActivity implements View.OnClickListener {
    public static final String TAG="RechargePaymentActivity";

    public RelativeLayout rl_wxpay,rl_alipay;
    public RadioButton wxpayBtn,alipayBtn;

    public GetWXOrderInfoTask getWXOrderInfoTask;

    public TextView priceTv,templateNameTv,tvNum,tvEdition,tvCoverColor,tvTime,tvOrderNum;
    public RadioButton rbPayZFB,rbPayWX;
    public RadioGroup rgPayWay;
    public TextView button;
    /**
     * Created only when WeChat Pay is chosen, before GetWXOrderInfoTask starts; that task's
     * onPostExecute calls sendReq on it, so the order in the button handler matters.
     */
    public IWXAPI api;

    /**
     * 0：微信，1：支付宝，2：未选择
     */
    public int payType = 2;

    /**
     * Built during construction on the main thread, so it uses the main Looper and handleMessage
     * runs where views and activities may be touched.
     */
    public MyHandler mHandler=new MyHandler(this);
    /**
     * Static so the static PayResultTask can read them; every new instance overwrites the values
     * left by the previous one.
     */
    public static String from;
    public static String orderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_payment);

        // A missing string extra leaves the field null, which is then shown as text; buyNums falls
        // back to 1 when absent.
        money =  getIntent().getStringExtra("price");
        tradeNo = getIntent().getStringExtra("tradeNo");
        orderId = getIntent().getStringExtra("orderId");
        from = getIntent().getStringExtra("from");

        templateName=getIntent().getStringExtra("templateName");
        templateSize=getIntent().getStringExtra("templateSize");
        editionNum=getIntent().getStringExtra("edition");
        photoNum=getIntent().getStringExtra("photoNum");
        buyNums=getIntent().getIntExtra("buyNums",1);
        coverColor=getIntent().getStringExtra("coverColor");
        createOrderTime=getIntent().getStringExtra("order_create_time");

        // findViews must run first because initView writes into the views it looks up.
        findViews();
        initView();

    }

    private void findViews(){
        priceTv= (TextView) findViewById(R.id.price);
        templateNameTv= (TextView) findViewById(R.id.templateName);
        tvNum= (TextView) findViewById(R.id.tvNums);
        tvEdition= (TextView) findViewById(R.id.tvEdition);
        tvCoverColor= (TextView) findViewById(R.id.tvCoverColor);
        tvTime= (TextView) findViewById(R.id.tvTime);
        tvOrderNum= (TextView) findViewById(R.id.tvOrderNum);
        button= (TextView) findViewById(R.id.button);
        rl_wxpay= (RelativeLayout) findViewById(R.id.rl_wxpay);
        rl_alipay= (RelativeLayout) findViewById(R.id.rl_alipay);
        wxpayBtn= (RadioButton) findViewById(R.id.radioBtnWX);
        alipayBtn= (RadioButton) findViewById(R.id.radioBtnAli);
        // Each row and its radio button share the same listener, so tapping either one selects the
        // same method.
        rl_wxpay.setOnClickListener(this);
        rl_alipay.setOnClickListener(this);
        wxpayBtn.setOnClickListener(this);
        alipayBtn.setOnClickListener(this);

    }

    private void initView(){
        tvTime.setText("下单时间："+createOrderTime);
        tvNum.setText("购买数量："+buyNums);
        priceTv.setText(money);
        templateNameTv.setText("成长记相册-"+templateName);
        tvEdition.setText(editionNum);
        tvCoverColor.setText("封面颜色："+coverColor);
        tvOrderNum.setText("订单编号："+orderId);

        // Alipay is preselected, replacing the initial "not selected" value 2 with 1.
        alipayBtn.setChecked(true);
        wxpayBtn.setChecked(false);
        payType=1;

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(payType==2){
                    Toast.makeText(AlbumPaymentActivity.this,"请选择支付方式",Toast.LENGTH_SHORT).show();
                } else if(payType==1){
                    pay();
                }else if(payType==0){
                    // The API object is recreated and registered on every tap; if the installed
                    // WeChat reports a level below the minimum for payment, the method returns
                    // before any server request.
                    api = WXAPIFactory.createWXAPI(AlbumPaymentActivity.this, null);
                    api.registerApp(Constants.APP_ID);
                    // 微信支付所需的最低SDK版本
                    boolean isPaySupported = api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
                    if(!isPaySupported){
                        Toast.makeText(AlbumPaymentActivity.this, "未安装微信或微信版本过低", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    getWXOrderInfoTask=new GetWXOrderInfoTask();
                    // Runs on the thread pool rather than the default serial executor; the empty
                    // array is passed because doInBackground ignores its parameters.
                    getWXOrderInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[0]);
                }
            }

        });
    }

    /**
     * call alipay sdk pay. 调用SDK支付
     */
    public void pay() {
        if (!TextUtils.isEmpty("") && !TextUtils.isEmpty("") && !TextUtils.isEmpty("")) {
            // 订单
            final String orderInfo = getOrderInfo(tradeTitle, title, money, tradeNo);

            // 对订单做RSA 签名
            String sign = sign(orderInfo);
            try {
                // 仅需对sign 做URL编码
                sign = URLEncoder.encode(sign, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // 完整的符合支付宝参数规范的订单信息
            final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // 构造支付任务对象
                    PaymentTask alipay = new PaymentTask(AlbumPaymentActivity.this);
                    // 调用支付接口，获取支付结果
                    Loger.e(TAG,"run: "+System.currentTimeMillis());
                    // pay blocks until the Alipay flow ends, which is why it runs on its own
                    // thread; the raw result string travels to the main thread as msg.obj under
                    // what 200.
                    String result = alipay.pay(payInfo);

                    Message msg = new Message();
                    msg.what = 200;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            // 异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
            // Returning here skips the warning dialog shown below.
            return;
        }
        // Confirming the dialog closes the payment screen.
        new AlertDialog.Builder(this).setTitle("警告")
                .setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    /**
     * create the order info. 创建订单信息 商户网站唯一订单号 商品名称 商品详情 商品金额
     */
    public String getOrderInfo(String subject, String body, String price, String out_trade_no) {

        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + out_trade_no + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\" \"";

        // 接口名称
        orderInfo += "&service=" + "\"mobile.securitypay.pay\"";

        // 支付类型， 固定值为1
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值为utf-8
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间：30分钟
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        orderInfo += "&return_url=\"m.alipay.com\"";

        // Every value is wrapped in double quotes and joined with &, e.g.
        // out_trade_no="T1"&subject="成长记相册"&total_fee="9.90".
        return orderInfo;
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    public String getSignType() {
        // Appended after the signature in pay(), so it is not covered by the RSA signature.
        return "sign_type=\"RSA\"";
    }


    /**
     * Static and holding only a weak reference, so messages still queued after the pay thread
     * finishes do not keep the activity alive.
     */
    public static class MyHandler extends Handler{
        public WeakReference<AlbumPaymentActivity> activityRef;
        public MyHandler(AlbumPaymentActivity activity){
            this.activityRef=new WeakReference<AlbumPaymentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = activityRef.get();
            if (msg.what == 200) {
                Loger.e(TAG, "handleMessage: " + System.currentTimeMillis());
                // PayResult parses the raw SDK string; only its resultStatus decides the branch
                // below.
                PayResult payResult = new PayResult((String) msg.obj);

                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                Loger.e(TAG, "handleMessage: "+resultStatus );
                // 判断resultStatus 为“9000”则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {

                    // A client-side success is not final: the server is asked about the static
                    // tradeNo, and PayResultTask opens the result screen.
                    PayResultTask payResultTask=new PayResultTask(activity,tradeNo);
                    payResultTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[0]);

                } else {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    // “8000”、“6004”代表支付结果还在等待确认
                    Intent intent=new Intent(activity,BuyVipResult.class);
                    // All non-success outcomes go to BuyVipResult with the same type; they differ
                    // only in the result extra.
                    intent.putExtra("type","BuyAlbum");
                    if (TextUtils.equals(resultStatus, "8000") || TextUtils.equals(resultStatus, "6004")) {
                        intent.putExtra("result","needConfirm");
                        intent.putExtra("outTradeNo",tradeNo);
                        // For pending codes the trade number goes along, and the payment screen
                        // closes.
                        activity.startActivity(intent);
                        activity.finish();

                    } else if (TextUtils.equals(resultStatus, "6001") || TextUtils.equals(resultStatus, "6002")) {
                        // 不做处理
                    }else {
                        // 其他值就可以判断为支付失败
                        intent.putExtra("result","failed");
                        // Any status other than 9000, 8000, 6004, 6001 or 6002 is treated as a
                        // failure and also closes this screen; 6001 and 6002 leave the user here
                        // to pay again.
                        activity.startActivity(intent);
                        activity.finish();
                    }
                }
            }

        }
    }

    /**
     * 支付成功后，查询宝宝相册支付结果
     */
    public static class PayResultTask extends AsyncTask<String, Object, Result> {
        /**
         * Holds the activity strongly until onPostExecute, where it starts the result screen and
         * finishes it.
         */
        public Activity mContext;
        public String mOutTradeNo;

        public PayResultTask(Activity context,String outTradeNo){
            this.mContext=context;
            this.mOutTradeNo=outTradeNo;
        }
        @Override
        public Result doInBackground(String... params) {
            try {
                Loger.e(TAG,"doInBackground: "+System.currentTimeMillis()+" "+mOutTradeNo+"  " );
                // Any exception is printed and turned into null, which onPostExecute reports as a
                // server error toast.
                return ApiClient.getAlbumPayment(((MibabyApplication) mContext.getApplication()), mOutTradeNo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result res) {
            Loger.e(TAG,"onPostExecute: "+System.currentTimeMillis());
            try {
                if (res != null) {
                    Loger.e(TAG, "查询支付宝付款结果: "+res.toString());
                    JSONObject object;
                    Intent intent=new Intent(mContext,BuyVipResult.class);
                    intent.putExtra("type","BuyAlbum");
                    // Server code 37480 means the album payment is confirmed; entity is then read
                    // as a JSON object, and a missing title or amount becomes an empty string.
                    if(res.getCode().equals("37480")){
                        object=(JSONObject)res.entity;

                        String album_title =object.has("template_title")?object.getString("template_title"):"";
                        String money_paid =object.has("money_paid")?object.getString("money_paid"):"";

                        intent.putExtra("album_title",album_title);
                        intent.putExtra("money_paid",money_paid);
                        intent.putExtra("buySuccess",true);
                        if(from!=null&&"AlbumOrderDetailActivity".equals(from)){
                            // Set before finish so that the order-detail screen that launched this
                            // one receives RESULT_OK.
                            mContext.setResult(RESULT_OK);
                        }

                    }else{
                        intent.putExtra("buySuccess",false);
                    }
                    // The result screen is told which entry point started the payment.
                    if(from!=null&&"AlbumOrderDetailActivity".equals(from)){
                        intent.putExtra("from","AlbumOrderDetailActivity");
                    }else {
                        intent.putExtra("from","AlbumPaymentActivity");
                    }
                    intent.putExtra("orderId",orderId);
                    // The same extras are sent whether or not the server confirmed, and buySuccess
                    // carries the difference.
                    intent.putExtra("fromPaymentActivity",true);
                    mContext.startActivity(intent);
                    mContext.finish();
                } else {
                    Toast.makeText(mContext,"服务器异常", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Non-static so it can use the activity's api, from, tradeNo and finish; the private
     * constructor limits creation to the enclosing class.
     */
    public class GetWXOrderInfoTask extends AsyncTask<String, Object, Result> {

        private GetWXOrderInfoTask() {
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.getAlbumWXOrderInfo(getApp(), tradeNo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result res) {
            if (res != null) {
                // Code 40180 means the server returned WeChat prepay data; each field is copied by
                // its exact JSON key into the PayReq.
                if(res.getCode()!=null&&"40180".equals(res.getCode())){
                    JSONObject object;
                    if(res.entity!=null){
                        object=(JSONObject)res.entity;
                        PayReq request = new PayReq();
                        try {
                            request.appId = object.getString("appid");
                            request.partnerId = object.getString("partnerid");
                            request.prepayId = object.getString("prepayid");
                            request.nonceStr = object.getString("noncestr");
                            request.timeStamp = object.getString("timestamp");
                            request.packageValue = object.getString("package");
                            request.sign = object.getString("sign");
                            // The trade number gets a one-character suffix that depends on the
                            // entry point, e.g. "T1" becomes "T13" from the order detail screen
                            // and "T14" otherwise.
                            if(from!=null&&"AlbumOrderDetailActivity".equals(from)){
                                request.extData = object.getString("out_trade_no")+"3";
                            }else {
                                request.extData = object.getString("out_trade_no")+"4";
                            }
                            // This only launches WeChat; the payment outcome is not handled in
                            // this class, and the activity stays open.
                            api.sendReq(request);
                        } catch (JSONException e) {
                            // If any key is missing, nothing is sent and the user gets no message.
                            e.printStackTrace();
                        }
                    }

                }else{
                    // Any other code closes the screen and shows the server's own message.
                    finish();
                    Toast.makeText(AlbumPaymentActivity.this, res.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null result means the request threw or returned nothing.
                Toast.makeText(AlbumPaymentActivity.this, "服务器异常", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * sign the order info. 对订单信息进行签名
     *
     * @param content
     *            待签名订单信息
     */
    public String sign(String content) {
        return SignUtils.sign(content, "");
    }

    @Override
    public void onClick(View v) {
        // Both buttons are set explicitly each time so that exactly one appears checked and
        // payType matches it: 1 for Alipay, 0 for WeChat.
        if (v.getId() == R.id.rl_alipay) {
            alipayBtn.setChecked(true);
            wxpayBtn.setChecked(false);
            payType=1;
        } else if (v.getId() == R.id.rl_wxpay) {
            alipayBtn.setChecked(false);
            wxpayBtn.setChecked(true);
            payType=0;
        }else if(v.getId()==R.id.radioBtnAli){
            alipayBtn.setChecked(true);
            wxpayBtn.setChecked(false);
            payType=1;
        }else if(v.getId()==R.id.radioBtnWX){
            alipayBtn.setChecked(false);
            wxpayBtn.setChecked(true);
            payType=0;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is routed to goBack, and super.onKeyDown is not called for it.
            goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void back(View view){
        // Same navigation as the hardware back key.
        goBack();
    }

    /**
     * Used as the Alipay subject; title, the body, is never assigned in this class.
     */
    public String tradeTitle="成长记相册";
    public String title;
    public String money;
    /**
     * Static so MyHandler can pass it to PayResultTask and to the pending-result intent.
     */
    public static String tradeNo;
    public String templateName,templateSize,editionNum,photoNum,coverColor,createOrderTime;
    public int buyNums;

    private void goBack(){
        // Leaving straight after creating an order opens that order's detail page rather than
        // returning to the creation screen; from any other entry point the screen just closes.
        if(from.equals("CreateOrderActivity")){
            Intent intent=new Intent(AlbumPaymentActivity.this,AlbumOrderDetailActivity.class);
            intent.putExtra("order_id",orderId);
            intent.putExtra("from","AlbumPaymentActivity");
            startActivity(intent);
            finish();
        }else {
            finish();
        }

    }
}
