/*
 * Turns each server call into an ApiEnum plus a parameter map. The map goes to BaseApi.doRequest
 * for form calls, or to BaseApi.postMultipart when a local file path goes along. Maps come from
 * params for explicit pairs or from beanParams for a bean's fields, and both keep insertion order.
 * Replies reach the given Callback; where a call passes a tag such as a holder id, alarm or day,
 * that same object comes back so the caller can tell which request answered. No state is kept
 * between calls.
 */
package com.brasavel.capsule.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.AlarmInfoBean;
import com.brasavel.capsule.bean.ChatMsgBean;
import com.brasavel.capsule.bean.HolderDetailBean;
import com.brasavel.capsule.bean.HolderMembersForBaby2;
import com.brasavel.capsule.bean.WatchFriendBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.bean.WiFiInfo;
import com.brasavel.capsule.bean.TimeRangeSetting;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One method per server call. Each builds the request parameters and hands them to BaseApi; the
 * tag, where a caller gives one, comes back unchanged in the callback.
 */
public class SWHttpApi extends BaseApi {

	/** Builds a parameter map from key/value pairs; a null value is left out. */
	private static Map<String, Object> params(Object... keyValues) {
		// LinkedHashMap keeps the parameters in the order the pairs were given.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		// Pairs are read two at a time, and an odd trailing key has no value and is dropped. For
		// example, ("a", 1, "b") gives {a=1}.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			// Only reference arguments can be null. Boxed primitives such as a long holderId are
			// always present, so a null sim, for example, drops just the "sim" key.
			if (keyValues[i + 1] != null) {
				// Keys must be Strings; any other type at an even index throws ClassCastException.
				map.put((String) keyValues[i], keyValues[i + 1]);
			}
		}
		return map;
	}

	/** The bean's non-null plain fields under their JSON names, then the given pairs. */
	private static Map<String, Object> beanParams(Object bean, Object... keyValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (bean != null) {
			// Gson's default settings omit null fields from the tree, so unset bean fields are
			// simply absent.
			for (Map.Entry<String, JsonElement> e : new Gson().toJsonTree(bean).getAsJsonObject().entrySet()) {
				// Nested objects and arrays are skipped. Numbers and booleans become text, e.g. 3
				// becomes "3" and true becomes "true".
				if (e.getValue().isJsonPrimitive()) {
					map.put(e.getKey(), e.getValue().getAsString());
				}
			}
		}
		// The explicit pairs go in after the bean fields, so a pair replaces a bean field with the
		// same JSON name.
		map.putAll(params(keyValues));
		return map;
	}

	// ---- account ----

	public static void oauth2TokenLogin(Callback cb, String clientId, String clientSecret, String username,
			String password, String version, String lang, String timezone) {
		// Null arguments, such as an absent timezone, are left out of the request rather than sent
		// empty.
		doRequest(ApiEnum.OAUTH2_LOGIN, params("client_id", clientId, "client_secret", clientSecret,
				"username", username, "password", password, "version", version, "lang", lang,
				"timezone", timezone), cb, null);
	}

	public static void register(Callback cb, String username, String nickName, String tel, String password,
			String verifyCode) {
		// A null nickName or tel drops only that key; the other fields are still sent.
		doRequest(ApiEnum.REGISTER, params("username", username, "nickName", nickName, "tel", tel,
				"password", password, "verifyCode", verifyCode), cb, null);
	}

	public static void getCheckCode(Callback cb, String username, int type) {
		doRequest(ApiEnum.GET_CHECK_CODE, params("username", username, "type", type), cb, null);
	}

	public static void getGoogleCheckCode(Callback cb, String username, int type) {
		doRequest(ApiEnum.GET_GOOGLECHECK_CODE, params("username", username, "type", type), cb, null);
	}

	public static void modifyPassword(Callback cb, String username, String password, String verifyCode) {
		doRequest(ApiEnum.MODIFY_PASSWORD, params("username", username, "password", password,
				"verifyCode", verifyCode), cb, null);
	}

	public static void getUserInfo(Callback cb, long memberId) {
		doRequest(ApiEnum.GET_USERINFO, params("memberId", memberId), cb, null);
	}

	/** A picture at picPath goes along as the multipart part "file". */
	public static void updateUserInfo(Callback cb, long memberId, String nickName, String tel, String picPath) {
		// The picture path is not among the text parameters; postMultipart receives it separately
		// as the file.
		postMultipart(ApiEnum.UPDATE_USERINFO, params("memberId", memberId, "nickName", nickName, "tel", tel),
				cb, picPath, null);
	}

	public static void checkUpdate(Callback cb, int versionCode) {
		doRequest(ApiEnum.CHECK_UPDATE, params("versionCode", versionCode), cb, null);
	}

	public static void postFCMRegistId(Callback cb, long memberId, String packageName, String regId, int type,
			String appVersion, int platform, String osVersion, String brand) {
		// type and platform are ints and always sent; null strings such as brand or osVersion are
		// left out.
		doRequest(ApiEnum.POST_fCM_REGISTID, params("memberId", memberId, "packageName", packageName,
				"regId", regId, "type", type, "appVersion", appVersion, "platform", platform,
				"osVersion", osVersion, "brand", brand), cb, null);
	}

	public static void uploadPushInfo(Callback cb, long memberId, String token, String packageName, int pushType) {
		doRequest(ApiEnum.UPLOAD_PUSH_INFO, params("memberId", memberId, "token", token,
				"packageName", packageName, "pushType", pushType), cb, null);
	}

	public static void getQiNiuToken(Callback cb) {
		// The member asks for the token.
		User user = App.getUser(App.appContext);
		// With no stored user, the memberId key is left out instead of the call failing here.
		doRequest(ApiEnum.GET_QINIU_TOKEN, params("memberId", user == null ? null : user.getId()), cb, null);
	}

	// ---- binding and followers ----

	public static void getHolderList(Callback cb, long memberId) {
		doRequest(ApiEnum.GET_HOLDER_LIST, params("memberId", memberId), cb, null);
	}

	public static void getDiscoverList(Callback cb, long memberId) {
		doRequest(ApiEnum.GET_DISCOVER_LIST, params("memberId", memberId), cb, null);
	}

	public static void getUrl(Callback cb, String imei) {
		doRequest(ApiEnum.GET_URL, params("imei", imei), cb, null);
	}

	public static void getRegistCode(Callback cb, String imei) {
		doRequest(ApiEnum.GET_REGIST_CODE, params("imei", imei), cb, null);
	}

	public static void hasAdmin(Callback cb, String imei) {
		doRequest(ApiEnum.HAS_ADMIN, params("imei", imei), cb, null);
	}

	public static void applyFollow(Callback cb, String memberId, String imei) {
		doRequest(ApiEnum.APPLY_FOLLOW, params("memberId", memberId, "imei", imei), cb, null);
	}

	public static void boundDevice(Callback cb, String memberId, String imei, String verifyCode, String randomCode,
			String sim) {
		doRequest(ApiEnum.BOUND_DEVICE, params("memberId", memberId, "imei", imei, "verifyCode", verifyCode,
				"randomCode", randomCode, "sim", sim), cb, null);
	}

	public static void bindBabyW2(Callback cb, long memberId, String imei) {
		doRequest(ApiEnum.BIND_BABYWEI2, params("memberId", memberId, "imei", imei), cb, null);
	}

	public static void getLocationCode(Callback cb, long memberId) {
		doRequest(ApiEnum.GET_LOCATION_CODE, params("memberId", memberId), cb, null);
	}

	public static void getFollowers(Callback cb, long holderId) {
		doRequest(ApiEnum.GET_FOLLOWERS, params("holderId", holderId), cb, null);
	}

	public static void changAdmin(Callback cb, String mobile, long memberId, long holderId) {
		// mobile is a String and dropped if null, while both ids are longs and always sent.
		doRequest(ApiEnum.CHANG_ADMIN, params("mobile", mobile, "memberId", memberId, "holderId", holderId),
				cb, null);
	}

	public static void getFollowMemberForBaby2(Callback cb, long holderId) {
		doRequest(ApiEnum.GET_FOLLOW_MEMBER_FOR_BABY2, params("holderId", holderId), cb, null);
	}

	public static void addFollowMemberForBaby2(Callback cb, long holderId, HolderMembersForBaby2 member) {
		// member must not be null, since getPhotoPath is called on it. Its photo path becomes the
		// file part, while memberParams removes the path from the text fields.
		postMultipart(ApiEnum.ADD_FOLLOW_MEMBER_FOR_BABY2, memberParams(member, "holderId", holderId), cb,
				member.getPhotoPath(), null);
	}

	/** The member comes back as the tag. */
	public static void updateFollowMemberForBaby2(Callback cb, long holderId, long memberId,
			HolderMembersForBaby2 member) {
		// memberId is added after the bean fields, so it overrides any memberId field the bean
		// itself carries.
		postMultipart(ApiEnum.UPDATE_FOLLOW_MEMBER_FOR_BABY2, memberParams(member, "holderId", holderId,
				"memberId", memberId), cb, member.getPhotoPath(), member);
	}

	/** The member's fields but its local photo path, whose picture goes along as the part "file". */
	private static Map<String, Object> memberParams(HolderMembersForBaby2 member, Object... keyValues) {
		Map<String, Object> map = beanParams(member, keyValues);
		// The removal runs after beanParams, so even an explicit photoPath pair would be dropped.
		map.remove("photoPath");
		return map;
	}

	/** The familyNumberId comes back as the tag. */
	public static void deleteFollowMemberForBaby2(Callback cb, long familyNumberId) {
		// The tag is familyNumberId boxed as a Long.
		doRequest(ApiEnum.DELETE_FOLLOW_MEMBER_FOR_BABY2, params("familyNumberId", familyNumberId), cb, familyNumberId);
	}

	public static void getFollowMember(Callback cb, long holderId) {
		doRequest(ApiEnum.GET_FOLLOW_MEMBER, params("holderId", holderId), cb, null);
	}

	/** mobile is the invited account's name. */
	public static void inviteFollow(Callback cb, long holderId, long memberId, String mobile) {
		doRequest(ApiEnum.INVITE_FOLLOW, params("holderId", holderId, "memberId", memberId, "mobile", mobile), cb, null);
	}

	/**
	 * AGREE_APPLY (the invited member takes up an invitation), PASS_APPLY (the admin lets a request
	 * in), AGREE_REFUSE (either turns it down) and DEL_ATTENTION (the admin removes a follower):
	 * memberId acts, monitorId is the member it is about.
	 */
	public static void answerFollow(Callback cb, ApiEnum api, long holderId, long memberId, long monitorId) {
		// The caller picks the ApiEnum, so all four calls share this one parameter layout.
		doRequest(api, params("holderId", holderId, "memberId", memberId, "monitorId", monitorId), cb, null);
	}

	public static void cancelFollow(Callback cb, long holderId, long memberId) {
		doRequest(ApiEnum.CANCEL_FOLLOW, params("holderId", holderId, "memberId", memberId), cb, null);
	}

	public static void getSOSNumberList(Callback cb, long holderId) {
		doRequest(ApiEnum.GET_SOSNUMBERLIST, params("holderId", holderId), cb, null);
	}

	public static void delSOSNumber(Callback cb, long holderId, String mobile) {
		doRequest(ApiEnum.DEL_SOSNUMBER, params("holderId", holderId, "mobile", mobile), cb, null);
	}

	/** The watch's numbers in their new order, joined by commas. */
	public static void setSOSNumberIndex(Callback cb, long holderId, String mobiles) {
		doRequest(ApiEnum.SET_SOSNUMBERINDEX, params("holderId", holderId, "mobiles", mobiles), cb, null);
	}

	public static void getWatchFriendList(Callback cb, long holderId) {
		doRequest(ApiEnum.GET_WATCH_FRIEND_LIST, params("holderId", holderId), cb, null);
	}

	public static void updateWatchFriend(Callback cb, long holderId, WatchFriendBean friend) {
		// friend must not be null. photoFlag is an int and always sent, while a null nick or
		// mobile drops that key.
		doRequest(ApiEnum.UPDATE_WATCH_FRIEND, params("holderId", holderId, "mobile", friend.getMobile(),
				"nick", friend.getNick(), "photoFlag", friend.getPhotoFlag()), cb, null);
	}

	public static void deleteWatchFriend(Callback cb, long holderId, String mobile) {
		doRequest(ApiEnum.DETELE_WATCH_FRIEND, params("holderId", holderId, "mobile", mobile), cb, null);
	}

	public static void addSOSNumber(Callback cb, String holderId, String name, String mobile) {
		doRequest(ApiEnum.ADD_SOSNUMBER, params("holderId", holderId, "name", name, "mobile", mobile), cb, null);
	}

	public static void editorSOSAdmin(Callback cb, String holderId, String name, String oldMobile, String mobile) {
		doRequest(ApiEnum.EDITOR_SOS_ADMIN, params("holderId", holderId, "name", name, "oldMobile", oldMobile,
				"mobile", mobile), cb, null);
	}

	// ---- holder details and settings ----

	public static void getHolderDetail(Callback cb, long monitorId, long holderId) {
		doRequest(ApiEnum.GET_HOLDER_DETAIL, params("monitorId", monitorId, "holderId", holderId), cb, null);
	}

	/** The bean's avatar is a local picture path; that picture goes along as the part "file". */
	public static void updateHolderDetail(Callback cb, HolderDetailBean bean) {
		Map<String, Object> map = beanParams(bean);
		// Removing avatar keeps the local path out of the form; the same path, read from the bean,
		// becomes the file part.
		map.remove("avatar");
		postMultipart(ApiEnum.UPDATE_HOLDER_INFO, map, cb, bean.getAvatar(), null);
	}

	/** The wearer's first details after a bind; the bean's avatar is a local picture sent as the part "file". */
	public static void addHolderInfo(Callback cb, HolderDetailBean bean) {
		Map<String, Object> map = beanParams(bean);
		// Same layout as updateHolderDetail, sent as ADD_HOLDER_INFO.
		map.remove("avatar");
		postMultipart(ApiEnum.ADD_HOLDER_INFO, map, cb, bean.getAvatar(), null);
	}

	public static void updateSim(Callback cb, long holderId, String sim) {
		doRequest(ApiEnum.UPDATE_SIM, params("holderId", holderId, "sim", sim), cb, null);
	}

	public static void getHolderParams(Callback cb, long memberId, long holderId) {
		doRequest(ApiEnum.GET_DEVICE_PARAMS, params("memberId", memberId, "holderId", holderId), cb, null);
	}

	public static void setHolderParam(Callback cb, long memberId, long holderId, int paramName, boolean value,
			Object tag) {
		// value is boxed as a Boolean in the map, and tag is handed back unchanged to the
		// callback.
		doRequest(ApiEnum.SET_DEVICE_PARAM, params("memberId", memberId, "holderId", holderId,
				"paramName", paramName, "value", value), cb, tag);
	}

	public static void getTimeZoneList(Callback cb, long memberId, long holderId) {
		doRequest(ApiEnum.GET_TIMEZONE_LIST, params("memberId", memberId, "holderId", holderId), cb, null);
	}

	public static void setTimeZone(Callback cb, long holderId, long monitorId, String timeZone) {
		// timeZone is dropped from the request if null; both ids are always sent.
		doRequest(ApiEnum.SET_TIME_ZONE, params("holderId", holderId, "monitorId", monitorId,
				"timeZone", timeZone), cb, null);
	}

	public static void setAudioType(Callback cb, String holderId, String audioType) {
		doRequest(ApiEnum.SET_AUDIO_TYPE, params("holderId", holderId, "audioType", audioType), cb, null);
	}

	public static void setLocationFreq(Callback cb, long memberId, long holderId, int frequency) {
		doRequest(ApiEnum.LOCATION_FREQ, params("memberId", memberId, "holderId", holderId,
				"frequency", frequency), cb, null);
	}

	/** type 0: class time (GET_DISABLE_IN_CLASS), 1: care time (GET_CARE_TIME_RANGE). */
	public static void getTimeRange(Callback cb, int type, long memberId, long holderId) {
		// Any type other than 0 selects the care-time call; for example, type 2 also maps to
		// GET_CARE_TIME_RANGE.
		doRequest(type == 0 ? ApiEnum.GET_DISABLE_IN_CLASS : ApiEnum.GET_CARE_TIME_RANGE,
				params("memberId", memberId, "holderId", holderId), cb, null);
	}

	/** type 0: class time (SET_DISABLE_IN_CLASS), 1: care time (SET_CARE_TIME_RANGE). */
	public static void setTimeRange(Callback cb, int type, TimeRangeSetting setting) {
		// No ids are added here, so the setting's own non-null plain fields are all the server
		// receives. The type rule is the same as in getTimeRange.
		doRequest(type == 0 ? ApiEnum.SET_DISABLE_IN_CLASS : ApiEnum.SET_CARE_TIME_RANGE, beanParams(setting),
				cb, null);
	}

	public static void setMoveRemind(Callback cb, long holderId, String isMoveRemind) {
		doRequest(ApiEnum.SET_MOVE_REMIND, params("holderId", holderId, "isMoveRemind", isMoveRemind), cb, null);
	}

	public static void setStaticOpen(Callback cb, long holderId, String staticOpen, String startHours,
			String endHours) {
		// staticOpen and both hours are text and each is dropped if null, so the request may carry
		// only holderId.
		doRequest(ApiEnum.SET_STATIC_OPEN, params("holderId", holderId, "staticOpen", staticOpen,
				"startHours", startHours, "endHours", endHours), cb, null);
	}

	public static void getSecurityZone(Callback cb, long holderId) {
		doRequest(ApiEnum.GET_SECURITY_ZONE, params("holderId", holderId), cb, null);
	}

	public static void operateSecurityZone(Callback cb, long holderId, String barrierId, boolean status) {
		// status is boxed as a Boolean in the map.
		doRequest(ApiEnum.OPERATE_SECURITY_ZONE, params("holderId", holderId, "barrierId", barrierId,
				"status", status), cb, null);
	}

	public static void deleteSecurityZone(Callback cb, long holderId, String barrierId) {
		doRequest(ApiEnum.DELETE_SECURITY_ZONE, params("holderId", holderId, "barrierId", barrierId), cb, null);
	}

	public static void setSecurityZone(Callback cb, long holderId, long memberId, double latitude, double longitude,
			String address, int radius, String name, String weekTime, String startHours, String endHours) {
		// latitude, longitude and radius are primitives and always sent. A null address, name,
		// weekTime or hour string drops its key.
		doRequest(ApiEnum.SET_SECURITY_ZONE, params("holderId", holderId, "memberId", memberId,
				"latitude", latitude, "longitude", longitude, "address", address, "radius", radius, "name", name,
				"weekTime", weekTime, "startHours", startHours, "endHours", endHours), cb, null);
	}

	public static void editorSecurityZone(Callback cb, long holderId, long memberId, double latitude,
			double longitude, String address, int radius, String name, String weekTime, String startHours,
			String endHours, String barrierId) {
		// Same fields as setSecurityZone, plus barrierId naming the zone to change.
		doRequest(ApiEnum.EDITOR_SECURITY_ZONE, params("holderId", holderId, "memberId", memberId,
				"latitude", latitude, "longitude", longitude, "address", address, "radius", radius, "name", name,
				"weekTime", weekTime, "startHours", startHours, "endHours", endHours, "barrierId", barrierId),
				cb, null);
	}

	public static void getClassModelList(Callback cb, long holderId) {
		doRequest(ApiEnum.GET_CLASS_MODEL_LIST, params("holderId", holderId), cb, null);
	}

	public static void addClassModel(Callback cb, long holderId, String timePeriod, String repeatExpression,
			boolean status) {
		// Sent as SET_CLASS_MODEL. editClassModel differs by adding classTimeId to name the entry
		// it changes.
		doRequest(ApiEnum.SET_CLASS_MODEL, params("holderId", holderId, "timePeriod", timePeriod,
				"repeatExpression", repeatExpression, "status", status), cb, null);
	}

	public static void editClassModel(Callback cb, long holderId, int classTimeId, String timePeriod,
			String repeatExpression, boolean status) {
		doRequest(ApiEnum.EDIT_CLASS_MODEL, params("holderId", holderId, "classTimeId", classTimeId,
				"timePeriod", timePeriod, "repeatExpression", repeatExpression, "status", status), cb, null);
	}

	public static void deleteClassModel(Callback cb, long holderId, int classTimeId) {
		doRequest(ApiEnum.DELETE_CLASS_MODEL, params("holderId", holderId, "classTimeId", classTimeId), cb, null);
	}

	// ---- positions, messages, home data ----

	public static void getHolderPositionList(Callback cb, String mobile, long holderId, String startTime,
			String endTime, Object tag) {
		// The caller's tag is passed through unchanged, so replies for different ranges can be
		// told apart.
		doRequest(ApiEnum.GET_HOLDER_POSITION, params("mobile", mobile, "holderId", holderId,
				"startTime", startTime, "endTime", endTime), cb, tag);
	}

	public static void getBaby2MainData(Callback cb, long memberId, long holderId, String date) {
		// A null date drops the key; both ids are always sent.
		doRequest(ApiEnum.BABY2_GET_MAIN, params("memberId", memberId, "holderId", holderId, "date", date),
				cb, null);
	}

	public static void getBaby2LastLoc(Callback cb, long memberId, long holderId) {
		doRequest(ApiEnum.BABY2_GET_LAST_LOC, params("memberId", memberId, "holderId", holderId), cb, null);
	}

	public static void getBabyPictureList(Callback cb, long memberId, long holderId) {
		doRequest(ApiEnum.GET_BABY_PICTURE_LIST, params("memberId", memberId, "holderId", holderId), cb, null);
	}

	/** The day ("yyyy-MM-dd") comes back as the tag. */
	public static void getBabyDayMorePicture(Callback cb, long memberId, long holderId, String day) {
		doRequest(ApiEnum.GET_BABY_DAY_MORE_PICTURE, params("memberId", memberId, "holderId", holderId, "day", day),
				cb, day);
	}

	public static void getRecommend(Callback cb, long memberId, long holderId, long lastViewTime) {
		doRequest(ApiEnum.GET_RECOMMEND, params("memberId", memberId, "holderId", holderId,
				"lastViewTime", lastViewTime), cb, null);
	}

	/** The holder id comes back as the tag. */
	public static void getPushMessageList(Callback cb, long holderId, String startTime, String endTime, int offset,
			int limit, String mobile) {
		// holderId goes into the request and also, boxed as a Long, into the tag.
		doRequest(ApiEnum.GET_PUSH_MESSAGE, params("holderId", holderId, "startTime", startTime,
				"endTime", endTime, "offset", offset, "limit", limit, "mobile", mobile), cb, holderId);
	}

	/** The holder id comes back as the tag. */
	public static void getSystemMsgList(Callback cb, long memberId, long holderId, int day) {
		doRequest(ApiEnum.GET_ALERT_MSG, params("memberId", memberId, "holderId", holderId, "day", day),
				cb, holderId);
	}

	public static void getChatList(Callback cb, long memberId, long friendId, String lastMsgId, int pageSize,
			int pageNo) {
		// A null lastMsgId is left out, while pageSize and pageNo are ints and always sent.
		doRequest(ApiEnum.GET_CHAT_LIST, params("memberId", memberId, "friendId", friendId,
				"lastMsgId", lastMsgId, "pageSize", pageSize, "pageNo", pageNo), cb, null);
	}

	public static void getChatList2(Callback cb, long memberId, long friendId, String lastMsgId) {
		// Differs from getChatList by sending no paging values.
		doRequest(ApiEnum.GET_CHAT_LIST2, params("memberId", memberId, "friendId", friendId,
				"lastMsgId", lastMsgId), cb, null);
	}

	public static void sendChatMsg(Callback cb, ChatMsgBean bean) {
		// Every non-null plain field of the bean becomes a parameter; nested values are not sent.
		doRequest(ApiEnum.SEND_CHAT_MSG, beanParams(bean), cb, null);
	}

	public static void sendChatMsg2(Callback cb, ChatMsgBean bean) {
		doRequest(ApiEnum.SEND_CHAT_MSG2, beanParams(bean), cb, null);
	}

	// ---- commands to the watch ----

	/** The holder given as tag comes back with the result. */
	public static void sendCmdRmon(Callback cb, long holderId, long memberId, String tel, Object tag) {
		// A null tel drops that key, and the tag comes back unchanged.
		doRequest(ApiEnum.CMD_RMON, params("holderId", holderId, "memberId", memberId, "tel", tel), cb, tag);
	}

	public static void sendCmdTakePic(Callback cb, long holderId, long memberId, Object tag) {
		doRequest(ApiEnum.CMD_TAKE_PIC, params("holderId", holderId, "memberId", memberId), cb, tag);
	}

	public static void remoteRestart(Callback cb, long memberId, long holderId, int type) {
		// type is an int and always sent, alongside both ids.
		doRequest(ApiEnum.REMOTE_RESTART_WATCH, params("memberId", memberId, "holderId", holderId, "type", type),
				cb, null);
	}

	public static void sendVideoRequest(Callback cb, long holderId, long memberId) {
		doRequest(ApiEnum.SEND_VIDEO_REQUEST, params("holderId", holderId, "memberId", memberId), cb, null);
	}

	public static void sendVideoCallTime(Callback cb, long holderId, long memberId, long startTime, long endTime) {
		// Both times are longs and always sent.
		doRequest(ApiEnum.SEND_VIDEO_RECORD, params("holderId", holderId, "memberId", memberId,
				"startTime", startTime, "endTime", endTime), cb, null);
	}

	// ---- sport ----

	public static void getSportGoal(Callback cb, long holderId) {
		doRequest(ApiEnum.GET_SPORT_GOAL, params("holderId", holderId), cb, null);
	}

	/** The goal comes back as the tag. */
	public static void updateSportGoal(Callback cb, long holderId, int goal) {
		// The tag is goal boxed as an Integer.
		doRequest(ApiEnum.UPDATE_SPORT_GOAL, params("holderId", holderId, "goal", goal), cb, goal);
	}

	/** The type (4 total, 0 one day) comes back as the tag. */
	public static void sportCount(Callback cb, long memberId, long holderId, int type, String startDate,
			String endDate) {
		doRequest(ApiEnum.SPORT_COUNT, params("memberId", memberId, "holderId", holderId, "type", type,
				"startDate", startDate, "endDate", endDate), cb, type);
	}

	public static void getStepRewardInfo(Callback cb, long holderId, long memberId, String date) {
		doRequest(ApiEnum.GET_STEP_REWARD_INFO, params("holderId", holderId, "memberId", memberId, "date", date),
				cb, null);
	}

	// ---- the watch's QR code, alarms and Wi-Fi ----

	public static void getQrCode2(Callback cb, long holderId) {
		doRequest(ApiEnum.GET_QR_CODE_2, params("holderId", holderId), cb, null);
	}

	public static void getHolderAlarms(Callback cb, long holderId) {
		doRequest(ApiEnum.HOLDERALARM_GET, params("holderId", holderId), cb, null);
	}

	/** A new alarm (alarmId 0) is created, another one updated; the alarm comes back as the tag. */
	public static void saveHolderAlarm(Callback cb, long holderId, AlarmInfoBean alarm) {
		// alarm must not be null. alarmId 0 picks HOLDERALARM_CREATE. Bean fields go first and
		// holderId is added after, so it overrides a holderId field the bean may carry.
		doRequest(alarm.getAlarmId() == 0 ? ApiEnum.HOLDERALARM_CREATE : ApiEnum.HOLDERALARM_UPDATE,
				beanParams(alarm, "holderId", holderId), cb, alarm);
	}

	/** The alarm comes back as the tag. */
	public static void updateHolderAlarmStatus(Callback cb, long holderId, AlarmInfoBean alarm) {
		// Only the alarm's id and status are sent, not its other fields.
		doRequest(ApiEnum.HOLDERALARM_UPDATESTATUS, params("holderId", holderId, "alarmId", alarm.getAlarmId(),
				"status", alarm.isStatus()), cb, alarm);
	}

	/** The alarm comes back as the tag. */
	public static void deleteHolderAlarm(Callback cb, long holderId, AlarmInfoBean alarm) {
		doRequest(ApiEnum.HOLDERALARM_DELETE, params("holderId", holderId, "alarmId", alarm.getAlarmId()), cb,
				alarm);
	}

	public static void getHolderWifiList(Callback cb, long holderId) {
		doRequest(ApiEnum.GET_HOLDER_WIFI_LIST, params("holderId", holderId), cb, null);
	}

	/** A new network (wifiId 0) is added, another one updated; the network comes back as the tag. */
	public static void saveHolderWifi(Callback cb, long holderId, WiFiInfo wifi) {
		// wifiId is sent even when it is 0, so a create request carries wifiId=0 as well. For
		// example, wifiId 0 with ssid s goes to ADD_HOLDER_WIFI with holderId, wifiId and ssid,
		// and with mac and password only when they are non-null.
		doRequest(wifi.getWifiId() == 0 ? ApiEnum.ADD_HOLDER_WIFI : ApiEnum.UPDATE_HOLDER_WIFI,
				params("holderId", holderId, "wifiId", wifi.getWifiId(), "ssid", wifi.getSsid(), "mac", wifi.getMac(),
						"password", wifi.getPassword()), cb, wifi);
	}

	public static void deleteHolderWifi(Callback cb, long holderId, long wifiId) {
		// Both ids are longs, so the request always carries holderId and wifiId.
		doRequest(ApiEnum.DELETE_HOLDER_WIFI, params("holderId", holderId, "wifiId", wifiId), cb, null);
	}
}

