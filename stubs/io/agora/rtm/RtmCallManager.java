// Stand-in for Agora RTM's RtmCallManager: sends, cancels, accepts and refuses call invitations for
// the logged-in user and records them; results and this side's events go out on the SDK's thread.
// What the invited or inviting peer does reaches the app through getEventListener().
package io.agora.rtm;

import java.util.ArrayList;
import java.util.List;

public class RtmCallManager {

    private final RtmClient client;
    private RtmCallEventListener listener;
    private final List<LocalInvitation> sent = new ArrayList<LocalInvitation>();
    private final List<RemoteInvitation> accepted = new ArrayList<RemoteInvitation>();
    private final List<RemoteInvitation> refused = new ArrayList<RemoteInvitation>();

    RtmCallManager(RtmClient client) {
        this.client = client;
    }

    public synchronized void setEventListener(RtmCallEventListener listener) {
        this.listener = listener;
    }

    /** The listener the app gave: the peer's side of a call is driven through it. */
    public synchronized RtmCallEventListener getEventListener() {
        return listener;
    }

    public LocalInvitation createLocalInvitation(String calleeId) {
        return new LocalInvitation(calleeId);
    }

    /**
     * This only checks for a logged-in user and marks the invitation sent. Unlike Agora RTM, no
     * callee is reached, so this call is never followed by onLocalInvitationReceivedByPeer,
     * accepted, refused or failure events.
     */
    public synchronized void sendLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        if (client.getUserId() == null) {
            RtmClient.fail(callback, RtmClient.ERR_NOT_LOGGED_IN);
            return;
        }
        invitation.setState(LocalInvitation.SENT);
        sent.add(invitation);
        RtmClient.succeed(callback, null);
    }

    /** Only an invitation still on its way or waiting for an answer can be canceled. */
    public synchronized void cancelLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        if (invitation.getState() != LocalInvitation.SENT) {
            RtmClient.fail(callback, 1);
            return;
        }
        invitation.setState(LocalInvitation.CANCELED);
        RtmClient.succeed(callback, null);
        RtmCallEventListener l = listener;
        RtmClient.post(() -> l.onLocalInvitationCanceled(invitation));
    }

    public synchronized void acceptRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        if (invitation == null) {
            RtmClient.fail(callback, 1);
            return;
        }
        accepted.add(invitation);
        RtmClient.succeed(callback, null);
        RtmCallEventListener l = listener;
        RtmClient.post(() -> l.onRemoteInvitationAccepted(invitation));
    }

    public synchronized void refuseRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        if (invitation == null) {
            RtmClient.fail(callback, 1);
            return;
        }
        refused.add(invitation);
        RtmClient.succeed(callback, null);
        RtmCallEventListener l = listener;
        RtmClient.post(() -> l.onRemoteInvitationRefused(invitation));
    }

    /** The invitations sent, oldest first. */
    public synchronized List<LocalInvitation> getSent() {
        return new ArrayList<LocalInvitation>(sent);
    }

    public synchronized List<RemoteInvitation> getAccepted() {
        return new ArrayList<RemoteInvitation>(accepted);
    }

    public synchronized List<RemoteInvitation> getRefused() {
        return new ArrayList<RemoteInvitation>(refused);
    }
}
