/*
 * Binds the category grid's items in one of two layouts chosen by item type: type 1 is a material
 * card with cover, title and badges, and type 2 is a native ad slot. Items of any other type are
 * bound invisible. Cover and ad slot heights are computed once, in the constructor, from the
 * screen width. Each ad view carries its AdLoader as a view tag, so a recycled holder reuses that
 * loader when it is rebound instead of creating a new one. When an ad fails to load, a default
 * image takes its place and opens a web page on tap.
 */
package com.ai.fly.material.home.category;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.ad.admob.GpAdIds;
import com.ai.fly.material.home.R;
import com.ai.fly.material.home.RdidHelper;
import com.bi.basesdk.pojo.MaterialItem;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dralavo.ad.AdService;
import com.dralavo.commonutil.util.DensityUtil;
import com.dralavo.imageloader.ImageLoader;
import com.dralavo.webview.WebViewService;

import app.ads3.AdIdsProvider;

import adloader.AdLoader;

import adservice.AdServiceProvider;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import tv.athena.core.axis.Axis;

public class MaterialCategoryListAdapter extends BaseMultiItemQuickAdapter<MaterialItem, BaseViewHolder> {

    /**
     * Also serves as the tag key under which each ad view keeps its AdLoader.
     */
    public static final int AD_ITEM_LAYOUT = R.layout.home_material_list_ad_item;

    public Activity activity;
    public int imageHeight;
    public int adHeight;

    public MaterialCategoryListAdapter(Activity activity) {
        super(null);

        addItemType(1, R.layout.category_material_list_item);
        addItemType(2, AD_ITEM_LAYOUT);

        this.activity = activity;

        int screenWidth = DensityUtil.getScreenWidth();
        int horizonSpace = DensityUtil.dip2px(32.0F);

        // Half the width left after 32dp of horizontal space, scaled by 1.121 and rounded.
        // Example: a 1080px screen at density 3 gives (1080 - 96) / 2 = 492; times 1.121 is
        // 551.53, and adding 0.5 then truncating gives 552.
        imageHeight = (int) ((screenWidth - horizonSpace) / 2.0 * 1.121 + 0.5);
        // Passed to createAdView as the requested ad height; the container itself is later sized
        // to imageHeight.
        adHeight = DensityUtil.dp2px(90.0F);
    }

    /**
     * Static accessor the anonymous callback in loadNativeAd uses to reach the activity.
     */
    public static Activity getActivity(MaterialCategoryListAdapter adapter) {
        return adapter.activity;
    }

    @Override
    public void convert(BaseViewHolder helper, MaterialItem item) {

        int type = item.getItemType();

        if (type == 1) {
            convertMaterialItem(helper, item);
        } else if (type == 2) {
            convertAdItem(helper, item);
        } else {
            helper.itemView.setVisibility(View.INVISIBLE);
        }
    }

    public final void convertMaterialItem(BaseViewHolder helper, MaterialItem item) {

        ImageView coverImage = helper.getView(R.id.material_cover_iv);

        ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
        // The height is written into the existing params object before the image loads, so every
        // cover in the grid has the same height.
        layoutParams.height = imageHeight;

        //处理新品、排行标识
        int subscript = item.subscript();
        // A recycled holder may still show an old badge, so any value other than 1 or 2 hides it
        // explicitly.
        if (subscript == 1) {
            helper.setVisible(R.id.material_subscript_hot_iv, true);
            helper.setImageResource(R.id.material_subscript_hot_iv, R.drawable.subscript_new_icon);
        } else if (subscript == 2) {
            helper.setVisible(R.id.material_subscript_hot_iv, true);
            helper.setImageResource(R.id.material_subscript_hot_iv, R.drawable.subscript_hot_icon);
        } else {
            helper.setVisible(R.id.material_subscript_hot_iv, false);
        }

        helper.setText(R.id.material_title_tv, item.biName);

        // Show the gif or image badge depending on the server type.
        if (item.server != null && item.server.contains("gif")) {
            helper.setVisible(R.id.material_subscript_gif_iv, true);
            helper.setImageResource(R.id.material_subscript_gif_iv, R.drawable.subscript_gif_icon);
        } else if (item.server != null && item.server.contains("pic")) {
            helper.setVisible(R.id.material_subscript_gif_iv, true);
            helper.setImageResource(R.id.material_subscript_gif_iv, R.drawable.subscript_image_icon);
        } else {
            helper.setVisible(R.id.material_subscript_gif_iv, false);
        }

        ImageLoader.with(activity).display(coverImage, item.biImg);
    }

