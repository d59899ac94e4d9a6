// Stand-in for the lock SDK: what a connection attempt reports.
package com.icintech.liblock.listener;

import android.bluetooth.BluetoothGatt;

import com.icintech.fastble.data.BleDevice;
import com.icintech.fastble.exception.BleException;

public interface BleConnectCallback {
    void onConnectFail(BleDevice bleDevice, BleException exception);

    void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status);
}
