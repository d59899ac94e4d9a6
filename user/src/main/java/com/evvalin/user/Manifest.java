/*
 * Declares custom permission name strings as compile-time constants in a nested class, so callers
 * can refer to them by field instead of repeating the literal text.
 */
package com.evvalin.user;

public final class Manifest {
    public static final class permission {
        public static final String MESSAGE="com.evvalin.user.push.permission.MESSAGE";
        public static final java.lang.String C2D_MESSAGE = "com.evvalin.user.permission.C2D_MESSAGE";
        public static final java.lang.String MIPUSH_RECEIVE = "com.evvalin.user.permission.MIPUSH_RECEIVE";
        public static final java.lang.String PROCESS_PUSH_MSG = "com.evvalin.user.permission.PROCESS_PUSH_MSG";
        /**
         * Unlike the other constants, this value puts the package name at the end rather than at
         * the start.
         */
        public static final java.lang.String user = "getui.permission.GetuiService.com.evvalin.user";
    }
}
