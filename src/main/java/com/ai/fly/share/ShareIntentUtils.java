/*
 * Builds and starts share choosers from an ACTION_SEND intent. shareUri and shareMediaFile fill in
 * the MIME type, the EXTRA_STREAM Uri and the read-grant flags, then pass the intent to
 * startChooser. On Android Q and later, startChooser opens a plain system chooser and ignores the
 * exclusion list. On older versions it hands off to shareUriToONetGPs. That method and
 * shareWithExcludedApps query the activities that can handle the intent and make one explicit copy
 * per handler whose package is not excluded. The first copy becomes the chooser's primary intent
 * and the rest go in as EXTRA_INITIAL_INTENTS.
 */
package com.ai.fly.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

import com.ai.fly.base.R;
import com.ai.fly.utils.MediaStoreUtil;
import com.ai.fly.utils.ShareUriUtils;
import com.dralavo.commonutil.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.dralavo.log.Logger;

public class ShareIntentUtils {

  public static void shareWithExcludedApps(Context context, Intent intent, List<String> excludedApps) {
    // A null context or intent returns silently. excludedApps is matched against each handler's
    // package name, so it must not be null.
    if (context == null || intent == null) {
      return;
    }
    PackageManager packageManager = context.getPackageManager();
    List<ResolveInfo> resInfos = packageManager.queryIntentActivities(intent, 0);
    if (!resInfos.isEmpty()) {
      List<Intent> sharedIntents = new ArrayList<Intent>();
      for (ResolveInfo info : resInfos) {
        ActivityInfo activityInfo = info.activityInfo;
        if (excludedApps.contains(activityInfo.packageName)) {
          continue;
        }
        Intent sharedIntent = new Intent(intent);
        sharedIntent.setPackage(activityInfo.packageName);
        // Each copy names one exact activity, so the chooser lists only the handlers that survived
        // the exclusion filter.
        sharedIntent.setClassName(activityInfo.packageName, activityInfo.name);
        sharedIntents.add(sharedIntent);
      }

      // createChooser takes a single primary intent. Removing it from the list keeps it out of
      // EXTRA_INITIAL_INTENTS, so it is not shown twice.
      Intent chooserIntent = Intent.createChooser(sharedIntents.remove(0),
              context.getString(R.string.str_share_to));
      if(chooserIntent==null){
        return;
      }
      chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, sharedIntents.toArray(new Parcelable[]{}));

      try {
        // An ActivityNotFoundException is logged as a warning and not rethrown.
        context.startActivity(chooserIntent);
      } catch (ActivityNotFoundException e) {
        Logger.warn("ShareIntentUtils", "Can't find share component to share");

      }
    }
  }

  /**
   * The Uri goes into both EXTRA_STREAM and the data field. Its MIME type is looked up through
   * MediaStoreUtil.
   */
  public static void shareUri(Context context, Uri uri, ArrayList<String> excludedApps) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_SEND);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    intent.putExtra(Intent.EXTRA_STREAM, uri);
    intent.setDataAndType(uri, MediaStoreUtil.INSTANCE.getMimeType(context,uri));
    startChooser(intent,excludedApps,context);
  }

  public static void shareMediaFile(Context context, String mediaFilePath, ArrayList<String> excludedApps) {
    // A null context or path returns without starting anything.
    if(context== null || mediaFilePath ==null){
      return;
    }
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_SEND);
    if(FileUtils.isImage(mediaFilePath)){
      intent.setType("image/*");
    }else{
      intent.setType("video/mp4");
    }
    if(!MediaStoreUtil.isPreQ()){
      // From Q on, the file is inserted into MediaStore as the image or video it is.
      String name = new File(mediaFilePath).getName();
      // The same isImage test decides between an image insert and a video insert.
      intent.putExtra(Intent.EXTRA_STREAM, FileUtils.isImage(mediaFilePath)
              ? MediaStoreUtil.insertImageUri(mediaFilePath, name, "android_ten_media")
              : MediaStoreUtil.insertVideoUri(mediaFilePath, name, "android_ten_media"));
    }else{
      // Below Q, ShareUriUtils turns the file path into a share Uri.
      intent.putExtra(Intent.EXTRA_STREAM, ShareUriUtils.getShareUri(context,new File(mediaFilePath)));
    }
    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
    startChooser(intent,excludedApps,context);
  }

  /**
   * The second parameter is the list of excluded packages, and it is only consulted below Q. From
   * Q on, the exclusion is dropped and every handler the system finds can appear in the chooser.
   */
  public static void startChooser(Intent shareIntent, ArrayList<String> shareType, Context context){
    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
      Intent chooserIntent = Intent.createChooser(shareIntent, context.getString(R.string.str_share_to));
      try {
        context.startActivity(chooserIntent);
      } catch (Exception e) {
        Logger.warn("ShareIntentUtils", "Can't find share component to share");
      }
    }else{
      // Below Q, the exclusion-filtering path is used.
      shareUriToONetGPs(shareIntent,shareType,context);
    }
  }

  /**
   * Same algorithm as shareWithExcludedApps, but returns without sharing when exclusion leaves no target.
   */
  private static void shareUriToONetGPs(Intent intent,ArrayList<String> excludedApps,Context context){
    PackageManager packageManager = context.getPackageManager();
    List<ResolveInfo> resInfos = packageManager.queryIntentActivities(intent, 0);
    if (!resInfos.isEmpty()) {
      List<Intent> sharedIntents = new ArrayList<Intent>();
      for (ResolveInfo info : resInfos) {
        ActivityInfo activityInfo = info.activityInfo;
        if (excludedApps.contains(activityInfo.packageName)) {
          continue;
        }
        Intent sharedIntent = new Intent(intent);
        sharedIntent.setPackage(activityInfo.packageName);
        sharedIntent.setClassName(activityInfo.packageName, activityInfo.name);
        sharedIntents.add(sharedIntent);
      }

      if (sharedIntents.isEmpty()) {
        return;
      }
      Intent chooserIntent = Intent.createChooser(sharedIntents.remove(0),
              context.getString(R.string.str_share_to));
      if(chooserIntent==null){
        return;
      }
      chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, sharedIntents.toArray(new Parcelable[]{}));

      try {
        context.startActivity(chooserIntent);
      } catch (ActivityNotFoundException e) {
        Logger.warn("ShareIntentUtils", "Can't find share component to share");

      }
    }

  }
}
