// Stand-in for the TikTok Open SDK's video media (com.bytedance.sdk.open.tiktok.base.VideoObject).
package com.bytedance.sdk.open.tiktok.base;

import java.util.ArrayList;

public class VideoObject implements IMediaObject {
    public ArrayList<String> mVideoPaths;
}
