/*
 * Mutable member record with a setter per field and no logic; being Serializable, it can be
 * written with Java serialization.
 */
package com.brasavel.capsule.bean;

import java.io.Serializable;

/**
 * The logged-in member.
 */
public class User implements Serializable {

    /**
     * An int, while Oauth2LoginBean.memberId is a long, so code copying one into the other must
     * cast.
     */
    private int id;
    private String alias;
    /**
     * These profile fields match those of Oauth2LoginBean, so a login reply can be copied in field
     * by field.
     */
    private String nickName;
    private String mobile;
    private String avatar;
    private String gender;
    private String tel;
    /**
     * Held as given, and Java serialization of this object writes it along with the other fields.
     */
    private String password;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
