// Stand-in for Agora RTM's RtmChannelMember: a member of an RTM channel.
package io.agora.rtm;

public interface RtmChannelMember {
    String getChannelId();
}
