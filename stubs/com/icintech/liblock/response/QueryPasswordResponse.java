// Stand-in for the lock SDK: the passwords the lock holds.
package com.icintech.liblock.response;

import java.util.List;
import java.util.Map;

public class QueryPasswordResponse extends AbsResponse {
    private final List<Map<String, Object>> passwords;

    public QueryPasswordResponse(List<Map<String, Object>> passwords) {
        this.passwords = passwords;
    }

    public List<Map<String, Object>> getPasswords() { return passwords; }
}
