/*
 * Shows one fee notice from a school payment list and lets the user pay it or manage it. The
 * activity reads the payment id, state, price and title from its launch extras or its saved state.
 * A background task then fetches the notice detail, which fills in the text views and creates the
 * bottom-sheet pay dialog. The bank type in that detail decides the dialog's label and which
 * payment task the dialog's pay button starts. Each payment task posts to the API and, when the
 * response code matches, opens the matching web view, result screen or external app and finishes
 * this activity. A kindergarten head, and a user of type "11" when a preference flag is set, also
 * get buttons to mark the fee paid offline or, for heads only, to delete it.
 */
package com.elneto.mibaby.classcircle.payment.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import pay.service.PayServiceClient;
import pay.config.PayUrls;
import pay.model.OrderInfo;

import com.icbc.paysdk.ICBCAPI;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.classcircle.payment.bean.PaymentBean;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.views.PayTypeDialog;
import com.elneto.mibaby.webview.ICBCWebView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AsyncTask inner classes are non-static, so they read the activity's current paymentId,
 * schoolId and mPrice fields when they run, not copies taken when they were created.
 */
public class PayCostActivity extends BabyActivity {

    public static final String TAG = "PayCostActivity";
    /**
     * These constants are matched against the bank type from the detail.
     */
    public static final int E_PAY = 4;
    /**
     * PayDialog switches on these values twice: once to set the bank icon and label, and once to
     * choose the task its pay button starts. A new bank value must be added to both switches.
     */
    public static final int BANK_ICBC = 3;
    public static final int BANK_CCB = 2;
    public static final int BANK_ABC = 1;
    public static final int NOT_TAX = 5;
    public static final int BANK_CMB = 6;
    //中国银行
    public static final int BANK_BOC = 7;

    //姓名格式验证
    public static final String NAME_PATTERN ="^[\\u4e00-\\u9fa5]+[·•]?[\\u4e00-\\u9fa5]+$";
    //身份证号码格式验证
    public static final String ID_CARD_PATTERN ="^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$";

    /**
     * Stays null until GetPaymentDetail succeeds. The delete handler and setText depend on it
     * being set.
     */
    public PaymentBean mPaymentBean;
    public ImageView mTopImage;
    public TextView mPublicName, mPublicTime, mPaymentNum, mPayTime, mBankNum;
    public LinearLayout mLlPayment;
    public Button mBtnPay;
    /**
     * Compared against DemandNoteActivity's PAY_STATE_* constants. It is also sent with the detail
     * request, so it affects what the server returns.
     */
    public int payState;
    /**
     * url is shared by the CCB, ABC and CMB H5 tasks. Each task overwrites it before use, and a
     * task whose response lacks a url key leaves the previous value in place.
     */
    public String paymentId = "", url = "";
    public boolean isTeacher, isKinderGartenHeads;
    public String mPrice;
    public List<PaymentBean.ItemBean> payItemList;
    public TextView payName, payCount;
    public String title;
    /**
     * Holds the real bottom-sheet window that the PayDialog constructor builds. PayDialog.show,
     * the close icon and AbcPayTask all act on this field rather than on the PayDialog object
     * itself.
     */
    public Dialog dialog;
    /**
     * Only AbcPayTask assigns token.
     */
    public String schoolName, token,schoolId;
    /**
     * Created only when the notice is in the wait state. Until then the pay button has no click
     * listener.
     */
    public PayDialog mPayDialog;
    public TextView btnSetOffLine, btnDeletePayment;
    public String payerName;
    public int payerType = 0;
    /**
     * 不征税用户真实姓名
     */
    public String realName = "";
    /**
     * 不征税用户身份证号码
     */
    public String idCardNum = "";

    /**
     * Adds one row per item to mLlPayment without removing the rows already there. It runs once
     * for each successful detail load.
     */
    private void addPayItem(List<PaymentBean.ItemBean> itemList) {
        for (int i = 0; i < itemList.size(); i++) {
            RelativeLayout relativeLayout = generateSingleLayout(itemList.get(i));
            mLlPayment.addView(relativeLayout);
        }
    }

