/*
 * Read-only login reply: with no setters, every field keeps its default unless filled
 * reflectively.
 */
package com.brasavel.capsule.bean;

/**
 * Reply of oauth2/accessToken and member/get: token, file host and the member profile.
 */
public class Oauth2LoginBean {

    /**
     * Named with an underscore, so its getter is getAccess_token; renaming the field also renames
     * the getter that callers use.
     */
    private String access_token;
    private String fileUrl;
    private String upToken;
    private long memberId;
    private String alias;
    /**
     * These profile fields match those of User, which has a setter for each, so they can be copied
     * across one by one.
     */
    private String nickName;
    private String mobile;
    private String avatar;
    private String gender;
    private String tel;

    public String getAccess_token() {
        return access_token;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getUpToken() {
        return upToken;
    }

    public long getMemberId() {
        return memberId;
    }

    public String getAlias() {
        return alias;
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

    public String getGender() {
        return gender;
    }

    public String getTel() {
        return tel;
    }

}
