/*
 * Static helpers that start share intents aimed at specific messaging and social apps by package
 * name, plus a text chooser that leaves those apps out. The media helpers check
 * MediaStoreUtil.isPreQ first and hand the whole share to LegacyShareUtils from Q on. Below Q they
 * turn the file path into a Uri with ShareUriUtils. The WhatsApp helpers resolve an Activity from
 * the context and call startActivityForResult with request code 2020, while the Messenger and
 * Instagram helpers start directly from the given context. Helpers that build their own intent
 * catch launch exceptions and return false, along with empty input and a missing or destroyed
 * activity.
 */
package com.ai.fly.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ai.fly.base.service.VFlyApkService;
import com.ai.fly.utils.MediaStoreUtil;
import com.ai.fly.utils.ShareUriUtils;
import com.dralavo.commonutil.util.PackageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.athena.core.axis.Axis;

public class ShareUtils {
    public static String getMimeType(String url) {
        url = url.toLowerCase(Locale.US);
        if (url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith(".png") || url.endsWith(".gif")) {
            return "image/*";
        } else if (url.endsWith(".mp4")) {
            return "video/mp4";
        } else {
            return "*/*";
        }
    }


    /**
     * 多图 分享  WHATS_APP 有效
     */
    public static boolean shareMultipleToWhatsApp(Context context, List<String> pathList, String text) {
        if (pathList != null && pathList.size() > 0) {
            Intent intent = new Intent();
            intent.setPackage("com.whatsapp");
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra("skip_preview", true);
            intent.setType("*/*");

                ArrayList<Uri> uriList = new ArrayList<>();
                for (String path : pathList) {
                    // Each path goes through ShareUriUtils regardless of Android version; this
                    // helper has no Q check.
                    uriList.add(ShareUriUtils.getShareUri(context,new File(path)));
                }

                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);

            if (!TextUtils.isEmpty(text)) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }

            // startActivityForResult needs a live Activity. If PackageUtil finds none behind the
            // context, or the one it finds is destroyed, the method returns false.
            Activity activity = PackageUtil.getActivity(context);

            if (activity == null || activity.isDestroyed()) {
                return false;
            }

            try {
                activity.startActivityForResult(intent, 2020);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }




