// Stand-in for the lock SDK: opens the lock, calibrating its clock to openTime.
package com.icintech.liblock.request;

public class OpenLockRequest extends AbsRequest {
    private byte openMode;
    private int openTime;

    public byte getOpenMode() { return openMode; }
    public void setOpenMode(byte openMode) { this.openMode = openMode; }
    public int getOpenTime() { return openTime; }
    public void setOpenTime(int openTime) { this.openTime = openTime; }
}
