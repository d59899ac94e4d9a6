// Stand-in for the lock SDK: the lock's answer to a request, status 0 when it succeeded.
package com.icintech.liblock.listener;

import com.icintech.liblock.response.AbsResponse;

public interface BleSendCallback {
    void onResponse(byte status, AbsResponse response);
}
