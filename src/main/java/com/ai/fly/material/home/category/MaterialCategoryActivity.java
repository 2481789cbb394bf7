/*
 * Shows one material category as a tabbed pager. It resolves the category from router-injected
 * type and name, or else from a serialized intent extra, and puts an "All" sub-category first. It
 * then hands the list to CategoryFragmentAdapter along with the parent category type. It also
 * places a bottom banner ad when the user is not a member and ad loading is allowed, and it
 * forwards resume, pause and destroy to that ad loader. Page show is reported to PushShowAdManager
 * on setup, and page exit on both the toolbar arrow and the system back key.
 */
package com.ai.fly.material.home.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.ad.admob.GpAdIds;
import com.ai.fly.base.service.IndiaCheckService;
import com.ai.fly.biz.base.BizBaseActivity;
import com.ai.fly.login.LoginService;
import com.ai.fly.material.home.R;
import com.ai.fly.material.home.bean.MaterialCategory;
import com.ai.fly.material.home.bean.MaterialSubCategory;
import com.ai.fly.view.AppToolbar;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.tabs.TabLayoutEx;
import com.dralavo.ad.AdService;
import com.dralavo.commonutil.util.DensityUtil;
import com.dralavo.commonutil.util.KeyboardUtil;

import adloader.AdLoader;

import adservice.AdServiceProvider;

import app.ads3.AdIdsProvider;
import app.ads3.PushShowAdManager;

import java.util.ArrayList;
import java.util.List;

import tv.athena.core.axis.Axis;

@Route(path = "/home/category")
public class MaterialCategoryActivity extends BizBaseActivity {

    /**
     * Tab entries in pager order; once initView completes, index 0 is the "All" entry.
     */
    public List<MaterialSubCategory> data = new ArrayList<>();

    public TabLayoutEx tabLayout;
    public ViewPager viewPager;
    public AppToolbar toolbar;

    public CategoryFragmentAdapter adapter;

    /**
     * Filled by ARouter.inject in initView when the screen is opened through the /home/category
     * route. Both this and undoName must be non-empty for them to be used.
     */
    @Autowired(name = "type")
    public String undoType;

    @Autowired(name = "name")
    public String undoName;

    public FrameLayout adBannerContainer;
    public View bannerAdView = null;
    /**
     * Kept so the lifecycle callbacks can pause, resume and destroy the banner. It stays null when
     * no loader was created.
     */
    public AdLoader bannerAdLoader = null;

    @Override
    public int getLayoutId() {
        return R.layout.category_activity;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbarView);
        initToolbar(toolbar);

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.content_vp);

        toolbar.setNavigationOnClickListener(v -> {
            KeyboardUtil.hideKeyboard(MaterialCategoryActivity.this);
            PushShowAdManager.INSTANCE.onPageExit(this);
            finish();
        });

        MaterialCategory category = null;

        // Injection must run before the check below; otherwise undoName and undoType are still
        // null and the route parameters are ignored.
        ARouter.getInstance().inject(this);

        if (!TextUtils.isEmpty(undoName) && !TextUtils.isEmpty(undoType)) {
            category = new MaterialCategory();
            category.name = undoName;
            category.type = undoType;
        }

        // Fall back to the serialized category passed in the intent.
        if (category == null) {
            // A failed read or cast is caught and leaves category null, which closes the activity
            // just below.
            try {
                category = (MaterialCategory) getIntent().getSerializableExtra("category");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With neither source available there is nothing to show, so the activity finishes before
        // any setup that reads category.
        if (category == null) {
            finish();
            return;
        }

        toolbar.setTitle(category.name);

        MaterialSubCategory subCategory = new MaterialSubCategory();
        subCategory.name = "All";
        // The "All" entry carries an empty type and always comes first, even when the category has
        // no sub-categories.
        subCategory.type = "";
        data.add(subCategory);

        // With no sub-categories the pager holds only the "All" page, so the tab strip is hidden.
        if (category.subList != null && !category.subList.isEmpty()) {
            tabLayout.setVisibility(View.VISIBLE);
            data.addAll(category.subList);
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        tabLayout.setupWithViewPager(viewPager, false);

        adapter = new CategoryFragmentAdapter(category.type, data, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        PushShowAdManager.INSTANCE.onPageShow(this);

        adBannerContainer = findViewById(R.id.adBannerFl);
        loadBannerAd();
    }


    public final void loadBannerAd() {
        // A banner is built only when both services resolve, the user is not a member and admob
        // loading is not disabled. If either service is missing, the ad is skipped.
        if (Axis.Companion.getService(LoginService.class) != null && !Axis.Companion.getService(LoginService.class).isMember() && Axis.Companion.getService(IndiaCheckService.class) != null && !Axis.Companion.getService(IndiaCheckService.class).admobAdLoadDisable()) {
            GpAdIds gpAdIds = AdIdsProvider.INSTANCE.getGpAdIds();
            if (gpAdIds != null && gpAdIds.getCategoryPageBannerAdId() != null) {

                // Removes a banner left by an earlier call, so repeated calls do not stack views
                // in the container.
                if (bannerAdView != null) {
                    adBannerContainer.removeView(bannerAdView);
                }

                AdService adService = AdServiceProvider.instance.get().getAdService();
                if (adService != null) {
                    bannerAdLoader = adService.createBannerAdLoader();

                    if (bannerAdLoader != null) {


                        bannerAdView = bannerAdLoader.createAdView(this,
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                                gpAdIds.getCategoryPageBannerAdId(), null);

                        if (bannerAdView != null) {
                            // The banner is fixed at 60dp high and pinned to the container's
                            // bottom, replacing the MATCH_PARENT size given to createAdView.
                            // Loading starts only after the view is attached.
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(60.0f));
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            bannerAdView.setLayoutParams(layoutParams);
                            adBannerContainer.addView(bannerAdView);
                            bannerAdLoader.loadAd();
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        KeyboardUtil.hideKeyboard(MaterialCategoryActivity.this);
        PushShowAdManager.INSTANCE.onPageExit(this);
        finish();
        super.onBackPressed();
    }


    /**
     * Fills only the serialized "category" extra, so this path relies on the intent fallback in
     * initView rather than on router injection.
     */
    public static void start(Context context, MaterialCategory category) {
        Intent intent = new Intent(context, MaterialCategoryActivity.class);
        intent.putExtra("category", category);
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (bannerAdLoader != null) {
            bannerAdLoader.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (bannerAdLoader != null) {
            bannerAdLoader.resume();
        }
    }

    @Override
    public void onPause() {
        // The ad is paused before super.onPause, while resume runs after super.onResume.
        if (bannerAdLoader != null) {
            bannerAdLoader.pause();
        }
        super.onPause();
    }

}
