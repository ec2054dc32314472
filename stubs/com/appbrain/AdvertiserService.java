// Stand-in for the AppBrain ad SDK's advertiser service, which is not rebuilt here: conversion
// events are logged, not sent.
package com.appbrain;

import android.util.Log;

public class AdvertiserService {

    public void sendConversionEvent(String name, int value) {
        Log.i("AppBrain", "conversion event " + name + " " + value);
    }
}