    /**
     * The title is left-aligned, limited to one line of about 10 ems and ellipsised at the end.
     * The price sits in a fixed 80dp right-aligned box with left gravity, so prices start at the
     * same x position and form a column. Both views get a 3dp top margin, converted to pixels for
     * the current screen density.
     */
    private RelativeLayout generateSingleLayout(final PaymentBean.ItemBean itemBean) {
        RelativeLayout relativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(DisplayUtils.Dp2Px(this, 0),
                DisplayUtils.Dp2Px(this, 3),
                DisplayUtils.Dp2Px(this, 0), DisplayUtils.Dp2Px(this, 0));
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        TextView title = new TextView(this);
        title.setText(itemBean.getTitle());
        title.setTextColor(Color.argb(255, 102, 102, 102));
        title.setTextSize(16);
        title.setLayoutParams(titleParams);
        title.setMaxEms(10);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        relativeLayout.addView(title, titleParams);
        RelativeLayout.LayoutParams priceParams = new RelativeLayout.LayoutParams(
                DisplayUtils.Dp2Px(this, 80), RelativeLayout.LayoutParams.WRAP_CONTENT);
        priceParams.setMargins(DisplayUtils.Dp2Px(this, 0),
                DisplayUtils.Dp2Px(this, 3),
                DisplayUtils.Dp2Px(this, 0), DisplayUtils.Dp2Px(this, 0));
        priceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        TextView price = new TextView(this);
        price.setText("¥" + itemBean.getPrice());
        price.setTextColor(Color.argb(255, 102, 102, 102));
        price.setTextSize(16);
        price.setGravity(Gravity.LEFT);
        price.setLayoutParams(priceParams);
        relativeLayout.addView(price, priceParams);
        return relativeLayout;
    }

    private void findViews() {
        mTopImage = (ImageView) findViewById(R.id.topImage);
        mPublicName = (TextView) findViewById(R.id.publicName);
        mPublicTime = (TextView) findViewById(R.id.publicTime);
        mPaymentNum = (TextView) findViewById(R.id.paymentNum);
        mPayTime = (TextView) findViewById(R.id.payTime);
        mBankNum = (TextView) findViewById(R.id.bankNum);
        mLlPayment = (LinearLayout) findViewById(R.id.llPayment);
        mBtnPay = (Button) findViewById(R.id.btnPay);

        payName = (TextView) findViewById(R.id.payName);
        payCount = (TextView) findViewById(R.id.payCount);
        btnSetOffLine = (TextView) findViewById(R.id.btnSetOffLine);
        btnDeletePayment = (TextView) findViewById(R.id.btnDeletePayment);
    }

