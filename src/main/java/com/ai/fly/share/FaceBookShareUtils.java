/*
 * Shares links, images and videos to Facebook from one Activity, either through the Facebook SDK
 * share dialog or through explicit intents. The constructor creates one CallbackManager and one
 * ShareDialog, and every dialog share on this instance reuses them. shareLink and
 * shareVideoWithHashtag build SDK content and first drop the callback held under the dialog's
 * request code. They then register an adapter around the caller's ShareCallback and show the
 * dialog. If the dialog cannot show, they check that the app is installed, launch it, re-test, and
 * may recurse, guarded by the shared hasRetried flag. Image, Reels and Story sharing skip the
 * dialog and start intents with a MediaStore or ShareUriUtils Uri, chosen by storage mode.
 */
package com.ai.fly.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import app.log2.LogFacade;
import storage.StorageCompat;
import com.ai.fly.base.R;
import com.ai.fly.utils.MediaStoreUtil;
import com.ai.fly.utils.ShareUriUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.dralavo.commonutil.util.ToastUtil;
import com.yy.mobile.config.BasicConfig;

import java.io.File;

import tv.athena.util.RuntimeInfo;

public class FaceBookShareUtils {

    public Activity activity;
    /**
     * One manager is created per instance and used for every dialog callback registration.
     * unregisterCallback2 casts it to CallbackManagerImpl so it can drop a registration by request
     * code.
     */
    public CallbackManager callbackManager;
    public ShareDialog shareDialog;
    /**
     * Read and set by shareLink and shareVideoWithHashtag, and never reset in this class. Once
     * set, later calls on the same instance that still cannot show the dialog go straight to the
     * error toast.
     */
    public boolean hasRetried = false;

