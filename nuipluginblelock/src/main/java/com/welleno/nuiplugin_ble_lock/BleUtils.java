/*
 * Helpers for the lock plugin: connection checks that connect a lock only when its MAC is not
 * already connected, a gate that sends a request once the link is up, JSON result strings for the
 * JS side, a location-provider test and a background download. The MAC always comes from
 * LockUtils.getMacFromLockId, and an empty MAC is reported as an id error without touching
 * Bluetooth.
 */
package com.welleno.nuiplugin_ble_lock;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.icintech.fastble.data.BleDevice;
import com.icintech.fastble.exception.BleException;
import com.icintech.liblock.ICINLock;
import com.icintech.liblock.listener.BleConnectCallback;
import com.icintech.liblock.listener.BleSendCallback;
import com.icintech.liblock.request.AbsRequest;
import com.icintech.liblock.util.LockUtils;
import com.taobao.weex.bridge.JSCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.function.Consumer;

public class BleUtils {

    public static String nbIp="203.0.113.10";
    public static String nbPort="9090";

    /**
     * Reports either "SUCCESS" or a failure text through result. The consumer can be called more
     * than once, because a disconnect after a successful connect reports again through the same
     * callback.
     */
    private static void checkConnect(String lockId, Consumer<String> result) {
        String macFromLockId = LockUtils.Companion.getMacFromLockId(lockId);
        if (TextUtils.isEmpty(macFromLockId)) {
            result.accept("门锁id异常！");
        } else {
            // An existing connection answers synchronously on the calling thread; otherwise the
            // answer arrives later from the connect callback.
            if (ICINLock.Companion.getInstance().isConnected(macFromLockId)) {
                result.accept("SUCCESS");
            } else {
                ICINLock.Companion.getInstance().connect(macFromLockId, new BleConnectCallback() {
                    @Override
                    public void onConnectFail(BleDevice bleDevice, BleException bleException) {
                        Log.i("result", "checkConnect: " + bleException.toString());
                        result.accept(bleException.getDescription());
                    }

                    @Override
                    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt bluetoothGatt, int i) {
                        result.accept("SUCCESS");
                    }

                    @Override
                    public void onDisConnected(boolean b, BleDevice bleDevice, BluetoothGatt bluetoothGatt, int i) {
                        result.accept("连接已断开！");
                    }
                });
            }
        }
    }

    /**
     * Same flow as the private overload, but answers the JS side with callbackResult JSON, for
     * example success true with info 连接成功！ when already connected. A later disconnect also invokes
     * callback, with success false.
     */
    public static void checkConnect(String lockId, JSCallback callback) {
        String macFromLockId = LockUtils.Companion.getMacFromLockId(lockId);
        if (TextUtils.isEmpty(macFromLockId)) {
            callback.invoke(callbackResult(false, "门锁id异常！"));
        } else {
            if (ICINLock.Companion.getInstance().isConnected(macFromLockId)) {
                callback.invoke(callbackResult(true, "连接成功！"));
            } else {
                ICINLock.Companion.getInstance().connect(macFromLockId, new BleConnectCallback() {
                    @Override
                    public void onConnectFail(BleDevice bleDevice, BleException bleException) {
                        callback.invoke(BleUtils.callbackResult(false, bleException.getDescription()));
                    }

                    @Override
                    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt bluetoothGatt, int i) {
                        callback.invoke(BleUtils.callbackResult(true, "连接成功！"));
                    }

                    @Override
                    public void onDisConnected(boolean b, BleDevice bleDevice, BluetoothGatt bluetoothGatt, int i) {
                        callback.invoke(BleUtils.callbackResult(false, "连接断开！"));
                    }
                });
            }
        }
    }

    /**
     * Sends request only after the lock from request.getLockId() is connected. Any other outcome
     * reaches callback as onResponse with status byte 100 and null data, and nothing is sent.
     */
    public static void executeAfterCheckConnect(AbsRequest request, BleSendCallback callback) {
        BleUtils.checkConnect(request.getLockId(), new Consumer<String>() {
            // A fresh consumer is built for each call, so this flag is per request and one request
            // never silences another.
            private boolean answered;

            @Override
            public void accept(String s) {
                // Only the connect outcome counts: a later disconnect must not answer the request again.
                if (answered) {
                    return;
                }
                answered = true;
                if ("SUCCESS".equals(s)) {
                    ICINLock.Companion.getInstance().send(request, callback);
                } else {
                    callback.onResponse((byte) 100, null);
                }
            }
        });
    }


    /**
     * Shorthand for the three-argument form with no data field.
     */
    static String callbackResult(boolean success, String msg) {
        return callbackResult(success, msg, null);
    }

    /**
     * Builds an object with "success" and "info", and adds "data" only when data is non-null, so
     * the JS side can test for its absence. The string is logged before it is returned.
     */
    static String callbackResult(boolean success, String msg, JSONObject data) {
        JSONObject result = new JSONObject();
        result.put("success", success);
        result.put("info", msg);
        if (null != data) {
            result.put("data", data);
        }
        String jsonString = result.toJSONString();
        Log.i("result", "callbackResult: " + jsonString);
        return jsonString;
    }

    /**
     * Returns false only when both providers are off. It does not check permissions or whether a
     * location fix exists.
     */
    public static boolean isLocationEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        }
        return false;
    }


    /**
     * Receives the downloaded bytes on the main thread; an empty array signals failure.
     */
    public interface DownLoadCall {
        void result(byte[] bytes);
    }

    /**
     * Reads path fully into memory on a new thread, then posts the result to the main looper so
     * call.result may touch UI. Any exception, such as a bad URL or a read error midway, discards
     * partial data and delivers an empty array, never null.
     */
    static void downloadFile(final String path, DownLoadCall call) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("downloadFile", "result: " + Thread.currentThread().getName());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] bytes = null;
                try {
                    URL url = new URL(path);
                    URLConnection conn = url.openConnection();
                    // try-with-resources closes the stream even if a read throws; the outer catch
                    // then handles the error.
                    try (InputStream inStream = conn.getInputStream()) {
                        byte[] buffer = new byte[1204];
                        int len;
                        // read returns -1 at end of stream. Only len bytes of each chunk are
                        // copied, because the last read may fill the buffer only partly.
                        while ((len = inStream.read(buffer)) != -1) {
                            baos.write(buffer, 0, len);
                        }
                    }
                    bytes = baos.toByteArray();
                } catch (Exception e) {
                    bytes = new byte[0];
                }

                // A final copy is needed because the posted Runnable captures it and bytes is
                // reassigned above.
                final byte[] finalBytes = bytes;
                // 在主线程回调下载结果
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        call.result(finalBytes);
                    }
                });
            }
        }).start();
    }
}
