// Stand-in for the TikTok Open SDK's share request (com.bytedance.sdk.open.tiktok.share.Share).
package com.bytedance.sdk.open.tiktok.share;

import com.bytedance.sdk.open.tiktok.base.MediaContent;

import java.util.ArrayList;

public class Share {

    public static class Request {
        public ArrayList<String> mHashTagList;
        public MediaContent mMediaContent;
        public String mState;
    }
}
