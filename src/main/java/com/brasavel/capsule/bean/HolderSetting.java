/*
 * Holds one holder's device settings as a plain mutable bean: a set of on/off switches, two
 * time-zone strings, an int frequency, and the quiet-mode start and end hours kept as strings.
 * Each field has one getter and one setter that store or return the value unchanged. No method
 * validates a value, sets a default other than Java's zero, false or null, or links one field to
 * another, so callers must keep any range or format rule. Seven int constants numbered 0 to 6 sit
 * beside the fields, and no method here reads them.
 */
package com.brasavel.capsule.bean;

public class HolderSetting {

	/**
	 * No constructor sets this, so a new instance holds 0 until setHolderId is called.
	 */
	private long holderId;
	
	private boolean answer;//false 为振铃，true 为自动接听
	
	private boolean callLocation;
	
	private boolean electricProtect;
	
	private boolean powerOffLocation;
	
	private boolean refusePhone;//false 为接听，true 为挂断
	
	private boolean classTimeProtect;
	
	private boolean concernTimeProtect;
	
	private boolean deviceOffAlarm;
	
	/**
	 * Stored apart from timeZoneId, and neither setter touches the other field, so callers must
	 * keep the two in step.
	 */
	private String timeZone;
	
	private String timeZoneId;
	
	private boolean isMoveRemind;
	
	/**
	 * 回传间隔
	 */
	private int frequency;
	
	/**
	 * 静夜模式
	 */
	private boolean staticOpen;
	
	/**
	 * Kept as text and never parsed here; its format and how it orders against endHours are left
	 * to the code that reads it.
	 */
	private String startHours;//开始小时
	
	private String endHours;//结束小时
	
	private boolean allowSetLang;//是否允许儿童设备设置手表语言	true为允许		

	private boolean prohibitShutdown;//禁止关机

	// 禁止视频通话
	private boolean forbidVideoCall;  

	public boolean isForbidVideoCall() {
		return forbidVideoCall;
	}

	public void setForbidVideoCall(boolean forbidVideoCall) {
		this.forbidVideoCall = forbidVideoCall;
	}

	public boolean isAllowSetLang() {
		return allowSetLang;
	}

	public void setAllowSetLang(boolean allowSetLang) {
		this.allowSetLang = allowSetLang;
	}

	public boolean isProhibitShutdown() {
		return prohibitShutdown;
	}

	public void setProhibitShutdown(boolean prohibitShutdown) {
		this.prohibitShutdown = prohibitShutdown;
	}

	public long getHolderId() {
		return holderId;
	}

	public void setHolderId(long holderId) {
		this.holderId = holderId;
	}

	public boolean isAnswer() {
		return answer;
	}

	public void setAnswer(boolean answer) {
		this.answer = answer;
	}

	public boolean isCallLocation() {
		return callLocation;
	}

	public void setCallLocation(boolean callLocation) {
		this.callLocation = callLocation;
	}

	public boolean isElectricProtect() {
		return electricProtect;
	}

	public void setElectricProtect(boolean electricProtect) {
		this.electricProtect = electricProtect;
	}

	public boolean isPowerOffLocation() {
		return powerOffLocation;
	}

	public void setPowerOffLocation(boolean powerOffLocation) {
		this.powerOffLocation = powerOffLocation;
	}

	public boolean isRefusePhone() {
		return refusePhone;
	}

	public void setRefusePhone(boolean refusePhone) {
		this.refusePhone = refusePhone;
	}

	public boolean isClassTimeProtect() {
		return classTimeProtect;
	}

	public void setClassTimeProtect(boolean classTimeProtect) {
		this.classTimeProtect = classTimeProtect;
	}

	public boolean isConcernTimeProtect() {
		return concernTimeProtect;
	}

	public void setConcernTimeProtect(boolean concernTimeProtect) {
		this.concernTimeProtect = concernTimeProtect;
	}

	public boolean isDeviceOffAlarm() {
		return deviceOffAlarm;
	}

	public void setDeviceOffAlarm(boolean deviceOffAlarm) {
		this.deviceOffAlarm = deviceOffAlarm;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	/**
	 * The getter is isMoveRemind() but the setter is setIsMoveRemind(), because the setter keeps
	 * the field's is prefix. Tools that match accessors by name can therefore pair them under
	 * different property names.
	 */
	public boolean isMoveRemind() {
		return isMoveRemind;
	}

	public void setIsMoveRemind(boolean isMoveRemind) {
		this.isMoveRemind = isMoveRemind;
	}

	public boolean isStaticOpen() {
		return staticOpen;
	}

	public void setStaticOpen(boolean staticOpen) {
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

	public String getTimeZoneId() {
		return timeZoneId;
	}

	public void setTimeZoneId(String timeZoneId) {
		this.timeZoneId = timeZoneId;
	}

	/**
	 * These are plain ordinals, one distinct value each, and none of the accessors use them, so a
	 * new flag needs a number not yet taken.
	 */
	public static final int ITEM_FLAG_ANSWER = 0;
	
	public static final int ITEM_FLAG_CALL_LOC = 1;
	
	public static final int ITEM_FLAG_SAVE_POWER = 2;
	
	public static final int ITEM_FLAG_OFF_LOC = 3;
	
	public static final int ITEM_FLAG_REFUSE_UNKOWN = 4;
	
	public static final int ITEM_FLAG_FALLOFF = 5;
	
	public static final int ITEM_FLAG_LANGUAGE_SETTING = 6;	
}
