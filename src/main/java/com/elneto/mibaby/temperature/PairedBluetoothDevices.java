/*
 * Lists the phone's bonded Bluetooth devices, connects to the one the user taps, and reacts to the
 * connection's status and data messages. onCreate keeps the children list and position from the
 * launching intent and builds the list. onResume refills the list from the adapter's bonded set. A
 * tap passes the row's address to a BluetoothService, which reports back through mHandler. The
 * handler forwards parsed readings and disconnects to the app's send listener, tracks
 * BluetoothConfig.IS_CONNTECTED, and on success saves the device and opens MeasureTemplate. The
 * scan button only sends the user to the system Bluetooth settings.
 */
package com.elneto.mibaby.temperature;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.utils.Loger;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * 选择配对蓝牙
 */
public class PairedBluetoothDevices extends BabyActivity {
    public static final String TAG = "PairedBluetoothDevices";

    public BluetoothAdapter mBluetoothAdapter;
    public ArrayAdapter<String> mPairedDevicesArrayAdapter;
    public ArrayAdapter<String> mNewDevicesArrayAdapter;

    public Button button_scan;
    /**
     * Filled in onCreate from the "children" extra and only passed on, unchanged, to
     * MeasureTemplate after a successful connection.
     */
    public List<ChildTemperatureBean> children;
    /**
     * Read from the "positon" extra (0 when absent) and forwarded under that same key when
     * MeasureTemplate is started.
     */
    public int p;

    /**
     * Shown as the only row when nothing is bonded; the click listener compares against it so
     * tapping the placeholder does nothing.
     */
    public String noPairedDevice = "没有配对设备";
    public BluetoothService bluetoothService;

    /**
     * Registered twice in onCreate, once for device-found and once for discovery-finished
     * broadcasts, and unregistered in onDestroy.
     */
    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * BluetoothService messages are handled on the main thread, where the Toast and startActivity
     * calls are allowed.
     */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://连接状态改变消息
                    // For state messages, arg1 carries the new BluetoothService state; each state
                    // is only logged.
                    switch (msg.arg1) {
                        case BluetoothService.STATE_CONNECTED://已连接
                            Loger.e(TAG, "handleMessage: BluetoothService.STATE_CONNECTED");
                            break;
                        case BluetoothService.STATE_CONNECTING://连接中
                            Loger.e(TAG, "handleMessage: BluetoothService.STATE_CONNECTING");
                            break;
                        case BluetoothService.STATE_LISTEN://等待连接
                            Loger.e(TAG, "handleMessage: BluetoothService.STATE_LISTEN");
                            break;
                    }
                    break;

                case 2://接收数据消息
                    byte[] buf = (byte[]) msg.obj;
                    // msg.obj is the raw frame; after hex conversion, characters 2 to 5 (four hex
                    // digits) are parsed in base 16, e.g. "016D" gives 365.
                    String str = MeasureTemplate.Bytes2HexString(buf);
                    //去掉开头00和结尾55
                    str = str.substring(2, 6);
                    //00ff 表示 255    16进制字符串转4位10进制整数
                    int temp = Integer.parseInt(str, 16);
                    // The parsed integer goes to the send listener as is, with no scaling here.
                    getApp().getSendListener().send(temp);
                    break;

                case 4://本地设备连接成功
                    BluetoothConfig.IS_CONNTECTED = true;
                    String mConnectedDeviceName = msg.getData().getString("device_name");
                    String address = msg.getData().getString("device_address");
                    Toast.makeText(getApplicationContext(), "连接成功", Toast.LENGTH_SHORT).show();

                    // Name and address go under "bluetoothName" and "bluetoothAdreess" in the
                    // private "bluetooth" preferences; commit writes synchronously before the next
                    // screen opens.
                    SharedPreferences preferences = getSharedPreferences("bluetooth", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putString("bluetoothName", mConnectedDeviceName);
                    edit.putString("bluetoothAdreess", address);
                    edit.commit();

                    // The extras reuse the same keys this activity read in onCreate, so the next
                    // screen gets the same list and index.
                    Intent intent = new Intent(PairedBluetoothDevices.this, MeasureTemplate.class);
                    intent.putExtra("positon", p);
                    intent.putExtra("children", (Serializable) children);
                    startActivity(intent);
                    break;

                case 5://连接失败
                    BluetoothConfig.IS_CONNTECTED = false;
                    break;

                case 6://断开连接
                    BluetoothConfig.IS_CONNTECTED = false;
                    //向主页发送蓝牙连接情况
                    getApp().getSendListener().sendBluetoothConnect(false);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paired_bluetooth_devices);


        button_scan = (Button) findViewById(R.id.button_scan);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Unchecked cast of the serialized extra; children stays null if the extra is missing.
        children = (List<ChildTemperatureBean>) getIntent().getSerializableExtra("children");
        p = getIntent().getIntExtra("positon", 0);

        mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

        ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
        pairedListView.setAdapter(mPairedDevicesArrayAdapter);
        pairedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = mPairedDevicesArrayAdapter.getItem(position);
                // Rows have the form "name\naddress", so split[1] is the address; the placeholder
                // row has no newline and is filtered out before the split.
                if (!item.equals(noPairedDevice)) {
                    String[] split = item.split("\n");
                    setupConnect(split[1]);
                }
            }
        });


        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        this.registerReceiver(mReceiver, filter);

        // Register for broadcasts when discovery has finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // A single unregisterReceiver in onDestroy removes both registrations.
        this.registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        this.unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is cleared before it is refilled, so returning from Bluetooth settings shows
        // the new bonded set without duplicate rows.
        mPairedDevicesArrayAdapter.clear();
        pairedDevice();
    }

    public void scanClick(View view) {
        showAllowDialog();
    }

    /**
     * 配对列表
     */
    private void pairedDevice() {
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        // An empty bonded set produces the placeholder row instead of device rows.
        if (pairedDevices.size() > 0) {

            for (BluetoothDevice device : pairedDevices) {
                Loger.e("pairedDevice: ", device.getName());
                mPairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        } else {
            mPairedDevicesArrayAdapter.add(noPairedDevice);
        }
        mPairedDevicesArrayAdapter.notifyDataSetChanged();
    }

    /**
     * 连接蓝牙
     *
     * @param btAddress  蓝牙地址
     */
    private synchronized void setupConnect(String btAddress) {
        // One service is created lazily and reused for later taps; synchronized keeps two calls
        // from each creating one.
        if (null == bluetoothService) {
            bluetoothService = new BluetoothService(this, mHandler);
        }

        // getRemoteDevice throws IllegalArgumentException if the address is not in valid
        // hardware-address form.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(btAddress);

        bluetoothService.connect(device);
    }

    private void showAllowDialog() {
        // No discovery is started; "允许" opens system settings and the null negative listener just
        // dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(PairedBluetoothDevices.this);
        builder.setTitle("蓝牙设置请求");
        builder.setMessage("该设备没有完成配对,请到蓝牙设置中进行配对操作.");
        builder.setPositiveButton("允许", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openSetting();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    private void openSetting() {
        try {
            Intent intent = new Intent();
            // This is the system Bluetooth settings action. NEW_TASK starts it in its own task,
            // and any exception is only printed, so a device without that screen simply stays
            // here.
            intent.setAction("android.settings.BLUETOOTH_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
