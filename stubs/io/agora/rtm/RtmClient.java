// Stand-in for Agora RTM's RtmClient: no Agora server here. It logs one user in and out and creates
// channels, and reports each result through the callback it was given, on its own thread as the
// SDK does. What the other side does reaches the app through the listeners the app registered
// (getChannel(id).getListener(), getRtmCallManager().getEventListener()).
package io.agora.rtm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RtmClient {

    /** Error code of a login while a user is logged in already. */
    static final int ERR_ALREADY_LOGGED_IN = 8;
    /** Error code of a call that needs a logged-in user. */
    static final int ERR_NOT_LOGGED_IN = 101;

    private static final ExecutorService EVENTS = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "rtm-stand-in-events");
        t.setDaemon(true);
        return t;
    });

    private final RtmClientListener listener;
    private final RtmCallManager callManager = new RtmCallManager(this);
    private final Map<String, RtmChannel> channels = new HashMap<String, RtmChannel>();
    private String userId;

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) {
        // Context and appId are unused here, while the Agora RTM SDK uses the App ID to identify
        // the project.
        return new RtmClient(listener);
    }

    public static String getSdkVersion() {
        // Fixed text here instead of the Agora RTM SDK's version string.
        return "stand-in";
    }

    /** Runs an event on the SDK's thread. */
    static void post(Runnable event) {
        EVENTS.execute(event);
    }

    static <T> void succeed(ResultCallback<T> callback, T result) {
        if (callback != null) {
            post(() -> callback.onSuccess(result));
        }
    }

    static void fail(ResultCallback<?> callback, int code) {
        if (callback != null) {
            post(() -> callback.onFailure(new ErrorInfo(code)));
        }
    }

    public RtmCallManager getRtmCallManager() {
        return callManager;
    }

    public synchronized void login(String token, String userId, ResultCallback<Void> callback) {
        // The token is ignored here, while Agora RTM uses it to authenticate the login.
        if (userId == null || userId.isEmpty()) {
            fail(callback, 2);
        } else if (this.userId != null) {
            fail(callback, ERR_ALREADY_LOGGED_IN);
        } else {
            this.userId = userId;
            succeed(callback, null);
        }
    }

    public synchronized void logout(ResultCallback<Void> callback) {
        userId = null;
        for (RtmChannel channel : channels.values()) {
            channel.left();
        }
        succeed(callback, null);
    }

    /** The user logged in now, or null. */
    public synchronized String getUserId() {
        return userId;
    }

    public synchronized RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        RtmChannel channel = new RtmChannel(this, channelId, listener);
        channels.put(channelId, channel);
        return channel;
    }

    /** The channel last created under this id, or null. */
    public synchronized RtmChannel getChannel(String channelId) {
        return channels.get(channelId);
    }

    /** No user has attributes here: the list is empty. */
    public void getUserAttributes(String peerId, ResultCallback<List<RtmAttribute>> callback) {
        succeed(callback, new ArrayList<RtmAttribute>());
    }

    public synchronized void release() {
        userId = null;
        channels.clear();
    }
}
