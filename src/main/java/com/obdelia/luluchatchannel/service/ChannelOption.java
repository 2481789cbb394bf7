package com.obdelia.luluchatchannel.service;

import videofeed.RetrofitVideoApi;

/**
 * The video channel's settings, handed to ChannelManager when the channel opens: the app's version,
 * country, user agent and device, the player's cache folder, and the classes ChannelManager makes its
 * feed service (by default the feed's Retrofit API) and its statistics reporter from.
 */
public class ChannelOption {
    public boolean debug;
    public String version = "";
    public String country = "";
    public String agent = "";
    public String cacheDir = "";
    public String gpDeepLink = "";
    public String deviceId = "";
    public String gslbAppId = "";
    public Class<?> channelService = RetrofitVideoApi.class;
    public Class<?> statisticClass;

    public boolean isDebug() {
        return debug;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getCountry() {
        return country;
    }
}
