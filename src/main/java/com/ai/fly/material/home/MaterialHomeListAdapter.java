/*
 * Binds a two-column home grid in which item type 1 is a material tile and type 2 a native ad
 * tile, with convert choosing by type. A material tile gets padding that depends on its column, a
 * fixed cover height, subscript and media badges, its cover image and, when an A/B flag allows, a
 * hot count. An ad tile looks up an ad id, then either reuses an AdLoader tagged on a recycled
 * view or creates one from AdService. showAd then attaches the ad view, shows a fallback image if
 * loading fails and starts the load.
 */
package com.ai.fly.material.home;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.ad.admob.GpAdIds;
import com.ai.fly.base.service.ABTestService;
import com.ai.fly.utils.HotCountFormatter;
import com.ai.fly.utils.ImageLoadOptions;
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

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import tv.athena.core.axis.Axis;

/**
 * 素材列表 adapter
 */
public class MaterialHomeListAdapter extends BaseMultiItemQuickAdapter<MaterialItem, BaseViewHolder> {

    /**
     * Also used as the key for View.setTag(int, Object), which requires a resource id. The tag
     * holds the AdLoader behind an attached ad view.
     */
    public static final int adItemLayoutId = R.layout.home_material_list_ad_item;

    public Activity activity;
    public int coverHeight;
    public int adHeight;
    public boolean hotBadgeEnabled;

    public MaterialHomeListAdapter(Activity activity) {
        // Starts with no data. The two addItemType calls map type 1 to the material layout and
        // type 2 to the ad layout, matching the convert switch.
        super(null);
        this.addItemType(1, R.layout.home_material_list_item);
        this.addItemType(2, R.layout.home_material_list_ad_item);

        this.activity = activity;
        // Takes half the screen width after 32dp of margins, scales it by 1.121 and rounds. On a
        // 1080 px screen at density 3: (1080 − 96) / 2 = 492, × 1.121 = 551.53, and adding 0.5
        // truncates to 552.
        this.coverHeight = (int) ((DensityUtil.getScreenWidth() - DensityUtil.dip2px(32)) / 2.0 *1.121 + 0.5);
        this.adHeight = DensityUtil.dp2px(90);

        // Hot counts show only when the A/B service and its info both exist and materialHot is 1;
        // otherwise hotBadgeEnabled stays false.
        ABTestService abTestService = Axis.Companion.getService(ABTestService.class);
        if (abTestService != null && abTestService.getCurAbInfo() != null) {
            this.hotBadgeEnabled = abTestService.getCurAbInfo().getMaterialHot() == 1;
        }
    }

    public static Activity getActivity(MaterialHomeListAdapter adapter) {
        return adapter.activity;
    }

