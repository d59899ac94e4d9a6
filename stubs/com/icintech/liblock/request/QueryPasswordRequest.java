// Stand-in for the lock SDK: asks the lock for its passwords.
package com.icintech.liblock.request;

public class QueryPasswordRequest extends AbsRequest {
}
