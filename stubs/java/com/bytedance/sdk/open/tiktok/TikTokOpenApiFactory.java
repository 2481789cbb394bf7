// Stand-in for the TikTok Open SDK (com.bytedance.sdk.open.tiktok), which Maven Central does not
// serve. The stand-in API reports TikTok as not installed and shares nothing.
package com.bytedance.sdk.open.tiktok;

import android.app.Activity;

import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.bytedance.sdk.open.tiktok.share.Share;

public class TikTokOpenApiFactory {

    public static TikTokOpenApi create(Activity activity) {
        return new TikTokOpenApi() {
            @Override
            public boolean isAppInstalled() {
                return false;
            }

            @Override
            public boolean share(Share.Request request) {
                return false;
            }
        };
    }
}
