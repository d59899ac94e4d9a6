// Stand-in for the lock SDK: a lock's answer; requests with nothing to report answer with this alone.
package com.icintech.liblock.response;

public class AbsResponse {
}
