// Stand-in for the ICIN lock SDK, with a plain stand-in for the locks behind it: scans with Android's
// own LE scanner, treats a lock seen in a scan as in range, and answers each request from a record it
// keeps per lock id. No wire protocol, no encryption.
package com.icintech.liblock;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.icintech.fastble.callback.BleScanCallback;
import com.icintech.fastble.data.BleDevice;
import com.icintech.fastble.exception.BleException;
import com.icintech.liblock.listener.BleConnectCallback;
import com.icintech.liblock.listener.BleSendCallback;
import com.icintech.liblock.request.AbsRequest;
import com.icintech.liblock.request.AddFingerprintRequest;
import com.icintech.liblock.request.AddPasswordRequest;
import com.icintech.liblock.request.AddUserRequest;
import com.icintech.liblock.request.DeleteFingerprintRequest;
import com.icintech.liblock.request.DeletePasswordRequest;
import com.icintech.liblock.request.FirmwareUpdateRequest;
import com.icintech.liblock.request.NbGatewayRequest;
import com.icintech.liblock.request.OpenLockRequest;
import com.icintech.liblock.request.QueryFingerprintRequest;
import com.icintech.liblock.request.QueryPasswordRequest;
import com.icintech.liblock.request.ReadLockInfoRequest;
import com.icintech.liblock.response.AbsResponse;
import com.icintech.liblock.response.AddFingerprintResponse;
import com.icintech.liblock.response.AddUserResponse;
import com.icintech.liblock.response.FirmwareUpdateResponse;
import com.icintech.liblock.response.OpenLockResponse;
import com.icintech.liblock.response.QueryFingerprintResponse;
import com.icintech.liblock.response.QueryPasswordResponse;
import com.icintech.liblock.response.ReadLockInfoResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Answers every request at once with status 0 from an in-memory record made on first use of a lock
 * id. So send needs no scan, no connect and no credential: authKey and authCode are never
 * compared, where the SDK has to reach the lock over a BLE link before any answer comes back.
 * connect succeeds at once for a MAC seen in a scan during this run and hands over a null
 * BluetoothGatt, whereas a real Android GATT connection is made through a BluetoothGatt object.
 * The reconnect count, interval and connect timeout are stored but never read.
 */
public class ICINLock {
    private static final long SCAN_WINDOW_MS = 10_000;
    private static final int PACKET_SIZE = 20;
    private static final int TEMPLATES_PER_FINGERPRINT = 3;

    private Application context;
    private int reConnectCount;
    private long reConnectInterval;
    private long connectOverTime;
    private final Map<String, BleDevice> inRange = new HashMap<>();
    private final Map<String, BleConnectCallback> connections = new LinkedHashMap<>();
    private final Map<String, LockRecord> locks = new HashMap<>();
    private Scan scan;

    public static final class Companion {
        private static final ICINLock INSTANCE = new ICINLock();

        public static ICINLock getInstance() {
            return INSTANCE;
        }
    }

    public void init(Application context) {
        this.context = context;
    }

    public void setReConnectCount(int count, long intervalMs) {
        this.reConnectCount = count;
        this.reConnectInterval = intervalMs;
    }

    public void setConnectOverTime(long overTime) {
        this.connectOverTime = overTime;
    }

    public boolean isBluetoothEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void scanDevices(BleScanCallback callback) {
        cancelScan();
        scan = new Scan(callback);
        scan.scanner.startScan(scan);
        callback.onScanStarted(true);
        scan.handler.postDelayed(scan, SCAN_WINDOW_MS);
    }

    public void cancelScan() {
        if (scan != null) {
            scan.run();
        }
    }

    public boolean isConnected(String mac) {
        return connections.containsKey(mac);
    }

    public void connect(String mac, BleConnectCallback callback) {
        BleDevice device = inRange.get(mac);
        if (device == null) {
            callback.onConnectFail(new BleDevice(null, mac, 0), new BleException("Lock " + mac + " is not in range"));
            return;
        }
        connections.put(mac, callback);
        callback.onConnectSuccess(device, null, 0);
    }

    public void disconnectAll() {
        List<Map.Entry<String, BleConnectCallback>> dropped = new ArrayList<>(connections.entrySet());
        connections.clear();
        for (Map.Entry<String, BleConnectCallback> connection : dropped) {
            connection.getValue().onDisConnected(true, inRange.get(connection.getKey()), null, 0);
        }
    }

    public void clearPrivateKey(String lockId) {
        locks.remove(lockId);
    }

    public void clearPrivateKey(String lockId, String userId) {
        LockRecord lock = locks.get(lockId);
        if (lock != null) {
            lock.authCodes.remove(userId);
        }
    }

