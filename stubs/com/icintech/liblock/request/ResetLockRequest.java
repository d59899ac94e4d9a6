// Stand-in for the lock SDK: resets the lock to its factory state.
package com.icintech.liblock.request;

public class ResetLockRequest extends AbsRequest {
}
