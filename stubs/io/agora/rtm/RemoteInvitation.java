// Stand-in for Agora RTM's RemoteInvitation: a call invitation received from another user.
package io.agora.rtm;

public interface RemoteInvitation {
    String getCallerId();

    String getChannelId();

    int getState();
}
