// Stand-in for the lock SDK's helpers: a lock id ends in the 12 hex digits of the lock's MAC.
package com.icintech.liblock.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LockUtils {
    private static final Pattern MAC_AT_END = Pattern.compile("[0-9A-Fa-f]{12}$");

    public static final class Companion {
        public static String getMacFromLockId(String lockId) {
            Matcher m = MAC_AT_END.matcher(lockId == null ? "" : lockId);
            return m.find() ? m.group().toUpperCase().replaceAll("(..)(?!$)", "$1:") : "";
        }
    }
}
