// Stand-in for Agora RTM's RtmChannelAttribute: no RTM service here, so this channel attribute type carries nothing.
package io.agora.rtm;

public class RtmChannelAttribute {
}
