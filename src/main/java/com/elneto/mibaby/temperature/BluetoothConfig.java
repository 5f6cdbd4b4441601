package com.elneto.mibaby.temperature;

/**
 * The thermometer link's shared state.
 */
public class BluetoothConfig {
    /** Whether the thermometer is connected (set from BluetoothService's messages). */
    public static boolean IS_CONNTECTED = false;
    /** A reading above this, in tenths of a degree (37.5℃), is a fever. */
    public static final int HAVE_A_FEVER = 375;
}
