package com.brasavel.capsule.ui.video;

import io.agora.rtm.RtmClient;

/**
 * Base for signalling. Subclasses supply the RTM client and report results through the callback
 * rather than return values, with logout as the one exception.
 */
public abstract class AgoraManager {

    /**
     * Holds at most one listener and stays null until one is set, so subclasses must check it
     * before firing events.
     */
    protected AgoraCallBack callback;

    /**
     * 信令事件回调接口
     */
    public interface AgoraCallBack {

        /**
         * 回调方法
         *
         * @param eventType 事件类型
         * @param args      事件对应的参数
         */
        void onSignalEvent(int eventType, Object... args);
    }

    /**
     * 获取RTM信令
     * @return RTM信令
     */
    public abstract RtmClient getRtmSignal();

    public abstract Object getSDKVersion();

    public void setAgoraCallBackListener(AgoraCallBack listener) {
        // Replaces any earlier listener; passing null clears it.
        this.callback = listener;
    }


    /**
     * 登录信令
     *
     * @param account 账号
     * @param token   认证后的token
     * @param appId   声网分配的id
     */
    public abstract void login(final String account, String token, String appId);

    /**
     * 信令退出
     *
     * @return 退出结果 true为成功否则为失败
     */
    public abstract boolean logout();

    /**
     * 查询用户属性
     *
     * @param peerId 对方账号
     */
    public abstract void getUserAttributes(final String peerId);

    /**
     * 主呼通话邀请
     *
     * @param channelName 音视频通道名称
     * @param peerId      邀请对方账号
     */
    public abstract void inviteUser(String channelName, String peerId);

    /**
     * 创建并加入音视频通道
     */
    public abstract void joinChannelAsCreator(String channelName);

    /**
     * 被呼者接受通话邀请
     *
     * @param peerId    对方账号
     * @param channelId 邀请对方加入的音视频通道
     * @param inviteId  邀请id
     * @param response  邀请反馈
     */
    public abstract void channelInviteAccept(String peerId, String channelId, int inviteId, String response);

    /**
     * 被呼者拒绝通话邀请
     *
     * @param peerId    对方账号
     * @param channelId 邀请对方加入的音视频通道
     * @param inviteId  邀请id
     * @param response  邀请反馈
     */
    public abstract void channelInviteRefuse(String peerId, String channelId, int inviteId, String response);

    /**
     * 加入音视频通道
     */
    public abstract void joinChannelAsInvitee(String channelId);

    /**
     * 离开频道
     */
    public abstract void leaveChannel(String channelId, String peerId);

    public abstract void release();
}
