/*
 * Mutable bag of per-holder values with no logic. Step value and rank can be written but have no
 * getters, so only code that reads fields directly, such as a serializer, can see them.
 */
package com.brasavel.capsule.bean;

/**
 * Per-holder values kept in Hawk under "key_cache_<holderId>".
 */
public class HolderCache {

    private int fileUpdateNum;
    private long lastLocationTime;
    private long lastViewTime;
    /**
     * The setter keeps the array reference as given, so later changes to the caller's array show
     * up here; e.g. RecommendInfo.getFileList() can be stored directly.
     */
    private String[] recommendPicList;
    private int todayStepValue;
    private int stepRank;

    public int getFileUpdateNum() {
        return fileUpdateNum;
    }

    public void setFileUpdateNum(int fileUpdateNum) {
        this.fileUpdateNum = fileUpdateNum;
    }

    public long getLastLocationTime() {
        return lastLocationTime;
    }

    public void setLastLocationTime(long lastLocationTime) {
        this.lastLocationTime = lastLocationTime;
    }

    public long getLastViewTime() {
        return lastViewTime;
    }

    public void setLastViewTime(long lastViewTime) {
        this.lastViewTime = lastViewTime;
    }

    public String[] getRecommendPicList() {
        return recommendPicList;
    }

    public void setRecommendPicList(String[] recommendPicList) {
        this.recommendPicList = recommendPicList;
    }

    public void setTodayStepValue(int todayStepValue) {
        this.todayStepValue = todayStepValue;
    }

    public void setStepRank(int stepRank) {
        this.stepRank = stepRank;
    }

}