    private void initView() {
        // User type "13" sets isKinderGartenHeads in onCreate. Only a head looking at an unpaid
        // notice gets both the offline and delete buttons.
        if (isKinderGartenHeads && payState == DemandNoteActivity.PAY_STATE_WAIT) {
            showBtnSetListener();
        }
        // Sets the top image and button visibility from the launch state right away. The detail
        // text arrives later from the background task.
        setPayState(payState);
        new GetPaymentDetail().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);
        // A user of type "11" sees the offline button only when the boolean showTeacherSetOffLine
        // in the "mibaby_config" preferences is true; it defaults to false. This branch calls
        // showBtnSetListener2, so the delete button stays hidden.
        if (getUserInfo().getUserType().equals("11") && payState == DemandNoteActivity.PAY_STATE_WAIT) {
            SharedPreferences sharedPreferences = getSharedPreferences(
                    "mibaby_config", 0);
            boolean showTeacherSetOffLine = sharedPreferences.getBoolean(
                    "showTeacherSetOffLine", false);
            if (showTeacherSetOffLine) {
                showBtnSetListener2();
            }
        }
    }

    /**
     * 显示对话按钮
     */
    private void showBtnSetListener() {
        // Both buttons start hidden in the layout and become visible here. The offline flow asks
        // for a pay type through PayTypeDialog and passes the chosen value to SetOfflinePayTask.
        btnSetOffLine.setVisibility(View.VISIBLE);
        btnDeletePayment.setVisibility(View.VISIBLE);
        btnSetOffLine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Dialog dialog = new PayTypeDialog(PayCostActivity.this,
                        "支付方式", new CustomDialogListener() {

                    @Override
                    public void setType(int payType) {
                        new SetOfflinePayTask(payType)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                // The type dialog cannot be dismissed with back or an outside tap, so the user
                // must pick a type or use whatever close control PayTypeDialog itself offers.
                dialog.setCancelable(false);
                dialog.show();
            }
        });
        btnDeletePayment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletion needs a confirmation. The request sends both paymentId and the charge
                // id taken from the loaded detail.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        PayCostActivity.this);
                builder.setMessage("确定要删除缴费单吗?");
                builder.setPositiveButton("确定",
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Does nothing until the detail has loaded, since the charge id
                                // comes from mPaymentBean.
                                if (mPaymentBean != null) {
                                    new DeletePaymentTask(mPaymentBean.getCharge_id())
                                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }
                        });
                builder.setNegativeButton("取消",
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.show();


            }
        });
    }

    private void showBtnSetListener2() {
        // The same offline pay-type flow as showBtnSetListener, but the delete button is set to
        // GONE, so this role can only mark the notice paid offline.
        btnSetOffLine.setVisibility(View.VISIBLE);
        btnDeletePayment.setVisibility(View.GONE);
        btnSetOffLine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Dialog dialog = new PayTypeDialog(PayCostActivity.this,
                        "支付方式", new CustomDialogListener() {

                    @Override
                    public void setType(int payType) {
                        new SetOfflinePayTask(payType)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    public void back(View view) {
        this.finish();
    }


    /**
     * 检测某Apk是否安装
     */
    public boolean isApplicationAvailable(Context context, String appPackageName) {
        // Does a linear scan of the installed package list and compares each package name exactly.
        // It returns false when the list is null or has no match.
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                if (appPackageName.equals(pinfo.get(i).packageName)) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_cost);
        // A fresh launch reads the intent extras. A recreated activity reads the bundle written by
        // onSaveInstanceState. schoolName is not an intent extra: it is set later from the loaded
        // detail.
        if (savedInstanceState == null) {
            payState = getIntent().getIntExtra("payState", 0);
            paymentId = getIntent().getStringExtra("payment_id");
            isTeacher = getIntent()
                    .getBooleanExtra("isTeacher", false);
            mPrice = getIntent().getStringExtra("price");
            title = getIntent().getStringExtra("title");

            schoolId = getIntent().getStringExtra("schoolId");

            // Each part of the chain is null-checked here, so a missing user or user type simply
            // means the user is not a head.
            if (getUserInfo() != null && getUserInfo().getUserType() != null
                    && getUserInfo().getUserType().equals("13")) {
                isKinderGartenHeads = true;
            } else {
                isKinderGartenHeads = false;
            }
        } else {
            // The bundle keys must match those written in onSaveInstanceState. The head flag is
            // restored from the bundle instead of being worked out again from the user type.
            payState = savedInstanceState.getInt("payState");
            paymentId = savedInstanceState.getString("payment_id");
            isTeacher = savedInstanceState.getBoolean("isTeacher", false);
            mPrice = savedInstanceState.getString("price");
            title = savedInstanceState.getString("title");
            schoolName = savedInstanceState.getString("schoolName", "");
            schoolId = savedInstanceState.getString("schoolId");

            isKinderGartenHeads = savedInstanceState.getBoolean("isKinderGartenHeads", false);
        }
        // findViews must run before initView, because initView and setPayState use the view fields
        // at once.
        findViews();
        initView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // schoolName is saved here. onCreate restores it with an empty-string default, which
        // PayDialog shows as the generic payee text.
        super.onSaveInstanceState(outState);
        outState.putInt("payState", payState);
        outState.putString("payment_id", paymentId);
        outState.putBoolean("isTeacher", isTeacher);
        outState.putString("price", mPrice);
        outState.putString("title", title);
        outState.putString("schoolName", schoolName);
        outState.putString("schoolId",schoolId);

        outState.putBoolean("isKinderGartenHeads", isKinderGartenHeads);
    }

    public void setPayState(int payState) {
        // The parameter hides the field of the same name, so callers choose which state to render.
        // The offline case falls through into default, which only breaks. Any unknown state leaves
        // the layout's default visibility unchanged.
        switch (payState) {
            case DemandNoteActivity.PAY_STATE_SUCCESS:
                mTopImage.setImageResource(R.drawable.bg_pay_success);
                mBtnPay.setVisibility(View.GONE);
                break;
            case DemandNoteActivity.PAY_STATE_WAIT:
                mTopImage.setImageResource(R.drawable.bg_pay_wait);
                // Teachers can see an unpaid notice but cannot pay it, so the pay button is shown
                // only to other users.
                if (isTeacher) {
                    mBtnPay.setVisibility(View.GONE);
                } else {
                    mBtnPay.setVisibility(View.VISIBLE);
                }
                // Payment time and bank serial number do not exist before payment, so both rows
                // are hidden for unpaid notices.
                mPayTime.setVisibility(View.GONE);
                mBankNum.setVisibility(View.GONE);
                break;
            case DemandNoteActivity.PAY_STATE_OFFLINE:
                mTopImage.setImageResource(R.drawable.bg_pay_offline);
                mBtnPay.setVisibility(View.GONE);
            default:
                break;
        }
    }


    public class GetPaymentDetail extends
            AsyncTask<String, String, com.elneto.mibaby.api.Result> {

        @Override
        public com.elneto.mibaby.api.Result doInBackground(String... params) {
            try {
                com.elneto.mibaby.api.Result result = null;
                // Sends paymentId together with payState. Any exception, network errors included,
                // becomes a null result, which onPostExecute reports as a network error.
                result = ApiClient.getPaymentDetail(getApp(),
                        paymentId, payState);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(
                com.elneto.mibaby.api.Result result) {
            if (result != null) {
                // "34002" is the success code for this request. Only then is the entity cast to a
                // JSONObject and parsed. Any other code shows the server message, and mPaymentBean
                // stays null.
                if (result.getCode().equals("34002")) {
                    JSONObject jsonObject = (JSONObject) result.entity;
                    // The order of these calls matters: the bean must be set before setText reads
                    // it, and the item rows are added before the header text is filled in.
                    mPaymentBean = PaymentBean.parse(jsonObject);
                    payItemList = mPaymentBean.getItem();
                    addPayItem(payItemList);
                    mPaymentBean.getPayer();
                    setText();
                } else {
                    Toast.makeText(PayCostActivity.this,
                            result.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(PayCostActivity.this, R.string.net_error,
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Requires mPaymentBean to be non-null, which GetPaymentDetail ensures by calling this only
     * after a successful parse.
     */
    private void setText() {

        payName.setText(mPaymentBean.getTitle());
        payCount.setText("¥" + mPaymentBean.getPrice());

        String publicNameString = String.format(
                getString(R.string.public_name), mPaymentBean.getName());
        mPublicName.setText(publicNameString);
        String publicTimeString = String.format(
                getString(R.string.public_time),
                mPaymentBean.getCreate_time());
        mPublicTime.setText(publicTimeString);
        String paymentNumString = String.format(
                getString(R.string.payment_num),
                mPaymentBean.getPayment_id());
        mPaymentNum.setText(paymentNumString);
        // Unpaid notices have no payment time, so the row stays hidden. The bank serial row is
        // filled either way, but setPayState has already hidden it in the wait state.
        if (payState == DemandNoteActivity.PAY_STATE_WAIT) {
            mPayTime.setVisibility(View.GONE);
        } else {
            String payTimeString = String.format(
                    getString(R.string.payment_time),
                    mPaymentBean.getUpdate_time());
            mPayTime.setText(payTimeString);
        }
        String bankNumString = String.format(
                getString(R.string.bank_pay_num),
                mPaymentBean.getOrder_id());
        mBankNum.setText(bankNumString);
        // The school name from the detail is stored in the field so onSaveInstanceState can keep
        // it across recreation.
        schoolName = mPaymentBean.getSchoolName();
        if (payState == DemandNoteActivity.PAY_STATE_WAIT) {
            // The pay dialog is built only for unpaid notices, using the detail's bank type. Other
            // states never attach a listener to the pay button.
            mPayDialog = new PayDialog(PayCostActivity.this,
                    mPaymentBean.getBankType(), schoolName);
            mBtnPay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // mPayDialog is non-null whenever this listener exists. The check is a guard
                    // against that order changing.
                    if (mPayDialog != null) {
                        mPayDialog.show();
                    }
                }
            });
        }
    }

    /**
     * 付款信息提示框
     */
    public class PayDialog extends Dialog {
        /**
         * Calls super to satisfy Dialog, but puts all content into a second Dialog with the
         * ActionSheetDialogStyle theme, stored in the activity field `dialog` and pinned to the
         * bottom of the screen. bankType is fixed when the dialog is built and is read again when
         * the pay button is clicked.
         */
        public PayDialog(final Context context, final int bankType,
                         String schoolName) {
            super(context);
            dialog = new Dialog(context,
                    R.style.ActionSheetDialogStyle);
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater
                    .inflate(R.layout.pay_dialog_layout, null);
            dialog.setContentView(v);
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            TextView tvSchoolName = (TextView) v.findViewById(R.id.schoolName);
            TextView tvPayCost = (TextView) v.findViewById(R.id.payCost);
            TextView tvOrderNum = (TextView) v.findViewById(R.id.order_num);
            TextView tvProjectName = (TextView) v.findViewById(R.id.projcet_name);
            ImageView ivClose = (ImageView) v.findViewById(R.id.close);
            ImageView ivBankIcon = (ImageView) v.findViewById(R.id.ivBankIcon);
            TextView tvBankName = (TextView) v.findViewById(R.id.tvBank);
            RelativeLayout rlPayWay = (RelativeLayout) v.findViewById(R.id.rlPayWay);
            View line3 = v.findViewById(R.id.line3);
            // BANK_ABC hides the payment-method row and its divider. E_PAY reuses the BANK_ICBC
            // icon and label but is handled differently on pay. An unknown type keeps whatever
            // icon and label the layout defines.
            switch (bankType) {
                case BANK_ABC:
                    rlPayWay.setVisibility(View.GONE);
                    line3.setVisibility(View.GONE);
                    break;
                case BANK_CCB:
                    ivBankIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.ccb_icon));
                    tvBankName.setText("中国建设银行");
                    break;
                case BANK_ICBC:
                    ivBankIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.icbc_icon));
                    tvBankName.setText("中国工商银行");
                    break;
                case E_PAY:
                    ivBankIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.icbc_icon));
                    tvBankName.setText("中国工商银行");
                    break;
                case NOT_TAX: // 财政非税
                    ivBankIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.not_tax_icon));
                    tvBankName.setText("财政非税系统");
                    break;
                case BANK_CMB: //一网通
                    ivBankIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.icon_cmb_ywt));
                    tvBankName.setText("一网通");
                    break;
                case BANK_BOC:
                    ivBankIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.zhonghang));
                    tvBankName.setText("中国银行");
                    break;
                default:
                    break;
            }

            // An empty or null school name, for example before recreation has restored one, falls
            // back to a fixed generic payee text.
            if (TextUtils.isEmpty(schoolName)) {
                tvSchoolName.setText("付款给 幼儿园");
            } else {
                tvSchoolName.setText("付款给" + schoolName);
            }
            // The amount, order number and project name come from the intent extras (mPrice,
            // paymentId, title), not from the fetched detail. What the user sees here is therefore
            // what every payment task sends.
            tvPayCost.setText("￥" + mPrice);
            tvOrderNum.setText(paymentId);
            tvProjectName.setText(title);
            ivClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            Button btnPay = (Button) v
                    .findViewById(R.id.btnPay);
            btnPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    // Each bank type starts its own flow. E_PAY opens ICBCWebView directly with
                    // the school id, amount and order number, and finishes without a server round
                    // trip. BANK_CMB uses the app route when a package named cmb.pb is installed,
                    // and the H5 route otherwise. An unknown type does nothing.
                    switch (bankType) {
                        case BANK_ABC:
                            new AbcPayTask()
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                        case BANK_CCB:
                            new CCBPayTask()
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                        case BANK_ICBC:
                            new ICBCPayTask()
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                        case E_PAY:
                            Intent intent = new Intent(PayCostActivity.this,
                                    ICBCWebView.class);
                            intent.putExtra("isEPay", true);
                            intent.putExtra("schoolId", schoolId);
                            intent.putExtra("money", mPrice);
                            intent.putExtra("orderNo", paymentId);
                            startActivity(intent);
                            PayCostActivity.this.finish();
                            break;
                        case NOT_TAX:
                            new NotTaxPayTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                        case BANK_CMB:
                            // 已安装招行客户端时走App支付，否则走H5支付
                            if (isApplicationAvailable(PayCostActivity.this, "cmb.pb")) {
                                new CMBPayTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                new CMBPayH5Task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                            break;
                        case BANK_BOC:
                            new BocPayTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        public void show() {
            // The window width is set after dialog.show(), once the window exists, to the full
            // display width. On a 1080px-wide display the sheet becomes 1080px wide.
            dialog.show();
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = display.getWidth();
            dialog.getWindow().setAttributes(params);

        }
    }

    /**
     * 中国工商银行支付
     */
    public class ICBCPayTask extends
            AsyncTask<String, String, com.elneto.mibaby.api.Result> {

        @Override
        public com.elneto.mibaby.api.Result doInBackground(
                String... params) {
            try {
                // Posts the order number, school id and amount. Any exception becomes a null
                // result, which is shown as a network error.
                com.elneto.mibaby.api.Result result = ApiClient
                        .icbc(getApp(), paymentId, schoolId,
                                mPrice);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(
                com.elneto.mibaby.api.Result result) {
            // A null result or a null entity both count as a network error, and the activity stays
            // open so the user can retry.
            if (result != null && result.entity != null) {
                try {
                    // These assignments change static fields on PayUrls, so they affect every
                    // later use of that class in the process, not just this payment.
                    PayUrls.ipadBaseUrl = "https://b2c.icbc.com.cn";
                    PayUrls.wapBaseUrl = "https://mywap2.icbc.com.cn";
                    // "34110" is the success code. Each of the five keys is read with getString,
                    // so a missing key throws JSONException. That jumps to the catch before
                    // finish() runs, which leaves this screen open.
                    if (result.getCode().equals("34110")) {
                        JSONObject object = (JSONObject) result.entity;
                        String interfaceName = object
                                .getString("interfaceName");
                        String interfaceVersion = object
                                .getString("interfaceVersion");
                        String tranData = object.getString("tranData");
                        String merSignMsg = object.getString("merSignMsg");
                        String merCert = object.getString("merCert");

                        // The client is bound to this activity just to get the API object. After
                        // the request is sent it is unbound on the same activity.
                        PayServiceClient client = new PayServiceClient();
                        ICBCAPI api = client.bind(PayCostActivity.this);
                        OrderInfo order = new OrderInfo();
                        order.setOrderNo(interfaceName);
                        order.setMerchantId(interfaceVersion);
                        order.setAmount(tranData);
                        order.setCurrency(merSignMsg);
                        order.setRemark(merCert);
                        api.sendReq(PayCostActivity.this, order);
                        client.unbind(PayCostActivity.this);
                    } else {
                        if (!TextUtils.isEmpty(result.getMessage())) {
                            Toast.makeText(PayCostActivity.this,
                                    result.getMessage(), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                    // Runs after either the success path or the message path, so any non-null
                    // response with an entity closes this screen.
                    PayCostActivity.this.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(PayCostActivity.this, R.string.net_error,
                        Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * 中国建设银行支付
     */
    public class CCBPayTask extends AsyncTask<String, String, Result> {
        @Override
        public Result doInBackground(String... params) {
            try {
                // Sends school id, order number and amount. An exception becomes null, which is
                // reported as a network error.
                return ApiClient.postCCBPay(getApp(), schoolId,
                        paymentId, mPrice);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result != null) {
                // "20004" is the success code. The entity is cast to a JSONObject. If it has no
                // url key, the shared url field keeps its earlier value, which is "" at first, and
                // that value is still passed to CCBPayActivity.
                if (result.getCode().equals("20004")) {
                    JSONObject object = (JSONObject) result.entity;
                    if (object.has("url")) try {
                        url = object.getString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(PayCostActivity.this,
                            CCBPayActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    PayCostActivity.this.finish();
                } else {
                    Toast.makeText(PayCostActivity.this, result.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(PayCostActivity.this, R.string.net_error,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 中国农业银行支付
     */

    public class AbcPayTask extends AsyncTask<String, String, Result> {
        @Override
        public Result doInBackground(String... params) {
            try {
                // Uses the same argument order as the CCB request: school id, order number,
                // amount.
                return ApiClient.postAbcPay(getApp(), schoolId, paymentId,
                        mPrice);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result != null) {
                // On "20004", url and token are each read only when present. Missing keys leave
                // the fields with earlier values, and token is null if it was never set.
                if (result.getCode().equals("20004")) {
                    JSONObject object = (JSONObject) result.entity;
                    if (object.has("url"))
                        try {
                            url = object.getString("url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    if (object.has("token"))
                        try {
                            token = object.getString("token");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    // Saves the paying school's id under "paySchoolId" in the "mibaby_private"
                    // preferences before AbcPayResultActivity starts, so the id is on disk when
                    // that screen opens.
                    getSharedPreferences("mibaby_private", 0).edit()
                            .putString("paySchoolId", schoolId).apply();
                    Intent intent = new Intent(PayCostActivity.this,
                            AbcPayResultActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("token", token);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    PayCostActivity.this.finish();
                    // `dialog` is non-null here because this task is started only from the
                    // PayDialog pay button, and the PayDialog constructor sets the field.
                    dialog.dismiss();
                } else {
                    Toast.makeText(PayCostActivity.this, result.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(PayCostActivity.this, R.string.net_error,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends both the order number and the charge id. Whatever the server answers, the user is
     * taken back to the list.
     */
    public class DeletePaymentTask extends
            AsyncTask<String, String, com.elneto.mibaby.api.Result> {

        public String chargeId;

        public DeletePaymentTask(String chargeId) {
            this.chargeId = chargeId;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public com.elneto.mibaby.api.Result doInBackground(String... params) {
            try {
                return ApiClient.deletePayment(getApp(),
                        paymentId, chargeId);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            super.onPostExecute(result);
            try {
                // A non-null result shows the server message. A null result shows nothing. In both
                // cases DemandNoteActivity opens on tab 0 and this screen finishes.
                if (result != null) {
                    result.getCode().equals("34112");
                    Toast.makeText(PayCostActivity.this,
                            result.getMessage(), Toast.LENGTH_SHORT).show();
                }
                Intent intent = new Intent(PayCostActivity.this,
                        DemandNoteActivity.class);
                intent.putExtra("currentItem", 0);
                startActivity(intent);
                PayCostActivity.this.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * payType is the value the PayTypeDialog listener passed to setType, and it is sent with the
     * order number.
     */
    public class SetOfflinePayTask extends
            AsyncTask<String, String, com.elneto.mibaby.api.Result> {

        public int payType;

        public SetOfflinePayTask(int payType) {
            this.payType = payType;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public com.elneto.mibaby.api.Result doInBackground(String... params) {
            try {
                return ApiClient.setOfflinePay(getApp(),
                        paymentId, payType);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            super.onPostExecute(result);
            try {
                // The return tab defaults to 0. "34024" switches it to 2. A null result still
                // navigates back, on tab 0, with no message.
                int currentItem = 0;
                if (result != null) {
                    if (result.getCode().equals("34024")) {
                        currentItem = 2;
                    }
                    Toast.makeText(PayCostActivity.this,
                            result.getMessage(), Toast.LENGTH_SHORT).show();
                }
                Intent intent = new Intent(PayCostActivity.this,
                        DemandNoteActivity.class);
                intent.putExtra("currentItem", currentItem);
                startActivity(intent);
                PayCostActivity.this.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public class BocPayTask extends AsyncTask<String, String, Result> {

        @Override
        public Result doInBackground(String... params) {
            try {
                // The request arguments are order number, school id and amount, the same order the
                // ICBC, CMB and non-tax requests use.
                return ApiClient.getBocPayUrl(getApp(),
                        paymentId, schoolId, mPrice);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            if (result != null && result.entity != null) {
                try {
                    // On "20004" the entity's string form is used directly as the URL for
                    // BocWebView. Any other code shows the message if there is one and still
                    // finishes this screen.
                    if (result.getCode().equals("20004")) {
                        Intent intent = new Intent(PayCostActivity.this, BocWebView.class);
                        intent.putExtra("url", result.entity.toString());
                        intent.putExtra("orderNo", paymentId);
                        startActivity(intent);
                        PayCostActivity.this.finish();
                    } else {
                        if (!TextUtils.isEmpty(result.getMessage())) {
                            Toast.makeText(PayCostActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        PayCostActivity.this.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(PayCostActivity.this, R.string.net_error,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Implemented inline by both offline-button handlers; setType receives the chosen offline pay
     * type.
     */
    public interface CustomDialogListener {
        void setType(int payType);
    }

    /**
     * 跳转到h5支付页面
     */
    public class CMBPayH5Task extends AsyncTask<String, String, Result> {

        @Override
        public Result doInBackground(String... params) {
            try {
                // Returns the H5 payment address as the result entity.
                return ApiClient.cmbH5(getApp(), paymentId, schoolId, mPrice);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            if (result != null && result.entity != null) {
                try {
                    // No response code is checked. A non-null entity is cast to String, and a
                    // non-string entity throws ClassCastException, which is caught and leaves the
                    // screen open. toH5WebView then reads the url field set here.
                    url = (String) result.entity;
                    toH5WebView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(PayCostActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public class CMBPayTask extends AsyncTask<String, String, Result> {

        @Override
        public Result doInBackground(String... params) {
            try {
                // Returns the data that the mobile-bank deep link carries.
                return ApiClient.cmb(getApp(), paymentId, schoolId, mPrice);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            if (result != null && result.entity != null) {
                try {
                    // The entity's string form is appended as-is to the jsonRequestData parameter
                    // of a custom-scheme link. This local url hides the field, so the shared url
                    // field is not changed.
                    String cmbData = result.entity.toString();
                    String url = "cmbmobilebank://CMBLS/FunctionJump?action=gofuncid&funcid=200007&serverid=CMBEUserPay&requesttype=post&cmb_app_trans_parms_start=here&charset=utf-8&jsonRequestData=" + cmbData;
                    callCMBApp(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(PayCostActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends realName and idCardNum with the order. They are empty on the first attempt and are
     * filled in by changeRealName after the server asks for them.
     */
    public class NotTaxPayTask extends AsyncTask<String, String, Result> {

        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.getNotTaxUrl(getApp(), paymentId, schoolId, mPrice, realName, idCardNum);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            if (result != null && result.entity != null) {
                try {
                    // "200" is the success code here, unlike the "20004" used by the other bank
                    // tasks. The identity pair is written to "mibaby_private" only when both
                    // fields are non-empty, so a first attempt that succeeds without them writes
                    // nothing.
                    if (result.getCode().equals("200")) {
                        if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(idCardNum)) {
                            getSharedPreferences("mibaby_private", 0).edit()
                                    .putString("realname", realName)
                                    .putString("idcardnum", idCardNum).apply();
                        }

                        Intent intent = new Intent(PayCostActivity.this, NotTaxWebViewActivity.class);
                        intent.putExtra("url", result.entity.toString());
                        intent.putExtra("orderNo", paymentId);
                        startActivity(intent);
                        PayCostActivity.this.finish();
                    } else if (result.getCode().equals("34412") || result.getCode().equals("20051")) {
                        changeRealName();
                        Toast.makeText(PayCostActivity.this, "请检查姓名和身份证号", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!TextUtils.isEmpty(result.getMessage())) {
                            Toast.makeText(PayCostActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        PayCostActivity.this.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(PayCostActivity.this, R.string.net_error,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 修改姓名和身份证号码
     */
    private void changeRealName(){
        // The EditText set here is only a placeholder. Because an AlertDialog is given a
        // text-input view, it does not block the soft keyboard, which the edit fields in the
        // layout that replaces the content after show() need.
        final AlertDialog dlg = new AlertDialog.Builder(PayCostActivity.this).create();
        EditText editText = new EditText(this);
        dlg.setView(editText);
        dlg.show();
        Window window = dlg.getWindow();
        // The content view can only be replaced after show(), because the window's decor is set up
        // then. Views are then looked up in the window, not in a separately inflated view.
        window.setContentView(R.layout.dialog_user_realname_idcardnum);
        TextView tvTitle = (TextView) window.findViewById(R.id.tvTitle);
        tvTitle.setText("添加信息");
        final EditText realNameEdit = (EditText) window.findViewById(R.id.user_real_name);
        final EditText idCardEdit = (EditText) window.findViewById(R.id.user_idcardnum);
        window.findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are trimmed and stored in the activity fields that NotTaxPayTask
                // reads on its next run.
                realName = realNameEdit.getText().toString().trim();
                idCardNum = idCardEdit.getText().toString().trim();
                // Name is checked first. If the name is valid but the ID has 16 digits, only
                // idCardNum is cleared, the ID toast is shown and no request is sent. The request
                // runs again only when both values pass.
                if (!isValidName(realName)) {
                    realName = "";
                    Toast.makeText(PayCostActivity.this, "姓名格式不正确", Toast.LENGTH_SHORT).show();
                } else if (!isValidIDCardNum(idCardNum)) {
                    idCardNum = "";
                    Toast.makeText(PayCostActivity.this, "身份证号格式不正确", Toast.LENGTH_SHORT).show();
                } else {
                    new NotTaxPayTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                // The dialog closes after every OK tap, valid or not. After an invalid entry the
                // user must press pay again to reach the form.
                dlg.dismiss();
            }
        });
        window.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
    }

    /**
     * 验证姓名格式
     */
    private boolean isValidName(String name){
        // Empty or null input returns false before the regex runs.
        if(TextUtils.isEmpty(name)){
            return false;
        } else {
            return name.matches(NAME_PATTERN);
        }
    }
    /**
     * 验证身份证号码是否合法
     */
    private boolean isValidIDCardNum(String idCardNum){
        // Empty or null input is rejected first. Otherwise the whole string must match
        // ID_CARD_PATTERN, for example 17 digits followed by x.
        if(TextUtils.isEmpty(idCardNum)){
            return false;
        } else {
            return idCardNum.matches(ID_CARD_PATTERN);
        }
    }

    /**
     * 跳转到H5支付页面  wap端
     */
    public void toH5WebView() {
        // Reads the url field set by CMBPayH5Task. An empty value shows a retry-later toast, and
        // this screen stays open.
        if (!TextUtils.isEmpty(url) && url != null) {
            Intent intent = new Intent(PayCostActivity.this, CMBWebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("orderNo", paymentId);
            startActivity(intent);
            PayCostActivity.this.finish();
        } else
            Toast.makeText(PayCostActivity.this, "请稍后再试", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends a VIEW intent with the given URI. finish() runs only if startActivity returns
     * normally. If startActivity throws, for example because no app handles the scheme, the
     * exception is caught, nothing is shown and this screen stays open.
     */
    private void callCMBApp(String url) {
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            intent.setAction("android.intent.action.VIEW");
            startActivity(intent);
            PayCostActivity.this.finish();
        } catch (Exception e) {
        }
    }

}
