/*
 * Exposes a Bluetooth smart-lock library to Weex JavaScript: each @JSMethod reads its arguments
 * from a fastjson JSONObject, builds a library request, checks it and replies on a JSCallback.
 * Sixteen methods send a lock request, and apart from firmwareUpdate, which downloads first, they
 * run in the same order: checkPermission(callback) for location permission and Bluetooth, then the
 * request fields, then verify for required strings, then any extra field rules, then
 * BleUtils.executeAfterCheckConnect with a BleSendCallback. In that callback a non-zero status
 * byte becomes a failure carrying the code in hex, and a zero status builds a result object from
 * the request and the typed response. The ICINLock singleton holds the library state all methods
 * share, and the receiver field is the only state the module keeps itself.
 */
package com.welleno.nuiplugin_ble_lock;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.icintech.fastble.callback.BleScanCallback;
import com.icintech.fastble.data.BleDevice;
import com.icintech.liblock.ICINLock;
import com.icintech.liblock.listener.BleSendCallback;
import com.icintech.liblock.request.AddFingerprintRequest;
import com.icintech.liblock.request.AddPasswordRequest;
import com.icintech.liblock.request.AddUserRequest;
import com.icintech.liblock.request.DeleteFingerprintRequest;
import com.icintech.liblock.request.DeletePasswordRequest;
import com.icintech.liblock.request.DeleteUserRequest;
import com.icintech.liblock.request.FirmwareUpdateRequest;
import com.icintech.liblock.request.NbGatewayRequest;
import com.icintech.liblock.request.OpenLockRequest;
import com.icintech.liblock.request.QueryFingerprintRequest;
import com.icintech.liblock.request.QueryPasswordRequest;
import com.icintech.liblock.request.ReadLockInfoRequest;
import com.icintech.liblock.request.ReadLockRecordRequest;
import com.icintech.liblock.request.ResetLockRequest;
import com.icintech.liblock.response.AbsResponse;
import com.icintech.liblock.response.AddFingerprintResponse;
import com.icintech.liblock.response.AddUserResponse;
import com.icintech.liblock.response.FirmwareUpdateResponse;
import com.icintech.liblock.response.OpenLockResponse;
import com.icintech.liblock.response.QueryFingerprintResponse;
import com.icintech.liblock.response.QueryPasswordResponse;
import com.icintech.liblock.response.ReadLockInfoResponse;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Weex creates this module and supplies mWXSDKInstance, whose context is used for permission
 * checks, toasts and receiver registration; uiThread = true makes Weex run each annotated method
 * on the main thread.
 */
public class TestModule extends WXModule {

