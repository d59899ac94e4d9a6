/*
 * Plain package-private holder for one lock's ids, MAC and signal.
 */
package com.welleno.nuiplugin_ble_lock;

//门锁配置参数实体类
public class Lock {
    String keyId;
    String authUserId;
    String mac;
    String lockId;
    int signal;

}
