/*
 * Carries one watch-friend entry as a nickname, a mobile number and an int photo flag.
 * SWHttpApi.updateWatchFriend reads all three and sends them as the nick, mobile and photoFlag
 * request parameters.
 */
package com.brasavel.capsule.bean;

import java.io.Serializable;

/**
 * A watch friend (im/friend/list).
 */
public class WatchFriendBean implements Serializable {

    private String nick;
    private String mobile;
    private int photoFlag;

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getMobile() {
        return mobile;
    }

    public int getPhotoFlag() {
        return photoFlag;
    }

    public void setPhotoFlag(int photoFlag) {
        this.photoFlag = photoFlag;
    }

}
