// Stand-in for Agora RTM's LocalInvitation: a call invitation to a callee, with the channel id set on it.
package io.agora.rtm;

public class LocalInvitation {

    private final String calleeId;
    private String channelId;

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

    /** Always 0 (idle): no invitation is really delivered here. */
    public int getState() {
        return 0;
    }
}
