// Stand-in for the lock SDK: how much of a firmware image the lock has taken, in percent.
package com.icintech.liblock.response;

public class FirmwareUpdateResponse extends AbsResponse {
    private final int progress;

    public FirmwareUpdateResponse(int progress) {
        this.progress = progress;
    }

    public int getProgress() { return progress; }
}
