// Stand-in for ExoPlayer 2's ExoPlayer, which no registry here serves: the playback states and the
// listener that SimpleExoPlayer reports to. The callbacks are default methods, so a listener
// overrides only those it needs.
package com.google.android.exoplayer2;

public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface EventListener {

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onPlayerError(Exception error) {
        }
    }
}
