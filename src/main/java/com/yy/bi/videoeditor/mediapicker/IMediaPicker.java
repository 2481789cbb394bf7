package com.yy.bi.videoeditor.mediapicker;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's media picker and video cropper, as the editor uses them (a service found through
 * Axis). Each start call opens a screen for a result; the matching parse call reads that result in
 * onActivityResult and gives null when there is none. Lengths are in ms. faceDetectionFlags
 * tells, per picked item, whether it must show a face.
 */
public interface IMediaPicker {

    /** Picks one picture; photoTipsUrl shows how a good photo looks. */
    void startImagePickerForResult(Fragment fragment, int mediaType, int requestCode, boolean multiSelect,
                                   String photoTipsUrl, boolean allowThirdPartyAvatar, List<Boolean> faceDetectionFlags);

    /** Picks one picture to be cut out (a segment input), cropped by the option. */
    void startImagePickerForResult(Fragment fragment, int requestCode, MediaCropOption option, String photoTipsUrl,
                                   int serialNo, List<Boolean> faceDetectionFlags);

    /** Picks several pictures, each cropped by its option; selected are the paths picked before. */
    void startImagePickerForResult(Fragment fragment, int mediaType, int requestCode, boolean multiSelect,
                                   boolean exactCount, int minCount, int maxCount, ArrayList<String> selected,
                                   ArrayList<MediaCropOption> cropOptions, List<Boolean> faceDetectionFlags);

    /** Picks several videos (of the given file types), each cropped by its option. */
    void startMediaPickerForResult(Fragment fragment, int maxLength, int cropLimit, String[] fileTypes,
                                   int mediaType, int requestCode, boolean multiSelect, boolean exactCount,
                                   int minCount, int maxCount, ArrayList<String> selected,
                                   ArrayList<MediaCropOption> cropOptions);

    void startMediaPickerForResult(Fragment fragment, int maxLength, String[] fileTypes, int mediaType,
                                   int requestCode, boolean multiSelect);

    void startVideoPickerForResult(Fragment fragment, int maxLength, String[] fileTypes, int requestCode);

    void startMusicPickerForResult(Fragment fragment, int maxLength, String[] fileTypes, int requestCode);

    /** Picks one picture or video without cropping; a video must last at least minLength. */
    void justSingleMediaPickerForResult(Activity activity, int requestCode, String[] fileTypes, int minLength);

    /** Crops a video to width x height, to a length between minLength and maxLength. */
    void startVideoCropperForResult(Activity activity, String srcPath, String outputPath, long minLength,
                                    long maxLength, int width, int height, int startMs, int aspectRatioType,
                                    int requestCode);

    void startVideoCropperForResult(Fragment fragment, String srcPath, String outputPath, long minLength,
                                    long maxLength, int width, int height, int startMs, int aspectRatioType,
                                    int requestCode);

    /** Crops a video to width x height and at most maxLength; allowImage also takes a picture. */
    void startVideoCropperForResult(Fragment fragment, String srcPath, String outputPath, int maxLength,
                                    int width, int height, int startMs, int aspectRatioType, boolean allowImage,
                                    int requestCode);

    void startVideoCropperForResult(Fragment fragment, String srcPath, String outputPath, long maxLength,
                                    int width, int height, int startMs, int aspectRatioType, boolean allowImage,
                                    int requestCode);

    UriResource parseImageResult(int requestCode, int resultCode, Intent data);

    List<UriResource> parseImageResults(int requestCode, int resultCode, Intent data);

    UriResource parseVideoResult(int requestCode, int resultCode, Intent data);

    List<UriResource> parseVideoResults(int requestCode, int resultCode, Intent data);

    /** The path of the picked picture or video. */
    String parseMediaResult(int requestCode, int resultCode, Intent data);

    MusicBean parseMusicResult(int requestCode, int resultCode, Intent data);

    VideoCropResult parseVideoCropResult(int requestCode, int resultCode, Intent data);
}
