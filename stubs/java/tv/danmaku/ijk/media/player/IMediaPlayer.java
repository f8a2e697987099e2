// Stand-in for ijkplayer's IMediaPlayer: no native player can be had here; only the error listener type.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
