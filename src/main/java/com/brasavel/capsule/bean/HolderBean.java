/*
 * Mutable holder record with a setter per field, so cached rows and server replies can be written
 * into it field by field, and HolderDetailBean.copyTo updates it after a profile edit. Three
 * derived checks turn raw codes into booleans: isAdmin and isAutoAnswer test for exactly 1, and
 * isBoy tests for the exact text "male". toJson turns the whole object into JSON text through
 * JsonUtil.
 */
package com.brasavel.capsule.bean;

import com.brasavel.utils.JsonUtil;
import java.io.Serializable;

/**
 * A watch holder (the child wearing the device), from holder/list.json and cached in the
 * "capsule" table. select is 1 for the holder currently shown.
 */
public class HolderBean implements Serializable {

    /**
     * The id that names HolderCache entries ("key_cache_<holderId>"); it is distinct from id
     * below, which has only a getter and keeps 0 unless filled reflectively.
     */
    private long holderId;
    private long id;
    private int frequency;
    private String holderName;
    private String fullAvatar;
    private long monitorId;
    /**
     * Nothing here keeps select unique: setting it on one holder does not clear it on the others,
     * so callers reset the previous one.
     */
    private int select;
    /**
     * HolderDetailBean.copyTo writes this only when the detail's sim is non-null, so an edit
     * without a SIM keeps this value.
     */
    private String sim;
    /**
     * Held as an int, unlike the "1" text flag of the member records; isAdmin() is true only for
     * exactly 1, so 0, 2 or -1 all read as not admin.
     */
    private int isAdmin;
    private String imei;
    /**
     * Text, and overwritten by HolderDetailBean.copyTo only when the edited detail carries a
     * non-null device type.
     */
    private String devicetype;
    private String sex;
    private String relation;
    private String height;
    private String weight;
    private String grade;
    private String birthday;
    private String isMoveRemind;
    private String staticOpen;
    private String startHours;
    private String endHours;
    private String channelSms;
    private String mcc;
    private String aduiotype;
    /**
     * Read by isAutoAnswer; only 1 means on, and the default 0 means off.
     */
    private int answer;
    private String timeZone;

    public long getHolderId() {
        return holderId;
    }

    public void setHolderId(long holderId) {
        this.holderId = holderId;
    }

    public long getId() {
        return id;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String getHolderName() {
        return holderName;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public String getFullAvatar() {
        return fullAvatar;
    }

    public void setFullAvatar(String fullAvatar) {
        this.fullAvatar = fullAvatar;
    }

    public long getMonitorId() {
        return monitorId;
    }

    public void setMonitorId(long monitorId) {
        this.monitorId = monitorId;
    }

    public int getSelect() {
        return select;
    }

    public void setSelect(int select) {
        this.select = select;
    }

    public String getSim() {
        return sim;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getDevicetype() {
        return devicetype;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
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

    public String getIsMoveRemind() {
        return isMoveRemind;
    }

    public void setIsMoveRemind(String isMoveRemind) {
        this.isMoveRemind = isMoveRemind;
    }

    public String getStaticOpen() {
        return staticOpen;
    }

    public void setStaticOpen(String staticOpen) {
        this.staticOpen = staticOpen;
    }

    public String getStartHours() {
        return startHours;
    }

    public void setStartHours(String startHours) {
        this.startHours = startHours;
    }

    public String getEndHours() {
        return endHours;
    }

    public void setEndHours(String endHours) {
        this.endHours = endHours;
    }

    public String getChannelSms() {
        return channelSms;
    }

    public void setChannelSms(String channelSms) {
        this.channelSms = channelSms;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getAduiotype() {
        return aduiotype;
    }

    public void setAduiotype(String aduiotype) {
        this.aduiotype = aduiotype;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * isAdmin is 1 when the logged-in member administers this holder.
     */
    public boolean isAdmin() {
        return isAdmin == 1;
    }

    public boolean isBoy() {
        // Literal-first equals, so a null sex returns false instead of throwing; anything other
        // than exactly "male", including "woman" or "Male", counts as not a boy.
        return "male".equals(sex);
    }

    public boolean isAutoAnswer() {
        return answer == 1;
    }

    public String toJson() {
        // Delegates to JsonUtil, so the fields written are whatever that serializer picks up; Java
        // serialization through Serializable is a separate path.
        return JsonUtil.toJson(this);
    }

}
