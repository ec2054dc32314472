// Stand-in for ExoPlayer 2's TrackSelection, which no registry here serves: the type only, as this app names it.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
