// Stand-in for the lock SDK: registers the super admin, an admin or a user; the factory used tells which.
package com.icintech.liblock.request;

/**
 * registerSuperAdminRequest ignores nbIp and nbPort in this stub. The two other factories build
 * identical requests, so send gives admins and users alike an authCode.
 */
public class AddUserRequest extends AbsRequest {
    private boolean superAdmin;
    private int nowTime;

    public boolean isSuperAdmin() { return superAdmin; }
    public int getNowTime() { return nowTime; }

    public static final class Companion {
        public static AddUserRequest registerSuperAdminRequest(String lockId, String keyId, String superAdminId, Integer time, String nbIp, String nbPort) {
            AddUserRequest request = create(lockId, superAdminId, keyId, superAdminId, null);
            request.superAdmin = true;
            if (time != null) {
                request.nowTime = time;
            }
            return request;
        }

        public static AddUserRequest registerAdminRequest(String lockId, String superAdminId, String keyId, String userId, String authKey) {
            return create(lockId, superAdminId, keyId, userId, authKey);
        }

        public static AddUserRequest registerUserRequest(String lockId, String superAdminId, String keyId, String userId, String authKey) {
            return create(lockId, superAdminId, keyId, userId, authKey);
        }

        private static AddUserRequest create(String lockId, String superAdminId, String keyId, String userId, String authKey) {
            AddUserRequest request = new AddUserRequest();
            request.setLockId(lockId);
            request.setSuperAdminId(superAdminId);
            request.setKeyId(keyId);
            request.setUserId(userId);
            request.setAuthKey(authKey);
            request.nowTime = (int) (System.currentTimeMillis() / 1000);
            return request;
        }
    }
}
