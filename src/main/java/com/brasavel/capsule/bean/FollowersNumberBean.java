/*
 * Read-only member record that keeps isAdmin as text, so callers compare it with "1" themselves,
 * unlike HolderMembersDto, which offers isAdmin().
 */
package com.brasavel.capsule.bean;

/**
 * A member following a holder (monitor/list.json). isAdmin is "1" for the admin.
 */
public class FollowersNumberBean {

    private String nickName;
    private String mobile;
    private String avatar;
    private String isAdmin;

    public String getNickName() {
        return nickName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getIsAdmin() {
        return isAdmin;
    }

}
