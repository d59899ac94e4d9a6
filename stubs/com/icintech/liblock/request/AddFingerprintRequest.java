// Stand-in for the lock SDK: enrols a fingerprint; alarmFinger marks one that raises an alarm.
package com.icintech.liblock.request;

public class AddFingerprintRequest extends AbsRequest {
    private byte alarmFinger;

    public void setAlarmFinger(byte alarmFinger) { this.alarmFinger = alarmFinger; }
}
