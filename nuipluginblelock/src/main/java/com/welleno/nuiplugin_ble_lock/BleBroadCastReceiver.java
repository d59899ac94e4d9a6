/*
 * Reacts to Bluetooth adapter state broadcasts by driving the ICINLock singleton. When the adapter
 * reaches the on state, it shows a toast, warns if no location provider is enabled, and starts a
 * device scan whose callbacks do nothing here. When it reaches the off state, it disconnects all
 * devices. The two transitional states are only logged.
 */
package com.welleno.nuiplugin_ble_lock;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.icintech.fastble.callback.BleScanCallback;
import com.icintech.fastble.data.BleDevice;
import com.icintech.liblock.ICINLock;

import java.util.List;

//接受蓝牙模块蓝牙开关事件处理
public class BleBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action returns at once, before the state extra is read.
        if (!intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            return;
        }
        if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // If the extra is absent, the default BluetoothAdapter.ERROR matches no case below, so
            // nothing happens.
            int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

            switch (blueState) {
                case BluetoothAdapter.STATE_TURNING_ON:
                    Log.d("BleBroadCastReceiver", "STATE_TURNING_ON 手机蓝牙正在开启");
                    break;
                case BluetoothAdapter.STATE_ON:

                    Log.d("BleBroadCastReceiver", "STATE_ON 手机蓝牙开启");
                    Toast.makeText(context, "蓝牙已打开，开始扫描！", Toast.LENGTH_SHORT).show();
                    // BleUtils.isLocationEnable passes when either the GPS or the network provider
                    // is on; the warning is advisory and does not stop the scan.
                    if (!BleUtils.isLocationEnable(context)) {
                        Toast.makeText(context, "请开启GPS定位，提高蓝牙连接成功率！", Toast.LENGTH_SHORT).show();
                    }


                    //开始扫描蓝牙设备
                    ICINLock.Companion.getInstance().scanDevices(new BleScanCallback() {
                        @Override
                        public void onScanning(BleDevice bleDevice) {
                        }

                        @Override
                        public void onScanFinished(List<BleDevice> list) {
                        }

                        @Override
                        public void onScanStarted(boolean b) {
                        }
                    });
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    Log.d("BleBroadCastReceiver", "STATE_TURNING_OFF 手机蓝牙正在关闭");
                    break;
                case BluetoothAdapter.STATE_OFF:
                    Log.d("BleBroadCastReceiver", "STATE_OFF 手机蓝牙关闭");
                    Toast.makeText(context, "蓝牙已关闭，断开连接！", Toast.LENGTH_SHORT).show();
                    //断开连接
                    ICINLock.Companion.getInstance().disconnectAll();
                    break;
            }
        }
    }

}
