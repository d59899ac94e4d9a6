/*
 * Stands in for the uni-app host under Robolectric, for TestModuleTest and for running a script.
 * start reads the plug-in's registration, runs its hook with the test application and builds the
 * module on a started Activity; call then invokes a @JSMethod by reflection and idles the main
 * looper so callbacks posted there arrive before it returns. bluetooth, advertise and await play
 * device events and the passing of time, while run reads a script line by line, dispatches each
 * verb and prints the answers and Toasts that appeared since the line before.
 */
package com.welleno.nuiplugin_ble_lock;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.icintech.liblock.util.LockUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.dcloud.weex.AppHookProxy;

/**
 * Plays uni-app for the plug-in: starts it from its registration and runs a script of JavaScript
 * calls and device events against it, printing every answer and Toast.
 * Start: mvn -q test -Dtest=UniAppHost -Dscript=FILE (the README lists the verbs).
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHost {
    /**
     * A relative path, resolved against the working directory, so tests must run from the folder
     * holding nuipluginblelock.
     */
    static final String REGISTRATION = "nuipluginblelock/src/main/assets/dcloud_uniplugins.json";

    /** The JavaScript side of a call: keeps every payload the plug-in sends, in order. */
    static class Answers implements JSCallback {
        final List<String> list = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            list.add(String.valueOf(data));
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            // Kept-alive callbacks are recorded the same way, so repeated payloads from one call
            // all land in the list.
            invoke(data);
        }
    }

    /** As uni-app at app start: calls the registered hook, then makes the registered module on an Activity. */
    static WXModule start() throws Exception {
        // Only the first entry of nativePlugins, and the first plugin of that entry, are used.
        JSONObject plugin = JSON.parseObject(new String(Files.readAllBytes(Paths.get(REGISTRATION)), StandardCharsets.UTF_8))
                .getJSONArray("nativePlugins").getJSONObject(0);
        AppHookProxy hook = (AppHookProxy) Class.forName(plugin.getString("hooksClass")).getDeclaredConstructor().newInstance();
        // The hook runs before the module exists, so the application is already set when the
        // module is first used.
        hook.onCreate(RuntimeEnvironment.getApplication());
        String moduleClass = plugin.getJSONArray("plugins").getJSONObject(0).getString("class");
        WXModule module = (WXModule) Class.forName(moduleClass).getDeclaredConstructor().newInstance();
        // A real started Activity, so the module's context can request permissions and the request
        // can be read back.
        module.mWXSDKInstance = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        return module;
    }

    /** As JavaScript: calls the module's @JSMethod by name with the JSON (or null) and the callback. */
    static void call(WXModule module, String name, String json, JSCallback callback) throws Exception {
        // The first public method with this name carrying @JSMethod is taken.
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JSMethod.class)) {
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    // Every JSONObject parameter gets the parsed json and every other parameter
                    // gets the callback.
                    args[i] = types[i] == JSONObject.class ? JSON.parseObject(json) : callback;
                }
                method.invoke(module, args);
                // Runs everything already posted to the main looper without moving its clock;
                // delayed work, such as the end of a scan window, waits for await.
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new IllegalArgumentException("no @JSMethod " + name);
    }

    static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Turns the adapter on or off, with the broadcast Android sends then. */
    static void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        // The state change broadcast carries STATE_ON or STATE_OFF in EXTRA_STATE, as registered
        // receivers read it; idling delivers it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        shadowOf(getMainLooper()).idle();
    }

    /** A lock advertising its lock id as its name, handed to every running LE scan. */
    static void advertise(String lockId, int rssi) {
        byte[] name = lockId.getBytes(StandardCharsets.UTF_8);
        byte[] advertisement = new byte[name.length + 2];
        // One advertising structure: a length byte counting the type byte and the name, the type,
        // then the name. A 16-byte id such as ICIN0123456789AB gives 18 bytes with 17 first.
        advertisement[0] = (byte) (name.length + 1);
        advertisement[1] = ScanRecord.DATA_TYPE_LOCAL_NAME_COMPLETE;
        System.arraycopy(name, 0, advertisement, 2, name.length);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The device address comes from LockUtils for this lock id, the address a scan keys its
        // results on; the timestamp is 0.
        ScanResult result = new ScanResult(adapter.getRemoteDevice(LockUtils.Companion.getMacFromLockId(lockId)),
                ScanRecord.parseFromBytes(advertisement), rssi, 0);
        // Walks a copy, so a scan stopped or started during delivery does not change the list
        // being walked.
        for (ScanCallback scan : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** Lets the plug-in's background threads post their results, then lets that much time pass on the main looper. */
    static void await(long seconds) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads created without a name are called Thread-N; each is waited for up to ten
            // seconds.
            if (thread.getName().startsWith("Thread-")) {
                thread.join(10_000);
            }
        }
        // Moves the main-looper clock forward, running delayed tasks that fall due: ten seconds
        // ends a running scan, zero only runs what is already posted.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void run() throws Exception {
        WXModule module = start();
        Answers answers = new Answers();
        // Counts of answers and Toasts already printed, so each script line prints only what is
        // new.
        int printed = 0;
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        int toastsPrinted = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")), StandardCharsets.UTF_8)) {
            // Splits off the verb; rest is null when the line has nothing after it.
            String[] words = line.trim().split("\\s+", 2);
            String rest = words.length > 1 ? words[1] : null;
            switch (words[0]) {
                case "":
                    // A blank line skips straight to the next line, printing nothing.
                    continue;
                case "bluetooth":
                    // Only "bluetooth on" turns it on; any other argument turns it off.
                    bluetooth("on".equals(rest));
                    break;
                case "grant":
                    grantLocation();
                    break;
                case "advertise":
                    String[] lock = rest.split("\\s+");
                    // advertise takes a lock id and an RSSI separated by spaces.
                    advertise(lock[0], Integer.parseInt(lock[1]));
                    break;
                case "wait":
                    await(Long.parseLong(rest));
                    break;
                default:
                    if (words[0].startsWith("#")) {
                        continue;
                    }
                    // Any other verb is a module method name, with the rest of the line as its
                    // JSON; one Answers serves every call, so output follows arrival order across
                    // calls.
                    call(module, words[0], rest, answers);
            }
            for (; printed < answers.list.size(); printed++) {
                System.out.println(answers.list.get(printed));
            }
            for (; toastsPrinted < toasts.size(); toastsPrinted++) {
                // The Toast's text is read from its shadow's text field by reflection.
                System.out.println("Toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsPrinted)), "text"));
            }
        }
    }
}
