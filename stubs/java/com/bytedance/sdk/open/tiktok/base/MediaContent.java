// Stand-in for the TikTok Open SDK's share content (com.bytedance.sdk.open.tiktok.base.MediaContent).
package com.bytedance.sdk.open.tiktok.base;

public class MediaContent {
    public IMediaObject mMediaObject;
}
