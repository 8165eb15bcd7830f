/*
 * Read-only member record whose constants name the status codes; isAdmin() turns the text flag
 * into a boolean.
 */
package com.brasavel.capsule.bean;

import java.io.Serializable;

/**
 * A follower of a first-generation watch, or a request to follow it (monitor/list.json). isAdmin
 * is "1" for the admin; status is 0 for a follower, 1 for a request to follow that waits for the
 * admin, 2 for an invitation that waits for the invited account.
 */
public class HolderMembersDto implements Serializable {

    /**
     * Compare getStatus() with these constants rather than raw numbers; any other value matches
     * none of them.
     */
    public static final int STATUS_FOLLOWER = 0;
    public static final int STATUS_REQUEST = 1;
    public static final int STATUS_INVITED = 2;

    private long memberId;
    private String nickName;
    private String mobile;
    private String avatar;
    private String isAdmin;
    private int status;

    public long getMemberId() {
        return memberId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isAdmin() {
        // Literal-first equals: null or "0" gives false, and only exactly "1" gives true.
        return "1".equals(isAdmin);
    }

    public int getStatus() {
        return status;
    }
}
