// Stand-in for Agora RTM's RtmAttribute: no RTM service here, so this attribute type carries nothing.
package io.agora.rtm;

public class RtmAttribute {
}
