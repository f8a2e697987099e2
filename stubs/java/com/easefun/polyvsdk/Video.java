// Stand-in for the Polyv video SDK's Video: only the HLS speed type the player is given.
package com.easefun.polyvsdk;

public class Video {
    public enum HlsSpeedType { SPEED_1X }
}
