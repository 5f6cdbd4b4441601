/*
 * Shows a class's children with their latest temperatures and connects a Bluetooth thermometer
 * before measuring. Each resume runs GetChildrenTask, which fetches the list off the UI thread and
 * refills childList in place for TemperatureChildAdapter. Tapping a row's measure button stores
 * the row in p. It then opens MeasureTemplate directly if the shared connected flag is set;
 * otherwise it asks for Bluetooth to be enabled, checks whether the saved device address is
 * bonded, and connects through BluetoothService. mHandler receives that service's results on the
 * main thread, saves the connected device to the "bluetooth" preferences and opens MeasureTemplate
 * with p and the whole list.
 */
package com.elneto.mibaby.temperature;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.growth.bean.GrowDetail;
import com.elneto.mibaby.utils.Loger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/**
 * Hosts the list, the Bluetooth setup and the fetch task; the inner adapter and task read
 * childList, p and progressDialog directly from here.
 */
public class ChildTemperatureActivity extends BabyActivity {

    public static final String TAG = "MainActivity";
    public BluetoothAdapter mBluetoothAdapter;
    /**
     * Index in childList of the row whose measure button was tapped last; it is sent as the
     * "positon" extra to MeasureTemplate and PairedBluetoothDevices.
     */
    public int p;
    public String bluename;
    /**
     * Read in onCreate from the "bluetooth" preferences that mHandler writes after a successful
     * connect; getPairedDevices looks for this address among bonded devices.
     */
    public String blueAddress;
    /**
     * One dialog shared by list loading and connecting; it is created at the end of onCreate,
     * before onResume starts the first task.
     */
    public ProgressDialog progressDialog;
    /**
     * Created on the first connect attempt and reused after that, so its messages always go to
     * mHandler.
     */
    public BluetoothService bluetoothService = null;
    public boolean isConnected;
    public Object lock = new Object();
    /**
     * Counts finished fetches; only while it is 0 does a resume show the loading dialog.
     */
    public int first;
    public TextView class_title;
    public ListView temperatureChildList;
    /**
     * Backs the adapter and is passed whole to the measuring screens; a fetch refills it in place.
     */
    public List<ChildTemperatureBean> childList = new ArrayList<ChildTemperatureBean>();
    public TemperatureChildAdapter adapter;
    public String classId;
    public String classname;
    public BluetoothReceiver br;
    public GetChildrenTask mGetChildren;


    /**
     * Closes the screen; the View parameter lets it serve as a click handler.
     */
    public void back(View view) {
        finish();
    }

    /**
     * 获取蓝牙配对设备
     */
    private void getPairedDevices() {
        // There are three outcomes. If the saved address is bonded, connect to it. If other
        // devices are bonded but not that one, open PairedBluetoothDevices with the row position
        // and the list. If nothing is bonded, ask the user to pair in system settings. A null
        // adapter only shows a toast.
        if (mBluetoothAdapter != null) {
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            // If there are paired devices
            boolean isClose = false;
            if (pairedDevices.size() > 0) {
                // Loop through paired devices
                for (BluetoothDevice device : pairedDevices) {
                    if (device.getAddress().equals(blueAddress)) {
                        isClose = true;
                    }
                }
                if (isClose) {
                    //已配对,开始连接
                    setupConnect(blueAddress);
                } else {
                    //跳转到配对界面
                    Intent in = new Intent(ChildTemperatureActivity.this, PairedBluetoothDevices.class);
                    in.putExtra("positon", p);
                    in.putExtra("children", (Serializable) childList);
                    startActivity(in);
                }
            } else {
                showAllowDialog();
            }

        } else {
            Toast.makeText(ChildTemperatureActivity.this, "蓝牙设备不可用", Toast.LENGTH_SHORT).show();
        }
    }

