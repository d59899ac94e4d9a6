// Stand-in for the lock SDK: drops the fingerprint with that number.
package com.icintech.liblock.request;

public class DeleteFingerprintRequest extends AbsRequest {
    private short fingerprintNo;

    public short getFingerprintNo() { return fingerprintNo; }
    public void setFingerprintNo(short fingerprintNo) { this.fingerprintNo = fingerprintNo; }
}
