/*
 * Listens for Bluetooth adapter state broadcasts and reports only the settled on and off states to
 * one optional listener set through setBluetoothChangeInterface. The turning-on and turning-off
 * states are only logged.
 */
package com.elneto.mibaby.temperature;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elneto.mibaby.utils.Loger;

/**
 * 监听蓝牙打开与关闭
 */

public class BluetoothReceiver extends BroadcastReceiver {

    public static final String TAG = "BluetoothReceiver";
    public BluetoothChangeInterface bluetoothInteraction;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The intent's action must be non-null, since equals is called on it; other actions are
        // ignored.
        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // A missing extra yields BluetoothAdapter.ERROR, which matches no case and is ignored.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    Loger.e(TAG, "onReceive:STATE_OFF " + state);
                    // The listener is optional; without one the change is only logged.
                    if (bluetoothInteraction != null) {
                        bluetoothInteraction.setOpen(false);
                    }
                    break;
                case BluetoothAdapter.STATE_ON:
                    Loger.e(TAG, "onReceive: STATE_ON" + state);
                    if (bluetoothInteraction != null) {
                        bluetoothInteraction.setOpen(true);
                    }
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    Loger.e(TAG, "onReceive:STATE_TURNING_ON " + state);
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    Loger.e(TAG, "onReceive: STATE_TURNING_OFF" + state);
                    break;
            }
        }
    }

    /**
     * Replaces any previous listener; passing null stops notifications.
     */
    public void setBluetoothChangeInterface(BluetoothChangeInterface bluetoothInteraction) {
        this.bluetoothInteraction = bluetoothInteraction;
    }


    public interface BluetoothChangeInterface {
        void setOpen(boolean open);
    }
}
