/*
 * Update-check result with no setters, so its fields keep their defaults unless filled
 * reflectively; a missing status therefore reads 0, the no-update value.
 */
package com.brasavel.capsule.bean;

/**
 * Reply of common/checkUpdate. status 0 means no update; download is the package URL and
 * content the release notes.
 */
public class CheckUpdateBean {

    private int status;
    private String download;
    private String content;

    public int getStatus() {
        return status;
    }

    public String getDownload() {
        return download;
    }

    public String getContent() {
        return content;
    }

}
