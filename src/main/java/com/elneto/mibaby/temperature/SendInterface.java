package com.elneto.mibaby.temperature;

/**
 * Implemented by the listener returned from getApp().getSendListener().
 */
public interface SendInterface {
    /**
     * 发送体温
     * @param temp
     */
    void send(int temp);

    /**
     * 发送蓝牙连接状态
     * @param flag  true 连接   false  断开
     */
    void sendBluetoothConnect(boolean flag);
}
