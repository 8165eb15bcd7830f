/*
 * Persists the app's settings (do-not-disturb switch and hours, forced ring, remark, history line
 * switch) in the Hawk key-value store under fixed keys, and reads them back with defaults when a
 * key is absent. saveAppSet turns a bean, whose switches are "1"/"0" strings, into stored
 * booleans. The single getters and setters then read or change one value each.
 */
package com.brasavel.capsule.database;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

public class AppSetDB {
	static final String ISDISTURB = "app_isdisturb";
	static final String DISTURB_TIME = "app_disturb_time";
	static final String FORCED_RING = "forced_ring";
	static final String REMARK = "remark";
	static final String HIS_LINE = "isLine";

	/**
	 * save App Setting; a null bean clears all stored settings
	 *
	 * @param context
	 * @param bean    App Setting info bean
	 */
	public static void saveAppSet(Context context, AppSetBean bean) {
		if (bean == null) {
			Hawk.delete(ISDISTURB);
			Hawk.delete(DISTURB_TIME);
			Hawk.delete(FORCED_RING);
			Hawk.delete(REMARK);
			Hawk.delete(HIS_LINE);
		} else {
			// Only the exact string "1" stores true; "0", any other text or null stores false.
			Hawk.put(ISDISTURB, "1".equals(bean.getApp_isdisturb()));
			// A null time deletes the key, so getDisturbTime falls back to "22:00-06:00" rather
			// than returning null.
			if (bean.getApp_disturb_time() != null) {
				Hawk.put(DISTURB_TIME, bean.getApp_disturb_time());
			} else {
				Hawk.delete(DISTURB_TIME);
			}
			Hawk.put(FORCED_RING, "1".equals(bean.getForced_ring()));
			// Goes through setRemark so a null remark deletes the key instead of storing null.
			setRemark(context, bean.getRemark());
			Hawk.put(HIS_LINE, bean.isHisLine());
		}
	}

	public static boolean isAppDisturb(Context context) {
		// Falls back to false when nothing has been saved, as after saveAppSet(context, null).
		return Hawk.get(ISDISTURB, false);
	}

	public static void setAppDisturb(Context context, boolean isDisturb) {
		Hawk.put(ISDISTURB, isDisturb);
	}

	public static String getDisturbTime(Context context) {
		// The default hours apply until a time is saved; the string is returned as stored, without
		// parsing.
		return Hawk.get(DISTURB_TIME, "22:00-06:00");
	}

	public static void setDisturbTime(Context context, String time) {
		Hawk.put(DISTURB_TIME, time);
	}

	public static boolean isForeRing(Context context) {
		return Hawk.get(FORCED_RING, false);
	}

	public static void setForeRing(Context context, boolean isOpen) {
		Hawk.put(FORCED_RING, isOpen);
	}

	public static boolean isHisLine(Context context) {
        return Hawk.get(HIS_LINE, false);
    }

	public static void setHisLine(Context context, boolean isShowLine) {
		Hawk.put(HIS_LINE, isShowLine);
	}

	public static String getRemark(Context context) {
		// A missing remark reads as an empty string rather than null.
		return Hawk.get(REMARK, "");
	}

	public static void setRemark(Context context, String remark) {
		if (remark != null) {
			Hawk.put(REMARK, remark);
		} else {
			Hawk.delete(REMARK);
		}
	}

	/**
	 * Application Setting info bean
	 */
	public static class AppSetBean {
		// Disturb mode:1:active,0:Cancel
		private String app_isdisturb;
		//Disturb time
		private String app_disturb_time;
		// Forced ring 1:active,0:Cancel
		private String forced_ring;
		//remark
		private String remark;
		//history line switch
		private boolean isHisLine;

		public String getApp_isdisturb() {
			return app_isdisturb;
		}

		public void setApp_isdisturb(String app_isdisturb) {
			this.app_isdisturb = app_isdisturb;
		}

		public String getApp_disturb_time() {
			return app_disturb_time;
		}

		public void setApp_disturb_time(String app_disturb_time) {
			this.app_disturb_time = app_disturb_time;
		}

		public String getForced_ring() {
			return forced_ring;
		}

		public void setForced_ring(String forced_ring) {
			this.forced_ring = forced_ring;
		}

		public String getRemark() {
			return remark;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}

		public boolean isHisLine() {
			return isHisLine;
		}

		public void setIsHisLine(boolean hisLine) {
			isHisLine = hisLine;
		}
	}

}
