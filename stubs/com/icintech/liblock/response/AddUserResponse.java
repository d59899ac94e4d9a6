// Stand-in for the lock SDK: the super admin's authKey, or an admin's or user's authCode.
package com.icintech.liblock.response;

public class AddUserResponse extends AbsResponse {
    private final String authKey;
    private final String authCode;

    public AddUserResponse(String authKey, String authCode) {
        this.authKey = authKey;
        this.authCode = authCode;
    }

    public String getAuthKey() { return authKey; }
    public String getAuthCode() { return authCode; }
}
