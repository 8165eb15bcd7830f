/*
 * Read-only reply whose fileUpdateNum and fileList match HolderCache's fileUpdateNum and
 * recommendPicList, so they can be moved across directly.
 */
package com.brasavel.capsule.bean;

/**
 * Today's recommended pictures (holderAlbum/recommend): picture URLs and the count of new files.
 */
public class RecommendInfo {

    private long holderId;
    private int fileUpdateNum;
    private String[] fileList;

    public long getHolderId() {
        return holderId;
    }

    public int getFileUpdateNum() {
        return fileUpdateNum;
    }

    public String[] getFileList() {
        return fileList;
    }

}
