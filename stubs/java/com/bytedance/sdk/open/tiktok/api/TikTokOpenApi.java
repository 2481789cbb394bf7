// Stand-in for the TikTok Open SDK's api entry (com.bytedance.sdk.open.tiktok.api.TikTokOpenApi).
package com.bytedance.sdk.open.tiktok.api;

import com.bytedance.sdk.open.tiktok.share.Share;

public interface TikTokOpenApi {

    boolean isAppInstalled();

    /** Hands [request] to the TikTok app; false when it could not be sent. */
    boolean share(Share.Request request);
}
