// Stand-in for the lock SDK: the lock's state; the NB modem fields stay plain, as the lock has no modem.
package com.icintech.liblock.response;

/**
 * getRemainCount and getNotUploadCount always give 0 in this stub, whatever send has stored, where
 * the SDK's response carries the counts the lock reports.
 */
public class ReadLockInfoResponse extends AbsResponse {
    private final int softVersion;
    private final int power;
    private final int nbStat;
    private final int appUserCount;
    private final int pwdCount;
    private final int fingerPrintCount;
    private final int lockTime;
    private final String lockSN;

    public ReadLockInfoResponse(int softVersion, int power, int nbStat, int appUserCount, int pwdCount, int fingerPrintCount, int lockTime, String lockSN) {
        this.softVersion = softVersion;
        this.power = power;
        this.nbStat = nbStat;
        this.appUserCount = appUserCount;
        this.pwdCount = pwdCount;
        this.fingerPrintCount = fingerPrintCount;
        this.lockTime = lockTime;
        this.lockSN = lockSN;
    }

    public int getSoftVersion() { return softVersion; }
    public int getPower() { return power; }
    public int getNbStat() { return nbStat; }
    public int getNbSignal() { return 0; }
    public String getNbIMEI() { return ""; }
    public String getNbIMSI() { return ""; }
    public int getAppUserCount() { return appUserCount; }
    public int getRemainCount() { return 0; }
    public int getNotUploadCount() { return 0; }
    public int getPwdCount() { return pwdCount; }
    public int getFingerPrintCount() { return fingerPrintCount; }
    public int getLockTime() { return lockTime; }
    public String getLockSN() { return lockSN; }
}
