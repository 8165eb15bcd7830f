// Stand-in for Agora RTM's RtmFileMessage: no RTM service here, so this file message type carries nothing.
package io.agora.rtm;

/**
 * Agora's RtmFileMessage extends RtmMessage; this one does not.
 */
public class RtmFileMessage {
}
