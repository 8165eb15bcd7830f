// Stand-in for Agora RTM's RtmClient: no RTM service here; login, logout and channel calls succeed at once.
package io.agora.rtm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class RtmClient {

    private final RtmCallManager callManager = new RtmCallManager();

    private RtmClient() {
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) {
        return new RtmClient();
    }

    public static String getSdkVersion() {
        return "stand-in";
    }

    public RtmCallManager getRtmCallManager() {
        return callManager;
    }

    public void login(String token, String userId, ResultCallback<Void> callback) {
        callback.onSuccess(null);
    }

    public void logout(ResultCallback<Void> callback) {
        callback.onSuccess(null);
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        return new RtmChannel();
    }

    /** No user has attributes here: the list is empty. */
    public void getUserAttributes(String peerId, ResultCallback<List<RtmAttribute>> callback) {
        callback.onSuccess(new ArrayList<RtmAttribute>());
    }

    public void release() {
    }
}
