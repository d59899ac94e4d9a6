// Stand-in for the lock SDK: drops the password with that number.
package com.icintech.liblock.request;

public class DeletePasswordRequest extends AbsRequest {
    private byte pwdNo;

    public byte getPwdNo() { return pwdNo; }
    public void setPwdNo(byte pwdNo) { this.pwdNo = pwdNo; }
}
