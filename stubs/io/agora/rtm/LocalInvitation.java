// Stand-in for Agora RTM's LocalInvitation: a call invitation to a callee, with the channel id set on
// it and its state (0 not sent, 1 sent, 2 canceled).
package io.agora.rtm;

public class LocalInvitation {

    static final int SENT = 1;
    /**
     * Canceled is 2 here, while Agora RTM uses 5 for canceled and 2 for received by peer.
     */
    static final int CANCELED = 2;

    private final String calleeId;
    private String channelId;
    private int state;

    LocalInvitation(String calleeId) {
        this.calleeId = calleeId;
    }

    public String getCalleeId() {
        return calleeId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public synchronized int getState() {
        return state;
    }

    synchronized void setState(int state) {
        this.state = state;
    }
}