    /**
     * Sends plain text to the Messenger package, starting from the given context. Empty text
     * returns false.
     */
    public static boolean shareTextToMessenger(Context context, String text) {
        if (!TextUtils.isEmpty(text)) {
            Intent intent = new Intent();
            intent.setPackage("com.facebook.orca");
            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);

            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
            }

        }
        return false;
    }

    /**
     * Unlike shareTextToMessenger, this helper does not check the text for emptiness. It also
     * launches through the host Activity for a result.
     */
    public static boolean shareTextToWhatsApp(Context context, String text) {
        Intent intent = new Intent();
        intent.setPackage("com.whatsapp");
        intent.setAction(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        Activity activity = PackageUtil.getActivity(context);

        if (activity == null || activity.isDestroyed()) {
            return false;
        }

        try {
            activity.startActivityForResult(intent, 2020);
            return true;
        } catch (Exception e) {
        }

        return false;
    }

    public static boolean shareImageToWhatsApp(Context context, String uri) {
        if(!MediaStoreUtil.isPreQ()){
           return LegacyShareUtils.shareImageToWhatsApp(context,uri,"");
        }
        if (!TextUtils.isEmpty(uri)) {
            Intent intent = new Intent();
            intent.setPackage("com.whatsapp");
            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("image/*");
            intent.putExtra("skip_preview", true);
            intent.putExtra(Intent.EXTRA_STREAM, ShareUriUtils.getShareUri(context, new File(uri)));

            Activity activity = PackageUtil.getActivity(context);

            if (activity == null || activity.isDestroyed()) {
                return false;
            }

            try {
                activity.startActivityForResult(intent, 2020);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * From Q on, this delegates to LegacyShareUtils. Below Q, a non-empty path is sent to
     * Messenger as video/mp4, starting from the given context.
     */
    public static boolean shareVideoToMessenger(Context context, String uri) {
        if(!MediaStoreUtil.isPreQ()){
            return LegacyShareUtils.shareVideoToMessenger(context,uri);
        }
        if (!TextUtils.isEmpty(uri)) {
            Intent intent = new Intent();
            intent.setPackage("com.facebook.orca");

            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("video/mp4");

            intent.putExtra(Intent.EXTRA_STREAM, ShareUriUtils.getShareUri(context, new File(uri)));

            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
            }

        }

        return false;
    }

    public static boolean shareImageToInstagram(Context context, String uri) {
        if(!MediaStoreUtil.isPreQ()){
            return LegacyShareUtils.shareImageToInstagram(context, uri);
        }

        if (!TextUtils.isEmpty(uri)) {
            Intent intent = new Intent();
            intent.setPackage("com.instagram.android");
            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("image/*");

            intent.putExtra(Intent.EXTRA_STREAM, ShareUriUtils.getShareUri(context, new File(uri)));

            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
            }

        }
        return false;
    }

    public static boolean shareVideoWithTextToWhatsApp(Context context, String uri, String text) {
        if(!MediaStoreUtil.isPreQ()){
             return LegacyShareUtils.shareVideoWithTextToWhatsApp(context,uri,text);
        }
        if (!TextUtils.isEmpty(uri)) {
            Intent intent = new Intent();
            intent.setPackage("com.whatsapp");
            // SEND_MULTIPLE is paired with a one-item Uri list in EXTRA_STREAM.
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra("skip_preview", true);
            intent.setType(getMimeType(uri));
                // One Uri is wrapped in a list because ACTION_SEND_MULTIPLE reads EXTRA_STREAM as
                // a list.
                ArrayList<Uri> uriList = new ArrayList<>();
                uriList.add(ShareUriUtils.getShareUri(context, new File(uri)));
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);

            if (!TextUtils.isEmpty(text)) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }

            Activity activity = PackageUtil.getActivity(context);

            if (activity == null || activity.isDestroyed()) {
                return false;
            }

            try {
                activity.startActivityForResult(intent, 2020);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Shares the given file together with, when Axis supplies a VFlyApkService that returns a
     * non-empty APK path, that path. Both go in one multi-item WhatsApp send. Without the service
     * the list holds only the given file, and both cases are handled by shareMultipleToWhatsApp.
     */
    public static boolean shareApkToWhatsApp(Context context, String uri, String text) {
        List<String> shareList = new ArrayList<>();
        shareList.add(uri);
        VFlyApkService vFlyApkService = Axis.Companion.getService(VFlyApkService.class);
        if(vFlyApkService!=null){
            String fetchApkPath = vFlyApkService.fetchApkPath();
            if(!TextUtils.isEmpty(fetchApkPath)){
               shareList.add(fetchApkPath);
            }
        }
        return ShareUtils.shareMultipleToWhatsApp(context, shareList, text);
    }

    /**
     * Below Q, the type comes from getMimeType, so any listed extension can be shared here. Launch
     * exceptions are printed before the method returns false.
     */
    public static boolean shareVideoToInstagram(Context context, String uri) {
        Log.d("ShareUtils","shareVideoToInstagram:"+uri);
        if(!MediaStoreUtil.isPreQ()){
            return LegacyShareUtils.shareVideoToInstagram(context,uri);
        }
        if (!TextUtils.isEmpty(uri)) {
            Intent intent = new Intent();
            intent.setPackage("com.instagram.android");
            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType(getMimeType(uri));

            Uri fileUri = ShareUriUtils.getShareUri(context, new File(uri));
            Log.d("ShareUtils","shareVideoToInstagram uri:"+fileUri);
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);

            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * There is no empty-text check here, unlike shareTextToMessenger. The launch starts from the
     * given context.
     */
    public static boolean shareTextToInstagram(Context context, String text) {
        Intent intent = new Intent();
        intent.setPackage("com.instagram.android");
        intent.setAction(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Builds the same below-Q intent as shareVideoToMessenger. The two differ only in the
     * LegacyShareUtils method called from Q on.
     */
    public static boolean shareVideoToMessengerWithFallback(Context context, String uri) {
        if(!MediaStoreUtil.isPreQ()){
            return  LegacyShareUtils.shareVideoToMessengerWithFallback(context,uri);
        }
        if (!TextUtils.isEmpty(uri)) {
            Intent intent = new Intent();
            intent.setPackage("com.facebook.orca");
            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("video/mp4");

            intent.putExtra(Intent.EXTRA_STREAM, ShareUriUtils.getShareUri(context, new File(uri)));

            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
            }
        }

        return false;
    }

    /**
     * Opens a chooser that leaves out the listed packages. The result is true whenever
     * shareWithExcludedApps returns without throwing, even if it found no handler and started
     * nothing.
     */
    public static boolean shareTextToOthers(Context context, String text) {
        List<String> excludedApps = new ArrayList<>();
        excludedApps.add("com.facebook.katana");
        excludedApps.add("com.whatsapp");
        excludedApps.add("com.facebook.orca");
        excludedApps.add("com.ss.android.ugc.trill");
        excludedApps.add("com.instagram.android");

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            ShareIntentUtils.shareWithExcludedApps(context, intent, excludedApps);
            return true;
        } catch (Throwable e) {
        }
        return false;
    }
}
