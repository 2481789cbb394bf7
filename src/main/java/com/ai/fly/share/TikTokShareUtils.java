/*
 * Shares one image or video through the TikTok Open SDK. Each share call checks its inputs and
 * creates a TikTokOpenApi from the activity. It then builds a Share.Request with a single media
 * path and a single hashtag, and returns the SDK's share result. From Android Q on, the file is
 * first inserted into MediaStore, and its content Uri string replaces the raw path.
 */
package com.ai.fly.share;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory;
import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.bytedance.sdk.open.tiktok.base.ImageObject;
import com.bytedance.sdk.open.tiktok.base.MediaContent;
import com.bytedance.sdk.open.tiktok.base.VideoObject;
import com.bytedance.sdk.open.tiktok.share.Share;
import com.ai.fly.utils.MediaStoreUtil;
import com.dralavo.commonutil.util.HashUtils;

import java.io.File;
import java.util.ArrayList;

public class TikTokShareUtils {

    /**
     * Creates a new TikTokOpenApi on each call and asks the SDK whether the app is installed.
     */
    public static boolean isTikTokInstalled(Activity activity) {
        TikTokOpenApi tiktokOpenApi = TikTokOpenApiFactory.create(activity);
        return tiktokOpenApi.isAppInstalled();
    }

    /**
     * Delegates with a fixed default tag.
     */
    public static boolean shareImage(Activity context, String uri) {
        return shareImageWithTag(context, uri, "VFly");
    }

    public static boolean shareImageWithTag(Activity context, String uri, String tag) {
        String shareFileUri = uri;

        if (context == null || TextUtils.isEmpty(uri)) {
            return false;
        }

        // From Android Q on, the file is registered in MediaStore first and its content URI is
        // shared in place of the raw path. Inputs are checked above, before this insert.
        if (!MediaStoreUtil.isPreQ()) {
            File src = new File(uri);
            shareFileUri = MediaStoreUtil.insertImageUri(uri, src.getName(), "result_image").toString();
        }

        // Checked again after the MediaStore step, because shareFileUri may now hold the inserted
        // Uri's string rather than the input path.
        if (context == null || TextUtils.isEmpty(shareFileUri)) {
            return false;
        }

        TikTokOpenApi tiktokOpenApi = TikTokOpenApiFactory.create(context);
        Share.Request request = new Share.Request();
        ImageObject imageObject = new ImageObject();
        ArrayList<String> imageList = new ArrayList<>();
        imageList.add(shareFileUri);
        imageObject.mImagePaths = imageList;
        MediaContent mediaContent = new MediaContent();
        mediaContent.mMediaObject = imageObject;
        ArrayList<String> hashTagList = new ArrayList<>();
        hashTagList.add(tag);
        request.mHashTagList = hashTagList;
        request.mMediaContent = mediaContent;
        // The state is HashUtils.hash of the list's text form. For example, a single path p is
        // hashed as the string "[p]".
        request.mState = HashUtils.hash(imageList.toString());
        return tiktokOpenApi.share(request);
    }

    /**
     * Delegates with the same fixed default tag as shareImage.
     */
    public static boolean shareVideo(Activity context, String uri) {
        return shareVideoWithTag(context, uri, "VFly");
    }

    /**
     * Follows shareImageWithTag, except that the API object is created before the MediaStore step
     * and there is no check after the insert.
     */
    public static boolean shareVideoWithTag(Activity context, String uri, String tag) {
        if (context == null || TextUtils.isEmpty(uri)) {
            return false;
        }
        TikTokOpenApi tiktokOpenApi = TikTokOpenApiFactory.create(context);
        String shareFileUri = uri;

        if (!MediaStoreUtil.isPreQ()) {
            File src = new File(uri);
            shareFileUri = MediaStoreUtil.insertVideoUri(uri, src.getName(), "result_image").toString();
        }

        Share.Request request = new Share.Request();
        VideoObject videoObject = new VideoObject();
        ArrayList<String> videoList = new ArrayList<>();
        videoList.add(shareFileUri);
        videoObject.mVideoPaths = videoList;
        ArrayList<String> hashTagList = new ArrayList<>();
        hashTagList.add(tag);
        request.mHashTagList = hashTagList;
        MediaContent mediaContent = new MediaContent();
        mediaContent.mMediaObject = videoObject;
        request.mMediaContent = mediaContent;
        // As in the image flow, the state hashes the list text, for example "[p]" for one path p.
        request.mState = HashUtils.hash(videoList.toString());
        return tiktokOpenApi.share(request);
    }
}
