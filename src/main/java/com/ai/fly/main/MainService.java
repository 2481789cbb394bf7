/*
 * Main-module entry points reached through Axis: starting the app flow, reading the build time and
 * a cached profile, and opening recording, web view and chat screens.
 */
package com.ai.fly.main;

import profile.CachedProfile;

import android.content.Context;

import androidx.annotation.Keep;

@Keep
public interface MainService {

    void start(Context context,String from);

    String getBuildTime();

    CachedProfile getSimpleUserProfile();

    void toRecordActivity(Context from);

    void toJssdkWebView(Context from,String jssdk);

    void toLuLuChatChannelList(Context from,long channelId,String role);

    void toLuLuChatPlayVideo(Context from,long roomIdVideoId);
}
