/*
 * Partly writable family-number record: name, contact fields, type, photo flag and local photo
 * path have setters. familyNumberId, photoUrl and origin are read-only and keep their defaults
 * unless filled reflectively.
 */
package com.brasavel.capsule.bean;

import java.io.Serializable;

/**
 * A family number of a second-generation watch (familyNumber/v2/*). type 1 is a phone
 * contact, 0 an app member reached by email. photoPath is a local picture to upload.
 */
public class HolderMembersForBaby2 implements Serializable {

    /**
     * A record built only through the setters has familyNumberId 0, since no setter exists for it.
     */
    private long familyNumberId;
    /**
     * Stored unchecked: values other than 0 and 1 are not rejected here.
     */
    private int type;
    private String name;
    private String mobile;
    private String email;
    private int photoFlag;
    private String photoUrl;
    /**
     * Independent of photoUrl: setting a local path leaves photoUrl unchanged.
     */
    private String photoPath;
    private int origin;

    public long getFamilyNumberId() {
        return familyNumberId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getPhotoFlag() {
        return photoFlag;
    }

    public void setPhotoFlag(int photoFlag) {
        this.photoFlag = photoFlag;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public int getOrigin() {
        return origin;
    }

}
