// Stand-in for the lock SDK: one step of a fingerprint enrolment; the last has completeFlag 1 and the number.
package com.icintech.liblock.response;

public class AddFingerprintResponse extends AbsResponse {
    private final int totalRecord;
    private final int currRecord;
    private final int completeFlag;
    private final short fingerprintNo;

    public AddFingerprintResponse(int totalRecord, int currRecord, int completeFlag, short fingerprintNo) {
        this.totalRecord = totalRecord;
        this.currRecord = currRecord;
        this.completeFlag = completeFlag;
        this.fingerprintNo = fingerprintNo;
    }

    public int getTotalRecord() { return totalRecord; }
    public int getCurrRecord() { return currRecord; }
    public int getCompleteFlag() { return completeFlag; }
    public short getFingerprintNo() { return fingerprintNo; }
}
