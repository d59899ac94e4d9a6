/*
 * Exercises each job of the plug-in through UniAppHost, calling the module's JavaScript methods by
 * name with JSON text and checking the payloads it sends back. setUp gives every test a freshly
 * started module, granted location permission, an enabled Bluetooth adapter and a lock id of its
 * own, so records the lock SDK keeps per lock id start empty. Most jobs only work on a lock
 * already seen by a scan, which lockInRange arranges before the job is called. Answers are
 * compared as JSON text or by their info field, so the module's exact wording and key order are
 * part of what is checked.
 */
package com.welleno.nuiplugin_ble_lock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.common.WXModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** Each job of the plug-in, through its module as uni-app joins it, and the rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class TestModuleTest {
    private WXModule module;
    /**
     * "ICIN" plus the last 12 hex digits of a random UUID, upper-cased: a UUID ending in
     * 0123456789ab gives ICIN0123456789AB.
     */
    private String lockId;
    private String owner;

    @Before
    public void setUp() throws Exception {
        module = UniAppHost.start();
        UniAppHost.grantLocation();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        lockId = "ICIN" + UUID.randomUUID().toString().substring(24).toUpperCase();
        // Left open on purpose: callers append more fields and the closing brace. A field appended
        // again, such as userId or authKey, overrides the owner's value because the later key wins
        // when fastjson parses the object.
        owner = "{'lockId':'" + lockId + "','keyId':'k1','superAdminId':'sa','authUserId':'sa','userId':'u1','authCode':'c1','authKey':'a1'";
    }

    /**
     * Each call gets its own Answers, so the list holds only this call's payloads; the list stays
     * live, and payloads posted later, such as a dropped connection or a scan result, show up in
     * it afterwards.
     */
    private List<String> call(String name, String json) throws Exception {
        UniAppHost.Answers answers = new UniAppHost.Answers();
        UniAppHost.call(module, name, json, answers);
        return answers.list;
    }

    /** Calls the job for the test's lock with the owner's fields plus the given ones, and returns its last answer. */
    private JSONObject ask(String name, String fields) throws Exception {
        // Only the last payload is returned; any earlier payloads of the same call are not checked
        // here.
        List<String> answers = call(name, owner + fields + "}");
        return JSON.parseObject(answers.get(answers.size() - 1));
    }

    /**
     * Starting a scan registers an LE scan callback, and advertising at -60 dBm hands the lock to
     * it; the lock SDK marks a device seen in a scan as in range and refuses to connect to any
     * other. This scan call's own answers are discarded.
     */
    private void lockInRange() throws Exception {
        call("scanDevice", null);
        UniAppHost.advertise(lockId, -60);
    }

    /**
     * Matches the module's payload text exactly, so the key order success then info matters.
     */
    private static String failure(String info) {
        return "{\"success\":false,\"info\":\"" + info + "\"}";
    }

    private static void assertAnswer(String info, JSONObject answer) {
        // The whole answer is the failure message, so a mismatch shows every field the module
        // sent.
        assertEquals(answer.toJSONString(), info, answer.getString("info"));
    }

    @Test
    public void hookStartKeepsTheApplicationForInitICINLock() throws Exception {
        // The registered hook ran inside UniAppHost.start and must have kept the test application.
        assertSame(RuntimeEnvironment.getApplication(), BleLockAppProxy.application);
        call("initICINLock", null);
        lockInRange();
        // Exactly one payload: the connection succeeded.
        assertEquals("[{\"success\":true,\"info\":\"连接成功！\"}]", call("actionLock", "{'lockId':'" + lockId + "'}").toString());
    }

    @Test
    public void receiverToastsBluetoothOffAndOnUntilUnregistered() throws Exception {
        lockInRange();
        List<String> connection = call("actionLock", "{'lockId':'" + lockId + "'}");
        call("registerReceiver", null);
        UniAppHost.bluetooth(false);
        // Turning Bluetooth off toasts that it is off and the connection is dropped, and the open
        // actionLock call gets a second payload reporting the disconnect.
        assertTrue(ShadowToast.showedToast("蓝牙已关闭，断开连接！"));
        assertEquals(failure("连接断开！"), connection.get(1));
        UniAppHost.bluetooth(true);
        assertTrue(ShadowToast.showedToast("蓝牙已打开，开始扫描！"));
        // Turning Bluetooth back on toasts that scanning starts and leaves an LE scan running.
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        call("unregisterReceiver", null);
        // A second unregister must not throw; after it, turning Bluetooth off shows no third
        // Toast.
        call("unregisterReceiver", null);
        UniAppHost.bluetooth(false);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void checkPermissionAsksForLocation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        call("checkPermission", null);
        // The request is made on the Activity that UniAppHost.start attached to the module.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf((Activity) module.mWXSDKInstance.getContext()).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void scanDeviceWithoutLocationAsksForIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Without location permission the scan answers once, asking for the permission, and also
        // requests it.
        assertEquals(Arrays.asList(failure("使用蓝牙，请获取位置权限！")), call("scanDevice", null));
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf((Activity) module.mWXSDKInstance.getContext()).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void scanDeviceWithBluetoothOffAnswersSo() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // With the adapter off the scan answers once that the phone's Bluetooth is not on.
        assertEquals(Arrays.asList(failure("手机蓝牙未打开！")), call("scanDevice", null));
    }

    @Test
    public void scanDeviceReportsEachLockThenEndsAfterItsWindow() throws Exception {
        List<String> answers = call("scanDevice", null);
        // The same lock is advertised twice; the scan reports a MAC address only the first time,
        // so only the -60 reading is expected.
        UniAppHost.advertise(lockId, -60);
        UniAppHost.advertise(lockId, -61);
        // Ten seconds of main-looper time let the scan window run out, which adds the closing
        // payload: one found lock plus one end makes two.
        UniAppHost.await(10);
        assertEquals(2, answers.size());
        JSONObject found = JSON.parseObject(answers.get(0)).getJSONObject("data");
        assertEquals(lockId, found.getString("lockId"));
        assertEquals(-60, found.getIntValue("signal"));
        // The MAC is the lock id without ICIN, colons between pairs: ICIN0123456789AB gives
        // 01:23:45:67:89:AB, as the regex puts a colon after every pair but the last.
        assertEquals(lockId.substring(4).replaceAll("(..)(?!$)", "$1:"), found.getString("mac"));
        assertEquals("{\"success\":true,\"info\":\"扫描结束！\"}", answers.get(1));
    }

    @Test
    public void cancelScanEndsTheScan() throws Exception {
        List<String> answers = call("scanDevice", null);
        call("cancelScan", null);
        // With nothing advertised, cancelling leaves the end of scan as the only payload.
        assertEquals(Arrays.asList("{\"success\":true,\"info\":\"扫描结束！\"}"), answers);
    }

    @Test
    public void actionLockConnectsOnlyToAKnownLock() throws Exception {
        lockInRange();
        assertAnswer("连接成功！", ask("actionLock", ""));
        // Connecting again to a lock that is already connected still succeeds.
        assertAnswer("连接成功！", ask("actionLock", ""));
        assertEquals(failure("门锁id不能为空！"), call("actionLock", "{}").get(0));
        // A missing lockId and a lockId of bare ICIN fail with different messages: empty and
        // malformed.
        assertEquals(failure("门锁id异常！"), call("actionLock", "{'lockId':'ICIN'}").get(0));
    }

    @Test
    public void aLockNeverSeenAnswersErrorCode64() throws Exception {
        // No scan has seen this lock, so registering fails with error code 64.
        assertEquals(failure("操作异常，错误码 64"), call("registerSuperAdmin", owner + "}").get(0));
    }

    @Test
    public void registerSuperAdminReturnsAnAuthKey() throws Exception {
        lockInRange();
        JSONObject answer = ask("registerSuperAdmin", ",'time':1700000000");
        assertAnswer("门锁绑定成功！", answer);
        // The time sent in is echoed back in data alongside the new authKey.
        assertEquals(1700000000, answer.getJSONObject("data").getIntValue("time"));
        assertNotNull(answer.getJSONObject("data").getString("authKey"));
    }

    @Test
    public void registerAdminReturnsAnAuthCode() throws Exception {
        lockInRange();
        JSONObject answer = ask("registerAdmin", "");
        assertAnswer("管理员注册成功！", answer);
        assertNotNull(answer.getJSONObject("data").getString("authCode"));
    }

    @Test
    public void registerUserReturnsAnAuthCodeAndNeedsTheAuthKey() throws Exception {
        lockInRange();
        JSONObject answer = ask("registerUser", "");
        assertAnswer("用户注册成功！", answer);
        assertNotNull(answer.getJSONObject("data").getString("authCode"));
        // Overriding the owner's authKey with an empty string is refused before anything reaches
        // the lock.
        assertAnswer("鉴权密钥不能为空！", ask("registerUser", ",'authKey':''"));
    }

    @Test
    public void deleteUserAndClearPrivateKeyForgetTheUser() throws Exception {
        lockInRange();
        ask("registerUser", "");
        ask("registerUser", ",'userId':'u2'");
        ask("registerUser", ",'userId':'u3'");
        assertAnswer("用户删除成功！", ask("deleteUser", ",'delUserId':'u2'"));
        call("clearPrivateKey", owner + ",'userId':'u3'}");
        // Three users registered (u1 from the owner fields, u2, u3), u2 deleted and u3's key
        // cleared leave one app user.
        assertEquals(1, ask("readLockInfo", "").getJSONObject("data").getIntValue("appUserCount"));
    }

    @Test
    public void openLockReportsPowerAndNeedsOpenTime() throws Exception {
        lockInRange();
        JSONObject answer = ask("openLock", ",'openTime':1700000000");
        assertAnswer("开锁成功！", answer);
        // The lock reports full power, 100.
        assertEquals(100, answer.getJSONObject("data").getIntValue("power"));
        // openTime is required; without it the job answers that the calibration time is missing.
        assertAnswer("校准门锁时间不能为空！", ask("openLock", ""));
    }

    @Test
    public void passwordsAreAddedListedAndDeleted() throws Exception {
        lockInRange();
        // Password slot 3, six digits, five uses, a start and an end time.
        String password = ",'pwdNo':3,'pwd':'123456','useCountLimit':5,'startTime':1700000000,'endTime':1800000000";
        assertAnswer("密码添加成功！", ask("addPassword", password));
        JSONObject listed = ask("queryPasswords", "");
        assertAnswer("密码列表获取成功！", listed);
        assertEquals("123456", listed.getJSONObject("data").getJSONArray("passwords").getJSONObject(0).getString("pwd"));
        assertAnswer("密码删除成功！", ask("deletePassword", ",'pwdNo':3"));
        assertTrue(ask("queryPasswords", "").getJSONObject("data").getJSONArray("passwords").isEmpty());
    }

    @Test
    public void addPasswordChecksEachField() throws Exception {
        lockInRange();
        // A pwdNo of 0 counts as missing.
        assertAnswer("密码序号不能为空！", ask("addPassword", ",'pwdNo':0,'pwd':'123456'"));
        assertAnswer("密码为6位数字！", ask("addPassword", ",'pwdNo':1,'pwd':'12345a'"));
        // A useCountLimit of 0 counts as missing, while -1 is accepted without any start or end
        // time; a limit of 2 needs both times, and each missing one is named.
        assertAnswer("使用次数不能为空！", ask("addPassword", ",'pwdNo':1,'pwd':'123456','useCountLimit':0"));
        assertAnswer("密码添加成功！", ask("addPassword", ",'pwdNo':1,'pwd':'123456','useCountLimit':-1"));
        assertAnswer("生效时间不能为空！", ask("addPassword", ",'pwdNo':1,'pwd':'123456','useCountLimit':2,'endTime':9"));
        assertAnswer("失效时间不能为空！", ask("addPassword", ",'pwdNo':1,'pwd':'123456','useCountLimit':2,'startTime':9"));
    }

    @Test
    public void deletePasswordWithoutNumberAnswersSo() throws Exception {
        // Refused without the lock in range, so the pwdNo check comes before any connection.
        assertAnswer("密码序号不能为空！", ask("deletePassword", ""));
    }

    @Test
    public void fingerprintsAreEnrolledListedAndDeleted() throws Exception {
        lockInRange();
        List<String> enrolment = call("addFingerPrint", owner + "}");
        // Enrolment answers three times: the second reports enrolment in progress, the third the
        // result.
        assertEquals(3, enrolment.size());
        assertAnswer("指纹录入中！", JSON.parseObject(enrolment.get(1)));
        JSONObject enrolled = JSON.parseObject(enrolment.get(2));
        assertAnswer("指纹录入成功！", enrolled);
        // The first enrolled fingerprint gets number 1, the lowest number the lock has free.
        assertEquals(1, enrolled.getJSONObject("data").getIntValue("fingerprintNo"));
        assertEquals(1, ask("queryFingerPrints", "").getJSONObject("data").getIntValue("totalCnt"));
        assertAnswer("指纹删除成功！", ask("deleteFingerPrint", ",'fingerprintNo':1"));
        assertEquals(0, ask("queryFingerPrints", "").getJSONObject("data").getIntValue("totalCnt"));
    }

    @Test
    public void readLockInfoCountsWhatTheLockHolds() throws Exception {
        lockInRange();
        ask("registerUser", "");
        ask("addPassword", ",'pwdNo':1,'pwd':'123456','useCountLimit':-1");
        JSONObject info = ask("readLockInfo", "").getJSONObject("data");
        assertEquals(1, info.getIntValue("appUserCount"));
        assertEquals(1, info.getIntValue("pwdCount"));
        // lockSN reported by the lock is the lock id itself.
        assertEquals(lockId, info.getString("lockSN"));
    }

    @Test
    public void resetLockForgetsTheLock() throws Exception {
        lockInRange();
        ask("registerUser", "");
        assertAnswer("恢复出厂设置成功！", ask("resetLock", ""));
        // After the reset the lock holds no app users.
        assertEquals(0, ask("readLockInfo", "").getJSONObject("data").getIntValue("appUserCount"));
    }

    @Test
    public void firmwareUpdateSendsTheDownloadedFile() throws Exception {
        lockInRange();
        File firmware = File.createTempFile("firmware", ".bin");
        // Fifty bytes; the lock takes firmware in 20-byte packets and reports 40 and 80 percent
        // before the final 100.
        Files.write(firmware.toPath(), new byte[50]);
        List<String> answers = call("firmwareUpdate", owner + ",'fileVersion':7,'filePath':'" + firmware.toURI() + "'}");
        // Waits for the download thread to finish and runs the results it posted, without moving
        // the clock.
        UniAppHost.await(0);
        assertEquals(3, answers.size());
        JSONObject done = JSON.parseObject(answers.get(2));
        assertAnswer("固件升级成功！", done);
        assertEquals(100, done.getJSONObject("data").getIntValue("progress"));
        // The lock now reports the fileVersion sent with the update.
        assertEquals(7, ask("readLockInfo", "").getJSONObject("data").getIntValue("softVersion"));
    }

    @Test
    public void firmwareUpdateOnAFailingUrlAnswersSo() throws Exception {
        List<String> answers = call("firmwareUpdate", owner + ",'fileVersion':7,'filePath':'file:///no/such/firmware'}");
        UniAppHost.await(0);
        // A file URL that cannot be read gives one failure and nothing else.
        assertEquals(Arrays.asList(failure("升级文件下载失败！")), answers);
    }

    @Test
    public void nbGatewayNeedsIpAndPort() throws Exception {
        lockInRange();
        assertAnswer("NB网络设置成功！", ask("nbGateway", ",'nbGwIp':'127.0.0.1','nbGwPort':'5683'"));
        // Setting a gateway IP turns nbStat to 1 in the lock info.
        assertEquals(1, ask("readLockInfo", "").getJSONObject("data").getIntValue("nbStat"));
        assertAnswer("网关ip不能为空！", ask("nbGateway", ",'nbGwPort':'5683'"));
        assertAnswer("网关端口不能为空！", ask("nbGateway", ",'nbGwIp':'127.0.0.1'"));
    }

    @Test
    public void uploadLockRecordAnswersSuccessOnceEvenWhenTheLockLaterDisconnects() throws Exception {
        lockInRange();
        List<String> answers = call("uploadLockRecord", owner + "}");
        call("disconnectAll", null);
        // The later disconnect adds nothing to this call's answers: one success only.
        assertEquals(Arrays.asList("{\"success\":true,\"info\":\"记录上传成功！\"}"), answers);
    }

    @Test
    public void disconnectAllDropsTheConnections() throws Exception {
        lockInRange();
        List<String> connection = call("actionLock", "{'lockId':'" + lockId + "'}");
        call("disconnectAll", null);
        // The dropped connection reaches the open actionLock call as its second payload.
        assertEquals(failure("连接断开！"), connection.get(1));
    }

    @Test
    public void callbackResultCarriesDataOnlyWhenGiven() {
        // Without data the result has no data key at all.
        assertEquals("{\"success\":true,\"info\":\"i\"}", BleUtils.callbackResult(true, "i"));
        JSONObject data = new JSONObject();
        data.put("k", 1);
        // With data, the data key comes first in the text.
        assertEquals("{\"data\":{\"k\":1},\"success\":false,\"info\":\"i\"}", BleUtils.callbackResult(false, "i", data));
    }

    @Test
    public void verifyNamesTheFirstMissingField() {
        TestModule checked = (TestModule) module;
        UniAppHost.Answers answers = new UniAppHost.Answers();
        String[] fields = {"l", "k", "s", "a", "u", "ak", "ac"};
        // Each pass blanks one of the seven fields in turn, an empty string counting as missing;
        // each pass must fail.
        for (int missing = 0; missing < fields.length; missing++) {
            String[] given = fields.clone();
            given[missing] = "";
            assertFalse(checked.verify(given[0], given[1], given[2], given[3], given[4], given[5], given[6], answers));
        }
        // All seven present passes and adds no payload.
        assertTrue(checked.verify(fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], fields[6], answers));
        // One failure per pass, in field order, so verify names exactly the first missing field
        // each time.
        assertEquals(Arrays.asList(failure("门锁ID不能为空！"), failure("钥匙ID不能为空！"), failure("超管ID不能为空！"),
                failure("授权用户ID不能为空！"), failure("用户ID不能为空！"), failure("鉴权密钥不能为空！"), failure("鉴权码不能为空！")),
                answers.list);
    }
}
