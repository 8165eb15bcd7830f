// Stand-in for Agora RTM's RtmCallManager: no RTM service here; invitation calls succeed at once, no events arrive.
package io.agora.rtm;

public class RtmCallManager {

    RtmCallManager() {
    }

    /** Nothing is ever reported to the listener. */
    public void setEventListener(RtmCallEventListener listener) {
    }

    public LocalInvitation createLocalInvitation(String calleeId) {
        return new LocalInvitation(calleeId);
    }

    public void sendLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        callback.onSuccess(null);
    }

    public void cancelLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        callback.onSuccess(null);
    }

    public void acceptRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        callback.onSuccess(null);
    }

    public void refuseRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        callback.onSuccess(null);
    }
}
