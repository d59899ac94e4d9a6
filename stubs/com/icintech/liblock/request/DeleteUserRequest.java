// Stand-in for the lock SDK: removes a user from the lock.
package com.icintech.liblock.request;

public class DeleteUserRequest extends AbsRequest {
    private String delUserId;

    public String getDelUserId() { return delUserId; }
    public void setDelUserId(String delUserId) { this.delUserId = delUserId; }
}
