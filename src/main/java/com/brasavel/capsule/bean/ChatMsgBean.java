/*
 * Plain holder of one chat message and its nested MessageDetail, whose only logic is setMessageId,
 * which stores a numeric id as decimal text. The id-like fields are independent: id has a setter,
 * messageId is set only through that long-taking setter or reflectively, and msgId has no setter
 * at all. Nothing here keeps them in step.
 */
package com.brasavel.capsule.bean;

/**
 * A chat message. id is the local row id, messageId the server id as text (msgId in a send
 * reply). direction 0 is incoming, 1 outgoing. For location-like types msg holds a JSON detail.
 */
public class ChatMsgBean {

    private int id;
    private String from;
    private String to;
    /**
     * Stored unchecked: the setter accepts any int, not just the incoming and outgoing codes.
     */
    private int direction;
    private int state;
    private int length;
    private int msgType;
    private long msgTime;
    private String path;
    private String url;
    private String msg;
    /**
     * Text even though its setter takes a long; it stays null until setMessageId or parsing fills
     * it.
     */
    private String messageId;
    /**
     * No setter, so it keeps 0 unless filled reflectively; it is never copied into messageId here,
     * and messageId is never parsed back into it.
     */
    private long msgId;
    /**
     * Parsed counterpart of msg, but setMsg does not update it and setDetail does not rewrite msg,
     * so callers must keep the two in step.
     */
    private MessageDetail detail;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMessageId() {
        return messageId;
    }

    public long getMsgId() {
        return msgId;
    }

    public MessageDetail getDetail() {
        return detail;
    }

    public void setDetail(MessageDetail detail) {
        this.detail = detail;
    }

    /**
     * String.valueOf gives the decimal text of the id, e.g. 1234567890123L becomes
     * "1234567890123", and a negative id keeps its minus sign; getMessageId returns that text.
     */
    public void setMessageId(long messageId) {
        this.messageId = String.valueOf(messageId);
    }

    /**
     * The JSON carried in msg by location and notice messages.
     */
    public static class MessageDetail {

        /**
         * Coordinates default to 0.0 when absent, which is itself a valid point, so a detail
         * without a position cannot be told from one at 0,0.
         */
        private double latitude;
        private double longitude;
        private String address;
        private long reportTime;
        private String title;
        private String content;
        private boolean target;
        /**
         * Separate from ChatMsgBean.url; setting either leaves the other unchanged.
         */
        private String url;

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public long getReportTime() {
            return reportTime;
        }

        public void setReportTime(long reportTime) {
            this.reportTime = reportTime;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public boolean isTarget() {
            return target;
        }

        public void setTarget(boolean target) {
            this.target = target;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

}
