// Stand-in for the Polyv video SDK's prepared listener.
package com.easefun.polyvsdk.ijk;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface OnPreparedListener {
    void onPrepared(IMediaPlayer mp);
}
