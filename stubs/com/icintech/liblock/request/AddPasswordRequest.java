// Stand-in for the lock SDK: stores a password under its number, with a count limit and a validity window.
package com.icintech.liblock.request;

public class AddPasswordRequest extends AbsRequest {
    private byte pwdNo;
    private String pwd;
    private byte useCountLimit;
    private int startTime;
    private int endTime;

    public byte getPwdNo() { return pwdNo; }
    public void setPwdNo(byte pwdNo) { this.pwdNo = pwdNo; }
    public String getPwd() { return pwd; }
    public void setPwd(String pwd) { this.pwd = pwd; }
    public byte getUseCountLimit() { return useCountLimit; }
    public void setUseCountLimit(byte useCountLimit) { this.useCountLimit = useCountLimit; }
    public int getStartTime() { return startTime; }
    public void setStartTime(int startTime) { this.startTime = startTime; }
    public int getEndTime() { return endTime; }
    public void setEndTime(int endTime) { this.endTime = endTime; }
}
