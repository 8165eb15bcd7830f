// Stand-in for Agora RTC's Constants: the result code and channel profile the app uses.
package io.agora.rtc;

public class Constants {
    public static final int ERR_OK = 0;
    public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
}
