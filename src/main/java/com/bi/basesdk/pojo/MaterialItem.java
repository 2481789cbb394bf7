package com.bi.basesdk.pojo;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.pojo.VideoInputBean;
import com.yy.bi.videoeditor.pojo.VideoOutputBean;

import java.io.Serializable;
import java.util.List;

/**
 * One material (video template) as the PHP server lists it. The feed adapters also use it for
 * their rows: item type 1 is a material card, 2 the native-ad slot.
 */
@Keep
public class MaterialItem implements Serializable, MultiItemEntity {

    public int id;

    @SerializedName("bi_id")
    public String biId;

    @SerializedName("bi_name")
    public String biName;

    /** Cover image. */
    @SerializedName("bi_img")
    public String biImg;

    /** Short text shown on the cover. */
    @SerializedName("bi_desc")
    public String biDesc;

    /** "ad" for an item that opens actionUrl; "local_sdk_pic" and "local_sdk_gif" make a picture. */
    @SerializedName("bi_cate_type")
    public String biCateType;

    /** The template package (zip). */
    @SerializedName("bi_url")
    public String biUrl;

    /** 0 none, 1 new, 2 hot. */
    @SerializedName("bi_subscript")
    public int biSubscript;

    /** Text of the make button. */
    @SerializedName("bi_submit_name")
    public String biSubmitName;

    /** What unlocks the material: 2 is sharing it. */
    @SerializedName("bi_required")
    public int biRequired;

    @SerializedName("bi_required_ext")
    public MaterialLockRequiredInfo biRequiredExt;

    /** The id the watermark-removal purchase is made under. */
    @SerializedName("bi_water_pay_id")
    public String biWaterPayId;

    @SerializedName("action_url")
    public String actionUrl;

    /** Tags of the material's kind, such as "gif", "pic" or "slow". */
    public String server;

    /** How often it was made. */
    public long hot;

    /** 1 for the SkyMedia engine. */
    @SerializedName("sdk_engine")
    public int sdkEngine;

    /** Above 0: the export carries a watermark for non-members. */
    public int watermark;

    public int price;

    @SerializedName("display_price")
    public String displayPrice;

    @SerializedName("preview_img")
    public String previewImg;

    @SerializedName("preview_video")
    public String previewVideo;

    @SerializedName("preview_videos")
    public PreviewVideos previewVideos;

    /** The video the local-video editor plays and makes from. */
    @SerializedName("video_source")
    public String videoSource;

    @SerializedName("ext_setting")
    public MaterialExtSetting extSetting;

    /** The template's inputs the editor asks the user for. */
    @SerializedName("input_list")
    public List<InputBean> inputList;

    @SerializedName("video_input")
    public VideoInputBean videoInput;

    @SerializedName("video_output")
    public VideoOutputBean videoOutput;

    /** Seconds before the make-progress dialog shows its close button. */
    @SerializedName("show_close_btn")
    public int showCloseBtn;

    /** The in-app goods that buy the material. */
    @SerializedName("bi_goods_ext")
    public MaterialGoodsExt biGoodsExt;

    /** Where the editor was opened from: 1 the home feed, 2 the recommendations. Not from the server. */
    public int sourceFrom;

    /** The row type in the feed adapters. Not from the server. */
    public int multiItemType = 1;

    @Override
    public int getItemType() {
        return multiItemType;
    }

    public int subscript() {
        return biSubscript;
    }

    public String imgUrl() {
        return biImg;
    }

    public String imgDesc() {
        return biDesc;
    }

    public String resourceURL() {
        return biUrl;
    }

    /** The preview image, or the cover when there is none. */
    public String getPreviewImgUrl() {
        return TextUtils.isEmpty(previewImg) ? biImg : previewImg;
    }

    public String getPreviewVideo() {
        return previewVideo;
    }

    public String getVideoSource() {
        return videoSource;
    }

    public String getWaterPayBiId() {
        return biWaterPayId;
    }

    /** biId, or the row id when biId is empty. */
    public String getBiIdOrMateriaId() {
        return TextUtils.isEmpty(biId) ? String.valueOf(id) : biId;
    }
}
