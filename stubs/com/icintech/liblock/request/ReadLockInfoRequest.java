// Stand-in for the lock SDK: asks the lock for its state.
package com.icintech.liblock.request;

public class ReadLockInfoRequest extends AbsRequest {
}
