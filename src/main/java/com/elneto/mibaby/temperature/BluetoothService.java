/*
 * Runs one thermometer connection at a time. connect closes any earlier socket. A new thread then
 * opens an RFCOMM socket, reports the result to the handler, and stays in a read loop that
 * forwards each chunk of bytes until the stream ends or fails. mmSocket marks the current
 * connection: stop clears it before closing, so the reader of a closed socket knows it was dropped
 * on purpose. Messages are handled on the handler's own thread.
 */
package com.elneto.mibaby.temperature;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elneto.mibaby.utils.Loger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * The thermometer link: connects to the paired thermometer over a Bluetooth serial (RFCOMM) socket
 * and hands what it sends to the handler. Messages: 1 state change (arg1 1 listening, 2
 * connecting, 3 connected), 2 data read (obj: the bytes), 4 connected (data: "device_name",
 * "device_address"), 5 connection failed, 6 connection lost.
 */
public class BluetoothService {
    /**
     * The service record UUID that createRfcommSocketToServiceRecord looks for on the device.
     */
    public static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    public final Handler mHandler;
    /**
     * Starts at STATE_LISTEN; within this class it changes only through setState, which also
     * reports each change.
     */
    public int mState = STATE_LISTEN;
    /**
     * The socket of the current connection, or null after stop; written by the connect thread and
     * by stop, and compared against when a read loop ends.
     */
    public BluetoothSocket mmSocket;

    public BluetoothService(Context context, Handler handler) {
        mHandler = handler;
    }

    private synchronized void setState(int state) {
        mState = state;
        // arg1 carries the new state; arg2 is unused (-1).
        mHandler.obtainMessage(1, state, -1).sendToTarget();
    }

    /** Drops any earlier connection and connects to device on a thread of its own. */
    public synchronized void connect(final BluetoothDevice device) {
        // Closing the old socket makes its read thread's blocking read fail; since mmSocket no
        // longer points to that socket, its thread sends no lost-connection message.
        stop();
        setState(STATE_CONNECTING);
        // Connecting blocks, so it runs off the caller's thread, and the same thread then becomes
        // the reader.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket socket;
                try {
                    socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
                    // Stored before connect() so that stop(), called while this connect is still
                    // waiting, can close the socket and end the wait.
                    mmSocket = socket;
                    socket.connect();
                } catch (IOException e) {
                    Loger.e("BluetoothService", "connect: " + e);
                    // On failure the state goes back to listening and message 5 follows; nothing
                    // is read.
                    setState(STATE_LISTEN);
                    mHandler.obtainMessage(5).sendToTarget();
                    return;
                }
                setState(STATE_CONNECTED);
                Message msg = mHandler.obtainMessage(4);
                Bundle bundle = new Bundle();
                bundle.putString("device_name", device.getName());
                bundle.putString("device_address", device.getAddress());
                msg.setData(bundle);
                mHandler.sendMessage(msg);
                // Runs on this thread until the stream ends, so the thread lives as long as the
                // connection does.
                read(socket);
            }
        }).start();
    }

    private void read(BluetoothSocket socket) {
        // 64 bytes per read; one message is whatever a single read returned, which need not match
        // one whole reading.
        byte[] buffer = new byte[64];
        try {
            InputStream in = socket.getInputStream();
            for (int n; (n = in.read(buffer)) > 0; ) {
                // The buffer is refilled by the next read, so each message gets its own copy of
                // just the n bytes read; a 7-byte read sends a 7-byte array with arg1 7.
                mHandler.obtainMessage(2, n, -1, Arrays.copyOf(buffer, n)).sendToTarget();
            }
        } catch (IOException e) {
            Loger.e("BluetoothService", "read: " + e);
        }
        // Only a socket that is still current reports the loss; after stop() or a newer connect(),
        // mmSocket differs and the end stays silent.
        if (socket == mmSocket) {
            setState(STATE_LISTEN);
            mHandler.obtainMessage(6).sendToTarget();
        }
    }

    /** Closes the connection; no lost-connection message follows. */
    public synchronized void stop() {
        // Cleared before the close so that this socket's read loop no longer sees itself as
        // current.
        BluetoothSocket socket = mmSocket;
        mmSocket = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Loger.e("BluetoothService", "close: " + e);
            }
        }
    }
}
