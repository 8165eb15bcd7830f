// Stand-in for Agora RTM's RtmImageMessage: no RTM service here, so this image message type carries nothing.
package io.agora.rtm;

public class RtmImageMessage {
}
