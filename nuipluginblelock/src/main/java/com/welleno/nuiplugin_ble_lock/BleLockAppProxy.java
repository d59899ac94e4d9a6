/*
 * Application hook that keeps the app in a static field and configures the ICINLock singleton
 * once: init, one reconnect attempt with a 2000 interval, and a 10,000 connect timeout. Any
 * exception is only printed, and "ICINLock init" is printed either way.
 */
package com.welleno.nuiplugin_ble_lock;

import android.app.Application;

import com.icintech.liblock.ICINLock;

import io.dcloud.weex.AppHookProxy;

public class BleLockAppProxy implements AppHookProxy {
    public static Application application;

    public void onCreate(Application app) {
        try {
            this.application=app;
            //蓝牙模块初始化
            ICINLock.Companion.getInstance().init(app);
            //设置重连次数和间隔时间
            ICINLock.Companion.getInstance().setReConnectCount(1, 2000);
            //设置连接超时时间
            ICINLock.Companion.getInstance().setConnectOverTime(1000 * 10);

        } catch (Exception e) {
            System.out.println(e.toString());
        }
        System.out.println("ICINLock init");
    }


}
