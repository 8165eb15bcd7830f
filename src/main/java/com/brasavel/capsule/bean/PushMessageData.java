/*
 * Mutable alert record with a setter per field, so push payloads, list replies and table rows can
 * all be copied into it; isSaveMsg is its one piece of logic, a static filter on push cmds.
 * Coordinates are held as text, unlike the double fields of HolderPositionDto, so callers parse
 * them before use. adminMobile, memberMobile and fullTapUrl can be set but have no getters here.
 */
package com.brasavel.capsule.bean;

import java.io.Serializable;

/**
 * A pushed or listed alert message (log_message/list.json and push payloads), stored in the
 * "message_list" table. type is the push cmd.
 */
public class PushMessageData implements Serializable {

    private long messageId;
    private long holderId;
    private int type;
    private String name;
    private String msg;
    private String address;
    private String date;
    /**
     * date and datatime are separate text fields; nothing here derives one from the other.
     */
    private String datatime;
    /**
     * Text coordinates may be null or empty, and Double.parseDouble throws on either, so check
     * them before parsing.
     */
    private String latitude;
    private String longitude;
    private String sim;
    private String adminMobile;
    private String memberMobile;
    private String tapeurl;
    private String fullTapUrl;
    /**
     * ispush and isRead are plain int flags with no checks; a row that never sets them gets the
     * default 0.
     */
    private int ispush;
    private int isRead;

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getHolderId() {
        return holderId;
    }

    public void setHolderId(long holderId) {
        this.holderId = holderId;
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

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDatatime() {
        return datatime;
    }

    public void setDatatime(String datatime) {
        this.datatime = datatime;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getSim() {
        return sim;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }

    public void setAdminMobile(String adminMobile) {
        this.adminMobile = adminMobile;
    }

    public void setMemberMobile(String memberMobile) {
        this.memberMobile = memberMobile;
    }

    public String getTapeurl() {
        return tapeurl;
    }

    public void setTapeurl(String tapeurl) {
        this.tapeurl = tapeurl;
    }

    public void setFullTapUrl(String fullTapUrl) {
        this.fullTapUrl = fullTapUrl;
    }

    public int getIspush() {
        return ispush;
    }

    public void setIspush(int ispush) {
        this.ispush = ispush;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    /**
     * Push cmds kept as messages: the location-bearing alerts that the message screens show
     * (12 locate, 14 SOS, 15 fence, 17 low battery, 20 and 24 still reports, 25 call-back fix,
     * 26 power-off fix).
     */
    public static boolean isSaveMsg(int cmd) {
        // Membership test only: it returns true for exactly the eight listed cmds, so
        // isSaveMsg(14) is true and isSaveMsg(13) or any negative cmd is false. Adding a cmd means
        // adding a case label, since the grouped labels fall through to the single return true.
        switch (cmd) {
            case 12:
            case 14:
            case 15:
            case 17:
            case 20:
            case 24:
            case 25:
            case 26:
                return true;
            default:
                return false;
        }
    }

}
