// Stand-in for the lock SDK: asks the lock to upload its records.
package com.icintech.liblock.request;

public class ReadLockRecordRequest extends AbsRequest {
}
