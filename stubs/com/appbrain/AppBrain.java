// Stand-in for the AppBrain ad SDK, which is not rebuilt here: it hands out the advertiser service.
package com.appbrain;

public class AppBrain {

    private static final AdvertiserService advertiserService = new AdvertiserService();

    public static AdvertiserService getAdvertiserService() {
        return advertiserService;
    }
}
