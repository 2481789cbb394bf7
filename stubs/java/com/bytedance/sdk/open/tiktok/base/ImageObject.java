// Stand-in for the TikTok Open SDK's image media (com.bytedance.sdk.open.tiktok.base.ImageObject).
package com.bytedance.sdk.open.tiktok.base;

import java.util.ArrayList;

public class ImageObject implements IMediaObject {
    public ArrayList<String> mImagePaths;
}
