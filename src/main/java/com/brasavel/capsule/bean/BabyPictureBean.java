/*
 * Read-only: every field has a getter and none has a setter, so instances are filled from outside
 * this class. Each Picture belongs to the day it is listed under.
 */
package com.brasavel.capsule.bean;

import java.util.List;

/**
 * One day of the watch's photo album (holderAlbum/set/list, holderAlbum/day/list): the day, how
 * many photos it holds and the photos sent with it.
 */
public class BabyPictureBean {

    private String day;
    private int total;
    private List<Picture> pictures;

    public String getDay() {
        return day;
    }

    public int getTotal() {
        return total;
    }

    public List<Picture> getPictures() {
        return pictures;
    }

    /** A photo the watch took: its URL and when ("yyyy-MM-dd HH:mm:ss"). */
    public static class Picture {
        /**
         * The URL is passed on as given, with no change here.
         */
        private String url;
        private String date;

        public String getUrl() {
            return url;
        }

        public String getDate() {
            return date;
        }
    }
}
