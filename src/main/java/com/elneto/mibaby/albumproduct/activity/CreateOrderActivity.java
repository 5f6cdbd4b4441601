/*
 * Confirms an album order. It reads the album, edition, cover, price and any saved receiver
 * address from the launching intent, shows them with a quantity stepper and a running total, and
 * lets the user change the address or attach an invoice through child activities whose results
 * arrive in onActivityResult. Submitting runs CreateAlbumOrderTask on the thread pool, which sends
 * the current field values to ApiClient.createAlbumOrder and, on the expected result code, opens
 * AlbumPaymentActivity with the returned trade details. The fields number, addressId, billType and
 * billContent are shared state: the UI handlers write them and the task reads them when it runs.
 */
package com.elneto.mibaby.albumproduct.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.me.micredits.activity.AddAddressActivity;
import com.elneto.mibaby.me.micredits.activity.ReceiverAddressActivity;
import com.elneto.mibaby.utils.ArithUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class CreateOrderActivity extends BabyActivity implements View.OnClickListener {

    public ProgressDialog progressDialog;
    /**
     * Invoice header kind sent with the order. It stays 0 until InvoiceActivity returns 1
     * (personal) or 2 (company), and it is handed back to InvoiceActivity so that screen can
     * preselect the header.
     */
    public int billType = 0;
    /**
     * Invoice header text from InvoiceActivity. It starts as an empty string rather than null
     * because InvoiceActivity calls equals on the value it receives.
     */
    public String billContent = "";
    public PopupWindow popupWindow;
    /**
     * Request codes that tell the three child activities apart in onActivityResult, so each must
     * differ from the others.
     */
    public static final int INVOICE_REQUEST_CODE = 1031;
    public static final int REQUEST_CODE = 7318;//地址req
    public static final int ADDADDRESS_REQUEST_CODE = 1644;//地址req
    public ImageView ivDefault;
    public RelativeLayout rlAddress;
    public TextView tvName;
    public TextView tvPhone;
    public TextView tvAddress;
    public ImageView ivImage;
    public TextView tvEdition;
    public TextView tvGoodsPrice;
    public TextView tvFreight;
    public ImageView ivMinus;
    public ImageView ivAdd;
    public TextView tvNums;
    public RelativeLayout rlInvoice;
    public TextView tvInvoice;
    public TextView tvCoverColor;
    public TextView tvTitle;
    public TextView tvPrice;
    public Button button;
    public ImageView optionPop;
    /**
     * Ordered quantity. The minus handler keeps it at 1 or more, and the value is sent with the
     * order and passed on to the payment screen.
     */
    public int number = 1;

    public String imageUrl;
    public String price;
    public String freight;
    public String albumId;
    public String editionId;
    /**
     * Stays null until an address arrives by intent or from a child result; the submit button
     * refuses to order while it is null.
     */
    public String addressId;
    public String coverColor;
    public String coverColorId;
    public String coverSize;
    public String title ="";
    public String type;

    public String name;
    public String phone;
    public String address;
    public int photoNum;//照片数
    public String widthHeight;//尺寸
    public String tradeTitle = "";//模板title

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_order);

        progressDialog = new ProgressDialog(this);

        // Every order detail comes from the launching intent. Price and freight must be numeric
        // strings, because initView and onClick parse them with Double.valueOf.
        address = getIntent().getStringExtra("address");
        addressId = getIntent().getStringExtra("addressId");
        name = getIntent().getStringExtra("name");
        phone = getIntent().getStringExtra("phone");
        albumId = getIntent().getStringExtra("albumId");
        editionId = getIntent().getStringExtra("editionId");
        imageUrl = getIntent().getStringExtra("imageUrl");
        type = getIntent().getStringExtra("type");
        price = getIntent().getStringExtra("price");
        freight = getIntent().getStringExtra("freight");
        coverColor = getIntent().getStringExtra("coverColor");
        coverColorId = getIntent().getStringExtra("coverColorId");
        coverSize = getIntent().getStringExtra("coverSize");
        title =getIntent().getStringExtra("title");
        photoNum = getIntent().getIntExtra("photoNum",0);
        widthHeight = getIntent().getStringExtra("widthHeight");

        // 没有收货地址时先去添加地址
        if (address==null||address.equals("")){
            // The add-address screen opens before the views are bound, and its reply is handled
            // under ADDADDRESS_REQUEST_CODE. The calls below still run now, so this page shows its
            // placeholder texts underneath.
            Intent intent = new Intent(this, AddAddressActivity.class);
            intent.putExtra("from", "CreateOrderActivity");
            startActivityForResult(intent, ADDADDRESS_REQUEST_CODE);
        }
        // initView uses the views that findViews binds. popupWindow is only used on a later tap,
        // so building it last is enough.
        findViews();
        initView();
        initPopupWindow();
    }

    private void findViews() {
        ivDefault = findViewById(R.id.ivDefault);
        rlAddress = findViewById(R.id.rlAddress);
        tvName = findViewById(R.id.tvName);
        tvPhone = findViewById(R.id.tvPhone);
        tvAddress = findViewById(R.id.tvAddress);
        ivImage = findViewById(R.id.ivImage);
        tvEdition = findViewById(R.id.tvEdition);
        tvGoodsPrice = findViewById(R.id.tvGoodsPrice);
        tvFreight = findViewById(R.id.tvFreight);
        ivMinus = findViewById(R.id.ivMinus);
        ivAdd = findViewById(R.id.ivAdd);
        tvNums = findViewById(R.id.tvNums);
        rlInvoice = findViewById(R.id.rlInvoice);
        tvInvoice = findViewById(R.id.tvInvoice);
        tvPrice = findViewById(R.id.tvPrice);
        button = findViewById(R.id.button);
        optionPop=findViewById(R.id.option_pop);
        tvCoverColor=findViewById(R.id.tvCoverColor);
        tvTitle=findViewById(R.id.tvTitle);
    }

    /**
     * Builds the invoice popup once. Tapping its row dismisses the popup and opens InvoiceActivity
     * with the current billType and billContent, so an earlier choice appears for editing.
     */
    private void initPopupWindow() {
        // 找到布局文件
        View view = LayoutInflater.from(this).inflate(R.layout.invoice_popupwindow, null);
        LinearLayout linearLayout = view.findViewById(R.id.ll);
        // 设置点击事件
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                Intent intent = new Intent(CreateOrderActivity.this, InvoiceActivity.class);
                intent.putExtra("billType", billType);
                intent.putExtra("billContent", billContent);
                startActivityForResult(intent, INVOICE_REQUEST_CODE);
            }
        });
        // 创建PopupWindow
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置外部可点击
        popupWindow.setOutsideTouchable(true);
        // 设置弹出动画
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // 设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();
        // 设置是否允许点击
        popupWindow.setTouchable(true);
        // 设置是否允许获取焦点
        popupWindow.setFocusable(true);
    }

    private void initView() {

        tvTitle.setText(title);
        ImageLoader.getInstance().displayImage(imageUrl,ivImage,MibabyApplication.albumPlaceHolder);
        tvEdition.setText("款式：" + type);
        tvCoverColor.setText("封面颜色：" + coverColor);
        // A null name shows a prompt, while a null phone leaves the layout's own text in place.
        if (name!=null)
        tvName.setText(name);
        else tvName.setText("请填写收货人姓名");
        if (phone!=null)
        tvPhone.setText(phone);
        if (address!=null&&!address.equals(""))
        tvAddress.setText(address);
        else tvAddress.setText("填写收货地址");
        tvGoodsPrice.setText(price);
        tvFreight.setText("快递：￥" + freight);
        // The first total ignores quantity because number is still 1. For example, price "99.5"
        // and freight "10" show 109.50.
        double p = Double.valueOf(price);
        double f = Double.valueOf(freight);
        tvPrice.setText("合计付款:￥" + String.format("%.2f",(p + f)));
        tvNums.setText(number + "");

        rlAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateOrderActivity.this, ReceiverAddressActivity.class);
                intent.putExtra("from", "CreateOrderActivity");
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only addressId is checked here; the task reads every other field as it stands
                // when it runs.
                if (addressId !=null)
                new CreateAlbumOrderTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    Toast.makeText(CreateOrderActivity.this,"请添加收货地址",Toast.LENGTH_SHORT).show();
            }
        });
        ivAdd.setOnClickListener(this);
        ivMinus.setOnClickListener(this);
        optionPop.setOnClickListener(this);
    }

    /**
     * Each quantity change recomputes the total from the stored price and freight strings, not
     * from the text on screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //弹框
            case R.id.option_pop:
                // The isShowing check stops a second show call when the anchor is tapped while the
                // popup is open.
                if(!popupWindow.isShowing()) {
                    //也不一定非得这样来设置，可以任意設置
                    popupWindow.showAsDropDown(findViewById(R.id.option_pop), 0, 20);
                }
                break;
            case R.id.ivAdd:
                number++;
                tvNums.setText("" + number);
                double p = Double.valueOf(price);
                double ff = Double.valueOf(freight);
                // The total is ArithUtil.mul of price and number, passed with freight to
                // ArithUtil.add and formatted to two decimals.
                tvPrice.setText("合计付款：￥" + String.format("%.2f",ArithUtil.add(ArithUtil.mul(p,number),ff)));

                break;
            case R.id.ivMinus:
                // The lower bound keeps the quantity at 1 or more, so a tap at 1 changes nothing.
                if (number > 1) {
                    number--;
                    tvNums.setText("" + number);
                    double pp = Double.valueOf(price);
                    double f = Double.valueOf(freight);
                    tvPrice.setText("合计付款：￥" + String.format("%.2f",ArithUtil.add(ArithUtil.mul(pp,number),f)));
                }
                break;
        }
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An address from the list is taken only with ReceiverAddressActivity.RESULT_CODE. A
        // cancelled pick leaves the current address unchanged.
        if(requestCode == REQUEST_CODE && resultCode == ReceiverAddressActivity.RESULT_CODE){
            addressId = data.getStringExtra("addressId");
            name = data.getStringExtra("name");
            phone = data.getStringExtra("phone");
            address = data.getStringExtra("address");
            // An isDefault of 1 shows the default-address marker; a missing extra counts as 0 and
            // hides it.
            if (data.getIntExtra("isDefault",0)==1){
                ivDefault.setVisibility(View.VISIBLE);
            }else ivDefault.setVisibility(View.GONE);
            if (address!=null)
            tvAddress.setText(address);
            tvAddress.setText(address);
            tvName.setText(name);
            tvPhone.setText(phone);
        }else if (requestCode == INVOICE_REQUEST_CODE && resultCode == InvoiceActivity.RESULT_CODE){
            rlInvoice.setVisibility(View.VISIBLE);
            billType = data.getIntExtra("billType",1);
            billContent = data.getStringExtra("name");
            tvInvoice.setText(billContent);
        }

        // This is a separate check because the add-address screen replies with RESULT_OK, not a
        // custom code. isDefault is not read here, so ivDefault keeps its state. A cancelled add
        // leaves addressId unchanged, and the submit button refuses to order while it is null.
        if (requestCode == ADDADDRESS_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            addressId = data.getStringExtra("addressId");
            name = data.getStringExtra("name");
            phone = data.getStringExtra("phone");
            address = data.getStringExtra("address");
            if (address!=null)
            tvAddress.setText(address);
            tvName.setText(name);
            tvPhone.setText(phone);
        }
    }

    /**
     * Runs the order request off the UI thread. showProgress decides whether the activity's shared
     * progressDialog is shown while the request runs.
     */
    public class CreateAlbumOrderTask extends AsyncTask<String, Object, Result> {

        public boolean showProgress = false;

        public CreateAlbumOrderTask(boolean show) {
            this.showProgress = show;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (showProgress) {
                progressDialog.setMessage("正在提交，请稍后...");
                progressDialog.show();
            }
        }

        @Override
        public Result doInBackground(String... objects) {
            try {
                return ApiClient.createAlbumOrder(getApp(),
                        albumId,
                        editionId,
                        coverColorId,
                        coverSize,
                        addressId,
                        number,
                        billType,
                        billContent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            // The isFinishing check skips dismissing the dialog once the activity has started
            // finishing.
            if (progressDialog != null && !isFinishing()) {
                progressDialog.dismiss();
            }

            // A null result and a result without an entity are both reported as a network error.
            // Otherwise only code "40140" leads to payment, and every other code just shows the
            // server message.
            if (result != null&&result.entity!=null) {
                if (result.getCode().equals("40140")){
                    try {
                        // The entity is cast to JSONObject. Each field falls back to an empty
                        // string when its key is absent, so the payment screen still gets every
                        // extra.
                        JSONObject jsonObject = (JSONObject) result.entity;
                        String tradeNo ="";
                        if (jsonObject.has("trade_no")){
                             tradeNo = jsonObject.getString("trade_no");
                        }
                        String price ="";
                        if (jsonObject.has("money_paid")){
                            price = jsonObject.getString("money_paid");
                        }
                        String orderId ="";
                        if (jsonObject.has("order_id")){
                           orderId = jsonObject.getString("order_id");
                        }
                        String order_create_time ="";
                        if (jsonObject.has("create_time")){
                            order_create_time = jsonObject.getString("create_time");
                        }
                        // Title, size and photo count come from the launch intent and the edition
                        // from the screen. The price is the server's money_paid, not the local
                        // total.
                        Intent intent = new Intent(CreateOrderActivity.this, AlbumPaymentActivity.class);
                        intent.putExtra("templateName",title);//模板name
                        intent.putExtra("templateSize","尺寸：" + widthHeight);//尺寸
                        intent.putExtra("photoNum","照片数：" + photoNum + "张");//模版张数
                        intent.putExtra("edition",tvEdition.getText().toString());
                        intent.putExtra("from","CreateOrderActivity");
                        intent.putExtra("tradeNo",tradeNo);
                        intent.putExtra("price",price);
                        intent.putExtra("orderId",orderId);
                        intent.putExtra("coverColor",coverColor);
                        intent.putExtra("buyNums",number);
                        intent.putExtra("order_create_time",order_create_time);
                        startActivity(intent);
                        // Finishing after starting payment takes this screen off the back stack.
                        finish();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    // The server message is shown on this path whether or not the parsing above
                    // succeeded.
                    Toast.makeText(CreateOrderActivity.this,result.getMessage(),Toast.LENGTH_SHORT).show();
                }else
                Toast.makeText(CreateOrderActivity.this,result.getMessage(),Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(CreateOrderActivity.this,R.string.net_error,Toast.LENGTH_SHORT).show();
            }
        }
    }
}
