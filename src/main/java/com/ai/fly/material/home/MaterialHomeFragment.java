/*
 * Runs the home screen: a two-column, paged grid of materials with a category row and a rotating
 * banner as list headers, plus banner, feed and interstitial ads. initView builds the views,
 * adapter and ViewModel, and initListener and initData depend on those fields, so initView has to
 * run first. loadData asks the ViewModel for page pageNum. The observed list result comes back
 * through onMaterialListLoaded, which merges it via updateMaterialListUI and moves pageNum
 * forward. New-user top materials are put at the head of the list, or kept in pendingItems until
 * the next page-one refresh. The magic-picture entry needs downloaded model files, which
 * checkAndLoadVenusModel fetches behind a progress dialog before it replays the click.
 */
package com.ai.fly.material.home;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ad.admob.GpAdIds;
import com.ai.fly.base.service.IndiaCheckService;
import com.ai.fly.base.statistic.FirebaseEventReporter;
import com.ai.fly.base.wup.VF.NotificationAmountRsp;
import com.ai.fly.biz.base.BizBaseFragment;
import com.ai.fly.login.LoginService;
import com.ai.fly.material.edit.MaterialEditService;
import com.ai.fly.material.home.banner.BannerImgAdapter;
import com.ai.fly.material.home.bean.GetMaterialListRsp;
import com.ai.fly.material.home.bean.MaterialBanner;
import com.ai.fly.material.home.bean.MaterialCategory;
import com.ai.fly.material.home.category.MaterialCategoryActivity;
import com.ai.fly.material.home.search.MaterialSearchActivity;
import com.ai.fly.user.UserService;
import com.ai.fly.utils.ImageLoadOptions;
import com.ai.fly.view.FastScrollUpController;
import com.bi.basesdk.pojo.MaterialItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velrolin.imageeditor.LegacyShareUtils;
import com.dralavo.ad.AdService;
import com.dralavo.arch.repository.DataFrom;
import com.dralavo.commonutil.thread.ThreadUtils;
import com.dralavo.commonutil.util.DensityUtil;
import com.dralavo.commonutil.util.ToastUtil;
import com.dralavo.imageloader.ImageLoader;
import com.dralavo.log.Logger;
import com.dralavo.router.Router;
import com.dralavo.templatemaker.MaterialComponentService;
import com.dralavo.venus.VenusResourceService;
import com.dralavo.venus.bean.VenusErrorInfo;
import com.dralavo.venus.VenusListener;
import com.dralavo.widget.MultiStatusView;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import floatview.FloatViewAdHelper;

import response.NotificationResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

import tv.athena.core.axis.Axis;

import statistics.EventReporter;
import statistics.StatisticsManager;

import event.LogoutEvent;
import event.ProfileUpdateEvent;
import event.ScrollTopEvent;

import notification.RefreshEvent;

import adloader.AdLoader;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.listener.OnPageChangeListener;

import interstitial.InterstitialAdListener;
import interstitial.InterstitialAdService;

import network.NetworkChecker;

import app.ads3.AdIdsProvider;

import adservice.AdServiceProvider;

public class MaterialHomeFragment extends BizBaseFragment {

    /**
     * Plain factory that takes no arguments; all setup happens later in the fragment lifecycle
     * callbacks.
     */
    public static MaterialHomeFragment newInstance() {
        return new MaterialHomeFragment();
    }

    /**
     * Scoped to this fragment by ViewModelProvider in initView, and null before that.
     */
    public MaterialHomeViewModel viewModel;

    public SwipeRefreshLayout refreshLayout;

    public ImageView userIconView;
    public ImageView msgRedPointView;
    public LinearLayout searchLayout;
    public FrameLayout adContainer;
    public FrameLayout adBannerContainer;
    /**
     * The ad view currently attached to adBannerContainer. It is kept so that the next
     * loadBannerAd can remove it before adding a new one.
     */
    public View adBannerView = null;

    public LayoutInflater inflater;

    /**
     * Scroll distance in pixels (21dp) at which the title bar switches to its selected state; see
     * updateTitleState.
     */
    public int scrollMaxHeight;
    /**
     * Last selected state applied to the title views, so setSelected is called only when the state
     * actually flips.
     */
    public boolean isTitleSelected;

    public RecyclerView recyclerView;
    public MultiStatusView statusView;

    public ImageView magicPictureView;
    public ImageView magicVideoView;

    public Banner banner;
    public ViewGroup bannerContainer;
    public LinearLayout categoryLayout;

    public GridLayoutManager layoutManager;
    public MaterialHomeListAdapter adapter;
    /**
     * biIds of the new-user top materials, appended by handleNewUserMaterials and checked by
     * reportTopMaterialClick; it stays null until the first non-empty batch arrives.
     */
    public List<String> topMaterialIds;

    /**
     * The same list object that the banner click and page listeners index by position, so
     * updateBanners refills it in place instead of replacing it.
     */
    public List<MaterialBanner> banners = new LinkedList<>();
    public List<MaterialCategory> categories = new LinkedList<>();

    /**
     * Next page to request. Refresh, retry and scroll-to-top reset it to 1, and each non-final
     * page sets it to that page plus one.
     */
    public int pageNum = 1;

    /**
     * 是否使用第一个开屏广告位
     */
    public boolean useFirstSplashAd = true;

    /**
     * Replaced with a new loader on each loadBannerAd call (every onResume), then paused, resumed
     * and destroyed along with the fragment.
     */
    public AdLoader bannerAdLoader = null;


    /**
     * Tracks which grid positions have been shown; its callback is reportMaterialExposure and its
     * ranges are reset on each page-one refresh.
     */
    public MaterialShowEvaluator showEvaluator;