    public final void convertMaterialItem(BaseViewHolder helper, MaterialItem materialItem) {
        long layoutPosition = helper.getLayoutPosition();
        // 双列
        Rect rect = new Rect();
        // Odd positions get 12dp on the left and 4dp on the right, even positions the reverse:
        // position 0 gives 4/12 and position 1 gives 12/4. The bottom stays 0 because a new Rect
        // starts zeroed.
        if ((layoutPosition % 2) == 1) {
            rect.left = DensityUtil.dip2px(12);
            rect.right = DensityUtil.dip2px(4);
        } else {
            rect.left = DensityUtil.dip2px(4);
            rect.right = DensityUtil.dip2px(12);
        }
        rect.top = DensityUtil.dip2px(8);

        // setPaddingRelative treats the first and third values as start and end, so the sides swap
        // in right-to-left layouts.
        helper.itemView.setPaddingRelative(rect.left, rect.top, rect.right, rect.bottom);

        ImageView imageView = helper.getView(R.id.material_cover_iv);
        // Fixing the height before the image loads keeps every cover the same size whatever the
        // image dimensions.
        imageView.getLayoutParams().height = coverHeight;

        // 角标 , 0 无 , 1 new , 2 hot
        int subscriptType = materialItem.subscript();
        // Any subscript value other than 1 or 2 hides the badge.
        if (subscriptType == 1) {
            helper.setVisible(R.id.material_subscript_hot_iv, true);
            helper.setImageResource(R.id.material_subscript_hot_iv, R.drawable.subscript_new_icon);
        } else if (subscriptType == 2) {
            helper.setVisible(R.id.material_subscript_hot_iv, true);
            helper.setImageResource(R.id.material_subscript_hot_iv, R.drawable.subscript_hot_icon);
        } else {
            helper.setVisible(R.id.material_subscript_hot_iv, false);
        }
        helper.setText(R.id.material_title_tv, materialItem.biName);

        // "gif" is tested first, so a server string containing both "gif" and "pic" shows the gif
        // icon. A null server hides the badge.
        if (materialItem.server != null && materialItem.server.contains("gif")) {
            helper.setVisible(R.id.material_subscript_gif_iv, true);
            helper.setImageResource(R.id.material_subscript_gif_iv, R.drawable.subscript_gif_icon);
        } else if (materialItem.server != null && materialItem.server.contains("pic")) {
            helper.setVisible(R.id.material_subscript_gif_iv, true);
            helper.setImageResource(R.id.material_subscript_gif_iv, R.drawable.subscript_image_icon);
        } else {
            helper.setVisible(R.id.material_subscript_gif_iv, false);
        }

        ImageLoader.with(activity).load(imageView, materialItem.biImg, ImageLoadOptions.INSTANCE.defaultOptions());


        TextView hotTv = helper.getView(R.id.material_hot_tv);

        // Items whose category type is "ad" never show a hot count, even with the flag on.
        boolean isAd = "ad".equals(materialItem.biCateType);

        if (hotBadgeEnabled && !isAd) {
            hotTv.setVisibility(View.VISIBLE);
            hotTv.setText(HotCountFormatter.format(materialItem.hot));
        } else {
            hotTv.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the same column padding as material tiles. It then leaves the container untouched
     * when no ad ids or no home-flow ad id are configured.
     */
    public final void bindAdItem(BaseViewHolder helper, MaterialItem materialItem) {
        long layoutPosition = helper.getLayoutPosition();
        // 双列
        Rect rect = new Rect();
        if ((layoutPosition % 2) == 1) {
            rect.left = DensityUtil.dip2px(12);
            rect.right = DensityUtil.dip2px(4);
        } else {
            rect.left = DensityUtil.dip2px(4);
            rect.right = DensityUtil.dip2px(12);
        }
        rect.top = DensityUtil.dip2px(8);

        helper.itemView.setPaddingRelative(rect.left, rect.top, rect.right, rect.bottom);


        GpAdIds homeMaterialAdIdsEntity = AdIdsProvider.INSTANCE.getGpAdIds();
        if (homeMaterialAdIdsEntity == null) {
            return;
        }
        String adId =  homeMaterialAdIdsEntity.getHomeMaterialFlowAdId();
        if (TextUtils.isEmpty(adId)) {
            return;
        }

        CardView adContainer = helper.getView(R.id.adContainerView);
        ImageView defaultAdCover = helper.getView(R.id.iv_default_native_ad);

        // A child here means the holder was recycled. When that child is tagged with an AdLoader,
        // the loader is reused and the child removed, so a rebind does not create a new loader.
        if (adContainer.getChildCount() > 0) {
            Object tag = adContainer.getChildAt(0).getTag(adItemLayoutId);
            AdLoader adLoader = null;
            if  (tag instanceof AdLoader) {
                adLoader = (AdLoader) tag;
                adContainer.removeViewAt(0);
            }
            showAd(adId, adContainer, defaultAdCover, adLoader);
        } else {
            // A fresh holder gets a new loader from AdService; with no service, the ad tile stays
            // empty.
            AdService adService = AdServiceProvider.Companion.getInstance().getAdService();
            if (adService != null &&  adId!= null) {
                AdLoader adLoader = adService.createFlowNativeUnifiedViewLoader();
                showAd(adId, adContainer, defaultAdCover, adLoader);
            }
        }
    }

    public final void showAd(String adId, CardView adContainer, ImageView defaultAdCover, AdLoader adLoader) {
        // A width of -1 equals MATCH_PARENT. The callback receives the load result and chooses
        // between the ad and the default cover.
        View unifiedView = adLoader.createAdView(activity, -1, adHeight, adId, new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean success) {
                // Skips all view work once the activity is gone or closing, because Glide.with
                // rejects a destroyed activity.
                if (getActivity(MaterialHomeListAdapter.this)  == null
                        || getActivity(MaterialHomeListAdapter.this).isDestroyed()
                        || getActivity(MaterialHomeListAdapter.this).isFinishing()) {
                    return null;
                }
                // On failure the placeholder image is shown and made clickable, opening a browser
                // page whose query includes RdidHelper.getRdid().
                if (!success && defaultAdCover != null) {
                    defaultAdCover.setVisibility(View.VISIBLE);
                    Glide.with(getActivity(MaterialHomeListAdapter.this)).load(R.drawable.img_default_native_ad).into(defaultAdCover);

                    defaultAdCover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Axis.Companion.getService(WebViewService.class).gotoBrowser(getActivity(MaterialHomeListAdapter.this), "https://aios.soinluck.com/scene?sk=SCENE_KEY_PLACEHOLDER&lzdid=" + RdidHelper.getRdid());
                        }
                    });
                } else {
                    // On success the placeholder is hidden and its listener cleared, so a recycled
                    // tile does not keep the fallback click.
                    defaultAdCover.setVisibility(View.GONE);
                    defaultAdCover.setOnClickListener(null);
                }
                return null;
            }
        });

        // The container and placeholder are resized to coverHeight so ad tiles line up with
        // material tiles. The loader is tagged on the view so a later bind can find and reuse it.
        if (unifiedView != null) {
            adContainer.getLayoutParams().height = coverHeight;
            defaultAdCover.getLayoutParams().height = coverHeight;
            adContainer.setBackgroundResource(R.drawable.material_load_bg);
            unifiedView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            unifiedView.setTag(adItemLayoutId, adLoader);
            adContainer.addView(unifiedView);
        }
        // loadAd runs even when no view was created.
        adLoader.loadAd();
    }

    @Override
    public void convert(BaseViewHolder helper, MaterialItem materialItem) {
        switch (materialItem.getItemType()) {
            case 1:
                convertMaterialItem(helper, materialItem);
                break;
            case 2:
                bindAdItem(helper, materialItem);
                break;
            default:
                // Unknown item types keep their space but show nothing.
                helper.itemView.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