    public void send(AbsRequest request, BleSendCallback callback) {
        LockRecord lock = locks.computeIfAbsent(request.getLockId(), id -> new LockRecord());
        AbsResponse response = new AbsResponse();
        if (request instanceof AddUserRequest) {
            String secret = UUID.randomUUID().toString().replace("-", "");
            if (((AddUserRequest) request).isSuperAdmin()) {
                lock.authKey = secret;
                response = new AddUserResponse(secret, null);
            } else {
                lock.authCodes.put(request.getUserId(), secret);
                response = new AddUserResponse(null, secret);
            }
        } else if (request instanceof OpenLockRequest) {
            response = new OpenLockResponse(lock.power);
        } else if (request instanceof AddPasswordRequest) {
            AddPasswordRequest add = (AddPasswordRequest) request;
            Map<String, Object> password = new LinkedHashMap<>();
            password.put("pwdNo", add.getPwdNo());
            password.put("pwd", add.getPwd());
            password.put("useCountLimit", add.getUseCountLimit());
            password.put("startTime", add.getStartTime());
            password.put("endTime", add.getEndTime());
            lock.passwords.put(add.getPwdNo(), password);
        } else if (request instanceof QueryPasswordRequest) {
            response = new QueryPasswordResponse(new ArrayList<>(lock.passwords.values()));
        } else if (request instanceof DeletePasswordRequest) {
            lock.passwords.remove(((DeletePasswordRequest) request).getPwdNo());
        } else if (request instanceof AddFingerprintRequest) {
            for (int record = 1; record < TEMPLATES_PER_FINGERPRINT; record++) {
                callback.onResponse((byte) 0, new AddFingerprintResponse(TEMPLATES_PER_FINGERPRINT, record, 0, (short) 0));
            }
            short number = 1;
            while (lock.fingerprints.contains(number)) {
                number++;
            }
            lock.fingerprints.add(number);
            response = new AddFingerprintResponse(TEMPLATES_PER_FINGERPRINT, TEMPLATES_PER_FINGERPRINT, 1, number);
        } else if (request instanceof QueryFingerprintRequest) {
            response = new QueryFingerprintResponse(new ArrayList<>(lock.fingerprints));
        } else if (request instanceof DeleteFingerprintRequest) {
            lock.fingerprints.remove(((DeleteFingerprintRequest) request).getFingerprintNo());
        } else if (request instanceof ReadLockInfoRequest) {
            response = new ReadLockInfoResponse(lock.softVersion, lock.power, lock.nbGwIp == null ? 0 : 1, lock.authCodes.size(),
                    lock.passwords.size(), lock.fingerprints.size(), (int) (System.currentTimeMillis() / 1000), request.getLockId());
        } else if (request instanceof FirmwareUpdateRequest) {
            FirmwareUpdateRequest update = (FirmwareUpdateRequest) request;
            int length = update.getData().length;
            for (int sent = Math.min(PACKET_SIZE, length); sent < length; sent += PACKET_SIZE) {
                callback.onResponse((byte) 0, new FirmwareUpdateResponse(sent * 100 / length));
            }
            lock.softVersion = update.getFileVersion();
            response = new FirmwareUpdateResponse(100);
        } else if (request instanceof NbGatewayRequest) {
            lock.nbGwIp = ((NbGatewayRequest) request).getNbGwIp();
            lock.nbGwPort = ((NbGatewayRequest) request).getNbGwPort();
        }
        callback.onResponse((byte) 0, response);
    }

    /** What a lock holds. */
    private static final class LockRecord {
        String authKey;
        final Map<String, String> authCodes = new HashMap<>();
        final TreeMap<Byte, Map<String, Object>> passwords = new TreeMap<>();
        final TreeSet<Short> fingerprints = new TreeSet<>();
        int softVersion = 1;
        int power = 100;
        String nbGwIp;
        String nbGwPort;
    }

    /** One running LE scan; running it ends the scan. */
    private final class Scan extends ScanCallback implements Runnable {
        final BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        final Handler handler = new Handler(Looper.getMainLooper());
        final BleScanCallback callback;
        final Map<String, BleDevice> found = new LinkedHashMap<>();

        Scan(BleScanCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String mac = result.getDevice().getAddress();
            if (found.containsKey(mac)) {
                return;
            }
            ScanRecord record = result.getScanRecord();
            BleDevice device = new BleDevice(record == null ? null : record.getDeviceName(), mac, result.getRssi());
            found.put(mac, device);
            inRange.put(mac, device);
            callback.onScanning(device);
        }

        @Override
        public void run() {
            handler.removeCallbacks(this);
            scanner.stopScan(this);
            scan = null;
            callback.onScanFinished(new ArrayList<>(found.values()));
        }
    }
}
