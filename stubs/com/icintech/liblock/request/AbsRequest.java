// Stand-in for the lock SDK: what every request to a lock carries.
package com.icintech.liblock.request;

public abstract class AbsRequest {
    private String lockId;
    private String keyId;
    private String superAdminId;
    private String authUserId;
    private String userId;
    private String authCode;
    private String authKey;

    public String getLockId() { return lockId; }
    public void setLockId(String lockId) { this.lockId = lockId; }
    public String getKeyId() { return keyId; }
    public void setKeyId(String keyId) { this.keyId = keyId; }
    public String getSuperAdminId() { return superAdminId; }
    public void setSuperAdminId(String superAdminId) { this.superAdminId = superAdminId; }
    public String getAuthUserId() { return authUserId; }
    public void setAuthUserId(String authUserId) { this.authUserId = authUserId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getAuthCode() { return authCode; }
    public void setAuthCode(String authCode) { this.authCode = authCode; }
    public String getAuthKey() { return authKey; }
    public void setAuthKey(String authKey) { this.authKey = authKey; }
}
