// Stand-in for ExoPlayer 2's ExtractorsFactory, which no registry here serves: the type only, as this app names it.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
