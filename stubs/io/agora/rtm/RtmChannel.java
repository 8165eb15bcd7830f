// Stand-in for Agora RTM's RtmChannel: no RTM service here; joining and leaving succeed at once.
package io.agora.rtm;

public class RtmChannel {

    RtmChannel() {
    }

    public void join(ResultCallback<Void> callback) {
        callback.onSuccess(null);
    }

    public void leave(ResultCallback<Void> callback) {
        callback.onSuccess(null);
    }
}