    /**
     * Request code passed to requestPermissions; Android hands the user's answer to the hosting
     * Activity's onRequestPermissionsResult tagged with this value.
     */
    public static final int REQUEST_FINE_LOCATION = 1;
    /**
     * Set by registerReceiver and cleared by unregisterReceiver; null means nothing is registered,
     * so a second unregisterReceiver call does nothing.
     */
    private BleBroadCastReceiver receiver;
    /**
     * Registers a BleBroadCastReceiver for Bluetooth adapter on/off changes, but only when the
     * Weex context is an Activity. A second call before unregisterReceiver overwrites the field,
     * so only the newest receiver can later be unregistered; pair each call with one
     * unregisterReceiver.
     */
    @JSMethod(uiThread = true)
    public void registerReceiver(){
        /* 基本初始化 */
        if (mWXSDKInstance.getContext() instanceof Activity){
           receiver = new BleBroadCastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            /* 注册广播接收 获取手机开启关闭蓝牙状态 */
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            mWXSDKInstance.getContext().registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Unregisters the receiver created by registerReceiver and clears the field; with a
     * non-Activity context or no registered receiver it does nothing.
     */
    @JSMethod(uiThread = true)
    public void unregisterReceiver(){
        /* 基本释放 */
        if (mWXSDKInstance.getContext() instanceof Activity){
            if (receiver != null){
                mWXSDKInstance.getContext().unregisterReceiver(receiver);
                receiver = null;
            }
        }
    }

    /**
     * Initialises the lock library singleton with the application object held statically by
     * BleLockAppProxy; every other method reaches that same instance through
     * ICINLock.Companion.getInstance().
     */
    @JSMethod(uiThread = true)
    public void initICINLock() {
        ICINLock.Companion.getInstance().init(BleLockAppProxy.application);
    }

    /**
     * Permission prompt for JavaScript that returns nothing: on Android 6.0 (API 23) and above it
     * asks for fine location when not granted, but the outcome is not reported, unlike
     * checkPermission(JSCallback) below.
     */
    @JSMethod(uiThread = true)
    public void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The cast requires the Weex context to be an Activity; any other context makes it
                // throw ClassCastException.
                ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_FINE_LOCATION);
            }
        }
    }

    /**
     * Starts a Bluetooth scan and streams each found device to JavaScript: the callback is invoked
     * repeatedly while scanning and once more when the scan ends.
     */
    @JSMethod(uiThread = true)
    public void scanDevice(JSONObject data, final JSCallback callback) {
        // Stops here when location permission or Bluetooth is missing; checkPermission(JSCallback)
        // has already sent the failure to the callback.
        if(!checkPermission(callback)){
            return;
        }
        // A disabled location service only produces a toast; the scan still starts.
        if (!BleUtils.isLocationEnable(mWXSDKInstance.getContext())) {
            Toast.makeText(mWXSDKInstance.getContext(), "请开启GPS定位，提高蓝牙连接成功率！", Toast.LENGTH_SHORT).show();
        }
        ICINLock.Companion.getInstance().scanDevices(new BleScanCallback() {
            // The start result is ignored, so a scan that fails to start sends nothing from this
            // method.
            @Override
            public void onScanStarted(boolean success) {
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                // Each found device becomes an object whose lockId is the advertised Bluetooth
                // name, with the MAC address, the RSSI as signal and the library's key as keyId.
                JSONObject device = new JSONObject();
                device.put("lockId", bleDevice.getName());
                device.put("mac", bleDevice.getMac());
                device.put("signal", bleDevice.getRssi());
                device.put("keyId", bleDevice.getKey());
                // invokeAndKeepAlive leaves the Weex callback usable, so every device can be
                // reported through the same callback.
                callback.invokeAndKeepAlive(BleUtils.callbackResult(true, "扫描到蓝牙设备！", device));
            }

            @Override
            public void onScanFinished(List<BleDevice> devices) {
                // Weex releases a callback after a plain invoke, so this end-of-scan message
                // closes the stream that onScanning kept open.
                callback.invoke(BleUtils.callbackResult(true, "扫描结束！"));
            }
        });
    }

    @JSMethod(uiThread = true)
    public void cancelScan() {
        // Cancels the library scan; it takes no callback, so JavaScript gets no reply from this
        // call itself.
        ICINLock.Companion.getInstance().cancelScan();
    }

    /**
     * Checks only permission, Bluetooth and a non-empty lockId, then passes the lock id and
     * callback to BleUtils.checkConnect, leaving any further reply to that call.
     */
    @JSMethod(uiThread = true)
    public void actionLock(JSONObject data, final JSCallback callback) {
        if(!checkPermission(callback)){
            return;
        }
        // A null data object is rejected here before getString is called on it.
        if(null==data || TextUtils.isEmpty(data.getString("lockId"))){
            callback.invoke(BleUtils.callbackResult(false, "门锁id不能为空！"));
            return;
        }

        BleUtils.checkConnect(data.getString("lockId"), callback);
    }

    /**
     * Binds the lock to a super admin: the factory builds the request from lockId, keyId,
     * superAdminId, time and the NB address and port, and the success reply carries the request's
     * current time, the ids and the authKey returned by the lock.
     */
    @JSMethod(uiThread = true)
    public void registerSuperAdmin(JSONObject data, final JSCallback callback) {
        if(!checkPermission(callback)){
            return;
        }
        // data must be non-null here; calling getString on a null object throws
        // NullPointerException before any check runs.
        final AddUserRequest request = AddUserRequest.Companion.registerSuperAdminRequest(
            data.getString("lockId"),
            data.getString("keyId"),
            data.getString("superAdminId"),
            data.getInteger("time"),
            data.getString("nbIp"),
            data.getString("nbPort")
        );
        // verify checks only lockId, keyId and superAdminId here; the other four slots get a fixed
        // non-empty string, which verify always accepts. The NB address, port and time are not
        // checked.
        if(!verify(request.getLockId(), request.getKeyId(), request.getSuperAdminId(), "xxx","xxx", "xxx", "xxx", callback)){
            return;
        }

        BleUtils.executeAfterCheckConnect(request, new BleSendCallback() {
            @Override
            public void onResponse(byte status, AbsResponse response) {
                // A non-zero status byte is a lock-side failure; Integer.toHexString widens the
                // byte with its sign, so status 0x05 prints "5" while (byte) 0x81, which is -127,
                // prints "ffffff81".
                if (status != 0) {
                    callback.invoke(BleUtils.callbackResult(false, "操作异常，错误码 " + Integer.toHexString(status)));
                    return;
                }

                JSONObject returnData = new JSONObject();
                // The reported time comes from the request object through getNowTime, not from the
                // lock's response.
                returnData.put("time", request.getNowTime());
                returnData.put("lockId", request.getLockId());
                returnData.put("keyId", request.getKeyId());
                // The cast assumes the library answers this request with an AddUserResponse; any
                // other response type throws ClassCastException inside the callback.
                returnData.put("authKey", ((AddUserResponse)response).getAuthKey());
                callback.invoke(BleUtils.callbackResult(true, "门锁绑定成功！", returnData));
            }
        });
    }

    /**
     * Registers an admin using the super admin's authKey; this factory takes superAdminId before
     * keyId, unlike the super admin factory. Success returns the userId, the ids and the authCode
     * the lock issued.
     */
    @JSMethod(uiThread = true)
    public void registerAdmin(JSONObject data, final JSCallback callback) {
        if(!checkPermission(callback)){
            return;
        }
        final AddUserRequest request = AddUserRequest.Companion.registerAdminRequest(
            data.getString("lockId"),
            data.getString("superAdminId"),
            data.getString("keyId"),
            data.getString("userId"),
            data.getString("authKey")
        );
        // Checks lockId, keyId, superAdminId, userId and authKey; the authUserId and authCode
        // slots get a fixed non-empty string so verify passes them.
        if(!verify(request.getLockId(), request.getKeyId(), request.getSuperAdminId(), "xxx", request.getUserId(),  request.getAuthKey(), "xxx", callback)){
            return;
        }

        BleUtils.executeAfterCheckConnect(request, new BleSendCallback() {
            @Override
            public void onResponse(byte status, AbsResponse response) {
                if (status != 0) {
                    callback.invoke(BleUtils.callbackResult(false, "操作异常，错误码 " + Integer.toHexString(status)));
                    return;
                }

                JSONObject returnData = new JSONObject();
                returnData.put("userId", request.getUserId());
                returnData.put("lockId", request.getLockId());
                returnData.put("keyId", request.getKeyId());
                // authCode is read from the lock's response, not from the caller's input.
                returnData.put("authCode", ((AddUserResponse)response).getAuthCode());
                callback.invoke(BleUtils.callbackResult(true, "管理员注册成功！", returnData));
            }
        });
    }

    /**
     * Same flow and required fields as registerAdmin, built through registerUserRequest and ending
     * with a different success message.
     */
    @JSMethod(uiThread = true)
    public void registerUser(JSONObject data, final JSCallback callback) {
        if(!checkPermission(callback)){
            return;
        }
        final AddUserRequest request = AddUserRequest.Companion.registerUserRequest(
            data.getString("lockId"),
            data.getString("superAdminId"),
            data.getString("keyId"),
            data.getString("userId"),
            data.getString("authKey")
        );

        if(!verify(request.getLockId(), request.getKeyId(), request.getSuperAdminId(), "xxx", request.getUserId(), request.getAuthKey(), "xxx", callback)){
            return;
        }

        BleUtils.executeAfterCheckConnect(request, new BleSendCallback() {
            @Override
            public void onResponse(byte status, AbsResponse response) {
                if (status != 0) {
                    callback.invoke(BleUtils.callbackResult(false, "操作异常，错误码 " + Integer.toHexString(status)));
                    return;
                }

                JSONObject returnData = new JSONObject();
                returnData.put("userId", request.getUserId());
                returnData.put("lockId", request.getLockId());
                returnData.put("keyId", request.getKeyId());
                returnData.put("authCode", ((AddUserResponse)response).getAuthCode());
                callback.invoke(BleUtils.callbackResult(true, "用户注册成功！", returnData));
            }
        });
    }

    /**
     * Removes a user from the lock with the super admin's authKey, then clears the locally held
     * private key for that lock and user.
     */
    @JSMethod(uiThread = true)
    public void deleteUser(JSONObject data, final JSCallback callback) {
        if(!checkPermission(callback)){
            return;
        }
        // Fields are copied one by one from data; a missing key gives a null string, which verify
        // then rejects as empty.
        final DeleteUserRequest request = new DeleteUserRequest();
        request.setLockId(data.getString("lockId"));
        request.setKeyId(data.getString("keyId"));
        request.setSuperAdminId(data.getString("superAdminId"));
        request.setDelUserId(data.getString("delUserId"));
        request.setAuthKey(data.getString("authKey"));

        // delUserId goes into verify's userId slot, so an empty one is reported with the user-id
        // message.
        if(!verify(request.getLockId(), request.getKeyId(), request.getSuperAdminId(),  "xxx", request.getDelUserId(), request.getAuthKey(), "xxx", callback)){
            return;
        }
        BleUtils.executeAfterCheckConnect(request, new BleSendCallback() {
            @Override
            public void onResponse(byte status, AbsResponse response) {
                if (status != 0) {
                    callback.invoke(BleUtils.callbackResult(false, "操作异常，错误码 " + Integer.toHexString(status)));
                    return;
                }

                JSONObject returnData = new JSONObject();
                returnData.put("userId", request.getDelUserId());
                returnData.put("lockId", request.getLockId());
                returnData.put("keyId", request.getKeyId());

                // Runs only after a zero status, so a failed deletion leaves the stored key for
                // that user in place.
                ICINLock.Companion.getInstance().clearPrivateKey(request.getLockId(), request.getDelUserId());
                callback.invoke(BleUtils.callbackResult(true, "用户删除成功！", returnData));
            }
        });
    }

    /**
     * Opens the lock; openMode is fixed to 0x00 and a non-zero openTime is required before
     * anything is sent. Success reports the lock's power value.
     */
    @JSMethod(uiThread = true)
    public void openLock(JSONObject data, final JSCallback callback) {
        if(!checkPermission(callback)){
            return;
        }
        final OpenLockRequest request = new OpenLockRequest();
        request.setLockId(data.getString("lockId"));
        request.setKeyId(data.getString("keyId"));
        request.setSuperAdminId(data.getString("superAdminId"));
        request.setUserId(data.getString("userId"));
        request.setAuthCode(data.getString("authCode"));
        request.setOpenMode((byte) 0x00);
        // getIntValue yields 0 for a missing key, so an omitted openTime is caught by the check
        // below.
        request.setOpenTime(data.getIntValue("openTime"));

        if(!verify(request.getLockId(), request.getKeyId(), request.getSuperAdminId(), "xxx", request.getUserId(), "xxx", request.getAuthCode(), callback)){
            return;
        }

        // Because openMode was set to 0x00 above, this check always applies: openTime 0 fails and
        // any non-zero value passes.
        if (request.getOpenMode() == 0x00 && 0 ==request.getOpenTime()) {
            callback.invoke(BleUtils.callbackResult(false, "校准门锁时间不能为空！"));
            return;
        }

        BleUtils.executeAfterCheckConnect(request, new BleSendCallback() {
            @Override
            public void onResponse(byte status, AbsResponse response) {
                if (status != 0) {
                    callback.invoke(BleUtils.callbackResult(false, "操作异常，错误码 " + Integer.toHexString(status)));
                    return;
                }

                JSONObject returnData = new JSONObject();
                returnData.put("userId", request.getUserId());
                returnData.put("lockId", request.getLockId());
                returnData.put("keyId", request.getKeyId());
                // power is read from the OpenLockResponse; the cast assumes that response type.
                returnData.put("power", ((OpenLockResponse)response).getPower());
                callback.invoke(BleUtils.callbackResult(true, "开锁成功！", returnData));
            }
        });
    }

    /**
     * Adds a six-digit password slot for a user. After verify, the rules run in order and only the
     * first failure is reported: pwdNo non-zero, pwd present and exactly six digits, useCountLimit
     * non-zero, then the time limits.
     */
    @JSMethod(uiThread = true)
    public void addPassword(JSONObject data, final JSCallback callback) {
        if(!checkPermission(callback)){
            return;
        }
        final AddPasswordRequest request = new AddPasswordRequest();
        request.setLockId(data.getString("lockId"));
        request.setKeyId(data.getString("keyId"));
        request.setSuperAdminId(data.getString("superAdminId"));
        request.setAuthUserId(data.getString("authUserId"));
        request.setUserId(data.getString("userId"));
        request.setAuthCode(data.getString("authCode"));
        // getByteValue yields 0 for a missing key, which the pwdNo check below treats as not
        // given.
        request.setPwdNo(data.getByteValue("pwdNo"));
        request.setPwd(data.getString("pwd"));
        request.setUseCountLimit(data.getByteValue("useCountLimit"));
        request.setStartTime(data.getIntValue("startTime"));
        request.setEndTime(data.getIntValue("endTime"));

        if(!verify(request.getLockId(), request.getKeyId(), request.getSuperAdminId(), request.getAuthUserId(), request.getUserId(), "xxx", request.getAuthCode(), callback)){
            return;
        }

        if (0 == request.getPwdNo()) {
            callback.invoke(BleUtils.callbackResult(false, "密码序号不能为空！"));
            return;
        }
        if (TextUtils.isEmpty(request.getPwd())) {
            callback.invoke(BleUtils.callbackResult(false, "密码不能为空！"));
            return;
        }
        // matches() requires the whole string to fit, so "123456" passes while "12345", "1234567"
        // and "12a456" fail.
        final Pattern pattern = Pattern.compile("\\d{6}");// 匹配的模式
        final Matcher m = pattern.matcher(request.getPwd());
        if(!m.matches()){
            callback.invoke(BleUtils.callbackResult(false, "密码为6位数字！"));
            return;
        }
        if (0 == request.getUseCountLimit()) {
            callback.invoke(BleUtils.callbackResult(false, "使用次数不能为空！"));
            return;
        }
        // useCountLimit -1 switches to no time window: startTime is forced to 0 and endTime to -1,
        // whatever the caller sent.
        if (request.getUseCountLimit() == -1) {
            request.setStartTime(0);
            request.setEndTime(-1);
        }
        // With a limit such as 3, startTime 0 fails here; with -1 this check is skipped, which is
        // why the reset above is safe to leave startTime at 0.
        if (request.getUseCountLimit() != -1 && 0 == request.getStartTime()) {
            callback.invoke(BleUtils.callbackResult(false, "生效时间不能为空！"));
            return;
        }
        // Also passes in the -1 case, because endTime was set to -1 there, which is non-zero.
        if (0 == request.getEndTime()) {
            callback.invoke(BleUtils.callbackResult(false, "失效时间不能为空！"));
            return;
        }

        BleUtils.executeAfterCheckConnect(request, new BleSendCallback() {
            @Override
            public void onResponse(byte status, AbsResponse response) {
                if (status != 0) {
                    callback.invoke(BleUtils.callbackResult(false, "操作异常，错误码 " + Integer.toHexString(status)));
                    return;
                }

                JSONObject returnData = new JSONObject();
                returnData.put("userId", request.getUserId());
                returnData.put("lockId", request.getLockId());
                returnData.put("keyId", request.getKeyId());
                // pwdNo and pwd are echoed from the request, not read from the lock's response.
                returnData.put("pwdNo", request.getPwdNo());
                returnData.put("pwd", request.getPwd());
                callback.invoke(BleUtils.callbackResult(true, "密码添加成功！", returnData));
            }
        });
    }

    /**
     * Lists the lock's passwords for a user; the reply's passwords field is whatever
     * QueryPasswordResponse.getPasswords returns, put into the JSON unchanged.
     */
    @JSMethod(uiThread = true)
    public void queryPasswords(JSONObject data, final JSCallback callback) {
        if(!checkPermission(callback)){
            return;
        }
        final QueryPasswordRequest request = new QueryPasswordRequest();
        request.setLockId(data.getString("lockId"));
        request.setKeyId(data.getString("keyId"));
        request.setSuperAdminId(data.getString("superAdminId"));
        request.setAuthUserId(data.getString("authUserId"));
        request.setUserId(data.getString("userId"));
        request.setAuthCode(data.getString("authCode"));

        if(!verify(request.getLockId(), request.getKeyId(), request.getSuperAdminId(), request.getAuthUserId(), request.getUserId(), "xxx", request.getAuthCode(), callback)){
            return;
        }

        BleUtils.executeAfterCheckConnect(request, new BleSendCallback() {
            @Override
            public void onResponse(byte status, AbsResponse response) {
                if (status != 0) {
                    callback.invoke(BleUtils.callbackResult(false, "操作异常，错误码 " + Integer.toHexString(status)));
                    return;
                }

                JSONObject returnData = new JSONObject();
                returnData.put("userId", request.getUserId());
                returnData.put("lockId", request.getLockId());
                returnData.put("keyId", request.getKeyId());
                returnData.put("passwords", ((QueryPasswordResponse)response).getPasswords());
                callback.invoke(BleUtils.callbackResult(true, "密码列表获取成功！", returnData));
            }
        });
    }

    /**
     * Deletes password slot pwdNo; as in addPassword, a missing or zero pwdNo is rejected before
     * anything is sent.
     */
    @JSMethod(uiThread = true)
    public void deletePassword(JSONObject data, final JSCallback callback) {
        if(!checkPermission(callback)){
            return;
        }
        final DeletePasswordRequest request = new DeletePasswordRequest();
        request.setLockId(data.getString("lockId"));
        request.setKeyId(data.getString("keyId"));
        request.setSuperAdminId(data.getString("superAdminId"));
        request.setAuthUserId(data.getString("authUserId"));
        request.setUserId(data.getString("userId"));
        request.setPwdNo(data.getByteValue("pwdNo"));
        request.setAuthCode(data.getString("authCode"));

        if(!verify(request.getLockId(), request.getKeyId(), request.getSuperAdminId(), request.getAuthUserId(), request.getUserId(), "xxx", request.getAuthCode(), callback)){
            return;
        }

        // Runs after verify, so an empty id is reported before a zero pwdNo.
        if (0 == request.getPwdNo()) {
            callback.invoke(BleUtils.callbackResult(false, "密码序号不能为空！"));
            return;
        }

        BleUtils.executeAfterCheckConnect(request, new BleSendCallback() {
            @Override
            public void onResponse(byte status, AbsResponse response) {
                if (status != 0) {
                    callback.invoke(BleUtils.callbackResult(false, "操作异常，错误码 " + Integer.toHexString(status)));
                    return;
                }

                JSONObject returnData = new JSONObject();
                returnData.put("userId", request.getUserId());
                returnData.put("lockId", request.getLockId());
                returnData.put("keyId", request.getKeyId());
                returnData.put("pwdNo", request.getPwdNo());
                callback.invoke(BleUtils.callbackResult(true, "密码删除成功！", returnData));
            }
        });
    }

    /**
     * Starts fingerprint enrolment, whose replies can arrive several times on one callback;
     * alarmFinger is passed through without checks.
     */
    @JSMethod(uiThread = true)
    public void addFingerPrint(JSONObject data, final JSCallback callback) {
        if(!checkPermission(callback)){
            return;
        }
        final AddFingerprintRequest request = new AddFingerprintRequest();
        request.setLockId(data.getString("lockId"));
        request.setKeyId(data.getString("keyId"));
        request.setSuperAdminId(data.getString("superAdminId"));
        request.setAuthUserId(data.getString("authUserId"));
        request.setUserId(data.getString("userId"));
        request.setAlarmFinger(data.getByteValue("alarmFinger"));
        request.setAuthCode(data.getString("authCode"));

        if(!verify(request.getLockId(), request.getKeyId(), request.getSuperAdminId(), request.getAuthUserId(), request.getUserId(), "xxx", request.getAuthCode(), callback)){
            return;
        }

        BleUtils.executeAfterCheckConnect(request, new BleSendCallback() {
            @Override
            public void onResponse(byte status, AbsResponse response) {
                if (status != 0) {
                    callback.invoke(BleUtils.callbackResult(false, "操作异常，错误码 " + Integer.toHexString(status)));
                    return;
                }

                JSONObject returnData = new JSONObject();
                returnData.put("userId", request.getUserId());
                returnData.put("lockId", request.getLockId());
                returnData.put("keyId", request.getKeyId());
                returnData.put("totalRecord", ((AddFingerprintResponse)response).getTotalRecord());
                returnData.put("currRecord", ((AddFingerprintResponse)response).getCurrRecord());

                // A completeFlag of 0 means enrolment is still running: the record counts go out
                // with invokeAndKeepAlive so the same callback can take the next reply. Any other
                // flag adds fingerprintNo and ends with a plain invoke, which releases the
                // callback.
                if (((AddFingerprintResponse)response).getCompleteFlag() == 0) {
                    callback.invokeAndKeepAlive(BleUtils.callbackResult(true, "指纹录入中！", returnData));
                    return;
                }
                returnData.put("fingerprintNo", ((AddFingerprintResponse)response).getFingerprintNo());
                callback.invoke(BleUtils.callbackResult(true, "指纹录入成功！", returnData));
            }
        });
    }

    /**
     * Reads the fingerprint list; the reply carries totalCnt and the fingerprints list from
     * QueryFingerprintResponse.
     */
    @JSMethod(uiThread = true)
    public void queryFingerPrints(JSONObject data, final JSCallback callback) {
        if(!checkPermission(callback)){
            return;
        }
        final QueryFingerprintRequest request = new QueryFingerprintRequest();
        request.setLockId(data.getString("lockId"));
        request.setKeyId(data.getString("keyId"));
        request.setSuperAdminId(data.getString("superAdminId"));
        request.setAuthUserId(data.getString("authUserId"));
        request.setUserId(data.getString("userId"));
        request.setAuthCode(data.getString("authCode"));

        if(!verify(request.getLockId(), request.getKeyId(), request.getSuperAdminId(), request.getAuthUserId(), request.getUserId(), "xxx", request.getAuthCode(), callback)){
            return;
        }

        BleUtils.executeAfterCheckConnect(request, new BleSendCallback() {
            @Override
            public void onResponse(byte status, AbsResponse response) {
                if (status != 0) {
                    callback.invoke(BleUtils.callbackResult(false, "操作异常，错误码 " + Integer.toHexString(status)));
                    return;
                }

                JSONObject returnData = new JSONObject();
                returnData.put("userId", request.getUserId());
                returnData.put("lockId", request.getLockId());
                returnData.put("keyId", request.getKeyId());
                returnData.put("totalCnt", ((QueryFingerprintResponse)response).getTotalCnt());
                returnData.put("fingerprints", ((QueryFingerprintResponse)response).getFingerprints());
                callback.invoke(BleUtils.callbackResult(true, "指纹列表获取成功！", returnData));
            }
        });
    }

    @JSMethod(uiThread = true)
    public void deleteFingerPrint(JSONObject data, final JSCallback callback) {
        if(!checkPermission(callback)){
            return;
        }
        final DeleteFingerprintRequest request = new DeleteFingerprintRequest();
        request.setLockId(data.getString("lockId"));
        request.setKeyId(data.getString("keyId"));
        request.setSuperAdminId(data.getString("superAdminId"));
        request.setAuthUserId(data.getString("authUserId"));
        request.setUserId(data.getString("userId"));
        request.setAuthCode(data.getString("authCode"));
        // fingerprintNo is sent as read; getShortValue yields 0 for a missing key.
        request.setFingerprintNo(data.getShortValue("fingerprintNo"));

        if(!verify(request.getLockId(), request.getKeyId(), request.getSuperAdminId(), request.getAuthUserId(), request.getUserId(), "xxx", request.getAuthCode(), callback)){
            return;
        }

        BleUtils.executeAfterCheckConnect(request, new BleSendCallback() {
            @Override
            public void onResponse(byte status, AbsResponse response) {
                if (status != 0) {
                    callback.invoke(BleUtils.callbackResult(false, "操作异常，错误码 " + Integer.toHexString(status)));
                    return;
                }

                JSONObject returnData = new JSONObject();
                returnData.put("userId", request.getUserId());
                returnData.put("lockId", request.getLockId());
                returnData.put("keyId", request.getKeyId());
                returnData.put("fingerprintNo", request.getFingerprintNo());

                callback.invoke(BleUtils.callbackResult(true, "指纹删除成功！", returnData));
            }
        });
    }

    /**
     * Reads lock status; only lockId is required, and the other verify slots get a fixed non-empty
     * string.
     */
    @JSMethod(uiThread = true)
    public void readLockInfo(JSONObject data, final JSCallback callback) {
        if(!checkPermission(callback)){
            return;
        }
        final ReadLockInfoRequest request = new ReadLockInfoRequest();
        request.setLockId(data.getString("lockId"));


        if(!verify(request.getLockId(), "xxx", "xxx", "xxx", "xxx", "xxx", "xxx", callback)){
            return;
        }

        BleUtils.executeAfterCheckConnect(request, new BleSendCallback() {
            @Override
            public void onResponse(byte status, AbsResponse response) {
                if (status != 0) {
                    callback.invoke(BleUtils.callbackResult(false, "操作异常，错误码 " + Integer.toHexString(status)));
                    return;
                }

                // The reply copies thirteen fields of ReadLockInfoResponse, from software version
                // and power through NB network values and record counts to lock time and serial
                // number.
                JSONObject returnData = new JSONObject();
                returnData.put("lockId", request.getLockId());
                returnData.put("softVersion", ((ReadLockInfoResponse)response).getSoftVersion());
                returnData.put("power", ((ReadLockInfoResponse)response).getPower());
                returnData.put("nbStat", ((ReadLockInfoResponse)response).getNbStat());
                returnData.put("nbSignal", ((ReadLockInfoResponse)response).getNbSignal());
                returnData.put("nbIMEI", ((ReadLockInfoResponse)response).getNbIMEI());
                returnData.put("nbIMSI", ((ReadLockInfoResponse)response).getNbIMSI());
                returnData.put("appUserCount", ((ReadLockInfoResponse)response).getAppUserCount());
                returnData.put("remainCount", ((ReadLockInfoResponse)response).getRemainCount());
                returnData.put("notUploadCount", ((ReadLockInfoResponse)response).getNotUploadCount());
                returnData.put("pwdCount", ((ReadLockInfoResponse)response).getPwdCount());
                returnData.put("fingerPrintCount", ((ReadLockInfoResponse)response).getFingerPrintCount());
                returnData.put("lockTime", ((ReadLockInfoResponse)response).getLockTime());
                returnData.put("lockSN", ((ReadLockInfoResponse)response).getLockSN());
                callback.invoke(BleUtils.callbackResult(true, "锁状态获取成功！", returnData));
            }
        });
    }

    /**
     * Factory-resets the lock with the super admin's authKey, checking lockId, keyId, superAdminId
     * and authKey.
     */
    @JSMethod(uiThread = true)
    public void resetLock(JSONObject data, final JSCallback callback) {
        if(!checkPermission(callback)){
            return;
        }
        final ResetLockRequest request = new ResetLockRequest();
        request.setLockId(data.getString("lockId"));
        request.setKeyId(data.getString("keyId"));
        request.setSuperAdminId(data.getString("superAdminId"));
        request.setAuthKey(data.getString("authKey"));

        if(!verify(request.getLockId(), request.getKeyId(), request.getSuperAdminId(), "xxx", "xxx", request.getAuthKey(), "xxx", callback)){
            return;
        }

        BleUtils.executeAfterCheckConnect(request, new BleSendCallback() {
            @Override
            public void onResponse(byte status, AbsResponse response) {
                if (status != 0) {
                    callback.invoke(BleUtils.callbackResult(false, "操作异常，错误码 " + Integer.toHexString(status)));
                    return;
                }

                JSONObject returnData = new JSONObject();
                returnData.put("lockId", request.getLockId());
                returnData.put("keyId", request.getKeyId());

                // Called with the lock id alone, unlike deleteUser, which also passes the removed
                // user's id; it runs only after a zero status.
                ICINLock.Companion.getInstance().clearPrivateKey(request.getLockId());
                callback.invoke(BleUtils.callbackResult(true, "恢复出厂设置成功！", returnData));
            }
        });
    }

    /**
     * Downloads the firmware from filePath, then sends it to the lock and streams progress. Unlike
     * the other methods, fields are verified only after the download returns, so an empty id is
     * reported after the download finishes.
     */
    @JSMethod(uiThread = true)
    public void firmwareUpdate(JSONObject data, final JSCallback callback) {
        if(!checkPermission(callback)){
            return;
        }
        final FirmwareUpdateRequest request = new FirmwareUpdateRequest();
        request.setLockId(data.getString("lockId"));
        request.setKeyId(data.getString("keyId"));
        request.setSuperAdminId(data.getString("superAdminId"));
        request.setUserId(data.getString("userId"));
        request.setAuthCode(data.getString("authCode"));
        request.setFileVersion(data.getInteger("fileVersion"));

        final String path = data.getString("filePath");

        BleUtils.downloadFile(path, new BleUtils.DownLoadCall(){
            @Override
            public void result(byte[] data){
                // An empty byte array is treated as a failed download and ends the call.
                if (data.length == 0) {
                    callback.invoke(BleUtils.callbackResult(false, "升级文件下载失败！"));
                    return;
                }
                request.setData(data);

                // Runs inside the download callback, after the data has been attached to the
                // request.
                if(!verify(request.getLockId(), request.getKeyId(), request.getSuperAdminId(), "xxx", request.getUserId(), "xxx", request.getAuthCode(), callback)){
                    return;
                }

                BleUtils.executeAfterCheckConnect(request, new BleSendCallback() {
                    @Override
                    public void onResponse(byte status, AbsResponse response) {
                        if (status != 0) {
                            callback.invoke(BleUtils.callbackResult(false, "操作异常，错误码 " + Integer.toHexString(status)));
                            return;
                        }
                        JSONObject returnData = new JSONObject();
                        returnData.put("lockId", request.getLockId());
                        returnData.put("keyId", request.getKeyId());
                        int progress = ((FirmwareUpdateResponse)response).getProgress();
                        returnData.put("progress", progress);
                        // Progress 100 ends the exchange with a plain invoke; lower values go out
                        // through invokeAndKeepAlive with an empty message, so JavaScript may
                        // receive, say, 10, then 55, then 100 on one callback.
                        if (progress == 100) {
                            callback.invoke(BleUtils.callbackResult(true, "固件升级成功！", returnData));
                            return;
                        }
                        callback.invokeAndKeepAlive(BleUtils.callbackResult(true, "", returnData));
                    }
                });
            }

        });
    }



    /**
     * Sets the NB gateway address on the lock; after verify, an empty nbGwIp and then an empty
     * nbGwPort are rejected in that order.
     */
    @JSMethod(uiThread = true)
    public void nbGateway(JSONObject data, final JSCallback callback) {
        if(!checkPermission(callback)){
            return;
        }
        final NbGatewayRequest request = new NbGatewayRequest();
        request.setLockId(data.getString("lockId"));
        request.setKeyId(data.getString("keyId"));
        request.setSuperAdminId(data.getString("superAdminId"));
        request.setUserId(data.getString("userId"));
        request.setAuthCode(data.getString("authCode"));
        request.setNbGwIp(data.getString("nbGwIp"));
        request.setNbGwPort(data.getString("nbGwPort"));

        if(!verify(request.getLockId(), request.getKeyId(), request.getSuperAdminId(), "xxx", request.getUserId(), "xxx", request.getAuthCode(), callback)){
            return;
        }

        if (TextUtils.isEmpty(request.getNbGwIp())) {
            callback.invoke(BleUtils.callbackResult(false, "网关ip不能为空！"));
            return;
        }
        if (TextUtils.isEmpty(request.getNbGwPort())) {
            callback.invoke(BleUtils.callbackResult(false, "网关端口不能为空！"));
            return;
        }

        BleUtils.executeAfterCheckConnect(request, new BleSendCallback() {
            @Override
            public void onResponse(byte status, AbsResponse response) {
                if (status != 0) {
                    callback.invoke(BleUtils.callbackResult(false, "操作异常，错误码 " + Integer.toHexString(status)));
                    return;
                }

                JSONObject returnData = new JSONObject();
                returnData.put("lockId", request.getLockId());
                returnData.put("keyId", request.getKeyId());
                callback.invoke(BleUtils.callbackResult(true, "NB网络设置成功！", returnData));
            }
        });
    }

    /**
     * Sends a ReadLockRecordRequest with the user's authCode; the success reply carries only a
     * message, no record data.
     */
    @JSMethod(uiThread = true)
    public void uploadLockRecord(JSONObject data, final JSCallback callback) {
        if(!checkPermission(callback)){
            return;
        }
        final ReadLockRecordRequest request = new ReadLockRecordRequest();
        request.setLockId(data.getString("lockId"));
        request.setKeyId(data.getString("keyId"));
        request.setSuperAdminId(data.getString("superAdminId"));
        request.setUserId(data.getString("userId"));
        request.setAuthCode(data.getString("authCode"));

        if(!verify(request.getLockId(), request.getKeyId(), request.getSuperAdminId(), "xxx", request.getUserId(), "xxx", request.getAuthCode(), callback)){
            return;
        }

        BleUtils.executeAfterCheckConnect(request, new BleSendCallback() {
            @Override
            public void onResponse(byte status, AbsResponse response) {
                if (status != 0) {
                    callback.invoke(BleUtils.callbackResult(false, "操作异常，错误码 " + Integer.toHexString(status)));
                    return;
                }
                callback.invoke(BleUtils.callbackResult(true, "记录上传成功！"));
            }
        });
    }

    /**
     * Calls the library's clearPrivateKey directly, with no request sent through BleUtils;
     * permission and Bluetooth are still checked first, and only lockId and userId are required.
     */
    @JSMethod(uiThread = true)
    public void clearPrivateKey(JSONObject data, final JSCallback callback) {
        if(!checkPermission(callback)){
            return;
        }
        String lockId = data.getString("lockId");
        String userId = data.getString("userId");

        if(!verify(lockId, "xxx", "xxx", "xxx", userId, "xxx", "xxx", callback)){
            return;
        }

        ICINLock.Companion.getInstance().clearPrivateKey(lockId, userId);
        callback.invoke(BleUtils.callbackResult(true, "私钥清除成功！"));
    }

    /**
     * Calls the library's disconnectAll; it takes no arguments, runs no checks and sends no reply.
     */
    @JSMethod(uiThread = true)
    public void disconnectAll() {
        ICINLock.Companion.getInstance().disconnectAll();
    }

    /*验证*/
    public boolean verify(String lockId, String keyId, String superAdminId, String authUserId, String userId, String authKey, String authCode,  final JSCallback callback){
        // Checks the seven strings in a fixed order and reports only the first that is null or
        // empty, returning false so the caller stops; true means all seven are non-empty. Callers
        // fill slots their operation does not use with a fixed non-empty string.
        if (TextUtils.isEmpty(lockId)) {
            callback.invoke(BleUtils.callbackResult(false, "门锁ID不能为空！"));
            return false;
        }

        if (TextUtils.isEmpty(keyId)) {
            callback.invoke(BleUtils.callbackResult(false, "钥匙ID不能为空！"));
            return false;
        }

        if (TextUtils.isEmpty(superAdminId)) {
            callback.invoke(BleUtils.callbackResult(false, "超管ID不能为空！"));
            return false;
        }

        if (TextUtils.isEmpty(authUserId)) {
            callback.invoke(BleUtils.callbackResult(false, "授权用户ID不能为空！"));
            return false;
        }

        if (TextUtils.isEmpty(userId)) {
            callback.invoke(BleUtils.callbackResult(false, "用户ID不能为空！"));
            return false;
        }

        if (TextUtils.isEmpty(authKey)) {
            callback.invoke(BleUtils.callbackResult(false, "鉴权密钥不能为空！"));
            return false;
        }

        if (TextUtils.isEmpty(authCode)) {
            callback.invoke(BleUtils.callbackResult(false, "鉴权码不能为空！"));
            return false;
        }

        return true;
    }

    /* 权限验证 */
    public boolean checkPermission(final JSCallback callback){
        // Guard used by every method that takes a callback: on API 23 and above a missing
        // fine-location grant both opens the system prompt and fails the call at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_FINE_LOCATION);
                // The prompt is asynchronous and this failure is sent before the user answers, so
                // a granted permission only helps the next call.
                callback.invoke(BleUtils.callbackResult(false, "使用蓝牙，请获取位置权限！"));
                return false;
            }
        }

        // Bluetooth is checked on every Android version, after the permission check, so with both
        // missing only the permission message is sent.
        if (!ICINLock.Companion.getInstance().isBluetoothEnable()) {
            callback.invoke(BleUtils.callbackResult(false, "手机蓝牙未打开！"));
            return false;
        }
        return true;
    }

}
