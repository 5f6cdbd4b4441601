/*
 * Steps through a list of children passed in the intent and measures each child's temperature from
 * a Bluetooth thermometer within a 30-second countdown. Readings arrive either as raw byte packets
 * that BluetoothService posts to mHandler, or as integers through the SendInterface callback. Both
 * paths store the reading in iii only while the timer's canReceiver flag is set, and
 * setTemperature shows it in tenths of a degree. Moving to the next or previous child first
 * uploads any reading with UploadTempeatureTask, and the move happens only when the server returns
 * the success code; with no reading the move happens at once. A reading above
 * BluetoothConfig.HAVE_A_FEVER shows a warning and a panel whose button starts SendMsgTask.
 */
package com.elneto.mibaby.temperature;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.utils.DisplayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Set;

public class MeasureTemplate extends BabyActivity implements SendInterface{

    
    public ImageView imageTemp;
    public TextView imgText,temlateText;
    public final static String TAG = MeasureTemplate.class.getSimpleName();
    /**
     * Index into children of the child being measured; the navigation methods keep it in step with
     * the enabled state of btn_up and btn_next.
     */
    public int position;
    public List<ChildTemperatureBean> children;
    public TextView childname;
    public ImageView headImg;
    
    public String bluename,blueAddress;
    public BluetoothAdapter mBluetoothAdapter; 
    /**
     * Starts true, so the first tap on measure restarts the countdown instead of connecting;
     * cleared by mHandler on a disconnect or failure, and set by sendBluetoothConnect.
     */
    public boolean isConnect=true;
    public BluetoothService bluetoothService;
    /**
     * Formatted reading such as "36.5", or empty when there is none; this string is what the
     * upload and message tasks send.
     */
    public String temperature = "";
    /**
     * Held by mHandler while it parses a packet and updates iii.
     */
    public Object lock = new Object();
    public Button btnSendMsg;
    public LinearLayout ll_sendmsg;
    public TextView btn_up,btn_next;
    public UploadTempeatureTask mUploadTempeatureTask;
    public String childId;
    public ChildTemperatureBean child;
    /**
     * True only between the timer's first tick and its finish; setTemperature, send and mHandler
     * drop readings when it is false.
     */
    public boolean canReceiver;
    /**
     * Latest raw reading in tenths of a degree; 0 means nothing has been read for the current
     * child, and several methods use iii > 0 to test for a reading.
     */
    public int iii;
    public CountDownTimer cdt;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure_template);
        // These keys are written by mHandler after a successful connection, so the address saved
        // last time is the one getPairedDevices looks for.
        SharedPreferences preferences = getSharedPreferences(
                "bluetooth", Context.MODE_PRIVATE);
        bluename= preferences.getString("bluetoothName","");
        blueAddress= preferences.getString("bluetoothAdreess","");
        children = (List<ChildTemperatureBean>) getIntent().getSerializableExtra("children");
        // The extra key is read exactly as "positon"; if it is absent, the first child is used.
        position = getIntent().getIntExtra("positon", 0);
        child = children.get(position);
        ll_sendmsg = (LinearLayout) findViewById(R.id.ll_sendmsg);
        childname = (TextView) findViewById(R.id.childname);
        headImg = (ImageView) findViewById(R.id.headImg);
        imageTemp = (ImageView) findViewById(R.id.imageTemp);
        imgText = (TextView) findViewById(R.id.imgText);
        temlateText = (TextView) findViewById(R.id.temlateText);
        btnSendMsg = (Button) findViewById(R.id.btnSendMsg);
        btn_up = (TextView) findViewById(R.id.btn_up);
        btn_next = (TextView) findViewById(R.id.btn_next);
        
        childname.setText(child.getChild_name());
        ImageLoader.getInstance().displayImage(child.getChild_portrait(), headImg, MibabyApplication.defaultChildOptions);
        // At either end of the list the matching arrow is greyed and made unclickable; a
        // single-child list greys both.
        if(position==0){
            btn_up.setClickable(false);
            btn_up.setTextColor(getResources().getColor(R.color.gray_color));
        }
        if(position==children.size()-1){
            btn_next.setClickable(false);
            btn_next.setTextColor(getResources().getColor(R.color.gray_color));
        }
        // Registers this activity to receive readings and connection changes through send and
        // sendBluetoothConnect.
        getApp().setSendListener(this);
        // A 30-second window that ticks once a second; measureClick and the navigation methods
        // restart it for each child.
        cdt = new CountDownTimer(30*1000,1*1000) {
            
            @Override
            public void onTick(long millisUntilFinished) {
                canReceiver = true;
                // With no reading yet, the tick shows the seconds left, e.g. 25000 ms left shows
                // 25.
                if(iii==0){
                    imgText.setVisibility(View.GONE);
                    temlateText.setTextColor(getResources().getColor(R.color.gray));
                    temlateText.setText("正在测温"+millisUntilFinished/1000+"'"+"s");
                    imageTemp.setVisibility(View.VISIBLE);
                    imageTemp.setImageResource(R.drawable.bg_temperature1);
                }else{
                    imgText.setVisibility(View.VISIBLE);
                    if(iii>BluetoothConfig.HAVE_A_FEVER){
                        temlateText.setText("体温偏高");
                        temlateText.setTextColor(getResources().getColor(R.color.red));
                        imgText.setTextColor(getResources().getColor(R.color.red));
                        ll_sendmsg.setVisibility(View.VISIBLE);
                    }else{
                        ll_sendmsg.setVisibility(View.GONE);
                    }
                }
            }
            
            @Override
            public void onFinish() {
                
                // Closes the window, so readings that arrive later are ignored until the timer is
                // started again.
                canReceiver = false;
                imageTemp.setImageResource(R.drawable.bg_temperature2);
                if(iii==0){
                    temlateText.setText("未检测到体温");
                }else{
                    temlateText.setText("");
                }
                // Runs after the text above, so a high reading replaces the cleared text with the
                // warning.
                if(iii>BluetoothConfig.HAVE_A_FEVER){
                    
                    temlateText.setText("体温偏高");
                    temlateText.setTextColor(getResources().getColor(R.color.red));
                    ll_sendmsg.setVisibility(View.VISIBLE);
                }else{
                    ll_sendmsg.setVisibility(View.GONE);
                }
            }
        };
        cdt.start();
    }
    
    /**
     * 启动蓝牙连接
     */
    private void connectBluetooth() {
        // 获取蓝牙适配器
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "蓝牙设备不可用", Toast.LENGTH_SHORT).show();
        } else {
            // 验证蓝牙是否打开
            if (!mBluetoothAdapter.isEnabled()) {
                // Only asks the system to turn Bluetooth on and goes no further; the user has to
                // tap measure again to continue to getPairedDevices.
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(enableBtIntent);
            }else{
                //开始连接蓝牙设备
                getPairedDevices();
            }
        }
    }
    
    /**
     * 获取已配对的蓝牙设备
     */
    private void getPairedDevices() {
        Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
        // A connection is attempted only when the saved address is among the bonded devices;
        // otherwise the user is sent to pair in system settings.
        if (devices.size() > 0) {
            boolean isHave = false;
            for (BluetoothDevice device: devices ) {
                if(device.getAddress().equals(blueAddress)){
                    isHave = true;
                }
            }
            if(isHave){
                setupConnect(blueAddress);
            }else{
                showAllowDialog();
            }
        }else{
            showAllowDialog();
        }
    }
    
    /**
     * 打开系统蓝牙设置
     */
    private void openSetting() {
        Intent intent = new Intent();
        // Opens the system Bluetooth settings screen by its action string; if nothing handles it,
        // the exception is only logged.
        intent.setAction("android.settings.BLUETOOTH_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
                startActivity(intent);
        } catch (ActivityNotFoundException e) {
                e.printStackTrace();
        } catch (Exception e) {
                e.printStackTrace();
        }
    }
    
    
    /**
     * 发短信对话框
     */
    private void sendSMSDialog() {
        // Asks for confirmation before SendMsgTask runs; cancelling does nothing.
        android.support.v7.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定发短信给家长吗.");
        builder.setPositiveButton("发送", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SendMsgTask sendCode = new SendMsgTask();
                sendCode.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }
    
    /**
     * The value is in tenths of a degree: 365 becomes 365 * 0.1 and is formatted as "36.5".
     * Nothing changes on screen while canReceiver is false.
     */
    private void setTemperature(int height){
        if(!canReceiver){
            return;
        }
        DecimalFormat format = new DecimalFormat("0.0");
        double d = Double.valueOf(height);
        temperature = format.format(d*0.1);
        imgText.setVisibility(View.VISIBLE);
        SpannableString msp=new SpannableString(temperature+"℃");  
        // Enlarges the first four characters, which is the number part of a reading such as
        // "36.5".
        msp.setSpan(new AbsoluteSizeSpan(DisplayUtils.sp2px(this, 38)), 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        imgText.setText(msp);
        imgText.setTextColor(getResources().getColor(R.color.gray));
        imageTemp.setVisibility(View.GONE);
        // The raw value is compared with the threshold, so the limit is in tenths as well.
        if(height>BluetoothConfig.HAVE_A_FEVER){
            
            temlateText.setText("体温偏高");
            temlateText.setTextColor(getResources().getColor(R.color.red));
            imgText.setTextColor(getResources().getColor(R.color.red));
            ll_sendmsg.setVisibility(View.VISIBLE);
        }else{
            ll_sendmsg.setVisibility(View.GONE);
            temlateText.setText("");
        }
    }
    
    /**
     * 建立蓝牙连接
     */
    private synchronized void setupConnect(String address) {
        if (bluetoothService == null) {
            bluetoothService = new BluetoothService(this,mHandler);
        }
        // 根据蓝牙地址获取要连接的蓝牙设备
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // 尝试连接到设备
        bluetoothService.connect(device);
    }
    
    /**
     * 弹出提示到蓝牙设置中配对的窗口
     */
    private void showAllowDialog() {
        // Shown when the saved device is not bonded or nothing is bonded; the positive button
        // calls openSetting.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("蓝牙设置请求");
        builder.setMessage("蓝牙设备没有完成配对,请到蓝牙设置中进行配对操作.");
        builder.setPositiveButton("允许", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openSetting();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    
    /**
     * 处理连接过程数据的Handler
     */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
                switch (msg.what) {
                // 处理完成并收到温度气传回的数据
                case 2:
                        synchronized (lock) {
                            byte[] readBuf = (byte[]) msg.obj; 

                            // The packet is turned into hex so that characters 2 to 5, which are
                            // the second and third bytes, can be read as one 16-bit value. For
                            // example, bytes 00 01 6D give "00016D", then "016D", which is 365.
                            String hexString = Bytes2HexString(readBuf);
                            String sub = hexString.substring(2, 6);
                            if(canReceiver){ iii = Integer.parseInt(sub, 16); }
                            
                            // Runs even when canReceiver is false; setTemperature returns at once
                            // in that case.
                            setTemperature(iii);
                        }
                        break;
                
                // 连接成功,保存设备名称和地址
                case 4:
                    isConnect = true;
                    // The flag is written to the shared BluetoothConfig as well as to this
                    // activity.
                    BluetoothConfig.IS_CONNTECTED = true;
                    String name = msg.getData().getString("device_name");
                    String address = msg.getData().getString("device_address");
                    // Saves the connected device so that onCreate can find it again next time.
                    SharedPreferences preferences = getSharedPreferences(
                            "bluetooth", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("bluetoothName",name);
                    editor.putString("bluetoothAdreess",address);
                    editor.commit();
                    break;
                // 连接失败或断开
                case 5:
                    // Cases 5 and 6 both mark the thermometer as disconnected, so the next tap on
                    // measure calls connectBluetooth.
                    isConnect = false;
                    BluetoothConfig.IS_CONNTECTED = false;
                    break;
                case 6:
                    isConnect = false;
                    BluetoothConfig.IS_CONNTECTED = false;
                    break;
                default:
                        break;
                }
        }
    };
    
    /**
     * byte转化为16进制字符
     */
    public static String Bytes2HexString(byte[] b) {
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                    hex = '0' + hex;
            }
            ret += hex.toUpperCase();
        }
        return ret;
    }
    
    /**
     * Starts an upload flagged as back and then finishes the activity straight away without
     * waiting for the result; the key handler calls this with a null view.
     */
    public void back(View view) {
        mUploadTempeatureTask = new UploadTempeatureTask(false,false,true);
        mUploadTempeatureTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        finish();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the hardware back key through back so that the current reading is uploaded before
        // the screen closes.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            back(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 发送短信
     */
    public class SendMsgTask extends AsyncTask<String, String, Result> {

        private SendMsgTask() {
        }

        @Override
        public com.elneto.mibaby.api.Result doInBackground(String... args) {
            try {
                return ApiClient.sendTempMessage(getApp(),child.getChild_id(),temperature);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            super.onPostExecute(result);
            // Only the code "22005" gives the success toast; any other code, a null result or a
            // null entity all give the failure toast.
            if (result != null && result.entity != null) {
                if(result.getCode().equals("22005")){
                    Toast.makeText(MeasureTemplate.this, "短信发送成功", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(MeasureTemplate.this, "短信发送失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MeasureTemplate.this, "短信发送失败", Toast.LENGTH_SHORT).show();
            }
        }   
    }

    @Override
    public void send(int height) {
        if(canReceiver){ iii = height; }
        setTemperature(iii);
    }
    

    public void sendMsgClick(View view) {
        // The message dialog opens only when there is a reading.
        if(iii>0){
            sendSMSDialog();
        }
    }  
    public void measureClick(View view) {
        // When connected, this clears the previous reading and restarts the window for the same
        // child; when disconnected, it starts the connection steps instead.
        if(isConnect){
            imageTemp.setImageResource(R.drawable.bg_temperature1);
            temlateText.setVisibility(View.VISIBLE);
            imageTemp.setVisibility(View.VISIBLE);
            imgText.setVisibility(View.GONE);
            ll_sendmsg.setVisibility(View.GONE);
            iii = 0;
            temperature = "";
            cdt.start();
        }else{
            connectBluetooth();
        }
    }
    public void nextClick(View view){
        // Ignores taps while an upload is running, so only one move can be queued.
        if(mUploadTempeatureTask != null && mUploadTempeatureTask.getStatus() != AsyncTask.Status.FINISHED){
            return;
        }
        // Calls onFinish directly to update the screen for the current reading before stopping the
        // timer.
        cdt.onFinish();
        cdt.cancel();
        // With a reading, the move waits for the upload result, and onPostExecute advances
        // position; without one, the move happens here.
        if(iii>0){
            child = children.get(position);
            
            mUploadTempeatureTask = new UploadTempeatureTask(false,true,false);
            mUploadTempeatureTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            iii = 0;
            temperature = "";
            position++;
            if(position>0){
                btn_up.setTextColor(getResources().getColor(R.color.gray));
                btn_up.setClickable(true);
            }
            // Past the last child, this returns before child is read, so children.get is never
            // called with an index out of range.
            if((position+1)>children.size()){
                btn_next.setTextColor(getResources().getColor(R.color.gray_color));
                return;
            }
            if((position +1)==children.size()){
                btn_next.setClickable(false);
                btn_next.setTextColor(getResources().getColor(R.color.gray_color));
            }
            child = children.get(position);
            
            childname.setText(child.getChild_name());
            ImageLoader.getInstance().displayImage(child.getChild_portrait(), headImg, MibabyApplication.defaultChildOptions);
            cdt.start();
        }
    }
    public void backClick(View view) {
        if(mUploadTempeatureTask != null && mUploadTempeatureTask.getStatus() != AsyncTask.Status.FINISHED){
            return;
        }
        cdt.onFinish();
        cdt.cancel();
        // Mirrors nextClick, but moves back one child and uploads with the up flag.
        if(iii>0){
            child = children.get(position);
            
            mUploadTempeatureTask = new UploadTempeatureTask(true,false,false);
            mUploadTempeatureTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            iii = 0;
            temperature = "";
            position--;
            if((position +1)<children.size()){
                btn_next.setTextColor(getResources().getColor(R.color.gray));
                btn_next.setClickable(true);
            }
            // Below index 0, this returns before child is read, so children.get never receives a
            // negative index.
            if(position<0){
                btn_up.setTextColor(getResources().getColor(R.color.gray_color));
                return;
            }
            if(position==0){
                btn_up.setClickable(false);
                btn_up.setTextColor(getResources().getColor(R.color.gray_color));
            }
            child = children.get(position);
            childname.setText(child.getChild_name());
            ImageLoader.getInstance().displayImage(child.getChild_portrait(), headImg, MibabyApplication.defaultChildOptions);
            cdt.start();
        }
    }
    
    /**
     * Uploads the current reading, then acts on one flag: finish the activity, or move to the next
     * or previous child.
     */
    public class UploadTempeatureTask extends AsyncTask<String, String, Result>{
        
        public boolean isup;
        public boolean isback;
        public boolean isnext;

        public UploadTempeatureTask(boolean isup,boolean isnext,boolean isback){
            this.isup = isup;
            this.isnext = isnext;
            this.isback = isback;
        }

        @Override
        public Result doInBackground(String... args) {
            try {
                    return ApiClient.uploadChildTemp(getApp(), child.getChild_id(),temperature);
            } catch (Exception e) {
                    e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result != null && result.entity != null) {
                // Any code other than "21000" leaves everything as it was and shows no message;
                // only a null result or a null entity shows the network error.
                if(result.getCode().equals("21000")){
                    if(isback){
                        finish();
                        return;
                    }
                    
                    if(isnext){
                        position++;
                        if(position>0){
                            btn_up.setTextColor(getResources().getColor(R.color.gray));
                            btn_up.setClickable(true);
                        }
                        if((position+1)>children.size()){
                            btn_next.setTextColor(getResources().getColor(R.color.gray_color));
                            return;
                        }
                        if((position +1)==children.size()){
                            btn_next.setClickable(false);
                            btn_next.setTextColor(getResources().getColor(R.color.gray_color));
                        }
                    }
                    if(isup){
                        position--;
                        if((position +1)<children.size()){
                            btn_next.setTextColor(getResources().getColor(R.color.gray));
                            btn_next.setClickable(true);
                        }
                        if(position<0){
                            btn_up.setTextColor(getResources().getColor(R.color.gray_color));
                            return;
                        }
                        if(position==0){
                            btn_up.setClickable(false);
                            btn_up.setTextColor(getResources().getColor(R.color.gray_color));
                        }
                    }
                    // After a move, this loads the new child, clears the reading and restarts the
                    // window; a move past either end returns before reaching this point.
                    child = children.get(position);
                    
                    childname.setText(child.getChild_name());
                    ImageLoader.getInstance().displayImage(child.getChild_portrait(), headImg, MibabyApplication.defaultChildOptions);
                    ll_sendmsg.setVisibility(View.GONE);
                    imgText.setVisibility(View.GONE);
                    iii = 0;
                    temperature = "";
                    cdt.start();
                }
            } else {
                Toast.makeText(MeasureTemplate.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
        
    }

    @Override
    public void sendBluetoothConnect(boolean isConnect) {
        // Keeps the connection state reported through SendInterface, which measureClick checks to
        // decide between measuring and connecting.
        this.isConnect = isConnect;
        
    }
}
