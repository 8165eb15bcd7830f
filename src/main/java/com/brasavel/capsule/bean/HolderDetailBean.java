/*
 * Editable holder profile that is filled from the detail reply, changed through its setters, and
 * then applied to the cached HolderBean by copyTo. copyTo writes the always-copied fields even
 * when they are null, while sim and deviceType overwrite only when present. showHeadOnImageView
 * chooses a gender-based placeholder and gives it, with the avatar URL, to GlideUtil.
 */
package com.brasavel.capsule.bean;

import android.content.Context;
import android.widget.ImageView;
import com.brasavel.capsule.R;
import com.brasavel.utils.GlideUtil;
import java.io.Serializable;

/**
 * Editable holder profile from holder/detail.json, sent back through holder/v2/update.json.
 */
public class HolderDetailBean implements Serializable {

    private long holderId;
    private String name;
    private String gender;
    private String height;
    private String weight;
    private String grade;
    private String birthday;
    private String relation;
    private String avatar;
    private long monitorId;
    private String sim;
    private String deviceType;
    /**
     * Boolean here, while HolderBean keeps an int flag; copyTo does not carry it over, so
     * HolderBean.isAdmin is unaffected by an edit.
     */
    private boolean admin;

    public long getHolderId() {
        return holderId;
    }

    public void setHolderId(long holderId) {
        this.holderId = holderId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getMonitorId() {
        return monitorId;
    }

    public void setMonitorId(long monitorId) {
        this.monitorId = monitorId;
    }

    public String getSim() {
        return sim;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isAdmin() {
        return admin;
    }

    /**
     * Copies the profile fields onto the cached holder. The avatar is not copied: the update
     * reply carries the new avatar URL.
     */
    public void copyTo(HolderBean holder) {
        // These seven are copied unconditionally, so a null here clears the holder's value; e.g. a
        // null gender makes holder.isBoy() false. holderId and monitorId are not copied either.
        holder.setHolderName(name);
        holder.setSex(gender);
        holder.setHeight(height);
        holder.setWeight(weight);
        holder.setGrade(grade);
        holder.setBirthday(birthday);
        holder.setRelation(relation);
        // A null sim leaves the holder's SIM as it was, so an edit that omits it does not clear
        // it; an empty string still overwrites.
        if (sim != null) {
            holder.setSim(sim);
        }
        // A detail without a device type keeps the holder's own.
        if (deviceType != null) {
            holder.setDevicetype(deviceType);
        }
    }

    public void showHeadOnImageView(Context context, ImageView view) {
        int def;
        // Gender codes are matched exactly: "male" gives the boy placeholder, "woman" the girl
        // one, and null or any other text, such as "female", the neutral default.
        if ("male".equals(gender)) {
            def = R.drawable.avatar_1_holder_boy;
        } else if ("woman".equals(gender)) {
            def = R.drawable.avatar_1_holder_girl;
        } else {
            def = R.drawable.avatar_1_def;
        }
        // def is the resource GlideUtil is given as the fallback; how a null or empty avatar URL
        // is handled is up to GlideUtil.
        GlideUtil.showImage(context, avatar, view, def);
    }

}
