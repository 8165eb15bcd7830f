// Stand-in for Agora RTM's RtmChannel: joining needs a logged-in user; results go to the callback
// on the SDK's thread. Other members' events reach the app through getListener().
package io.agora.rtm;

public class RtmChannel {

    private final RtmClient client;
    private final String channelId;
    private final RtmChannelListener listener;
    private boolean joined;

    RtmChannel(RtmClient client, String channelId, RtmChannelListener listener) {
        this.client = client;
        this.channelId = channelId;
        this.listener = listener;
    }

    public void join(ResultCallback<Void> callback) {
        synchronized (client) {
            if (client.getUserId() == null) {
                RtmClient.fail(callback, RtmClient.ERR_NOT_LOGGED_IN);
                return;
            }
            joined = true;
        }
        RtmClient.succeed(callback, null);
    }

    public void leave(ResultCallback<Void> callback) {
        left();
        RtmClient.succeed(callback, null);
    }

    synchronized void left() {
        joined = false;
    }

    public synchronized boolean isJoined() {
        return joined;
    }

    public String getId() {
        return channelId;
    }

    /** The listener the app gave: other members' events are driven through it. */
    public RtmChannelListener getListener() {
        return listener;
    }
}
