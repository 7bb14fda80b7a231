/*
 * Holds the details of one update offer, such as version, checksum, size, download URL and
 * reminder settings, filled in through setters. Two setters normalise their input: the version
 * loses any non-digit prefix through VersionUtils.format, and the MD5 is trimmed. equals compares
 * only version, MD5, file length, download URL and the auto-download flag. Two offers that differ
 * only in file name, type, forced flag or reminder frequencies therefore count as equal.
 */
package com.evmerel.updater;

import java.util.ArrayList;

public class UpdateInfo {
    private String autoDownloadFlag;
    private String downloadUrl;
    private long fileLength;
    private String fileName;
    /**
     * Defaults to false, so an offer is only forced when setIsForced(true) is called.
     */
    private boolean isForced = false;
    private String md5;
    private int remindInstallFreq;
    private int remindUpdateFreq;
    private String type;
    private String version;

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String szVersion) {
        // Stores the version with any non-digit prefix removed, for example " V2.1 " becomes
        // "2.1", so stored versions can go straight to VersionUtils.compare.
        this.version = VersionUtils.format(szVersion);
    }

    public void setMd5(String md5) {
        // Trims surrounding whitespace before storing; a null argument throws
        // NullPointerException.
        this.md5 = md5.trim();
    }

    public String getMd5() {
        return this.md5;
    }

    public long getFileLength() {
        return this.fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUpdateType() {
        return this.type;
    }

    public void setUpdateType(String type) {
        this.type = type;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public void setDownloadUrl(String url) {
        this.downloadUrl = url;
    }

    public String getAutoDownloadFlag() {
        return this.autoDownloadFlag;
    }

    public void setAutoDownloadFlag(String flag) {
        this.autoDownloadFlag = flag;
    }

    public boolean isForced() {
        return this.isForced;
    }

    public void setIsForced(boolean isForced) {
        this.isForced = isForced;
    }

    public int getRemindUpdateFreq() {
        return this.remindUpdateFreq;
    }

    public void setRemindUpdateFreq(int remindUpdateFreq) {
        this.remindUpdateFreq = remindUpdateFreq;
    }

    public int getRemindInstallFreq() {
        return this.remindInstallFreq;
    }

    public void setRemindInstallFreq(int remindInstallFreq) {
        this.remindInstallFreq = remindInstallFreq;
    }

    /**
     * Compares version, md5, fileLength, downloadUrl and autoDownloadFlag; fileName, type,
     * isForced and both reminder frequencies are ignored.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof UpdateInfo)) {
            return false;
        }
        UpdateInfo ui = (UpdateInfo) o;
        // Null fields of the other object are read as "" before being compared with this object's
        // fields.
        String uiVersion = ui.version == null ? "" : ui.version;
        String uiMd5 = ui.md5 == null ? "" : ui.md5;
        String uiDownloadUrl = ui.downloadUrl == null ? "" : ui.downloadUrl;
        String uiAutoDownloadFlag = ui.autoDownloadFlag == null ? "" : ui.autoDownloadFlag;
        if (uiVersion.equals(this.version) && uiMd5.equals(this.md5) && ui.fileLength == this.fileLength && uiDownloadUrl.equals(this.downloadUrl)) {
            return uiAutoDownloadFlag.equals(this.autoDownloadFlag);
        }
        return false;
    }

    public int describeContents() {
        return 0;
    }

    private String[] getArrayFromList(ArrayList<String> list) {
        String[] ret = new String[list.size()];
        int index = 0;
        for (String buf : list) {
            int nextIndex = index + 1;
            ret[index] = buf.trim();
            index = nextIndex;
        }
        return ret;
    }
}
