// Stand-in for Agora RTM's RtmMessage: no RTM service here, so this message type carries nothing.
package io.agora.rtm;

/**
 * Agora's RtmMessage is abstract and offers getText and setText; this one is concrete and has
 * neither.
 */
public class RtmMessage {
}
