// Stand-in for the lock SDK: the numbers of the fingerprints the lock holds.
package com.icintech.liblock.response;

import java.util.List;

public class QueryFingerprintResponse extends AbsResponse {
    private final List<Short> fingerprints;

    public QueryFingerprintResponse(List<Short> fingerprints) {
        this.fingerprints = fingerprints;
    }

    public int getTotalCnt() { return fingerprints.size(); }
    public List<Short> getFingerprints() { return fingerprints; }
}
