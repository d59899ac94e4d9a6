// Stand-in for the lock SDK's BLE library: what a scan reports.
package com.icintech.fastble.callback;

import com.icintech.fastble.data.BleDevice;

import java.util.List;

public interface BleScanCallback {
    void onScanStarted(boolean success);

    void onScanning(BleDevice bleDevice);

    void onScanFinished(List<BleDevice> scanResultList);
}