    public final void convertAdItem(BaseViewHolder helper, MaterialItem item) {
        GpAdIds gpAdIds = AdIdsProvider.INSTANCE.getGpAdIds();
        if (gpAdIds == null) {
            return;
        }

        String adId = gpAdIds.getMaterialCategoryFlowAdId();
        if (TextUtils.isEmpty(adId)) {
            return;
        }

        CardView adContainerView = helper.getView(R.id.adContainerView);
        final ImageView imgDefaultNativeAd = helper.getView(
                R.id.iv_default_native_ad);

        // A child here means the holder was recycled from an earlier ad binding. Its loader is
        // read from the view tag, and the old view is removed before a new one is created.
        if (adContainerView.getChildCount() > 0) {
            View adItemView = adContainerView.getChildAt(0);
            AdLoader adLoader = null;
            Object tag = adItemView.getTag(AD_ITEM_LAYOUT);
            if (tag instanceof AdLoader) {
                adLoader = (AdLoader) tag;
            }
            adContainerView.removeView(adItemView);

            loadNativeAd(adId, adContainerView, imgDefaultNativeAd, adLoader);

        } else {
            // First binding of this holder, so a fresh flow native loader is created.
            AdService adService = AdServiceProvider.instance.get().getAdService();

            if (adService != null && adId != null) {
                AdLoader adLoader = adService.createFlowNativeUnifiedViewLoader();
                loadNativeAd(adId, adContainerView, imgDefaultNativeAd, adLoader);
            }
        }
    }

    public final void loadNativeAd(String adId, CardView adContainerView, final ImageView imgDefaultNativeAd, AdLoader adLoader) {

        // The callback receives whether the ad loaded and may run after the screen is gone, so the
        // activity is checked before any view is touched.
        View adItemView = adLoader.createAdView(activity, ViewGroup.LayoutParams.MATCH_PARENT, adHeight, adId, new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean loaded) {

                if (getActivity(MaterialCategoryListAdapter.this) == null ||
                        getActivity(MaterialCategoryListAdapter.this).isDestroyed() ||
                        getActivity(MaterialCategoryListAdapter.this).isFinishing()) {
                    return null;
                }

                // On failure, the placeholder image is shown with a tap handler. On success it is
                // hidden and its handler cleared, because the recycled holder may have shown the
                // placeholder before.
                if (!loaded && imgDefaultNativeAd != null) {
                    imgDefaultNativeAd.setVisibility(View.VISIBLE);
                    Glide.with(getActivity(MaterialCategoryListAdapter.this))
                            .load(R.drawable.img_default_native_ad)
                            .into(imgDefaultNativeAd);

                    imgDefaultNativeAd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the page through WebViewService, with the RdidHelper value
                            // appended as a query parameter.
                            Axis.Companion.getService(WebViewService.class).gotoBrowser(getActivity(MaterialCategoryListAdapter.this),
                                    "https://aios.soinluck.com/scene?sk=YOUR_SCENE_KEY&lzdid=" + RdidHelper.getRdid());
                        }
                    });
                } else {
                    imgDefaultNativeAd.setVisibility(View.GONE);
                    imgDefaultNativeAd.setOnClickListener(null);
                }
                return null;
            }
        });
        if (adItemView != null) {
            // The container and the placeholder take imageHeight, so the ad cell matches the
            // material cards beside it.
            ViewGroup.LayoutParams layoutParams = adContainerView.getLayoutParams();
            layoutParams.height = imageHeight;
            imgDefaultNativeAd.getLayoutParams().height = imageHeight;
            adContainerView.setBackgroundResource(R.drawable.material_load_bg);
            FrameLayout.LayoutParams flParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            adItemView.setLayoutParams(flParam);
            // Storing the loader here is what lets convertAdItem reuse it when this holder is
            // rebound.
            adItemView.setTag(AD_ITEM_LAYOUT, adLoader);
            adContainerView.addView(adItemView);
        }
        // Loading starts after the view is attached, and it starts even when createAdView returned
        // null.
        adLoader.loadAd();
    }
}
