// Stand-in for ExoPlayer 2's RenderersFactory, which no registry here serves: the type only, as this app names it.
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
