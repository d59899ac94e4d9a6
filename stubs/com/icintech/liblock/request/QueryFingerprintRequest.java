// Stand-in for the lock SDK: asks the lock for its fingerprints.
package com.icintech.liblock.request;

public class QueryFingerprintRequest extends AbsRequest {
}
