/*
 * Catalogs every server call the client can make as an enum constant, each bundling an HTTP verb,
 * a host-selection code, a path or full URL, and a Gson TypeToken describing the expected reply. A
 * request is assembled from one constant: getUrl joins the path to a host string read from App,
 * getMethod supplies the verb, and getTypeToken supplies the full generic type for parsing the
 * body. For most constants that type is a ReturnBean wrapping a bean, a List of beans, a String, a
 * Long or an Object. The constants hold only final fields set once by the constructor, so the
 * getters can be called in any order; the only outside state is the pair of host strings in App,
 * which getUrl reads on every call.
 */
package com.brasavel.capsule.http;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.AlarmId;
import com.brasavel.capsule.bean.AlarmInfoBean;
import com.brasavel.capsule.bean.Baby2MainData;
import com.brasavel.capsule.bean.BabyCenterTopBean;
import com.brasavel.capsule.bean.BabyPictureBean;
import com.brasavel.capsule.bean.BabyZonePictureBean;
import com.brasavel.capsule.bean.CandyBindBean;
import com.brasavel.capsule.bean.CareLogBean;
import com.brasavel.capsule.bean.ChatMsgBean;
import com.brasavel.capsule.bean.CheckUpdateBean;
import com.brasavel.capsule.bean.ClassModelBean;
import com.brasavel.capsule.bean.Curriculum;
import com.brasavel.capsule.bean.DiscoverItem;
import com.brasavel.capsule.bean.FollowersNumberBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderDetailBean;
import com.brasavel.capsule.bean.HolderMembersDto;
import com.brasavel.capsule.bean.HolderMembersForBaby2;
import com.brasavel.capsule.bean.HolderPositionDto;
import com.brasavel.capsule.bean.HolderSetting;
import com.brasavel.capsule.bean.LoginBean;
import com.brasavel.capsule.bean.Oauth2LoginBean;
import com.brasavel.capsule.bean.PaiPaiShowTopBean;
import com.brasavel.capsule.bean.PaipaiPictureBean;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.bean.QRCodeInfo;
import com.brasavel.capsule.bean.RecommendInfo;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.SOSNumberBean;
import com.brasavel.capsule.bean.SecurityZoneBean;
import com.brasavel.capsule.bean.SportDataBean;
import com.brasavel.capsule.bean.StepCount;
import com.brasavel.capsule.bean.StepRewardInfoBean;
import com.brasavel.capsule.bean.TimeRangeSetting;
import com.brasavel.capsule.bean.TimeZone;
import com.brasavel.capsule.bean.UrlBean;
import com.brasavel.capsule.bean.WatchFriendBean;
import com.brasavel.capsule.bean.WiFiInfo;

import java.util.List;

/**
 * Server API endpoints. type 0: relative to the API host, 1: relative to the file host, -1: absolute URL.
 */
public enum ApiEnum {

    /**
     * Type 1 makes getUrl prepend App.REAL_FILE_HOST, and with no path the URL it returns is just
     * that host. The braces after the TypeToken create an anonymous subclass; Gson reads the type
     * argument from that subclass's generic superclass, which is how ReturnBean<String> survives
     * erasure.
     */
    UPLOAD_FILE(HttpRequest.HttpMethod.POST, 1, ""
            , new TypeToken<ReturnBean<String>>() {
    }),

    /**
     * Shares its verb, host code, empty path and reply type with UPLOAD_FILE, so the three getters
     * give the same URL, method and reply type for both constants; only enum identity tells them
     * apart.
     */
    DOWNLOAD_FILE(HttpRequest.HttpMethod.POST, 1, ""
            , new TypeToken<ReturnBean<String>>() {
    }),

    /**
     * Paths carry no leading slash, so getUrl yields App.REAL_API_HOST immediately followed by
     * "oauth2/accessToken", and any separator between the two must already be part of the host
     * string.
     */
    OAUTH2_LOGIN(HttpRequest.HttpMethod.POST, 0, "oauth2/accessToken"
            , new TypeToken<ReturnBean<Oauth2LoginBean>>() {
    }),