    /**
     * Top materials that arrived before the main list had any data, held until the next refresh in
     * updateMaterialListUI puts them at the head.
     */
    public List<MaterialItem> pendingItems;

    /**
     * Created lazily on the first model download and reused for every later download and retry, so
     * register and unRegister always act on the same instance.
     */
    public VenusListener venusListener;
    /**
     * 是否取消载入模板
     */
    public boolean isModelLoadCancelled = false;
    /**
     * Both model types must have all their files on disk before the magic-picture editor opens.
     */
    public static final String[] modelTypes = new String[]{
            "vn2Portrait", "vn2Head"};


    @Override
    public int getRootLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initData() {
        // The first load always starts from page 1. The floating ad helper is given the ad
        // container that initView looked up.
        pageNum = 1;
        loadData();

        new FloatViewAdHelper(requireContext(), adContainer).refresh();
    }

    /**
     * Wires every click, refresh, load-more and scroll callback and subscribes to the ViewModel's
     * LiveData, using this fragment as lifecycle owner so that updates stop when it is destroyed.
     */
    @SuppressLint("CheckResult")
    @Override
    public void initListener() {
        magicPictureView.setOnClickListener(this::onMagicPictureClick);
        magicVideoView.setOnClickListener(this::onMagicVideoClick);

        searchLayout.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), MaterialSearchActivity.class));
        });

        refreshLayout.setOnRefreshListener(this::onRefreshRequested);
        // Load-more calls loadData with whatever pageNum the previous response left behind.
        adapter.setOnLoadMoreListener(this::loadData, recyclerView);

        // Items of type 2 are ignored; createPlaceholderItem builds the feed-ad placeholders with
        // multiItemType 2.
        adapter.setOnItemClickListener(new ThrottledItemClickListener() {
            @Override
            public void onValidItemClick(BaseQuickAdapter adapter, View view, int position) {
                MaterialItem item = MaterialHomeFragment.this.adapter.getItem(position);
                if (item != null && item.getItemType() != 2) {
                    String biCateType = item.biCateType;
                    // Items marked "ad" open their action URL through the router instead of the
                    // editor; if that URL is empty, the click does nothing.
                    if (biCateType != null && biCateType.equals("ad")) {
                        if (!TextUtils.isEmpty(item.actionUrl)) {
                            Router.open(getContext(), item.actionUrl);
                        }
                    } else {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            // The item is tagged with sourceFrom 1 before it reaches the editor.
                            // After starting the editor, the click may queue an interstitial ad
                            // and reports the click if it was a top material.
                            item.sourceFrom = 1;
                            Axis.Companion.getService(MaterialEditService.class).start(activity, item);
                            scheduleInterstitialAd();
                            reportTopMaterialClick(item.biId);
                        }
                    }
                }
            }
        });

        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(Object data, int position) {
                // Guards against the banner reporting a position beyond the current banners list,
                // for example while the list is being refilled.
                if (banners != null && position < banners.size()) {
                    MaterialBanner bannerInfo = banners.get(position);
                    if (!TextUtils.isEmpty(bannerInfo.url)) {
                        Router.open(getContext(), bannerInfo.url);

                        HashMap<String, String> map = new HashMap<>();
                        map.put("id", bannerInfo.id);
                        map.put("text", bannerInfo.text);
                        // URLs longer than 100 characters are split across two params: a
                        // 150-character URL gives "url" with characters 0–99 and "url1" with the
                        // remaining 50.
                        if (!TextUtils.isEmpty(bannerInfo.url) && bannerInfo.url.length() > 100) {
                            map.put("url", bannerInfo.url.substring(0, 100));
                            map.put("url1", bannerInfo.url.substring(100));
                        } else {
                            map.put("url", bannerInfo.url);
                        }
                        StatisticsManager.getInstance().reportEventWithParams("BannerBtnClick", "bannner点击", map);
                    }
                }
            }
        });
        banner.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every banner page that becomes selected is reported as a show event, keyed by
                // its URL.
                if (banners != null && position < banners.size()) {
                    MaterialBanner bannerInfo = banners.get(position);
                    if (bannerInfo != null && !TextUtils.isEmpty(bannerInfo.url)) {
                        StatisticsManager.getInstance().reportEvent("BannerShow", bannerInfo.url);
                    }
                }
            }
        });

        statusView.setOnClickListener(this::onRetryClick);
        // Only acts while the first header (adapter position 0) is still the first visible item.
        // Its negated top offset is the scroll distance, so once the header scrolls away the title
        // state stays at whatever was last set.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int pos = layoutManager.findFirstVisibleItemPosition();
                if (pos != 0) {
                    return;
                }

                View v = layoutManager.findViewByPosition(pos);
                if (v != null) {
                    updateTitleState(-v.getTop());
                }
            }
        });

        userIconView.setOnClickListener(this::onUserIconClick);
        viewModel.categories.observe(this, this::updateCategories);
        viewModel.banners.observe(this, this::updateBanners);
        viewModel.materialList.observe(this, this::onMaterialListLoaded);
        // The evaluator hands sets of visible positions back to reportMaterialExposure.
        showEvaluator.attach(this::reportMaterialExposure);

        // top4Materials feeds the new-user insertion, and materialToShow feeds the one-time
        // floating material card.
        viewModel.top4Materials.observe(this, materialItems -> handleNewUserMaterials(materialItems));

        viewModel.materialToShow.observe(this, pair -> showSingleMaterialFloat(pair));
    }

    private void onUserIconClick(View view) {
        // Opens the profile page for the ViewModel's current uid and logs the button click.
        Axis.Companion.getService(UserService.class).gotoUserHomepage(getActivity(), viewModel.getUid());
        StatisticsManager.getInstance().onEvent("MaterialUserCenterBtnClick");
    }

    /**
     * Turns one list response into UI state. On failure it sets the status view and load-more
     * state; on success it merges the items and decides whether more pages remain.
     */
    private void onMaterialListLoaded(NotificationResponse<GetMaterialListRsp> rsp) {
        GetMaterialListRsp data = rsp.body;
        GetMaterialListRsp.Data result;
        // A response counts as failed when its body or its data is null, or when its code is
        // negative.
        if (data == null || (result = data.data) == null || data.code < 0) {
            // A failed cache read stays quiet: the status stays at 1, the same status loadData
            // sets before each request, and the network result that follows decides what is shown.
            if (rsp.from == DataFrom.Cache) {
                adapter.loadMoreComplete();
                statusView.setStatus(1);
            } else {
                // A network type of -1 picks the no-network message; any other failure shows the
                // generic load-failed text and toast.
                if (NetworkChecker.getNetworkType() == -1) {
                    ToastUtil.show(R.string.str_error_null_network);
                    statusView.setErrorText(R.string.str_error_null_network);
                } else {
                    statusView.setErrorText(R.string.app_load_material_info_failed);
                    ToastUtil.show(R.string.load_failed);
                }
                adapter.loadMoreFail();
                statusView.setStatus(2);
            }
        } else {
            updateMaterialListUI(result.list, result.page == 1);

            // Paging ends when the page number reaches totalCount or the page is empty. For
            // example, page 2 of totalCount 3 sets pageNum to 3, while page 3 ends loading.
            if (result.page >= result.totalCount || result.list == null || result.list.isEmpty()) {
                adapter.loadMoreEnd();
            } else {
                adapter.loadMoreComplete();
                pageNum = result.page + 1;
            }
        }
        // The pull-to-refresh spinner is stopped on every path, success or failure.
        refreshLayout.setRefreshing(false);
    }

    /**
     * Maps visible positions to material ids for exposure stats. Each position is shifted down by
     * one before lookup, so position 3 reads data index 2 and position 0 is skipped. Missing items
     * and "ad" items are dropped, and any exception is only logged.
     */
    private void reportMaterialExposure(Set<Integer> position) {
        try {
            List<Integer> mReportId = new ArrayList<>(position.size());
            for (Integer integer : position) {
                int height = integer - 1;
                if (height < 0) {
                    continue;
                }
                MaterialItem item = adapter.getItem(height);
                if (item == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(item.biCateType) && "ad".equals(item.biCateType)) {
                    continue;
                }
                mReportId.add(item.id);
            }
            showEvaluator.addIdsIfAny(mReportId);

        } catch (Exception e) {
            Logger.error("VideoHome", e, "处理素材上报统计异常");
        }
    }

    /**
     * A pull-to-refresh restarts from page 1, and page 1 replaces the adapter data rather than
     * appending to it.
     */
    private void onRefreshRequested() {
        pageNum = 1;
        loadData();
    }

    /**
     * Tapping the status view retries from page 1.
     */
    private void onRetryClick(View v) {
        pageNum = 1;
        loadData();
    }

    /**
     * Opens the background-template category screen, then logs the click and may queue an
     * interstitial.
     */
    private void onMagicVideoClick(View v) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Axis.Companion.getService(MaterialComponentService.class).launchTmpBgCategoryActivity(activity);
            StatisticsManager.getInstance().onEvent("MagicVideoBtnClick");
            scheduleInterstitialAd();
        }
    }

    /**
     * Goes on only when the model files are already present. Otherwise checkAndLoadVenusModel
     * starts the download, and its listener calls performClick on this view to run this method
     * again once the files exist.
     */
    private void onMagicPictureClick(View v) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        boolean isModelFileExist = checkAndLoadVenusModel();
        if (isModelFileExist) {
            Intent intent = new Intent(activity, Axis.Companion.getService(MaterialEditService.class).getImageEditorResultActivityCls());
            LegacyShareUtils.launch(activity, intent);
            StatisticsManager.getInstance().onEvent("MagicPictureBtnClick");
            scheduleInterstitialAd();
        }
    }

    /**
     * Shows status 1 before every request; onMaterialListLoaded later changes it or leaves it as
     * it is.
     */
    public final void loadData() {
        statusView.setStatus(1);
        viewModel.loadData(pageNum);
    }

    /**
     * Only the first view is hidden; the second argument is not used.
     */
    public static void hideView(View view, View second) {
        view.setVisibility(View.GONE);
    }

    /**
     * The category comes from the view tag set in updateCategories. A non-empty url is opened
     * through the router; otherwise a non-empty type is required to open the category screen.
     */
    private void onCategoryClick(View view) {
        MaterialCategory category = (MaterialCategory) view.getTag();
        if (category == null) {
            return;
        }
        if (!TextUtils.isEmpty(category.url)) {
            Router.open(getContext(), category.url);
        } else {
            if (TextUtils.isEmpty(category.type)) {
                return;
            }
            MaterialCategoryActivity.start(getContext(), category);
            StatisticsManager.getInstance().reportEvent("CategoryBtnClick", category.type);
            scheduleInterstitialAd();
        }
    }

    /**
     * 检查模型文件是否存在
     * 如果存在则返回true
     * 否则下载模型文件
     */
    public final boolean checkAndLoadVenusModel() {
        // When the files are already present it returns true at once. Otherwise it starts an
        // asynchronous download and returns false, leaving the listener to finish the job.
        if (areModelFilesPresent(modelTypes)) {
            return true;
        }
        // If there is no resource service it returns false without showing a dialog, so the click
        // silently does nothing.
        VenusResourceService service = Axis.Companion.getService(VenusResourceService.class);
        if (service == null) {
            return false;
        }

        // This one cancel listener is passed to every progress dialog, so cancelling at any stage
        // marks the load cancelled and unregisters the listener.
        DialogInterface.OnCancelListener onCancelListener = this::onProgressCancelled;

        if (venusListener == null) {
            venusListener = new VenusListener() {
                @Override
                public void onSingleVenusSuccess(@NotNull String modelType, @NotNull String[] path) {
                    Logger.info("MaterialHomeFragment", "onSingleVenusSuccess() : modelType = [" + modelType + "]");
                    // Each single-type success checks again that every type is present. Only then
                    // does it unregister, hide the dialog and, unless the user cancelled, replay
                    // the magic-picture click.
                    boolean allModelLoaded = areModelFilesPresent(modelTypes);
                    if (allModelLoaded) {
                        unregisterVenusListener();

                        hideProgressDialog();
                        if (!isModelLoadCancelled) {
                            magicPictureView.performClick();
                        }
                    }
                }

                @Override
                public void onSingleVenusLoading(@NotNull String modelType, float progress) {
                    Log.d("MaterialHomeFragment", "onSingleVenusLoading() modelType = [" + modelType + "], progress = [" + progress + "]");
                    // Progress is a fraction that becomes a percentage for the dialog text, so
                    // 0.37 shows 37. No dialog is shown once the user has cancelled.
                    if (!isModelLoadCancelled) {
                        showProgressDialog(getString(R.string.mh_loading_model_files, (int) (progress * 100)), onCancelListener);
                    }
                }

                @Override
                public String[] validModelTypeList() {
                    return modelTypes;
                }

                @Override
                public void onSingleVenusFail(@NotNull String modelType, Throwable error, VenusErrorInfo info) {
                    // The error is recorded in Crashlytics and the listener unregisters before the
                    // retry dialog is offered; a retry registers the same listener again and
                    // restarts the load for both types.
                    FirebaseCrashlytics.getInstance().recordException(error);

                    error.printStackTrace();
                    Logger.info("MaterialHomeFragment", "onSingleVenusFail() : modelType = [" + modelType + "]");

                    unregisterVenusListener();

                    // Detects a full disk by a case-insensitive match on the exception message,
                    // using Locale.US so that locale rules cannot change the lowercasing.
                    final boolean isNoSpaceLeftEx = error.getMessage() != null && error.getMessage().toLowerCase(Locale.US).contains("no space left");
                    // Only failures for the types in modelTypes show a retry dialog, and the break
                    // keeps it to one dialog per failure.
                    for (String handledModelType : modelTypes) {
                        if (modelType.equals(handledModelType)) {
                            hideProgressDialog();
                            String msg = isNoSpaceLeftEx ? getString(R.string.str_venus_model_load_fail_no_space) :
                                    getString(R.string.str_venus_model_load_fail);
                            showRetryDialog(msg, (dialog0, which) -> {
                                isModelLoadCancelled = false;
                                showProgressDialog(getString(R.string.mh_loading_model_files, 0), onCancelListener);
                                service.register(venusListener);
                                service.startLoad("MaterialHomeFragment onSingleVenusFail", modelTypes);
                            }, (dialog1, which) -> isModelLoadCancelled = true);
                            break;
                        }
                    }
                }

            };
        }

        // The flag is cleared before every fresh load so that an earlier cancel does not block the
        // replayed click.
        isModelLoadCancelled = false;
        showProgressDialog(getString(R.string.mh_loading_model_files, 0), onCancelListener);

        service.register(venusListener);
        service.startLoad("MaterialHomeFragment checkAndLoadVenusModelForMagicPicture", modelTypes);
        return false;
    }

    /**
     * 所有模型类型均已下载且文件都存在时返回true
     */
    public final boolean areModelFilesPresent(String[] types) {
        // Returns false when the service is missing, when any type has no recorded paths, or when
        // any recorded path is missing on disk. For example, if the first type has paths a and b
        // and b is missing, the loop stops there with false.
        VenusResourceService service = Axis.Companion.getService(VenusResourceService.class);
        if (service == null) {
            return false;
        }
        HashMap<String, String[]> loadedModels = service.getVenusModelHadLoadList(types);
        boolean allExist = true;
        for (String type : types) {
            String[] paths = loadedModels.get(type);
            if (paths == null || paths.length <= 0) {
                return false;
            }
            for (String path : paths) {
                if (!new File(path).exists()) {
                    allExist = false;
                    break;
                }
            }
            if (!allExist) {
                break;
            }
        }
        return allExist;
    }

    /**
     * Cancelling the progress dialog stops the UI from reacting further, but only unregisters the
     * listener; it does not stop the service's download.
     */
    private void onProgressCancelled(DialogInterface dialog) {
        isModelLoadCancelled = true;
        unregisterVenusListener();
    }

    /**
     * 取消监听模板下载进度
     */
    public final void unregisterVenusListener() {
        VenusResourceService service = Axis.Companion.getService(VenusResourceService.class);
        if (service != null) {
            if (venusListener != null) {
                service.unRegister(venusListener);
            }
        }
    }

    /**
     * Runs only while pageNum is 1 or 2, that is, at most one page has loaded. Each missing item
     * is inserted at index 0, so a batch A, B ends up as B, A at the head. An item already in the
     * list by biId is skipped.
     */
    public final void handleNewUserMaterials(List<MaterialItem> materialItems) {
        if ((pageNum == 1 || pageNum == 2) && materialItems != null && materialItems.size() > 0) {
            for (MaterialItem item : materialItems) {
                if (topMaterialIds == null) {
                    topMaterialIds = new ArrayList<>();
                }
                topMaterialIds.add(item.biId);
            }
            // The adapter's own data list is changed in place, which is why notifyDataSetChanged
            // must follow.
            List<MaterialItem> dataList = adapter.getData();
            if (dataList.size() > 0) {
                pendingItems = null;
                for (MaterialItem item : materialItems) {
                    Logger.debug("NewUserArrangement", "id:" + item.biId + ", name:" + item.biName);
                    boolean isExist = false;
                    for (MaterialItem i : dataList) {
                        if (TextUtils.equals(i.biId, item.biId)) {
                            isExist = true;
                            break;
                        }
                    }

                    if (!isExist) {
                        dataList.add(0, item);
                        Logger.debug("NewUserArrangement", "插入 id:" + item.biId + ", name:" + item.biName);
                    } else {
                        Logger.debug("NewUserArrangement", "已存在 id:" + item.biId);
                    }
                }
                adapter.notifyDataSetChanged();
            } else {
                // If the main list is still empty, the batch waits for the next page-one refresh
                // in updateMaterialListUI.
                pendingItems = materialItems;
                Logger.debug("NewUserArrangement", "主模板列表未加载，延迟插入");
            }
        } else {
            Logger.debug("NewUserArrangement", "mPageNum != 1 || materialItems == null || materialItems.size() <= 0");
        }
    }

    /**
     * Shows a floating card for one material at most once, because ViewStub.inflate replaces the
     * stub and a later lookup by that id no longer returns it.
     */
    public final void showSingleMaterialFloat(Pair<MaterialItem, String> pair) {
        if (pair == null) {
            return;
        }
        ViewStub stub = (ViewStub) findViewById(R.id.materialViewStub);
        if (stub != null) {
            View floatView = stub.inflate();
            floatView.setOnClickListener(clicked -> onSingleMaterialClick(pair, floatView, clicked));
            ImageView materialIconView = (ImageView) floatView.findViewById(R.id.singleMaterialIv);
            ImageLoader.with(this).loadWithOptions(materialIconView, pair.getFirst().biImg, ImageLoadOptions.INSTANCE.defaultOptions());
            floatView.findViewById(R.id.singleMaterialClose).setOnClickListener(clicked -> hideView(floatView, clicked));
            // The jump animation runs only when the fragment is at least STARTED; the card itself
            // is shown either way.
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                floatView.startAnimation(AnimationUtils.loadAnimation(floatView.getContext(),
                        R.anim.material_home_jump_material_anim));
            }
            // The show event carries the material id and the media source from the pair's second
            // value.
            HashMap<String, String> map = new HashMap<>();
            map.put("id", pair.getFirst().biId);
            map.put("media_source", pair.getSecond());
            StatisticsManager.getInstance().reportEventWithParams("NewUserShowFloatWindow", pair.getFirst().biId, map);
        }
    }

    /**
     * Opens the editor by biId, hides the card and logs the click with the same params as the show
     * event.
     */
    public static void onSingleMaterialClick(Pair<MaterialItem, String> pair, View floatView, View clickedView) {
        Axis.Companion.getService(MaterialEditService.class)
                .start(clickedView.getContext(), pair.getFirst().biId);
        floatView.setVisibility(View.GONE);
        HashMap<String, String> map = new HashMap<>();
        map.put("id", pair.getFirst().biId);
        map.put("media_source", pair.getSecond());
        StatisticsManager.getInstance().reportEventWithParams("NewUserClickFloatWindow", pair.getFirst().biId, map);
    }

    public final void reportTopMaterialClick(String id) {
        // Only clicks on materials that came in as new-user top items are reported, tagged with
        // the ViewModel's media source.
        if (topMaterialIds != null && topMaterialIds.contains(id)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("media_source", viewModel.getMediaSource());
            map.put("id", id);
            StatisticsManager.getInstance().reportEventWithParams("NewUserClickTopMaterial", "", map);
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Everything that initListener and initData touch is assigned here.
        viewModel = new ViewModelProvider(this).get(MaterialHomeViewModel.class);
        inflater = LayoutInflater.from(getContext());
        // 21dp in pixels; updateTitleState divides by this value.
        scrollMaxHeight = DensityUtil.dp2px(21);

        adContainer = getMRootView().findViewById(R.id.adFl);
        adBannerContainer = getMRootView().findViewById(R.id.adBannerFl);

        userIconView = getMRootView().findViewById(R.id.user_icon_iv);
        msgRedPointView = getMRootView().findViewById(R.id.msg_red_point_tv);
        searchLayout = getMRootView().findViewById(R.id.search_ll);

        refreshLayout = getMRootView().findViewById(R.id.content_srl);
        // Pushes the top bar down below the system status bar.
        adjustStatusBarHeight(getMRootView().findViewById(R.id.offset_ll));

        recyclerView = getMRootView().findViewById(R.id.content_rv);

        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MaterialHomeListAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        // The status view acts as the adapter's empty view, so it shows only while the adapter has
        // no items.
        statusView = (MultiStatusView) inflater.inflate(R.layout.include_multi_status_view, null);
        statusView.setErrorText(R.string.load_failed);
        statusView.setEmptyText(R.string.app_empty_status);
        statusView.setStatus(1);
        adapter.setEmptyView(statusView);

        ViewGroup categoryRootLayout = (ViewGroup) inflater.inflate(R.layout.home_material_category_layout, null);
        categoryLayout = (LinearLayout) categoryRootLayout.findViewById(R.id.category_layout);
        magicPictureView = (ImageView) categoryRootLayout.findViewById(R.id.magic_picture_iv);
        magicVideoView = (ImageView) categoryRootLayout.findViewById(R.id.magic_video_iv);
        // The category header is added before the banner header, so the category row sits above
        // the banner.
        adapter.addHeaderView(categoryRootLayout);
        // Both headers stay hidden until updateCategories or updateBanners receives data.
        categoryLayout.setVisibility(View.GONE);

        ViewGroup bannerRootLayout = (ViewGroup) inflater.inflate(R.layout.home_banner_layout, null);
        bannerContainer = (ViewGroup) bannerRootLayout.findViewById(R.id.banner_cv);
        banner = (Banner) bannerRootLayout.findViewById(R.id.banner);

        setupBanner();
        adapter.addHeaderView(bannerRootLayout);
        // The banner height is set from the ViewModel's getBannerWidth for this activity.
        banner.getLayoutParams().height = viewModel.getBannerWidth(getActivity());
        bannerContainer.setVisibility(View.GONE);

        new FastScrollUpController(this, recyclerView, (ImageView) getMRootView().findViewById(R.id.scroll_up_iv), 0);
        // The evaluator is created on the same RecyclerView whose positions reportMaterialExposure
        // later resolves.
        showEvaluator = new MaterialShowEvaluator(recyclerView);
    }

    /**
     * Members never get interstitials. For everyone else, the ad is posted with a 100 ms delay
     * instead of being shown during the click.
     */
    public final void scheduleInterstitialAd() {
        if (!Axis.Companion.getService(LoginService.class).isMember()) {
            ThreadUtils.postDelayed(() -> showInterstitialAd(), 100);
        }
    }

    /**
     * The adapter starts with an empty list, and setDatas in updateBanners fills it later; pages
     * loop every 3000 ms.
     */
    public final void setupBanner() {
        banner.setIndicator(new CircleIndicator(getActivity()))
                .setIndicatorGravity(1)
                .setIndicatorSelectedColor(Color.parseColor("#ffff6c1d"))
                .setIndicatorNormalColor(Color.parseColor("#99FFFFFF"))
                .setLoopTime(3000)
                .setAdapter(new BannerImgAdapter(this, new ArrayList<>()));
    }

    public final void startBanner() {
        // Starting or stopping is skipped while the adapter has no items, so lifecycle callbacks
        // that arrive before any banners load are harmless.
        if (banner != null && banner.getAdapter() != null && banner.getAdapter().getItemCount() > 0) {
            banner.start();
        }
    }

    public final void stopBanner() {
        if (banner != null && banner.getAdapter() != null && banner.getAdapter().getItemCount() > 0) {
            banner.stop();
        }
    }

    /**
     * Refills the shared banners list and shows or hides the header. A null or empty list stops
     * the banner and hides its container.
     */
    public final void updateBanners(List<MaterialBanner> banners) {
        this.banners.clear();

        if (banners != null) {
            this.banners.addAll(banners);
        }

        if (this.banners.isEmpty()) {
            banner.stop();
            bannerContainer.setVisibility(View.GONE);
        } else {
            bannerContainer.setVisibility(View.VISIBLE);
            banner.setDatas(this.banners);
            banner.start();

            // The first banner's show is sent directly to the Firebase reporter; later pages are
            // reported by onPageSelected through StatisticsManager.
            MaterialBanner bannerInfo = this.banners.get(0);
            if (bannerInfo != null && !TextUtils.isEmpty(bannerInfo.url)) {
                EventReporter reporter = StatisticsManager.getInstance().getReporter(FirebaseEventReporter.class);
                if (reporter != null) {
                    reporter.report("BannerShow", bannerInfo.url);
                }
            }
        }
    }

    /**
     * Rebuilds the category row from scratch, scaling sizes against a 360-unit-wide design. On a
     * 1080px-wide screen the ratio is 3, giving an outer edge of 48, an inner padding of 36 and an
     * icon size of 120.
     */
    public final void updateCategories(List<MaterialCategory> newData) {
        categories.clear();

        if (newData != null) {
            categories.addAll(newData);
        }

        categoryLayout.removeAllViews();

        int screenWidth = DensityUtil.getScreenWidth();
        float ratio = screenWidth / 360f;
        int edge = (int) (16 * ratio);
        int padding = (int) (12 * ratio);
        int iconSize = (int) (40 * ratio);
        int itemCount = categories.size();

        for (int i = 0; i < itemCount; i++) {
            MaterialCategory category = categories.get(i);
            ViewGroup container = (ViewGroup) inflater.inflate(R.layout.home_material_category_item, null);

            // The item layout's child 0 is the icon and child 1 is the name.
            View logoView = container.getChildAt(0);
            ViewGroup.LayoutParams lp = logoView.getLayoutParams();
            lp.width = iconSize;
            lp.height = iconSize;

            // The first item gets the wider outer padding on its start side and the last item on
            // its end side. A single item takes the first branch, so it gets edge then padding.
            if (i == 0) {
                container.setPaddingRelative(edge, 0, padding, 0);
            } else if (i == itemCount - 1) {
                container.setPaddingRelative(padding, 0, edge, 0);
            } else {
                container.setPaddingRelative(padding, 0, padding, 0);
            }
            container.setTag(category);

            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // categoryClickListener is an instance field, so it is already set during
            // construction, before this can run.
            container.setOnClickListener(categoryClickListener);
            ImageView categoryIconView = (ImageView) container.getChildAt(0);
            TextView categoryNameView = (TextView) container.getChildAt(1);

            ImageLoader.with(this).into(categoryIconView, category.icon);
            categoryNameView.setText(category.name);

            categoryLayout.addView(container, containerParams);
        }

        if (categories.isEmpty()) {
            categoryLayout.setVisibility(View.GONE);
        } else {
            categoryLayout.setVisibility(View.VISIBLE);
        }
    }

    public View.OnClickListener categoryClickListener = this::onCategoryClick;

    public final void updateTitleState(int scrolledY) {
        // Clamps the scroll distance to scrollMaxHeight and maps it to 0–255. With a 63px maximum,
        // 30px gives 121 (not selected) and 63px or more gives 255 (selected). Negative offsets
        // give a negative value, so the title is not selected.
        int t = Math.min(scrollMaxHeight, scrolledY);
        final int alpha = (int) (t * 1.0f / scrollMaxHeight * 255);
        boolean selected = (alpha == 255);
        if (isTitleSelected == selected) {
            return;
        }
        isTitleSelected = selected;

        searchLayout.setSelected(isTitleSelected);
        userIconView.setSelected(isTitleSelected);
    }

    public final void adjustStatusBarHeight(View contentTopLayout) {
        int statusBarHeight;
        final String statusbarHeightString = "status_bar_height";
        final String defTypeString = "dimen";
        final String defPackageString = "android";

        // Looks up the platform's status_bar_height dimension and adds it to the existing top
        // margin, so each call pushes the view down by another full status-bar height.
        int resourceId = getResources().getIdentifier(statusbarHeightString, defTypeString, defPackageString);
        statusBarHeight = getResources().getDimensionPixelSize(resourceId);

        ViewGroup.MarginLayoutParams currentParams = (ViewGroup.MarginLayoutParams) contentTopLayout.getLayoutParams();
        currentParams.setMargins(
                currentParams.leftMargin,
                currentParams.topMargin + statusBarHeight,
                currentParams.rightMargin,
                currentParams.bottomMargin);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadBannerAd();
        if (null != bannerAdLoader) {
            bannerAdLoader.resume();
        }
        startBanner();
    }

    @Override
    public void onPause() {
        // The banner is stopped here without the item-count check that stopBanner uses.
        if (null != banner) {
            banner.stop();
        }

        if (null != bannerAdLoader) {
            bannerAdLoader.pause();
        }
        super.onPause();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so the @Subscribe handlers below
        // receive events for the whole fragment lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Releases the ad loader, the exposure evaluator, the model listener and any open progress
        // dialog before leaving the event bus.
        super.onDestroy();
        if (bannerAdLoader != null) {
            bannerAdLoader.destroy();
        }
        if (showEvaluator != null) {
            showEvaluator.detach();
        }

        if (venusListener != null) {
            VenusResourceService service = Axis.Companion.getService(VenusResourceService.class);
            if (service != null) {
                service.unRegister(venusListener);
            }
        }

        hideProgressDialog();
        unregisterVenusListener();

        EventBus.getDefault().unregister(this);
    }

    public final void loadBannerAd() {
        GpAdIds gpAdIds = AdIdsProvider.INSTANCE.get();
        AdService mAdService = AdServiceProvider.INSTANCE.get().getAdService();
        // India ad blocking applies only when that service exists. Ads also require a non-member
        // user, a non-empty home banner id and an ad service.
        boolean isIndiaAdLoad = true;
        if (Axis.Companion.getService(IndiaCheckService.class) != null) {
            isIndiaAdLoad = !Axis.Companion.getService(IndiaCheckService.class).admobAdLoadDisable();
        }
        boolean isShowAd = isIndiaAdLoad && !Axis.Companion.getService(LoginService.class).isMember();
        if (isShowAd && gpAdIds != null && !TextUtils.isEmpty(gpAdIds.getHomePageBannerAdId()) && mAdService != null && gpAdIds.getHomePageBannerAdId() != null) {
            // Any previous ad view is removed before a new one is made, so repeated resumes do not
            // stack views.
            if (null != adBannerView) {
                adBannerContainer.removeView(adBannerView);
            }
            if (null != AdServiceProvider.INSTANCE.get().getAdService()) {
                bannerAdLoader = AdServiceProvider.INSTANCE.get().getAdService().createBannerAdLoader();
                if (bannerAdLoader != null) {
                    adBannerView = bannerAdLoader.createAdView(getActivity(),
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            gpAdIds.getHomePageBannerAdId(), null);
                    if (adBannerView != null) {
                        // The ad view is 60dp tall and aligned to the bottom of its container.
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(60));
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        adBannerView.setLayoutParams(lp);
                        adBannerContainer.addView(adBannerView);
                        bannerAdLoader.loadAd();
                    }
                }
            }
        }
    }

    public final void showInterstitialAd() {
        GpAdIds adIdsProvider = AdIdsProvider.INSTANCE.get();
        if (adIdsProvider == null) {
            return;
        }
        String adId;
        // The first interstitial uses splash slot 1. After an ad is shown the flag switches to
        // slot 2 for the rest of this fragment's life.
        if (useFirstSplashAd) {
            adId = adIdsProvider.getSplashAdId1();
        } else {
            adId = adIdsProvider.getSplashAdId2();
        }

        AdService mAdService = AdServiceProvider.INSTANCE.get().getAdService();
        if (null == mAdService) {
            return;
        }

        InterstitialAdService interstitialAdService = mAdService.interstitialAdService();
        if (null == interstitialAdService) {
            return;
        }

        // If no ad is ready yet, one is requested for this slot and nothing is shown now; a later
        // click may find it ready.
        if (interstitialAdService.isAdAvailable(adId)) {
            useFirstSplashAd = false;
            interstitialAdService.showAd(requireActivity(), adId);
        } else {
            loadInterstitialAd(adId);
        }
    }

    public final void loadInterstitialAd(String adId) {
        AdService mAdService = AdServiceProvider.INSTANCE.get().getAdService();
        if (null == mAdService) {
            return;
        }
        InterstitialAdService interstitialAdService = mAdService.interstitialAdService();
        if (null == interstitialAdService) {
            return;
        }
        // Only onAdClosed does anything. It preloads slot 2, which showInterstitialAd uses once
        // the first ad has been shown.
        interstitialAdService.loadAd(adId, new InterstitialAdListener() {
            @Override
            public void onAdLoaded(@Nullable String adId, @NonNull String adSource, @Nullable String message) {

            }

            @Override
            public void onAdFailed(@Nullable String adId, @NonNull String adSource) {

            }

            @Override
            public void onAdShown(@Nullable String adId) {

            }

            @Override
            public void onAdClicked(@Nullable String adId) {

            }

            @Override
            public void onAdClosed(@Nullable String adId) {
                loadInterstitialAd(AdIdsProvider.INSTANCE.get().getSplashAdId2());
            }
        });
    }

    /**
     * Creates a bare item whose only set field is multiItemType 2; the item click handler ignores
     * type-2 items.
     */
    public final MaterialItem createPlaceholderItem() {
        MaterialItem item = new MaterialItem();
        item.multiItemType = 2;
        return item;
    }

    /**
     * Merges one page into the adapter. Page one replaces the data; later pages are appended. When
     * data is not null, the caller's list itself is changed.
     */
    public final void updateMaterialListUI(List<MaterialItem> data, final boolean refresh) {
        List<MaterialItem> resultList = (data != null ? data : new ArrayList<>());

        GpAdIds gpAdIds = AdIdsProvider.INSTANCE.get();
        AdService mAdService = AdServiceProvider.INSTANCE.get().getAdService();
        boolean isShowAd = !Axis.Companion.getService(LoginService.class).isMember() && gpAdIds != null && !TextUtils.isEmpty(gpAdIds.getHomeMaterialFlowAdId()) && mAdService != null;

        // 非会员时在第6个位置插入信息流广告占位
        if (isShowAd) {
            // For non-members, a feed-ad placeholder takes the sixth slot (index 5): a 5-item page
            // gets it appended, a 12-item page gets it inserted with the rest shifted down, and
            // shorter pages get none.
            if (resultList.size() == 5) {
                resultList.add(createPlaceholderItem());
            } else if (resultList.size() > 5) {
                resultList.add(5, createPlaceholderItem());
            }
        }

        if (refresh) {
            // Exposure tracking starts over because positions from the old list no longer match.
            showEvaluator.resetRanges();

            // Deferred top materials go to the head after the placeholder was placed, so 2
            // inserted items move the placeholder to index 7. A head batch A, B ends up as B, A,
            // and items already in the page by biId are skipped.
            if (pendingItems != null && pendingItems.size() > 0) {
                for (MaterialItem item : pendingItems) {
                    boolean isExist = false;
                    for (MaterialItem i : resultList) {
                        if (TextUtils.equals(i.biId, item.biId)) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        resultList.add(0, item);
                        Logger.debug("NewUserArrangement", "延迟插入 id:" + item.biId + ", name:" + item.biName);
                    } else {
                        Logger.debug("NewUserArrangement", "已存在 id:" + item.biId);
                    }
                }
                // Cleared so the deferred batch is inserted only once.
                pendingItems = null;
            }

            adapter.setNewData(resultList);
        } else {
            // Later pages are appended as they are; they may also get their own placeholder at
            // their index 5.
            adapter.addData(resultList);
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScrollTopRefresh(ScrollTopEvent scrollTopEvent) {
        // Only TYPE_TOP events are handled. With refresh set, the list also reloads from page 1
        // with the refresh spinner shown.
        if (ScrollTopEvent.TYPE_TOP.equals(scrollTopEvent.type)) {
            if (scrollTopEvent.refresh) {
                recyclerView.scrollToPosition(0);
                refreshLayout.setRefreshing(true);
                pageNum = 1;
                loadData();
            } else {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProfileUpdateEvent event) {
        // Reloads the avatar from the ViewModel, falling back to the default icon, and requests
        // the unread-message count again.
        ImageLoader.with(this).into(userIconView, viewModel.getUserIcon(), R.drawable.material_home_user_default_icon);
        Axis.Companion.getService(UserService.class).doGetUnreadMsg();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshEvent event) {
        // Only responses with an amount update the red dot and the stored unread count; a positive
        // amount shows the dot.
        if (event.amountRsp != null) {
            NotificationAmountRsp amountRsp = event.amountRsp;
            msgRedPointView.setVisibility(amountRsp.iAmount > 0 ? View.VISIBLE : View.GONE);
            Axis.Companion.getService(UserService.class).setUnreadMsgCount(event.amountRsp.iAmount);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LogoutEvent logoutEvent) {
        // Logging out restores the default avatar and hides the red dot.
        userIconView.setImageResource(R.drawable.material_home_user_default_icon);
        msgRedPointView.setVisibility(View.GONE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // A hidden fragment is not paused, so banner rotation is stopped and started here as well
        // as in onPause and onResume.
        if (banner != null) {
            if (hidden) {
                stopBanner();
            } else {
                startBanner();
            }
        }
        super.onHiddenChanged(hidden);
    }
}
