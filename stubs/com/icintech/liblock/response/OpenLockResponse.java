// Stand-in for the lock SDK: the opened lock's battery level.
package com.icintech.liblock.response;

public class OpenLockResponse extends AbsResponse {
    private final int power;

    public OpenLockResponse(int power) {
        this.power = power;
    }

    public int getPower() { return power; }
}
