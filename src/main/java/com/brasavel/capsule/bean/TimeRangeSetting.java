package com.brasavel.capsule.bean;

import com.brasavel.utils.StringUtil;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeRangeSetting {

	private long memberId;

	private long holderId;
	/**
	 * 上午时间段,格式：前 HH:MM 后HH:MM 如：08:30-11:30
	 */
	private String amSec = "08:30-11:30";

	/**
	 * 下午时间段,格式：前 HH:MM 后HH:MM 如：13:30-17:30
	 */
	private String pmSec = "01:30-05:30";

	/**
	 * 重复表达式, 长度为7 字符串, 每个位置表达是否启动, 0：不启动；1:启动
	 */
	private String repeatExpression = "0111110";

	private int frequency = 1;

	private boolean status = false;


	/**
	 * @return the memberId
	 */
	public long getMemberId() {
		return memberId;
	}

	/**
	 * @param memberId the memberId to set
	 */
	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	/**
	 * @return the holderId
	 */
	public long getHolderId() {
		return holderId;
	}

	/**
	 * @param holderId the holderId to set
	 */
	public void setHolderId(long holderId) {
		this.holderId = holderId;
	}

	/**
	 * @return the amSec
	 */
	public String getAmSec() {
		return amSec;
	}

	/**
	 * @param amSec the amSec to set
	 */
	public void setAmSec(String amSec) {
		this.amSec = amSec;
	}

	/**
	 * @return the pmSec
	 */
	public String getPmSec() {
		return pmSec;
	}

	/**
	 * @param pmSec the pmSec to set
	 */
	public void setPmSec(String pmSec) {
		this.pmSec = pmSec;
	}

	/**
	 * @return the repeatExpression
	 */
	public String getRepeatExpression() {
		return repeatExpression;
	}

	/**
	 * @param repeatExpression the repeatExpression to set
	 */
	public void setRepeatExpression(String repeatExpression) {
		this.repeatExpression = repeatExpression;
	}


	/**
	 * @return the status
	 */
	public boolean getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(boolean status) {
		this.status = status;
	}

	/**
	 * @return the frequency
	 */
	public int getFrequency() {
		return frequency;
	}

	/**
	 * @param frequency the frequency to set
	 */
	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	/**
	 * Only an input matching the 12-hour pattern is changed, with 12 added to both hours and the
	 * minutes kept. For example, the default pmSec "01:30-05:30" becomes "13:30-17:30". Other
	 * input, including null or empty, is returned as is.
	 */
	public String convertTo24HourClock(String time) {
		if (is12HourClock(time)) {
			String[] amPmSec = time.split("-");
			int amStartHour = Integer.valueOf(amPmSec[0].split(":")[0]);
			int amEndHour = Integer.valueOf(amPmSec[1].split(":")[0]);
			time = (amStartHour + 12) + ":" + amPmSec[0].split(":")[1] + "-" + (amEndHour + 12) + ":" + amPmSec[1].split(":")[1];
		}
		return time;
	}

	/**
	 * Only an afternoon input matching the 24-hour pattern is changed, with 12 subtracted from both
	 * hours and results under 10 zero-padded. For example, "13:30-17:30" becomes "01:30-05:30". A
	 * morning range such as "08:30-11:30" is returned as is.
	 */
	public String convertTo12HourClock(String time) {
		if (is24HourClock(time)) {
			StringBuilder sb = new StringBuilder();
			String[] amPmSec = time.split("-");
			int amStartHour = Integer.valueOf(amPmSec[0].split(":")[0]);
			int amEndHour = Integer.valueOf(amPmSec[1].split(":")[0]);
			String startHourStr = amStartHour - 12 < 10 ? String.format(Locale.getDefault(), "0%d", (amStartHour - 12)) : (amStartHour - 12) + "";
			String endHourStr = amEndHour - 12 < 10 ? String.format(Locale.getDefault(), "0%d", (amEndHour - 12)) : (amEndHour - 12) + "";
			sb.append(startHourStr).append(":").append(amPmSec[0].split(":")[1]).append("-")
					.append(endHourStr).append(":").append(amPmSec[1].split(":")[1]);
			time = sb.toString();
		}
		return time;

	}

	private boolean is24HourClock(String time) {
		if (StringUtil.isEmpty(time)) {
			return false;
		}
		// Hours must be two digits from the afternoon on. The start allows 12–23, the end allows up
		// to 24, and minutes run 00–59.
		Matcher matcher = Pattern.compile("^((1[2-9])|2[0-3]):[0-5][0-9]-((1[2-9])|2[0-4]):[0-5][0-9]$").matcher(time);
		return matcher.matches();
	}


	/**
	 * Both hours must be two digits from 00 to 12 and minutes from 00 to 59. A single-digit hour
	 * such as "8:30" matches neither pattern.
	 */
	private boolean is12HourClock(String time) {
		if (StringUtil.isEmpty(time)) {
			return false;
		}
		Matcher matcher = Pattern.compile("^(0[0-9]|1[0-2]):[0-5][0-9]-(0[0-9]|1[0-2]):[0-5][0-9]$").matcher(time);
		return matcher.matches();
	}


	@Override
	public String toString() {
		return "TimeRangeSetting{" +
				"memberId=" + memberId +
				", holderId=" + holderId +
				", amSec='" + amSec + '\'' +
				", pmSec='" + pmSec + '\'' +
				", repeatExpression='" + repeatExpression + '\'' +
				", status=" + status +
				'}';
	}
}