    private void openSetting() {
        // Opens the system Bluetooth settings by action string; a device without that screen only
        // logs the exception.
        Intent intent = new Intent();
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
     * 蓝牙连接
     */
    private synchronized void setupConnect(String str) {
        if (bluetoothService == null) {
            bluetoothService = new BluetoothService(this, mHandler);
        }

        // mBluetoothAdapter was set by the measure button before getPairedDevices ran, which is
        // the only caller.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(str);
        // Attempt to connect to the device
        bluetoothService.connect(device);
        progressDialog.setMessage("蓝牙连接中...");
        // The user cannot dismiss the dialog; only mHandler's connected, failed or lost messages
        // close it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * 显示允许操作的对话框
     */
    private void showAllowDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("蓝牙设置请求");
        builder.setMessage("蓝牙设备没有完成配对,请到蓝牙设置中进行配对操作.");
        // The positive button leads to openSetting; the negative button just closes the dialog.
        builder.setPositiveButton("允许",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        openSetting();
                    }
                });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * Created while the activity is being constructed, so it runs on that thread's looper and may
     * touch dialogs and views; msg.what selects the event.
     */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 收到蓝牙数据
                case 2:
                    synchronized (lock) {
                        byte[] data = (byte[]) msg.obj;
                        // The payload is hex-encoded and characters 2 to 5 are kept, which are its
                        // second and third bytes. For a hex string starting "1F0172", "0172"
                        // parses to 370, and that int goes to the application's send listener. A
                        // payload shorter than three bytes makes substring throw.
                        String dataTrue = MeasureTemplate.Bytes2HexString(data).substring(2, 6);
                        int result = Integer.parseInt(dataTrue, 16);
                        getApp().getSendListener().send(result);
                    }
                    break;
                // 连接成功
                case 4:
                    // With the shared flag set, later measure taps skip connecting and open
                    // MeasureTemplate at once.
                    BluetoothConfig.IS_CONNTECTED = true;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    String connName = msg.getData().getString("device_name");
                    String connaddress = msg.getData().getString("device_address");
                    // Saving the name and address lets the next onCreate load them, so
                    // getPairedDevices finds this device and connects without the picker.
                    SharedPreferences preferences = getSharedPreferences("bluetooth", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("bluetoothName", connName);
                    editor.putString("bluetoothAdreess", connaddress);
                    editor.commit();
                    // Uses the p of the tap that started this connection.
                    Intent in = new Intent(ChildTemperatureActivity.this, MeasureTemplate.class);
                    in.putExtra("positon", p);
                    in.putExtra("children", (Serializable) childList);
                    startActivity(in);
                    break;
                // 连接失败
                case 5:
                    BluetoothConfig.IS_CONNTECTED = false;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), "连接失败,请重试", Toast.LENGTH_SHORT).show();
                    break;
                // 连接断开
                case 6:
                    BluetoothConfig.IS_CONNTECTED = false;
                    // Unlike a failed connect, a lost connection is also reported to the
                    // application's send listener.
                    getApp().getSendListener().sendBluetoothConnect(false);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                // 蓝牙服务状态变化
                case 1:
                    // Service state changes are only logged.
                    switch (msg.arg1) {
                        case BluetoothService.STATE_CONNECTED:
                            Loger.e(TAG, "handleMessage: BluetoothService.STATE_CONNECTED");
                            break;
                        case BluetoothService.STATE_CONNECTING:
                            Loger.e(TAG, "handleMessage: BluetoothService.STATE_CONNECTING");
                            break;
                        case BluetoothService.STATE_LISTEN:
                            Loger.e(TAG, "handleMessage: BluetoothService.STATE_LISTEN");
                            break;
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_temperature);
        classId = getIntent().getStringExtra("classId");
        classname = getIntent().getStringExtra("className");
        // For user type "11", the class comes from the application instead of the intent extras.
        if (getUserInfo().getUserType().equals("11")) {
            classId = getApp().getClassId();
            classname = getApp().getCurrentClass().getName();
        }
        class_title = (TextView) findViewById(R.id.class_title);
        class_title.setText(classname);

        SharedPreferences pres = getSharedPreferences("bluetooth", MODE_PRIVATE);
        bluename = pres.getString("bluetoothName", "");
        blueAddress = pres.getString("bluetoothAdreess", "");

        // When the receiver reports Bluetooth as on, the pairing check runs, continuing a measure
        // tap that first had to request enabling.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        br = new BluetoothReceiver();
        registerReceiver(br, filter);
        br.setBluetoothChangeInterface(new BluetoothReceiver.BluetoothChangeInterface() {
            @Override
            public void setOpen(boolean isOpen) {
                if (isOpen) {
                    getPairedDevices();
                }
            }
        });

        temperatureChildList = (ListView) findViewById(R.id.child_temp_list);
        adapter = new TemperatureChildAdapter();
        temperatureChildList.setAdapter(adapter);
        temperatureChildList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A row tap opens that child's record screen by id and name; the button inside the
                // row starts measuring instead.
                Intent intent = new Intent(ChildTemperatureActivity.this, ChildTemperatureRecordActivity.class);
                intent.putExtra("childId", childList.get(i).getChild_id());
                intent.putExtra("childName", childList.get(i).getChild_name());
                startActivity(intent);
            }
        });
        progressDialog = new ProgressDialog(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the fetch, and AsyncTask then skips onPostExecute, so the dialog
        // and adapter of a destroyed activity are not touched.
        if (mGetChildren != null) {
            mGetChildren.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // first counts finished tasks. On returning from MeasureTemplate, first is 1, so the list
        // reloads silently; a resume before any fetch has finished still shows the dialog.
        boolean show = true;
        if (first > 0) {
            show = false;
        }
        mGetChildren = new GetChildrenTask(show);
        // The thread pool lets this run alongside other AsyncTasks instead of queuing on the
        // serial default executor.
        mGetChildren.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class TemperatureChildAdapter extends BaseAdapter {

        private TemperatureChildAdapter() {
        }

        @Override
        public int getCount() {
            return childList.size();
        }

        @Override
        public Object getItem(int position) {
            return childList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates once per recycled view and caches the child views in a ViewHolder tag, so
            // later binds skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ChildTemperatureActivity.this).inflate(R.layout.child_temp_item, null);
                holder.childImg = (ImageView) convertView.findViewById(R.id.child_img);
                holder.childName = (TextView) convertView.findViewById(R.id.child_name);
                holder.tempNum = (TextView) convertView.findViewById(R.id.temp_num);
                holder.tempDate = (TextView) convertView.findViewById(R.id.temp_date);
                holder.mLinearLayout = (LinearLayout) convertView.findViewById(R.id.temp_ll);
                holder.btnMeasure = (Button) convertView.findViewById(R.id.btn_measure);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.childName.setText(childList.get(position).getChild_name());
            // An empty temperature hides and clears both texts, so a reused row cannot show
            // another child's reading.
            if (!childList.get(position).getTemperature().equals("")) {
                holder.tempNum.setVisibility(View.VISIBLE);
                holder.tempDate.setVisibility(View.VISIBLE);
                Float temp = Float.valueOf(childList.get(position).getTemperature());
                holder.tempNum.setText(childList.get(position).getTemperature() + "℃");
                holder.tempDate.setText(childList.get(position).getTemperature_time());
                // For example, "38.2" is above 37.5, so it is shown red with the warm icon, while
                // "37.5" itself stays gray. The else branch removes the icon, because row views
                // are reused.
                if (temp > 37.5) {
                    holder.tempNum.setTextColor(getResources().getColor(R.color.red));
                    Drawable drawable = getResources().getDrawable(R.drawable.temp_warm);
                    // setCompoundDrawables draws nothing without bounds, so they are set to the
                    // drawable's minimum size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.tempNum.setCompoundDrawables(drawable, null, null, null);
                } else {
                    holder.tempNum.setTextColor(getResources().getColor(R.color.gray));
                    holder.tempNum.setCompoundDrawables(null, null, null, null);
                }
            } else {
                holder.tempNum.setVisibility(View.INVISIBLE);
                holder.tempDate.setVisibility(View.INVISIBLE);
                holder.tempNum.setText("");
                holder.tempDate.setText("");
            }
            ImageLoader.getInstance().displayImage(childList.get(position).getChild_portrait(), holder.childImg, MibabyApplication.defaultChildOptions);
            // The listener is reattached on every bind so it captures this row's position, not the
            // one the view last showed.
            holder.btnMeasure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    p = position;
                    if (BluetoothConfig.IS_CONNTECTED) {
                        Intent in = new Intent(ChildTemperatureActivity.this, MeasureTemplate.class);
                        in.putExtra("positon", p);
                        in.putExtra("children", (Serializable) childList);
                        startActivity(in);
                    } else {
                        // Fetched here on each unconnected tap; getPairedDevices and setupConnect
                        // rely on it.
                        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (mBluetoothAdapter == null) {
                            Toast.makeText(ChildTemperatureActivity.this, "蓝牙设备不可用", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!mBluetoothAdapter.isEnabled()) {
                            // The enable request is not awaited; the receiver registered in
                            // onCreate resumes the flow once Bluetooth turns on.
                            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivity(intent);
                        } else {
                            getPairedDevices();
                        }
                    }
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public ImageView childImg;
            public TextView childName;
            public TextView tempNum;
            public TextView tempDate;
            public LinearLayout mLinearLayout;
            public Button btnMeasure;

            private ViewHolder() {
            }
        }
    }

    /**
     * Loads the class's children; show decides whether onPreExecute opens the dialog.
     */
    public class GetChildrenTask extends AsyncTask<GrowDetail, Object, Result> {
        public boolean show;
        public boolean failed;

        public GetChildrenTask(boolean show) {
            this.show = show;

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (show) {
                progressDialog.setMessage("正在加载，请稍后...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        public void onProgressUpdate(Object... values) {
            if (values != null && values.length > 0) {
                // doInBackground publishes its exception so this toast runs on the UI thread.
                if (values[0] instanceof Exception) {
                    failed = true;
                    Toast.makeText(ChildTemperatureActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public Result doInBackground(GrowDetail... params) {
            try {
                // Runs on a background thread and uses classId as set in onCreate.
                return ApiClient.getClassChildTemplist(getApp(), classId);
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(e);
                // A null result goes on to onPostExecute.
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            // Dismissed whether or not it was shown.
            progressDialog.dismiss();
            try {
                // Incremented before the code check, so any finished fetch, failed or not, keeps
                // later resumes silent.
                first++;
                // Only code "20004" refills the list; other codes show the server's message. A
                // null result throws here and lands in the catch.
                if (result.getCode().equals("20004")) {
                    JSONArray childArray = (JSONArray) result.entity;
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds ChildTemperatureBean objects rather than maps.
                    Type type = new TypeToken<ArrayList<ChildTemperatureBean>>() {
                    }.getType();
                    List<ChildTemperatureBean> parsedChildren = gson.fromJson(childArray.toString(), type);
                    // Clearing and adding keeps the same list object that the adapter reads and
                    // that later intents pass on.
                    childList.clear();
                    childList.addAll(parsedChildren);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(ChildTemperatureActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(ChildTemperatureActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
