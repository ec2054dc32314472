// Stand-in for ExoPlayer 2's MediaSource, which no registry here serves: where the stream is.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {

    Uri getUri();
}
