// Stand-in for Agora RTM's RtmMediaOperationProgress: no RTM service here, so this media operation progress type carries nothing.
package io.agora.rtm;

public class RtmMediaOperationProgress {
}
