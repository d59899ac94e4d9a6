// Stand-in for the lock SDK: sends a firmware image of the given version to the lock.
package com.icintech.liblock.request;

public class FirmwareUpdateRequest extends AbsRequest {
    private int fileVersion;
    private byte[] data;

    public int getFileVersion() { return fileVersion; }
    public void setFileVersion(int fileVersion) { this.fileVersion = fileVersion; }
    public byte[] getData() { return data; }
    public void setData(byte[] data) { this.data = data; }
}
