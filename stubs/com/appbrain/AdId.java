// Stand-in for the AppBrain ad SDK's ad placements, which are not rebuilt here.
package com.appbrain;

public enum AdId {
    LEVEL_COMPLETE
}