    /**
     * REGISTER replies with LoginBean while OAUTH2_LOGIN and GET_USERINFO reply with
     * Oauth2LoginBean, so registration and login responses deserialize into different classes.
     */
    REGISTER(HttpRequest.HttpMethod.POST, 0, "member/regist.json"
            , new TypeToken<ReturnBean<LoginBean>>() {
    }),

    /**
     * Reuses Oauth2LoginBean, the reply type of OAUTH2_LOGIN, so the token exchange and the
     * profile fetch parse into the same bean.
     */
    GET_USERINFO(HttpRequest.HttpMethod.GET, 0, "member/get"
            , new TypeToken<ReturnBean<Oauth2LoginBean>>() {
    }),

    /**
     * ReturnBean<Object> leaves the payload untyped: Gson fills an Object target with its generic
     * maps, lists, strings, numbers or booleans, so only the envelope itself is typed.
     */
    UPDATE_USERINFO(HttpRequest.HttpMethod.POST, 0, "member/update"
            , new TypeToken<ReturnBean<Object>>() {
    }),

    GET_CHECK_CODE(HttpRequest.HttpMethod.GET, 0, "common/msg.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    /**
     * Same verb, host code and String reply as GET_CHECK_CODE; the two differ only in path.
     */
    GET_GOOGLECHECK_CODE(HttpRequest.HttpMethod.GET, 0, "common/email.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    /**
     * The trailing '?' is stored as part of the path, so getUrl returns a string already ending in
     * the query separator and whatever text is appended next becomes the query string.
     */
    GET_URL(HttpRequest.HttpMethod.GET, 0, "server/get.json?"
            , new TypeToken<ReturnBean<UrlBean>>() {
    }),


    MODIFY_PASSWORD(HttpRequest.HttpMethod.POST, 0, "member/upass.json"
            , new TypeToken<ReturnBean<String>>() {
    }),


    /**
     * GET_FOLLOWERS targets the same "monitor/list.json" path with a trailing '?' but parses the
     * list as FollowersNumberBean, so the choice of constant decides which element class the same
     * endpoint deserializes into.
     */
    GET_FOLLOW_MEMBER(HttpRequest.HttpMethod.GET, 0, "monitor/list.json"
            , new TypeToken<ReturnBean<List<HolderMembersDto>>>() {
    }),

    /**
     * The four FOR_BABY2 constants work under "familyNumber/v2": only the list read uses GET and
     * has a typed reply, while add, delete and update are POSTs with untyped ReturnBean<Object>
     * replies. These paths are separate from the "family_number" ones used by the SOS number
     * constants.
     */
    GET_FOLLOW_MEMBER_FOR_BABY2(HttpRequest.HttpMethod.GET, 0, "familyNumber/v2/list"
            , new TypeToken<ReturnBean<List<HolderMembersForBaby2>>>() {
    }),

    ADD_FOLLOW_MEMBER_FOR_BABY2(HttpRequest.HttpMethod.POST, 0, "familyNumber/v2/add"
            , new TypeToken<ReturnBean<Object>>() {
    }),

    DELETE_FOLLOW_MEMBER_FOR_BABY2(HttpRequest.HttpMethod.POST, 0, "familyNumber/v2/delete"
            , new TypeToken<ReturnBean<Object>>() {
    }),

    UPDATE_FOLLOW_MEMBER_FOR_BABY2(HttpRequest.HttpMethod.POST, 0, "familyNumber/v2/update"
            , new TypeToken<ReturnBean<Object>>() {
    }),


    /**
     * Replies with ReturnBean<String>; the later bind constant under "holder/bind2.json" replies
     * with CandyBindBean instead, so the two bind flows parse different payloads.
     */
    BOUND_DEVICE(HttpRequest.HttpMethod.POST, 0, "holder/bind.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    /**
     * In the security-zone group only this read is a GET with a typed list of SecurityZoneBean;
     * set, update, operate and delete are POSTs whose replies are plain ReturnBean<String>.
     */
    GET_SECURITY_ZONE(HttpRequest.HttpMethod.GET, 0, "barrier/list.json"
            , new TypeToken<ReturnBean<List<SecurityZoneBean>>>() {
    }),

    SOS_SET(HttpRequest.HttpMethod.POST, 0, "holder/sos.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    SET_SECURITY_ZONE(HttpRequest.HttpMethod.POST, 0, "barrier/set.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    EDITOR_SECURITY_ZONE(HttpRequest.HttpMethod.POST, 0, "barrier/update.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    /**
     * The list read parses to a List of HolderBean, while GET_HOLDER_DETAIL parses a single
     * HolderDetailBean, so list and detail screens use different bean classes.
     */
    GET_HOLDER_LIST(HttpRequest.HttpMethod.GET, 0, "holder/list.json"
            , new TypeToken<ReturnBean<List<HolderBean>>>() {
    }),

    GET_HOLDER_DETAIL(HttpRequest.HttpMethod.GET, 0, "holder/detail.json"
            , new TypeToken<ReturnBean<HolderDetailBean>>() {
    }),

    ADD_HOLDER_INFO(HttpRequest.HttpMethod.POST, 0, "holder/improve.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    /**
     * Its path carries a "v2" segment while ADD_HOLDER_INFO posts to "holder/improve.json"; both
     * are POSTs typed ReturnBean<String>, so only the path distinguishes them.
     */
    UPDATE_HOLDER_INFO(HttpRequest.HttpMethod.POST, 0, "holder/v2/update.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    /**
     * Positions come back as a List of HolderPositionDto wrapped in ReturnBean.
     */
    GET_HOLDER_POSITION(HttpRequest.HttpMethod.GET, 0, "position/list.json"
            , new TypeToken<ReturnBean<List<HolderPositionDto>>>() {
    }),

    /**
     * The update check parses into CheckUpdateBean rather than a String payload.
     */
    CHECK_UPDATE(HttpRequest.HttpMethod.GET, 0, "common/checkUpdate"
            , new TypeToken<ReturnBean<CheckUpdateBean>>() {
    }),

    LOCATION_FREQ(HttpRequest.HttpMethod.POST, 0, "holder/frequency.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    HAS_ADMIN(HttpRequest.HttpMethod.POST, 0, "monitor/is_admin.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    /**
     * The follow-request constants for apply, accept, pass, refuse and invitation, together with
     * cancelAttention, all POST to "monitor" paths and all reply with ReturnBean<String>.
     */
    APPLY_FOLLOW(HttpRequest.HttpMethod.POST, 0, "monitor/apply.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    AGREE_APPLY(HttpRequest.HttpMethod.POST, 0, "monitor/accept.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    PASS_APPLY(HttpRequest.HttpMethod.POST, 0, "monitor/pass.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    /**
     * Despite the list-style path, the declared reply is ReturnBean<String>, so Gson expects the
     * payload to deserialize as a String.
     */
    SOS_LIST(HttpRequest.HttpMethod.GET, 0, "holder/sos_list.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    OPERATE_SECURITY_ZONE(HttpRequest.HttpMethod.POST, 0, "barrier/operate.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    DELETE_SECURITY_ZONE(HttpRequest.HttpMethod.POST, 0, "barrier/delete.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    CANCEL_FOLLOW(HttpRequest.HttpMethod.POST, 0, "monitor/cancelAttention.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    AGREE_REFUSE(HttpRequest.HttpMethod.POST, 0, "monitor/refuse.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    INVITE_FOLLOW(HttpRequest.HttpMethod.POST, 0, "monitor/invitation.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    /**
     * The two code generators are GETs on different roots, "member" and "holder", each replying
     * with ReturnBean<String>.
     */
    GET_LOCATION_CODE(HttpRequest.HttpMethod.GET, 0, "member/genLocationCode.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    GET_REGIST_CODE(HttpRequest.HttpMethod.GET, 0, "holder/genRegistCode.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    UNBOUND_DEVICE(HttpRequest.HttpMethod.POST, 0, "holder/unbound.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    /**
     * A POST whose reply is typed ReturnBean<String>, registered under the "member" root like the
     * profile calls.
     */
    INIT_TOKEN(HttpRequest.HttpMethod.POST, 0, "member/iosInit.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    /**
     * Create and update both reply with AlarmId, delete and status change reply with untyped
     * Object, and the list read parses into a List of AlarmInfoBean.
     */
    HOLDERALARM_CREATE(HttpRequest.HttpMethod.POST, 0, "holderAlarm/create"
            , new TypeToken<ReturnBean<AlarmId>>() {
    }),

    HOLDERALARM_UPDATE(HttpRequest.HttpMethod.POST, 0, "holderAlarm/update"
            , new TypeToken<ReturnBean<AlarmId>>() {
    }),

    HOLDERALARM_DELETE(HttpRequest.HttpMethod.POST, 0, "holderAlarm/delete"
            , new TypeToken<ReturnBean<Object>>() {
    }),

    HOLDERALARM_UPDATESTATUS(HttpRequest.HttpMethod.POST, 0, "holderAlarm/updateStatus"
            , new TypeToken<ReturnBean<Object>>() {
    }),

    HOLDERALARM_GET(HttpRequest.HttpMethod.GET, 0, "holderAlarm/list"
            , new TypeToken<ReturnBean<List<AlarmInfoBean>>>() {
    }),

    /**
     * Sends a chat message and parses the echoed ChatMsgBean; SEND_CHAT_MSG2 uses the same reply
     * type under "chat/sendInfo", so each pair of chat constants differs only by path.
     */
    SEND_CHAT_MSG(HttpRequest.HttpMethod.POST, 0, "im/message/send",
            new TypeToken<ReturnBean<ChatMsgBean>>() {
            }),

    /**
     * The list counterpart of SEND_CHAT_MSG, parsing a List of the same ChatMsgBean class.
     */
    GET_CHAT_LIST(HttpRequest.HttpMethod.GET, 0, "im/message/list",
            new TypeToken<ReturnBean<List<ChatMsgBean>>>() {
            }),

    SEND_CHAT_MSG2(HttpRequest.HttpMethod.POST, 0, "chat/sendInfo",
            new TypeToken<ReturnBean<ChatMsgBean>>() {
            }),

    /**
     * The list counterpart of SEND_CHAT_MSG2, parsing a List of ChatMsgBean under the "chat" root.
     */
    GET_CHAT_LIST2(HttpRequest.HttpMethod.GET, 0, "chat/getInfo",
            new TypeToken<ReturnBean<List<ChatMsgBean>>>() {
            }),


    /**
     * Like GET_URL, the path ends in '?', so the returned URL is ready for query parameters to be
     * appended directly.
     */
    GET_CARE_LOG(HttpRequest.HttpMethod.GET, 0, "record/list.json?"
            , new TypeToken<ReturnBean<List<CareLogBean>>>() {
    }),

    /**
     * Both this constant and GET_PUSH_MESSAGE parse into a List of PushMessageData, but from
     * "message" and "log_message" paths respectively.
     */
    GET_ALERT_MSG(HttpRequest.HttpMethod.GET, 0, "message/list.json"
            , new TypeToken<ReturnBean<List<PushMessageData>>>() {
    }),

    DELETE_RECORD(HttpRequest.HttpMethod.POST, 0, "record/delete.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    DEL_SYSMSG(HttpRequest.HttpMethod.POST, 0, "message/delete.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    FEEDBACK(HttpRequest.HttpMethod.POST, 0, "suggestion/addsuggest.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    /**
     * The admin variant of CANCEL_FOLLOW posts to "monitor/admincancelAttention.json" with the
     * same ReturnBean<String> reply.
     */
    DEL_ATTENTION(HttpRequest.HttpMethod.POST, 0, "monitor/admincancelAttention.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    /**
     * The "family_number" group adds, deletes, reorders and edits the admin entry by POST with
     * String replies; only the list read is a GET typed as a List of SOSNumberBean.
     */
    ADD_SOSNUMBER(HttpRequest.HttpMethod.POST, 0, "family_number/add.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    DEL_SOSNUMBER(HttpRequest.HttpMethod.POST, 0, "family_number/delete.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    SET_SOSNUMBERINDEX(HttpRequest.HttpMethod.POST, 0, "family_number/set_sort.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    GET_SOSNUMBERLIST(HttpRequest.HttpMethod.GET, 0, "family_number/list.json"
            , new TypeToken<ReturnBean<List<SOSNumberBean>>>() {
    }),

    /**
     * Another path ending in '?', under "log_message", parsing into the same PushMessageData list
     * as GET_ALERT_MSG.
     */
    GET_PUSH_MESSAGE(HttpRequest.HttpMethod.GET, 0, "log_message/list.json?"
            , new TypeToken<ReturnBean<List<PushMessageData>>>() {
    }),

    DEL_PUSH_MESSAGE(HttpRequest.HttpMethod.POST, 0, "log_message/delete.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    /**
     * The device-behaviour setters for movement, static mode, audio types and time zone are all
     * POSTs under "holder" with ReturnBean<String> replies.
     */
    SET_MOVE_REMIND(HttpRequest.HttpMethod.POST, 0, "holder/set_move.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    SET_STATIC_OPEN(HttpRequest.HttpMethod.POST, 0, "holder/set_static.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    SET_AUDIO_TYPE(HttpRequest.HttpMethod.POST, 0, "holder/setAudioTypes"
            , new TypeToken<ReturnBean<String>>() {
    }),

    EDITOR_SOS_ADMIN(HttpRequest.HttpMethod.POST, 0, "family_number/edit_admin.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    SET_TIME_ZONE(HttpRequest.HttpMethod.POST, 0, "holder/setTimeZone.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    /**
     * Discover content arrives as a List of DiscoverItem under the "content" root.
     */
    GET_DISCOVER_LIST(HttpRequest.HttpMethod.GET, 0, "content/list.json"
            , new TypeToken<ReturnBean<List<DiscoverItem>>>() {
    }),

    /**
     * Type -1 relies on matching neither BaseApi.NORMAL_API nor BaseApi.FILE_API, so getUrl
     * returns this geocoding URL unchanged. Its three %s placeholders, for latitude, longitude and
     * language as named in the query, stay literal in that result and need substituting before
     * use. The reply is a bare String rather than a ReturnBean, so the body is kept as raw text.
     */
    QUERY_LOCATION_FROM_GOOGLE(HttpRequest.HttpMethod.GET, -1
            , "http://maps.googleapis.com/maps/api/geocode/json?latlng=%s,%s&sensor=true&language=%s"
            , new TypeToken<String>() {
    }),


    //绑定天天手表2.0协议
    BIND_BABYWEI2(HttpRequest.HttpMethod.POST, 0, "holder/bind2.json"
            , new TypeToken<ReturnBean<CandyBindBean>>() {
    }),

    //更新SIM卡信息
    UPDATE_SIM(HttpRequest.HttpMethod.POST, 0, "holder/updateSim.json"
            , new TypeToken<ReturnBean<String>>() {
    }),

    //获取绑定天天手表2.0二维码
    GET_QR_CODE_2(HttpRequest.HttpMethod.GET, 0, "holder/getQrCode.json"
            , new TypeToken<ReturnBean<QRCodeInfo>>() {
    }),

    //设置上课禁用时间段
    SET_DISABLE_IN_CLASS(HttpRequest.HttpMethod.POST, 0, "holderSchedule/setClassTime"
            , new TypeToken<ReturnBean<String>>() {
    }),

    //获取上课禁用时间段
    GET_DISABLE_IN_CLASS(HttpRequest.HttpMethod.GET, 0, "holderSchedule/getClassTime"
            , new TypeToken<ReturnBean<TimeRangeSetting>>() {
    }),

    //获取天天手表上的所有WiFi列表
    GET_HOLDER_WIFI_LIST(HttpRequest.HttpMethod.GET, 0, "holderWifi/list"
            , new TypeToken<ReturnBean<List<WiFiInfo>>>() {
    }),


    //添加wifi
    ADD_HOLDER_WIFI(HttpRequest.HttpMethod.POST, 0, "holderWifi/add",
            new TypeToken<ReturnBean<Long>>() {
            }),

    //修改wifi
    UPDATE_HOLDER_WIFI(HttpRequest.HttpMethod.POST, 0, "holderWifi/update",
            new TypeToken<ReturnBean<Long>>() {
            }),

    //删除wifi
    DELETE_HOLDER_WIFI(HttpRequest.HttpMethod.POST, 0, "holderWifi/delete",
            new TypeToken<ReturnBean<List<WiFiInfo>>>() {
            }),

    //查询课程表
    GET_CURRICULUM(HttpRequest.HttpMethod.GET, 0, "holderClassSchedule/list",
            new TypeToken<ReturnBean<Curriculum>>() {
            }),

    //设置课程表
    SET_CURRICULUM(HttpRequest.HttpMethod.POST, 0, "holderClassSchedule/set",
            new TypeToken<ReturnBean<Object>>() {
            }),

    //返向拨电话
    CMD_RMON(HttpRequest.HttpMethod.POST, 0, "cmd/callPhone",
            new TypeToken<ReturnBean<Object>>() {
            }),

    //发送拍照命令
    CMD_TAKE_PIC(HttpRequest.HttpMethod.POST, 0, "cmd/takePhoto",
            new TypeToken<ReturnBean<Object>>() {
            }),

    //设置防护时间段
    SET_CARE_TIME_RANGE(HttpRequest.HttpMethod.POST, 0, "holderSchedule/setConcernTime",
            new TypeToken<ReturnBean<String>>() {
            }),

    //获取防护时间段
    GET_CARE_TIME_RANGE(HttpRequest.HttpMethod.GET, 0, "holderSchedule/getConcernTime",
            new TypeToken<ReturnBean<TimeRangeSetting>>() {
            }),

    //获取手表设置参数
    GET_DEVICE_PARAMS(HttpRequest.HttpMethod.GET, 0, "holderSet/get",
            new TypeToken<ReturnBean<HolderSetting>>() {
            }),

    //设置手表参数
    SET_DEVICE_PARAM(HttpRequest.HttpMethod.POST, 0, "holderSet/update"
            , new TypeToken<ReturnBean<String>>() {
    }),

    //获取时区列表
    GET_TIMEZONE_LIST(HttpRequest.HttpMethod.GET, 0, "holderSet/listTimeZone"
            , new TypeToken<ReturnBean<List<TimeZone>>>() {
    }),

    //首页数据数据请求
    BABY2_GET_MAIN(HttpRequest.HttpMethod.GET, 0, "home/get",
            new TypeToken<ReturnBean<Baby2MainData>>() {
            }),
    //立即定位
    BABY2_GET_LAST_LOC(HttpRequest.HttpMethod.GET, 0, "cmd/getLocation"
            , new TypeToken<ReturnBean<String>>() {
    }),


    //查询好友列表
    GET_WATCH_FRIEND_LIST(HttpRequest.HttpMethod.GET, 0, "im/friend/list",
            new TypeToken<ReturnBean<List<WatchFriendBean>>>() {
            }),

    //修改好友名称
    UPDATE_WATCH_FRIEND(HttpRequest.HttpMethod.POST, 0, "im/friend/update",
            new TypeToken<ReturnBean<Object>>() {
            }),

    //删除好友
    DETELE_WATCH_FRIEND(HttpRequest.HttpMethod.POST, 0, "im/friend/delete",
            new TypeToken<ReturnBean<Object>>() {
            }),

    //发送聊天文件
    SEND_CHAT_FILE(HttpRequest.HttpMethod.POST, -1, "http://203.0.113.10:7878",
            new TypeToken<ReturnBean<Oauth2LoginBean>>() {
            }),

    //获取七牛上传token
    GET_QINIU_TOKEN(HttpRequest.HttpMethod.GET, 0, "qiniu/getUpToken"
            , new TypeToken<ReturnBean<String>>() {
    }),

    //获取看护图片列表
    GET_BABY_PICTURE_LIST(HttpRequest.HttpMethod.GET, 0, "holderAlbum/set/list",
            new TypeToken<ReturnBean<List<BabyPictureBean>>>() {
            }),

    //查询一天的其它图片信息
    GET_BABY_DAY_MORE_PICTURE(HttpRequest.HttpMethod.GET, 0, "holderAlbum/day/list",
            new TypeToken<ReturnBean<BabyPictureBean>>() {
            }),

    //获取今日推荐
    GET_RECOMMEND(HttpRequest.HttpMethod.GET, 0, "holderAlbum/recommend",
            new TypeToken<ReturnBean<RecommendInfo>>() {
            }),

    //获取泡泡秀图片列表
    GET_PAIPAI_LIST(HttpRequest.HttpMethod.GET, 0, "paipai/list",
            new TypeToken<ReturnBean<List<PaipaiPictureBean>>>() {
            }),

    //获取宝宝空间图片列表
    GET_BABY_ZONE_LIST(HttpRequest.HttpMethod.GET, 0, "paipai/space/list",
            new TypeToken<ReturnBean<List<BabyZonePictureBean>>>() {
            }),

    //获取泡泡秀置顶列表
    GET_PAIPAI_SHOW_TOP_LIST(HttpRequest.HttpMethod.GET, 0, "paipai/top",
            new TypeToken<ReturnBean<List<PaiPaiShowTopBean>>>() {
            }),

    //看护中心，分享到泡泡秀
    SHARE_TO_PAIPAI(HttpRequest.HttpMethod.POST, 0, "holderAlbum/shareToPaipai",
            new TypeToken<ReturnBean<Object>>() {
            }),

    //看护中心，对一天的图片点赞
    FAVOR_DAY_PICTURE(HttpRequest.HttpMethod.POST, 0, "holderAlbum/day/upvote",
            new TypeToken<ReturnBean<Object>>() {
            }),

    //看护中心，删除看护图片
    DELETE_BABY_PICTURE(HttpRequest.HttpMethod.POST, 0, "holderAlbum/delete",
            new TypeToken<ReturnBean<Object>>() {
            }),

    //泡泡秀，查看单张图片
    VIEW_SINGLE_PICTURE(HttpRequest.HttpMethod.POST, 0, "paipai/view",
            new TypeToken<ReturnBean<Object>>() {
            }),

    //泡泡秀，为图片点赞
    FAVOR_SHOW_PICTURE(HttpRequest.HttpMethod.POST, 0, "paipai/zan",
            new TypeToken<ReturnBean<Object>>() {
            }),

    //获取宝宝空间顶部信息
    BABY_CENTER_TOP(HttpRequest.HttpMethod.GET, 0, "paipai/space/top",
            new TypeToken<ReturnBean<BabyCenterTopBean>>() {
            }),

    //删除宝宝空间图片
    DELETE_PAIPAI_PICTURE(HttpRequest.HttpMethod.POST, 0, "paipai/delete",
            new TypeToken<ReturnBean<Object>>() {
            }),


    //////////////////////////////////// 视频通话 接口 ///////////////////////

    //发送视频通话请求
    SEND_VIDEO_REQUEST(HttpRequest.HttpMethod.POST, 0, "video/notifyJoinChannel",
            new TypeToken<ReturnBean<Object>>() {
            }),

    //发送视频通话记录
    SEND_VIDEO_RECORD(HttpRequest.HttpMethod.POST, 0, "callRecords/add",
            new TypeToken<ReturnBean<Object>>() {
            }),

    //获取当日运动数据
    GET_SPORT_DATA(HttpRequest.HttpMethod.GET, 0, "sport/info",
            new TypeToken<ReturnBean<SportDataBean>>() {
            }),

    //获取历史运动数据
    GET_HIS_SPORT_DATA(HttpRequest.HttpMethod.GET, 0, "sport/getHisStep",
            new TypeToken<ReturnBean<SportDataBean>>() {
            }),

    //获取运动目标
    GET_SPORT_GOAL(HttpRequest.HttpMethod.GET, 0, "sport/getGoal",
            new TypeToken<ReturnBean<SportDataBean>>() {
            }),

    //设置运动目标
    UPDATE_SPORT_GOAL(HttpRequest.HttpMethod.POST, 0, "sport/updateGoal",
            new TypeToken<ReturnBean<String>>() {
            }),

    //获取运动总数据
    SPORT_COUNT(HttpRequest.HttpMethod.POST, 0, "sport/step/count",
            new TypeToken<ReturnBean<StepCount>>() {
            }),

    //远程重启手表
    REMOTE_RESTART_WATCH(HttpRequest.HttpMethod.POST, 0, "cmd/remoteShutdown",
            new TypeToken<ReturnBean<Object>>() {
            }),

    //查询关注列表
    GET_FOLLOWERS(HttpRequest.HttpMethod.GET, 0, "monitor/list.json?"
            , new TypeToken<ReturnBean<List<FollowersNumberBean>>>() {
    }),

    //变更手表管理员
    CHANG_ADMIN(HttpRequest.HttpMethod.POST, 0, "monitor/transferAdmin",
            new TypeToken<ReturnBean<List<FollowersNumberBean>>>() {
            }),

    //提交FCM注册id
    POST_fCM_REGISTID(HttpRequest.HttpMethod.POST,0,"fcm/regId",
            new TypeToken<ReturnBean<String>>(){
            }),


    //查询上课模式列表
    GET_CLASS_MODEL_LIST(HttpRequest.HttpMethod.GET, 0, "holderClassTime/getClassTime",
            new TypeToken<ReturnBean<List<ClassModelBean>>>() {
            }),

    //设置上课模式
    SET_CLASS_MODEL(HttpRequest.HttpMethod.POST, 0, "holderClassTime/setClassTime",
            new TypeToken<ReturnBean<List<ClassModelBean>>>() {
            }),

    //删除上课模式
    DELETE_CLASS_MODEL(HttpRequest.HttpMethod.POST, 0, "holderClassTime/deleteClassTime",
            new TypeToken<ReturnBean<List<ClassModelBean>>>() {
            }),

    //编辑上课模式
    EDIT_CLASS_MODEL(HttpRequest.HttpMethod.POST, 0, "holderClassTime/editClassTime",
            new TypeToken<ReturnBean<List<ClassModelBean>>>() {
            }),

    //获取计步奖励信息
    GET_STEP_REWARD_INFO(HttpRequest.HttpMethod.GET, 0, "sport/getStepRewardInfo",
            new TypeToken<ReturnBean<StepRewardInfoBean>>() {
            }),


    //上传推送信息
    UPLOAD_PUSH_INFO(HttpRequest.HttpMethod.POST, 0, "member/init",
            new TypeToken<ReturnBean<List<String>>>() {
            })
    ;


    /**
     * Either a path relative to one of the App hosts or a complete URL, depending on type; within
     * this enum it is read only through getUrl, never directly.
     */
    private final String url;
    /**
     * The verb the request must use; it is kept separate from url, so a GET and a POST constant
     * may share a path.
     */
    private final HttpRequest.HttpMethod method;
    /**
     * Host-selection code compared in getUrl against BaseApi.NORMAL_API and BaseApi.FILE_API; any
     * other value leaves url untouched.
     */
    private final int type;
    /**
     * Held as a raw TypeToken, so the generic parameter is lost at this field's declared type,
     * although the token object still carries the full parameterized type for Gson.
     */
    private final TypeToken typeToken;

    /**
     * Arguments arrive as method, type, url, token, an order unlike the field declarations; every
     * constant passes them positionally, so a new constant must follow this parameter order.
     */
    private ApiEnum(HttpRequest.HttpMethod method, int type, String url, TypeToken typeToken) {
        this.url = url;
        this.method = method;
        this.type = type;
        this.typeToken = typeToken;
    }

    /**
     * Exposes the raw host code so code outside the enum can distinguish relative endpoints from
     * absolute ones without parsing the URL.
     */
    public int getType() {
        return type;
    }

    /**
     * Builds the address at call time rather than at construction, so if App's host fields are
     * reassigned, later calls see the new hosts. For example, GET_HOLDER_LIST returns
     * App.REAL_API_HOST followed by "holder/list.json".
     */
    public String getUrl() {
        // Type codes are compared by value against the BaseApi constants, so an entry's meaning
        // depends on which constant its integer equals.
        if (type == BaseApi.NORMAL_API) {
            return App.REAL_API_HOST + url;
        } else if (type == BaseApi.FILE_API) {
            return App.REAL_FILE_HOST + url;
        } else {
            // The fallback covers every code matching neither constant, returning the stored
            // string as a full URL with no host prepended.
            return url;
        }

    }

    /**
     * Returns the stored verb unchanged; getUrl never inspects it, so host choice and verb are
     * independent.
     */
    public HttpRequest.HttpMethod getMethod() {
        return method;
    }

    /**
     * The returned token is raw; calling getType on it gives the full parameterized Type, such as
     * ReturnBean<List<HolderBean>>, which Gson needs to build the nested generic result.
     */
    public TypeToken getTypeToken() {
        return typeToken;
    }
}