    public FaceBookShareUtils(Activity activity) {
        this.activity = activity;
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this.activity);
    }

    /**
     * Treats the app as installed when the PackageManager returns a launch intent for its package.
     * A null intent means there is no launchable activity for it.
     */
    public final boolean isFacebookInstalled(){
        PackageManager pm = BasicConfig.getInstance().getAppContext().getPackageManager();
        Intent intent  = pm.getLaunchIntentForPackage("com.facebook.katana");
        return null != intent;
    }

    public void release() {
        unregisterCallback2();
    }

    /**
     * Starts the app from the application context so that canShow can be tested again afterwards.
     * Any exception from the launch is logged and swallowed, so callers learn the outcome only by
     * re-checking canShow.
     */
    public final void openFacebookApp() {
        PackageManager packageManager = RuntimeInfo.getAppContext().getPackageManager();
        Intent appStartIntent = packageManager.getLaunchIntentForPackage("com.facebook.katana");
        try {
            RuntimeInfo.getAppContext().startActivity(appStartIntent);
        } catch (Exception e) {
            LogFacade.errorWithCause("FaceBookShareUtils", "open facebook failed", e);
        }
    }

    /**
     * Wraps the caller's ShareCallback in FacebookCallbackAdapter and registers it on the dialog.
     * The share methods here call unregisterCallback2 just before this, so the registration under
     * the dialog's request code is the newest caller's.
     */
    public final void registerShareCallback(ShareCallback callback) {
        if (shareDialog != null && callbackManager != null) {
            shareDialog.registerCallback(callbackManager, new FacebookCallbackAdapter(callback));
        }
    }

    /**
     * An empty url reports an error through the callback, if one was given, and shows nothing.
     * Otherwise the link is shared with a hashtag built from the default tag plus the optional
     * content text.
     */
    public void shareLink(String content, String url, ShareCallback callback) {
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onError(new Exception("url is null"));
            }
            return;
        }
        boolean isOpenApp = false;
        String defaultTags = getDefaultHashtag();
        String tags = "";
        if (!TextUtils.isEmpty(content)) {
            tags = " " + content;
        }

        // Example: content "hello" gives tags " hello", so the hashtag becomes the default tag
        // followed by " hello". Empty content leaves the default tag alone.
        defaultTags = defaultTags + tags;
        ShareHashtag shareHashtag = new ShareHashtag.Builder()
                .setHashtag(defaultTags)
                .build();

        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .setShareHashtag(shareHashtag)
                .build();
        // The fallback runs in steps. If the app is missing, it stops with a toast. Otherwise it
        // tests canShow again, and if that still fails it launches the app and sets isOpenApp to
        // record this.
        boolean canShow = shareDialog.canShow(ShareLinkContent.class);
        if (!canShow) {
            if (!isFacebookInstalled()) {
                ToastUtil.show(R.string.facebook_not_install);
                return;
            }
            canShow = shareDialog.canShow(ShareLinkContent.class);
        }
        if (!canShow) {
            openFacebookApp();
            canShow = shareDialog.canShow(ShareLinkContent.class);
            isOpenApp = true;
        }
        if (canShow && callbackManager != null) {
            // Clears any callback left under this request code by an earlier share before the new
            // one is registered.
            unregisterCallback2();
            registerShareCallback(callback);
            shareDialog.show(linkContent);
        } else {
            // A recursive retry happens only when this call launched the app and hasRetried is
            // still false. The flag is set after the recursive call returns.
            if (!hasRetried && isOpenApp) {
                shareLink(content, url, callback);
                hasRetried = true;
            } else {
                ToastUtil.show(R.string.share_error);
            }
        }
    }


    /**
     * Sends a local image through a chooser whose intent is restricted to the Facebook package. It
     * returns true once the chooser starts. A null path returns false, and a launch failure shows
     * the share-error toast and returns false.
     */
    public boolean shareImage(String filePath) {
        // 图片分享
        if (filePath == null) {
            return false;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        Uri fileUri;

        // When StorageCompat reports that file Uris are not usable, the image is inserted into
        // MediaStore and its content Uri is shared. Otherwise ShareUriUtils builds a share Uri for
        // the file.
        if (!StorageCompat.useFileUri()) {
            File src = new File(filePath);
            fileUri = MediaStoreUtil.insertImageUri(filePath, src.getName(), "result_image");
        } else {
            fileUri = ShareUriUtils.getShareUriWithOption(activity, new File(filePath), true);
        }

        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        // The read grant lets the receiving app open the Uri in EXTRA_STREAM. NEW_TASK is set
        // alongside it.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.facebook.katana");
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.str_share_to)));
            return true;
        } catch (Exception e) {
            ToastUtil.show(R.string.share_error);
        }
        return false;
    }

    public void shareVideo(String filePath, ShareCallback callback) {
        shareVideoWithHashtag(filePath, getDefaultHashtag(), callback);
    }

    /**
     * Follows the same dialog flow as shareLink, but with ShareVideoContent. Here canShow is
     * tested against the built content rather than the content class. An empty filePath is
     * reported to the callback, and an empty hashtag falls back to the default tag.
     */
    public void shareVideoWithHashtag(String filePath, String hashtag, ShareCallback callback) {
        if (TextUtils.isEmpty(filePath)) {
            if (callback != null) {
                callback.onError(new Exception("filePath is null"));
            }
            return;
        }

        Uri videoFileUri;
        boolean isOpenApp = false;
        // When file Uris are allowed, this method passes a plain Uri.fromFile to ShareVideo. The
        // intent-based methods use the ShareUriUtils Uri instead.
        if (!StorageCompat.useFileUri()) {
            File src = new File(filePath);
            videoFileUri =  MediaStoreUtil.insertVideoUri(filePath, src.getName(), "result_image");
        } else {
             videoFileUri = Uri.fromFile(new File(filePath));
        }

        ShareVideo shareVideo = new ShareVideo.Builder()
                .setLocalUrl(videoFileUri)
                .build();
        if (TextUtils.isEmpty(hashtag)) {
            hashtag = getDefaultHashtag();
        }
        ShareHashtag shareHashtag = new ShareHashtag.Builder()
                .setHashtag(hashtag)
                .build();

        ShareVideoContent sharePhotoContent = new ShareVideoContent.Builder()
                .setVideo(shareVideo)
                .setShareHashtag(shareHashtag)
                .build();


        boolean canShow = shareDialog.canShow(sharePhotoContent);
        if (!canShow) {
            if (!isFacebookInstalled()) {
                ToastUtil.show(R.string.facebook_not_install);
                return;
            }
            canShow = shareDialog.canShow(sharePhotoContent);
        }
        if (!canShow) {
            openFacebookApp();
            canShow = shareDialog.canShow(sharePhotoContent);
            isOpenApp = true;
        }
        if (canShow && callbackManager != null) {
            unregisterCallback2();
            registerShareCallback(callback);
            shareDialog.show(sharePhotoContent);
        } else {
            if (!hasRetried && isOpenApp) {
                // The retry receives the already-resolved hashtag, so it uses the same tag as the
                // first attempt.
                shareVideoWithHashtag(filePath, hashtag, callback);
                hasRetried = true;
            } else {
                ToastUtil.show(R.string.share_error);
            }
        }
    }

    /**
     * 分享视频到 Facebook 上的 Reels 中
     *
     * @param facebookAppID facebook 的应用 ID
     */
    public void shareVideoToReels(String filePath, String facebookAppID) {

        // Starts the Reels share action directly and passes the app ID as a platform extra. The
        // data Uri is built the same way as in shareImage and is typed video/mp4.
        Intent intent = new Intent("com.facebook.reels.SHARE_TO_REEL");
        intent.putExtra("com.facebook.platform.extra.APPLICATION_ID", facebookAppID);

        Uri fileUri;
        if (!StorageCompat.useFileUri()) {
          File src = new File(filePath);
          fileUri = MediaStoreUtil.insertVideoUri(filePath, src.getName(), "result_image");
        } else {
            fileUri = ShareUriUtils.getShareUriWithOption(activity, new File(filePath), true);
        }

        intent.setDataAndType(fileUri, "video/mp4");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // 系统会跳转到 Facebook 的分享界面
        try {
            // The result comes back to the activity under request code 1001. A missing handler or
            // any other launch failure is only printed, so the caller gets no signal.
            activity.startActivityForResult(intent, 1001);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 分享视频到 Facebook 上的 Story 中
     *
     * @param facebookAppId facebook 的应用 ID
     * @param attributionURL Facebook 的归属链接
     */
    public void shareVideoToStory(String filePath, String facebookAppId, String attributionURL) {
        Uri fileUri;
        // Builds the video Uri the same way as shareVideoToReels.
        if (!StorageCompat.useFileUri()) {
           File src = new File(filePath);
           fileUri = MediaStoreUtil.insertVideoUri(filePath, src.getName(), "result_image");
        } else {
          fileUri = ShareUriUtils.getShareUriWithOption(activity, new File(filePath), true);
        }

        Intent intent = new Intent("com.facebook.stories.ADD_TO_STORY");
        intent.setDataAndType(fileUri, "video/mp4");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("com.facebook.platform.extra.APPLICATION_ID", facebookAppId);
        // content_url carries the attribution link, sent alongside the app ID.
        intent.putExtra("content_url", attributionURL);
        try {
            // The Story action is fired only when resolveActivity finds a handler. On a device
            // without one, the method returns without doing anything.
            if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
                activity.startActivityForResult(intent, 1001);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the registration under the dialog's current request code. This works only when the
     * manager is the SDK's CallbackManagerImpl; otherwise nothing is removed.
     */
    public final void unregisterCallback2() {
        if (callbackManager != null && callbackManager instanceof CallbackManagerImpl) {
            if (shareDialog != null) {
                int requestCode = shareDialog.getRequestCode();
                ((CallbackManagerImpl) callbackManager).unregisterCallback(requestCode);
            }
        }
    }

    public final String getDefaultHashtag() {
        return "#MvBit";
    }

    /**
     * Passes each SDK share outcome on to the app's ShareCallback. The Sharer.Result is dropped on
     * success, and all events are ignored when the listener is null.
     */
    public static class FacebookCallbackAdapter implements FacebookCallback<Sharer.Result> {

        public ShareCallback listener;

        public FacebookCallbackAdapter(ShareCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            if (listener != null) {
                listener.onSuccess();
            }
        }

        @Override
        public void onCancel() {
            if (listener != null) {
                listener.onCancel();
            }
        }

        @Override
        public void onError(FacebookException e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    /**
     * Callback contract for dialog-based shares. onError also receives the "url is null" and
     * "filePath is null" exceptions that are raised before any dialog is shown.
     */
    public interface ShareCallback {
        void onSuccess();

        void onCancel();

        void onError(Exception e);
    }
}
