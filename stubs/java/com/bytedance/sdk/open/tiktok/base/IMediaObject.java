// Stand-in for the TikTok Open SDK's shared media kind (com.bytedance.sdk.open.tiktok.base).
package com.bytedance.sdk.open.tiktok.base;

public interface IMediaObject {
}
