// Stand-in for ExoPlayer 2's DataSource, which no registry here serves: the type only, as this app names it.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
