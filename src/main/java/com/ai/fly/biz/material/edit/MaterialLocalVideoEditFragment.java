/*
 * Runs the local-template editing screen for one material: it makes sure the resource package,
 * fonts and model files are on disk, downloads and unzips what is missing, then swaps a preview
 * child fragment for the video editor child fragment and drives export to a video, GIF or image.
 * The submit button's numeric state from getSubmitState decides what a click does: -1 starts the
 * missing downloads, while 0, 2, 4 and 5 export once the pay, comment, app-install and share locks
 * are cleared. Flags such as resourceBusy, resourceReady, isPreviewMode, pendingExport,
 * useRewardAd and rewardEarned are shared between the click handler, the download observers, the
 * ad callbacks and the lifecycle methods. initData and initListener read the materialItem and view
 * models that onCreate fills, so they depend on onCreate having run first. ExportTask receives the
 * editor's export callbacks and stores the result. exportVideo then finishes the export at once,
 * on the next onResume, or after a reward ad closes.
 */
package com.ai.fly.biz.material.edit;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.ad.admob.GpAdIds;
import com.ai.fly.R;
import com.ai.fly.base.bean.ABTestData;
import com.ai.fly.base.bean.RestResponse;
import com.ai.fly.base.bean.WhatsAppShareListener;
import com.ai.fly.base.report.ReportHelper;
import com.ai.fly.base.report.ReportType;
import com.ai.fly.base.service.ABTestService;
import com.ai.fly.base.service.CommonService;
import com.ai.fly.base.service.IndiaCheckService;
import com.ai.fly.base.service.ShareService;
import com.ai.fly.base.service.VFlyApkService;
import com.ai.fly.base.widget.CommonProgressDialog;
import com.ai.fly.biz.material.edit.localvideoedit.FontItem;
import com.ai.fly.biz.material.edit.localvideoedit.LocalVideoResourceUtils;
import com.ai.fly.biz.material.edit.localvideoedit.UnZipException;
import com.ai.fly.biz.material.edit.localvideoedit.event.PreviewFragmentChanged;
import com.ai.fly.biz.material.edit.localvideoedit.config.MaterialImgInputInterceptor;
import com.ai.fly.biz.material.edit.localvideoedit.config.MaterialStringInputInterceptor;
import com.ai.fly.biz.material.view.MaterialSubmitLayout;
import com.ai.fly.biz.material.view.ShareLockDialog;
import com.ai.fly.biz.widget.DownloadProgressDialog;
import com.ai.fly.commopt.CommOptExtService;
import com.ai.fly.common.mvvm.UiState;
import com.ai.fly.login.LoginService;
import com.ai.fly.material.edit.MaterialEditService;
import com.ai.fly.pay.PayService;
import com.ai.fly.utils.FreeSpaceUtils;
import com.ai.fly.utils.InterstitialAdHelper;
import com.ai.fly.utils.MaterialAdUtils;
import com.ai.fly.utils.ShareUriUtils;
import com.dralavo.templatemaker.ui.util.VnFeatureUtil;
import com.bi.baseapi.service.image.IImageService;
import com.bi.basesdk.pojo.MaterialExtSetting;
import com.bi.basesdk.pojo.MaterialItem;
import com.bi.basesdk.pojo.MaterialLockRequiredInfo;
import com.bi.baseui.dialog.RetryDialog;
import com.bi.baseui.utils.ToastUtils;
import com.talmetec.utils.HiicatReporter;
import com.talmetec.utils.ViewSizeUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dralavo.ad.AdService;
import com.dralavo.commonutil.system.RuntimeContext;
import com.dralavo.commonutil.thread.ThreadUtils;
import com.dralavo.commonutil.util.AppCacheFileUtil;
import com.dralavo.commonutil.util.DensityUtil;
import com.dralavo.commonutil.util.PrefUtils;
import com.dralavo.commonutil.util.ToastUtil;
import com.dralavo.log.GourdLog;
import com.dralavo.log.Logger;
import com.dralavo.storage.downloader.DownloadCallback;
import com.dralavo.storage.downloader.DownloadFileResult;
import com.dralavo.storage.downloader.DownloadResult;
import com.dralavo.storage.downloader.Downloader;
import com.dralavo.venus.VenusListener;
import com.dralavo.venus.VenusResourceService;
import com.dralavo.venus.bean.VenusErrorCode;
import com.dralavo.venus.bean.VenusErrorInfo;
import com.ycloud.api.process.MediaListener;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.VideoEditorEntry;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.export.ExportListener;
import com.yy.bi.videoeditor.interfaces.PlayerController;
import com.yy.bi.videoeditor.mediapicker.MusicBean;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.record.EffectRecordModel;
import com.yy.bi.videoeditor.record.RecordState;
import com.yy.bi.videoeditor.ui.VideoEditFragment;
import com.yy.bi.videoeditor.util.FFmpegHelper;

import app.ads3.AdIdsProvider;
import app.ads3.PushShowAdManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import adservice.AdServiceProvider;
import interstitial.InterstitialListener;
import app.host.ActionCallback;
import app.host.HostBridge;
import app.utils.FaceDetectionUtils;
import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;
import tv.athena.util.NetworkUtils;
import tv.athena.util.RuntimeInfo;
import tv.athena.util.common.SizeUtils;
import w.AppInstallLockModel;
import app.log2.LogFacade;
import network.NetworkChecker;
import statistics.StatisticsManager;
import event.MaterialUnlockEvent;
import event.PaySuccessEvent;

/**
 * Implements WhatsAppShareListener so that, after registerShareListener, the share service can
 * call onShareSuccess and onShareFail on this fragment.
 */
public class MaterialLocalVideoEditFragment extends MaterialEditBaseFragment implements WhatsAppShareListener {
    /**
     * Argument key for the serialized MaterialItem; newInstance writes it and onCreate reads it
     * back, showing an error toast if it is missing.
     */
    private static final String ARG_MATERIAL_ITEM = "arg_material_item";
    private static final String TAG = "MaterialLocalVideoEdit";
    /**
     * Saved-state key for the resource hash. onCreate compares the stored value with
     * computeResourceHash, and the fragment counts as recovered only when both match and the
     * stored value is not 0.
     */
    private static final String BUNDLE_RESOURCE_HASH = "bundle_resource_hash";
    /**
     * Saved-state key for videoEditOptions, so a recreated fragment reuses the options it built
     * before instead of building them again in switchVideoPlayer.
     */
    private static final String BUNDLE_VIDEO_EDIT_OPTIONS = "bundle_video_edit_options";
    /**
     * Saved-state key for isPreviewMode, restored in onCreate and passed back to switchVideoPlayer
     * by initData on the recovered path.
     */
    private static final String BUNDLE_VIDEO_PLAY_STATE = "bundle_preview_state";

    /**
     * Tag used when the editor child fragment is added. onCreate finds the editor again after
     * recreation by this tag; the preview fragment is added without it.
     */
    private static final String TAG_VENUS_FRAGMENT = "tag_video_fragment";
    /**
     * Argument key under which newInstance stores the caller's entry flag.
     */
    public static final String FROM_FLAG = "from_flag";

    /**
     * Download URL of the material's resource package. setupVideoSource sets it, and the status
     * observer swaps it through LocalVideoResourceUtils.switchVideoUrl before each network retry.
     */
    public String videoUrl;
    /**
     * Aspect ratio derived from the source URL, passed to the submit layout on every refresh.
     */
    public float videoAspect;
    /**
     * Local copy of the package under the .localVideo cache, in a folder named "<id>_<biId>".
     * getSubmitState treats its existence as one condition for a ready state.
     */
    public File videoFile;
    /**
     * Folder the package is unzipped into. When send-to parameters are present, a sibling folder
     * with the suffix "_for_sendTo" is used instead.
     */
    public String inputResourceDir;
    public String fontDir;
    /**
     * The child fragment in video_play_container, which is either a MaterialPreviewFragment or the
     * editor built by VideoEditorEntry. Editor-only calls check instanceof VideoEditFragment
     * first, except the direct casts in cancelGenerate, showAppInstallLock and
     * ExportTask.onSubscribe.
     */
    public Fragment videoEditFragment;
    /**
     * Distinct font names taken from the material's inputs, in input order.
     */
    public List<String> fontNames;
    /**
     * Font descriptors whose downloaded flags drive hasUndownloadedFont. A null list means no font
     * is needed. loadFontsAsync replaces it with items that carry download URLs.
     */
    public List<FontItem> fontItems;
    /**
     * Wall-clock start of the package download, set when the observer sees the START status.
     * Failure, cancel and give-up reports measure their durations from it.
     */
    public long downloadStartTime;
    /**
     * Subscription of the running font-list load. onFontLoadDone hands it to the shared
     * CompositeDisposable and clears it.
     */
    public Disposable fontLoadDisposable;
    public ImageView coverView;
    public View proRootView;
    public View proFlowView;
    /**
     * Endless sweep animation over the upgrade bar. startProFlowAnimation creates it only when no
     * run is active, and stopFlowAnimation cancels it.
     */
    public ObjectAnimator flowAnimator;
    public EffectRecordModel effectRecordModel;
    public MaterialEditViewModel editViewModel;
    public MaterialLocalVideoEditViewModel localVideoViewModel;
    /**
     * Share-lock dialog created by onWaterLockClick. Share success dismisses it and sets it to
     * null, and so does delayedCheckRunnable.
     */
    public ShareLockDialog shareDialog;
    /**
     * Editor options, built once on the first switch to edit mode and then kept and saved to the
     * instance state. The face-detection step in onResponseData writes into its input list.
     */
    public VideoEditOptions videoEditOptions;
    /**
     * Model types the material's inputs need, filled by initData. It always contains at least
     * "vn2Face" and "venus", so it is never empty after initData.
     */
    public HashSet<String> requiredVenusModels;
    public CommonProgressDialog venusProgressDialog;
    /**
     * Progress listener registered with the model-resource service while a model download runs.
     * releaseVenusLoader unregisters it.
     */
    public VenusLoadListener venusListener;
    public HostBridge rewardAd;
    /**
     * Path of the last successful export, written by ExportTask.onSuccess and read by exportVideo
     * and the reward-ad close handler.
     */
    public String outputPath;
    /**
     * Set when an export finishes and cleared by exportVideo. It lets onResume or the reward-ad
     * close callback complete an export that finished while the fragment was paused or an ad was
     * on screen.
     */
    public boolean pendingExport;
    /**
     * Tracks onResume/onPause. ExportTask.onSuccess finishes at once only when this is true;
     * otherwise it leaves the work to onResume.
     */
    public boolean resumed;
    /**
     * Package-download dialog. showProgressDialog creates it lazily and only when an ad id is
     * configured. dismissDownloadDialog drops it so a new one is created next time.
     */
    public DownloadProgressDialog downloadDialog;
    public CommonProgressDialog fontProgressDialog;
    /**
     * Export progress dialog. It is created once and reused, and its message changes with
     * isSaving.
     */
    public MaterialMakeProgressDialog makeProgressDialog;
    public MaterialSubmitLayout submitLayout;
    public SystemSendToHelper.SendToParams sendToParams;
    public MaterialItem materialItem;
    /**
     * Guards against two package downloads or unzips at once. unzipResource and showProgressDialog
     * set it, and resetBusy clears it on success, failure and cancel. checkAndExport refuses to
     * export while it is set.
     */
    public boolean resourceBusy = false;
    /**
     * True once the unzipped resources can be used, either after unzip, after a download success,
     * or on the recovered path in initData.
     */
    public boolean resourceReady = false;
    /**
     * Set by switchVideoPlayer: true once the editor has been requested, false while the preview
     * fragment is shown. checkAndExport requires it to be true.
     */
    public boolean isPreviewMode = false;
    /**
     * True while a font-list load runs. It blocks a second loadFontsAsync until onFontLoadDone
     * clears it.
     */
    public boolean fontLoading = false;
    /**
     * Starts true. initData sets it to false when a font file is missing, and it becomes true
     * again when the font list has been fetched. The submit path fetches the list first while it
     * is false.
     */
    public boolean fontsLoaded = true;
    /**
     * True while the multi-file font download runs; cancelDownloadFonts clears it.
     */
    public boolean fontDownloading = false;
    /**
     * Holds the unzip and font-list subscriptions so that disposeAll in onDestroy stops them.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * True when onCreate saw saved state. It is then narrowed to the case where the saved resource
     * hash still matches, and in that case initData skips the unzip.
     */
    public boolean recovered = false;
    /**
     * Picks the export dialog message: "generating" when false, "saving" when true. cancelGenerate
     * sets it back to false.
     */
    public boolean isSaving = false;
    /**
     * Elapsed-realtime stamp taken when the export dialog opens. cancelGenerate reports the
     * duration since then in seconds.
     */
    public long saveStartTime = 0L;
    /**
     * True while model files download. It turns repeated downloadVenusModels calls into no-ops
     * that still return true.
     */
    public boolean venusLoading = false;
    /**
     * Marks a share that is still waiting for a result, so reportWhatsAppResult sends at most one
     * result event per share.
     */
    public boolean whatsAppSharing = false;
    public boolean rewardAdLoaded = false;
    /**
     * Set by the reward-ad reward callback and reset when an ad shows. While useRewardAd is true
     * and this is false, getSubmitState returns 5.
     */
    public boolean rewardEarned = false;
    /**
     * Daily limit of export starts that get an interstitial, read from prefs key PlayInterAdTimes.
     * -1 means no limit, so a reward ad is never required.
     */
    public int maxInterAdTimes = -1;
    /**
     * Export starts counted today, persisted under MakeClick with the day stored under
     * MakeClickDate. A new MMdd value resets it to 0.
     */
    public int makeClickCount = 0;
    /** The ad locks of this material's inputs, the delegates of the editor's interceptor slots. */
    public MaterialImgInputInterceptor imgInputInterceptor;
    /**
     * Created, bound to the editor and released together with imgInputInterceptor by
     * setUpInputInterceptors and releaseInputInterceptors.
     */
    public MaterialStringInputInterceptor stringInputInterceptor;

    /**
     * Given to the editor's watermark button. It asks the activity to check membership and remove
     * the watermark, passing source code 2 (the bottom bar passes 1).
     */
    public View.OnClickListener watermarkClickListener = this::onWaterCloseClick;

    /**
     * True when today's count has reached maxInterAdTimes, so the next export needs a reward ad
     * instead of an interstitial.
     */
    public boolean useRewardAd = false;
    /**
     * Set after an interstitial requested with from == 0 is loaded and shown. A later request with
     * from == 1 is then skipped.
     */
    public boolean interAdShown = false;

    /**
     * Submit-layout watermark action: exports with an ad requested once checkCanSubmit(false)
     * passes.
     */
    public View.OnClickListener waterClickListener = this::onWatermarkClick;

    /**
     * Submit-layout no-watermark action; it calls the activity's isNotMember.
     */
    public View.OnClickListener noWaterClickListener = this::onStoreClick;

    /**
     * Main submit handler. It checks lock types in a fixed order (subscription, comment, app
     * install, share), each only in state 0 and only while still locked, then exports or starts
     * the missing download.
     */
    public View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int submitState = getSubmitState();
            boolean isNormalAd = MaterialAdUtils.isNormalAd(materialItem);
            // checkCanSubmit lives in the base class. It receives true only for materials that are
            // not normal ad materials.
            if (!checkCanSubmit(!isNormalAd)) {
                return;
            }
            // Subscription lock: the click opens a purchase flow and returns, even when the pay
            // service is missing or the item id is not positive.
            if (submitState == 0 && MaterialAdUtils.isSubscribeLock(materialItem)
                    && !MaterialAdUtils.isSubscribeUnlocked(materialItem) && getActivity() != null) {
                Logger.info(TAG, "onSubmitClickListener PayService");
                PayService payService = Axis.Companion.getService(PayService.class);
                if (isAdded() && payService != null && materialItem != null && materialItem.id > 0) {
                    ABTestService service = Axis.Companion.getService(ABTestService.class);
                    if (service != null) {
                        ABTestData testData = service.getCurAbInfo();
                        // When the A/B value getMaterialSubLock is 1, the generic in-app
                        // subscription page opens; otherwise the material-specific purchase opens.
                        // Both use request code 7.
                        if (testData != null && testData.getMaterialSubLock() == 1) {
                            payService.startInAppSubsActivityForResult(getActivity(), 7, 3);
                            return;
                        }
                    }
                    payService.startMaterialSubPayForResult(getActivity(), 7, materialItem.id, materialItem.biId);
                }
                return;
            }

            if (submitState == 0 && MaterialAdUtils.isCommentLock(materialItem)
                    && !MaterialAdUtils.isCommentUnlocked(materialItem)) {
                Logger.info(TAG, "onSubmitClickListener showCommentLockDialog");
                showCommentLock();
                return;
            }

            if (submitState == 0 && MaterialAdUtils.isAppInstallLock(materialItem)
                    && !MaterialAdUtils.isLockAppInstalled(getActivity(), materialItem)) {
                Logger.info(TAG, "onSubmitClickListener showAppInstallLockDialog");
                showAppInstallLock();
                return;
            }

            // Share lock from the view model: the share dialog opens instead of exporting until
            // unlockShare clears it.
            if (submitState == 0 && localVideoViewModel.getNeedShareUnlock()) {
                Logger.info(TAG, "onSubmitClickListener showShareLockDialog");
                onWaterLockClick();
                return;
            }

            Logger.info(TAG, "Submit Click:" + materialItem.biId);

            if (submitState != -1) {
                // These states export. 3 does not and falls through with no action here.
                if (submitState == 0 || submitState == 2 || submitState == 4 || submitState == 5) {
                    // Makes sure the editor is requested. switchVideoPlayer sets isPreviewMode at
                    // once but builds the editor after an async config fetch, so startExport may
                    // still find no editor and show the "preparing" toast.
                    if (videoEditFragment == null || !(videoEditFragment instanceof VideoEditFragment)) {
                        refreshSubmitLayout();
                        switchVideoPlayer(true, true);
                    }
                    boolean watermarkRemoved = Boolean.TRUE.equals(editViewModel.getWatermarkFree().getValue());
                    // An ad is requested only when the material carries a watermark, the user is
                    // not a member and the watermark has not already been removed for free.
                    checkAndExport(materialItem.watermark > 0 && !isMember2() && !watermarkRemoved);
                }
            } else {
                // -1: resources are missing and have to be downloaded first
                HashMap<String, String> params = new HashMap<>();
                // A missing biId is reported as the text "null", so the parameter map never holds
                // a null value.
                params.put("material_id", materialItem.biId == null ? "null" : materialItem.biId);
                params.put("material_source_from", String.valueOf(materialItem.sourceFrom));
                StatisticsManager.getInstance().onEventWithParams("MaterialLocalVideoDownloadBtnClick", "", params);
                PushShowAdManager.INSTANCE.recordAction(getActivity());

                // Model files are fetched first. Their success callback then continues with fonts
                // or the package.
                if (hasUnloadedVenus()) {
                    downloadVenusModels(getVenusModelNames());
                    return;
                }

                // If the state did not change, the step is chosen in order: fetch the font list
                // when fonts are missing and not yet listed, else download the missing fonts, else
                // download the package with 3 tries. For example, fontsLoaded false with one
                // missing font leads to loadFontsAsync(true).
                if (getSubmitState() == submitState) {
                    if (hasUndownloadedFont() && !fontsLoaded) {
                        loadFontsAsync(true);
                        return;
                    }
                    if (hasUndownloadedFont()) {
                        downloadFonts();
                        return;
                    }
                    retryDownload(3, 0);
                } else if (!resourceReady && (submitState == 0 || submitState == 2
                        || submitState == 4 || submitState == 3)) {
                    unzipResource(true);
                }
            }
        }
    };

    /**
     * Callbacks for the reward ad shown by loadRewardAd. onClose marks the reward, and onCancel
     * then finishes or drops the pending export.
     */
    public ActionCallback rewardAdListener = new ActionCallback() {
        @Override
        public void onResult(@Nullable String adId, @NonNull String errorCode, @Nullable String errorMessage) {
            LogFacade.info(TAG, "rewardAdServiceListener onAdLoadFailed adId:" + adId + " errorMessage:" + errorMessage);
        }

        @Override
        public void onShow(@Nullable String adId) {
            LogFacade.debug(TAG, "rewardAdServiceListener onAdOpened adId:$adId");
            // A new ad starts without reward, so a reward from an earlier ad cannot unlock this
            // export.
            rewardEarned = false;
        }

        @Override
        public void onSkip(@Nullable String adId) {
            LogFacade.info(TAG, "rewardAdServiceHelperListener onAdLoaded adId:$adId");
            // Opens the ad through the host bridge on the current activity; requireActivity throws
            // if the fragment is detached.
            HostBridge rewardAdService = getHostBridge();
            if (rewardAdService != null) {
                rewardAdService.open(requireActivity(), adId);
            }
        }

        @Override
        public void onCancel(@Nullable String adId) {
            LogFacade.debug(TAG, "rewardAdServiceListener onClosed adId:$adId");
            // On close: with a reward and an export waiting, the result is delivered and both
            // flags are reset. An unrewarded close discards the output file. With no export
            // waiting, generation is cancelled.
            if (rewardEarned && pendingExport) {
                exportVideo();
                rewardEarned = false;
                useRewardAd = false;
            } else if (pendingExport) {
                new File(outputPath).delete();
            } else {
                cancelGenerate();
            }
            HostBridge rewardAdService = getHostBridge();
            if (rewardAdService != null) {
                // The bridge is released after every close, whatever the outcome.
                rewardAdService.release();
            }
        }

        @Override
        public void onConfirm(@Nullable String adId, @Nullable String errorMessage, @NonNull String errorCode) {
            // Shows a "load failed" toast; no export state changes here.
            ToastUtil.show(RuntimeContext.getContext().getString(R.string.load_failed));
            LogFacade.info(TAG, "rewardAdServiceListener onAdFailedToShow adId:" + adId + " errorMessage:" + errorMessage);
        }

        @Override
        public void onClose(@Nullable String adId) {
            LogFacade.info(TAG, "rewardAdServiceListener onUserEarnedReward adId:$adId");
            // Resets the persisted daily counter to 0 and marks the reward. Refreshing the layout
            // moves the button out of state 5.
            PrefUtils.putInt("MakeClick", 0);
            rewardEarned = true;
            refreshSubmitLayout();
        }
    };
    /**
     * One-shot action run on the next onResume and then cleared.
     */
    public Runnable pendingRunnable = null;

    /**
     * One export listener reused for every export. It keeps the fake progress timer and the export
     * start time.
     */
    public ExportTask exportTask = new ExportTask();

    /**
     * Once loadFontsAsync(true) sets it, it stays set. The font-list callback then continues into
     * font download or unzip instead of resumeResourceLoad.
     */
    public boolean fontPrepareRequested = false;
    /**
     * Same unlock as share success: it closes the share dialog and marks the share lock as done.
     * onResume and onDestroy remove it from the main handler.
     */
    public Runnable delayedCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
            shareDialog = null;
            if (localVideoViewModel != null && materialItem != null) {
                localVideoViewModel.unlockShare(materialItem);
            }
        }
    };

    public MaterialLocalVideoEditFragment() {
        // These listener instances are created but never registered anywhere
        new InterstitialListener() {
            @Override
            public void onLoadFailed(@Nullable String adId, @NonNull String errorCode, @Nullable String errorMessage) {
                checkAndExport(materialItem.watermark > 0 && !isMember2());
                Logger.debug("AdService", "onAdLoadFailed errorMessage:" + errorMessage + " errorCode:" + errorCode);
            }

            @Override
            public void onAdShown(String adId) {
                Logger.debug("AdService", "onAdOpened  adId:" + adId);
                if (!TextUtils.isEmpty(adId)) {
                    ((PlayerController) videoEditFragment).pausePlayer();
                }
            }

            @Override
            public void onAdClosed(String adId) {
                Logger.debug("AdService", "onClosed  adId:" + adId);
                if (!TextUtils.isEmpty(adId)) {
                    ((PlayerController) videoEditFragment).resumePlayer();
                }
            }

            @Override
            public void onAdShowFailed(String errorMessage, String errorCode) {
                checkAndExport(materialItem.watermark > 0 && !isMember2());
                Logger.debug("AdService", "onAdFailedToShow errorMessage:" + errorMessage + " errorCode:" + errorCode);
            }

            @Override
            public void onAdLoaded(String adId) {
            }
        };
        new ActionCallback() {
            public boolean earned = false;

            @Override
            public void onShow(String adId) {
                Logger.debug("AdService", "onAdOpened  adId:" + adId);
                if (!TextUtils.isEmpty(adId)) {
                    ((PlayerController) videoEditFragment).pausePlayer();
                }
            }

            @Override
            public void onCancel(String adId) {
                Logger.debug("AdService", "onClosed  adId:" + adId);
                if (!TextUtils.isEmpty(adId)) {
                    ((PlayerController) videoEditFragment).resumePlayer();
                    if (earned) {
                        onWatchAdUnlock();
                    }
                }
            }

            @Override
            public void onConfirm(String adId, String errorMessage, String errorCode) {
                checkAndExport(materialItem.watermark > 0 && !isMember2());
                Logger.debug("AdService", "onAdFailedToShow adId:" + adId + " errorMessage:" + errorMessage);
            }

            @Override
            public void onClose(String adId) {
                Logger.debug("AdService", "onUserEarnedReward  adId:" + adId);
                earned = true;
            }

            @Override
            public void onResult(String adId, String errorCode, String errorMessage) {
            }

            @Override
            public void onSkip(String adId) {
            }
        };
    }

    /**
     * Packs the material, the entry flag and the send-to parameters into the arguments. onCreate
     * reads the material and the send-to parameters back.
     */
    public static MaterialLocalVideoEditFragment newInstance(MaterialItem materialItem, int fromFlag, SystemSendToHelper.SendToParams sendToParams) {
        MaterialLocalVideoEditFragment fragment = new MaterialLocalVideoEditFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_MATERIAL_ITEM, materialItem);
        args.putInt(FROM_FLAG, fromFlag);
        args.putSerializable("ext_key_send_to_params", sendToParams);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Cancels the font batch by this fragment's download id, closes the dialog and records the
     * cancel with the material name.
     */
    private void onFontDownloadCancel(DialogInterface dialog) {
        cancelDownloadFonts();
        dismissFontProgressDialog();
        ToastUtil.showTip(R.string.str_app_cancel_down_font);
        StatisticsManager.getInstance().onEvent("MaterialLocalVideoDownloadCancelClick", materialItem.biName);
    }

    /**
     * Closes the model dialog and unregisters the progress listener; it also clears venusLoading
     * so a later tap can start again.
     */
    private void onVenusDownloadCancel(DialogInterface dialog) {
        dismissVenusDialog();
        releaseVenusLoader();
    }

    /**
     * Hides the cover image once the editor starts recording, so it no longer covers the live
     * preview.
     */
    private void onRecordStateChanged(RecordState state) {
        if (state == RecordState.RECORDING) {
            coverView.setVisibility(View.INVISIBLE);
        }
    }

    private void onWaterCloseClick(View v) {
        if (getActivity() instanceof MaterialEditActivity) {
            StatisticsManager.getInstance().onEvent("MaterialProActionClick", "waterClose");
            ((MaterialEditActivity) getActivity()).checkMemberThenRemoveWatermark(2);
        }
    }

    /**
     * Export with an ad, gated by checkCanSubmit(false).
     */
    private void onWatermarkClick(View v) {
        if (checkCanSubmit(false)) {
            checkAndExport(true);
        }
    }

    private void onStoreClick(View v) {
        FragmentActivity activity = getActivity();
        if (activity instanceof MaterialEditActivity) {
            ((MaterialEditActivity) activity).isNotMember();
        }
    }

    /**
     * Passes the editor's intermediate paths to saveImages. scheduleCleanTmp runs it on a worker
     * thread.
     */
    private void cleanTmpImages() {
        MaterialTmpImgUtilsKt.saveImages(getVideoEditPaths());
    }

    /**
     * Only reports which button was pressed on the app-install dialog; it has no other effect
     * here.
     */
    private void onAppInstallLockClick(DialogInterface dialogInterface, int result) {
        if (result == DialogInterface.BUTTON_POSITIVE) {
            StatisticsManager.getInstance().onContextEvent(getContext(), "MaterialLocalVideoAppInstallLockConfirmClick", materialItem.biId);
        } else if (result == DialogInterface.BUTTON_NEGATIVE) {
            StatisticsManager.getInstance().onContextEvent(getContext(), "MaterialLocalVideoAppInstallLockCancelClick", materialItem.biId);
        }
    }

    /**
     * Cancelling the download dialog calls the view model's cancelExport. The observer's cancel
     * status resets resourceBusy and closes the dialog.
     */
    private void onDownloadCancel(DialogInterface dialogInterface) {
        localVideoViewModel.cancelExport();
    }

    private void onSaveCancelClick(View v) {
        cancelGenerate();
    }

    private void shareToWhatsApp(MaterialItem item, String text, File file) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setPackage("com.whatsapp");
            boolean hasData;
            if (!TextUtils.isEmpty(text)) {
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                hasData = true;
            } else {
                hasData = false;
            }
            if (file != null && file.exists()) {
                intent.setType("image/*");
                ArrayList<Uri> streams = new ArrayList<>();
                streams.add(ShareUriUtils.getShareUri(RuntimeContext.getContext(), file));
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
                // Grants the receiving app read access to the content URI from ShareUriUtils.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                hasData = true;
            }
            if (hasData) {
                // May replace the stream list with the file plus the app package file. This only
                // happens when the material requires it and a package path is available.
                attachWhatsAppFile(intent, file);
                Activity activity = getActivity();
                if (activity != null && isAdded()) {
                    // The listener is registered before the share starts, so a result reported
                    // during the share reaches onShareSuccess or onShareFail.
                    registerShareListener();
                    // Uses request code 2020. whatsAppSharing is set only when the share really
                    // started, so a later result is reported once.
                    activity.startActivityForResult(intent, 2020);
                    whatsAppSharing = true;
                    reportWhatsAppClick();
                }
            } else {
                ToastUtils.show(R.string.str_share_fail);
                shareDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.errorWithCause(TAG, e, "shareLockDialog deal click fail");
        }
    }

    /**
     * Moves the flow view from just left of itself, at -its width, to the text width plus 52 dp,
     * over 1.5 s, linear, repeating without end. For a 100 px flow view and a 300 px text, it runs
     * from -100 to 300 + 52 dp.
     */
    private void startFlowAnimation(View view) {
        proFlowView.setVisibility(View.VISIBLE);
        flowAnimator = ObjectAnimator.ofFloat(proFlowView, "translationX",
                -proFlowView.getWidth(), view.getWidth() + SizeUtils.dp2px(52.0F));
        flowAnimator.setDuration(1500L);
        flowAnimator.setRepeatMode(ValueAnimator.RESTART);
        flowAnimator.setRepeatCount(ValueAnimator.INFINITE);
        flowAnimator.setInterpolator(new LinearInterpolator());
        flowAnimator.start();
    }

    /**
     * Finishes the whole activity when storage is too low to export; getActivity must not be null
     * here.
     */
    private void onNoSpaceConfirm(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        getActivity().finish();
    }

    private void onProBarClick(View v) {
        if (getActivity() instanceof MaterialEditActivity) {
            StatisticsManager.getInstance().onEvent("MaterialProActionClick", "bottom");
            ((MaterialEditActivity) getActivity()).checkMemberThenRemoveWatermark(1);
        }
    }

    /**
     * Copies the model set into an array for the service calls. requiredVenusModels must already
     * be set by initData, or this throws.
     */
    public final String[] getVenusModelNames() {
        if (requiredVenusModels.isEmpty()) {
            return new String[0];
        }
        String[] venusNames = new String[requiredVenusModels.size()];
        return requiredVenusModels.toArray(venusNames);
    }

    public final void showCommentLock() {
        Axis.Companion.getService(CommOptExtService.class).showCommentLockDialog(getActivity(), materialItem.biId);
    }

    /**
     * Any exception from dismiss is ignored. The dialog object is kept so downloadFonts can reuse
     * it.
     */
    public final void dismissFontProgressDialog() {
        Dialog dialog = fontProgressDialog;
        if (dialog != null && dialog.isShowing()) {
            try {
                fontProgressDialog.dismiss();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Loads the preview image into the cover when a URL exists, with a default placeholder. The
     * cover is shown even when there is no URL.
     */
    public final void loadPreviewCover() {
        String previewImgUrl = materialItem.getPreviewImgUrl();
        if (!TextUtils.isEmpty(previewImgUrl)) {
            IImageService service = Axis.Companion.getService(IImageService.class);
            if (service != null) {
                service.universalLoadUrl(previewImgUrl, coverView, R.drawable.default_pic_material_library, -1);
            }
        }
        coverView.setVisibility(View.VISIBLE);
    }

    /**
     * Drops the reference only when the dialog was showing, so showProgressDialog builds a new one
     * next time.
     */
    public final void dismissDownloadDialog() {
        Dialog dialog = downloadDialog;
        if (dialog != null && dialog.isShowing()) {
            try {
                downloadDialog.dismiss();
            } catch (Exception e) {
            }
            downloadDialog = null;
        }
    }

    /**
     * Counts an export start and picks the ad. The stored day defaults to today, so the first call
     * never resets. With maxInterAdTimes 3: a count of 3 loads a reward ad and leaves the count
     * unchanged; a count of 2 shows an interstitial and persists 3.
     */
    public final void onMakeClick() {
        String makeDate = new SimpleDateFormat("MMdd", Locale.getDefault()).format(Long.valueOf(System.currentTimeMillis()));
        if (!makeDate.equals(PrefUtils.getString("MakeClickDate", makeDate))) {
            // a new day resets the counter
            makeClickCount = 0;
            PrefUtils.putString("MakeClickDate", makeDate);
        }
        if (makeClickCount >= maxInterAdTimes && maxInterAdTimes != -1) {
            useRewardAd = true;
            loadRewardAd(AdIdsProvider.INSTANCE.getAdIds().getMaterialEditRewardAdId());
        } else {
            makeClickCount += 1;
            useRewardAd = false;
            showInterstitialAd(AdIdsProvider.INSTANCE.getAdIds().getMaterialEditInterAdId(), 0);
            PrefUtils.putInt("MakeClick", makeClickCount);
        }
    }

    public final void dismissVenusDialog() {
        Dialog dialog = venusProgressDialog;
        if (dialog != null && dialog.isShowing()) {
            try {
                venusProgressDialog.dismiss();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Each call makes a new dialog. Its share button goes to shareToWhatsApp with the item, text
     * and file the dialog supplies.
     */
    public final void onWaterLockClick() {
        shareDialog = new ShareLockDialog(getActivity(), materialItem);
        shareDialog.setOnShareClickListener((item, text, shareFile) -> shareToWhatsApp(item, text, shareFile));
        shareDialog.show();
    }

    /**
     * Downloads the fonts that have URLs and are not on disk. With nothing to fetch, including a
     * null list, it moves straight on to the package download.
     */
    public final void downloadFonts() {
        List<FontItem> fontsToDownload = getFontsToDownload();
        if (fontsToDownload != null && fontsToDownload.size() > 0) {
            // A second tap while fonts download does nothing; cancelDownloadFonts clears the flag.
            if (fontDownloading) {
                return;
            }
            if (NetworkChecker.getNetworkType() == -1) {
                ToastUtil.showShort(R.string.str_null_network);
                return;
            }
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            if (fontProgressDialog == null) {
                fontProgressDialog = new CommonProgressDialog(activity);
                fontProgressDialog.setCanceledOnTouchOutside(false);
            }
            fontProgressDialog.setMessage(R.string.str_app_download_font);
            fontProgressDialog.setProgress(0);
            // Cancelling the dialog cancels the batch through onFontDownloadCancel.
            fontProgressDialog.setOnCancelListener(this::onFontDownloadCancel);
            fontDownloading = true;
            fontProgressDialog.show();

            // Parallel lists: the URL at index i is saved to the path at index i.
            List<String> urls = new ArrayList<>();
            List<String> filePaths = new ArrayList<>();
            for (FontItem item : fontsToDownload) {
                urls.add(item.url);
                filePaths.add(item.path);
            }
            // The batch is keyed by hashCode so cancelDownloadFonts can stop it. The first
            // callback covers the whole batch; the second fires per file.
            Downloader.downloadMulti(hashCode(), urls, filePaths, new DownloadCallback<DownloadResult>() {
                public long startTime = 0L;
                public int progress = 0;

                @Override
                public void onFailure(Object id, DownloadResult result) {
                    // Seconds since the batch subscribed, used only for the log line.
                    long consumeTime = (SystemClock.elapsedRealtime() - startTime) / 1000L;
                    String urlParams = "";
                    for (String url : urls) {
                        urlParams += " # " + url;
                    }
                    Logger.errorWithCause(TAG, result.error, "Download Fonts failed: url=%s ,consumeTime=%d ,curProgress=%d",
                            urlParams, consumeTime, progress);
                    cancelDownloadFonts();
                    dismissFontProgressDialog();
                    Throwable error = result.error;
                    StatisticsManager.getInstance().onEventWithParams("MaterialLocalVideoLoadingResourceFail",
                            "下载字体失败",
                            buildReportMap(error == null ? "下载字体失败" : error.getMessage()));
                    if (NetworkChecker.getNetworkType() == -1) {
                        ToastUtil.showShort(R.string.str_null_network);
                    } else {
                        ToastUtil.showShort(R.string.str_app_download_fail);
                    }
                }

                @Override
                public void onLoading(Object id, DownloadResult result) {
                    // Batch progress comes as 0 to 1 and is shown as 0 to 100.
                    updateProgress((int) (result.progress * 100.0F));
                }

                @Override
                public void onSuccess(Object id, DownloadResult result) {
                    Logger.info(TAG, "onMultiSuccess");
                    cancelDownloadFonts();
                    dismissFontProgressDialog();
                    refreshSubmitLayout();
                    int state = getSubmitState();
                    // After fonts: states 0, 2, 3 and 4 unzip without autoplay, -1 downloads the
                    // package with 3 tries, and any other state stops here.
                    if (state != 0 && state != 2 && state != 4 && state != 3) {
                        if (state == -1) {
                            retryDownload(3, 0);
                        }
                    } else {
                        unzipResource(false);
                    }
                    fontLoading = false;
                }

                public final void updateProgress(int value) {
                    if (fontProgressDialog != null && fontProgressDialog.isShowing()
                            && getActivity() != null && isAdded()) {
                        // The shown value never moves backwards, even if a later callback reports
                        // less.
                        progress = Math.max(value, progress);
                        fontProgressDialog.setProgress(progress);
                    }
                }

                @Override
                public void onSubscribe(Object id, Disposable d) {
                    // The bar jumps to 10% as soon as the batch starts, before any real progress
                    // arrives.
                    updateProgress(10);
                    startTime = SystemClock.elapsedRealtime();
                }
            }, new DownloadCallback<DownloadFileResult>() {
                @Override
                public void onSuccess(Object id, DownloadFileResult result) {
                    // Marks the matching FontItem as downloaded, so hasUndownloadedFont turns
                    // false once every file arrives.
                    markFontDownloaded(result.url, result.path);
                }

                @Override
                public void onFailure(Object id, DownloadFileResult result) {
                }
            });
            return;
        }
        retryDownload(3, 0);
    }

    /**
     * from 0 is used at export start and records a shown ad; from 1 is skipped once an ad was
     * shown. Members, a disabled ad region and an empty id get no ad.
     */
    public final void showInterstitialAd(String interAdId, int from) {
        if (from == 1 && interAdShown) {
            return;
        }
        interAdShown = false;
        IndiaCheckService indiaCheckService = Axis.Companion.getService(IndiaCheckService.class);
        if (indiaCheckService != null && indiaCheckService.admobAdLoadDisable()) {
            return;
        }
        LoginService loginService = Axis.Companion.getService(LoginService.class);
        // Throws a NullPointerException if the login service is not registered.
        Objects.requireNonNull(loginService);
        if (!loginService.isMember() && !TextUtils.isEmpty(interAdId)) {
            // An ad that is already loaded is shown at once without setting interAdShown. Only the
            // load-then-show path with from == 0 sets it.
            if (InterstitialAdHelper.isLoaded(interAdId)) {
                InterstitialAdHelper.show(getActivity(), interAdId);
                return;
            }
            InterstitialAdHelper.loadInterstitialIfNotReady(interAdId, new InterstitialListener() {
                @Override
                public void onAdLoaded(String adId) {
                    InterstitialAdHelper.show(getActivity(), adId);
                    if (from == 0) {
                        interAdShown = true;
                    }
                }

                @Override
                public void onLoadFailed(@Nullable String adId, @NonNull String errorCode, @Nullable String errorMessage) {
                }

                @Override
                public void onAdShown(@Nullable String adId) {
                }

                @Override
                public void onAdClosed(@Nullable String adId) {
                }

                @Override
                public void onAdShowFailed(@Nullable String errorMessage, @NonNull String errorCode) {
                }
            });
        }
    }

    /**
     * Starts the package download and unzip through the view model. The failure observer calls
     * back with the count lowered by one. Starting at 3, the third failed try calls this with 0,
     * which reports the failure and stops.
     */
    public final void retryDownload(int retryCount, int downloadProgress) {
        if (retryCount <= 0) {
            StatisticsManager.getInstance().onEventWithParams("MaterialLocalVideoLoadingResourceFail", "下载素材包失败", buildReportMap("retryCount <= 0"));
            // Elapsed milliseconds, cut to int, then reported both as seconds and as milliseconds.
            long lastTime = (int) (System.currentTimeMillis() - downloadStartTime);
            localVideoViewModel.reportSourceDownload2(materialItem.biId, 2, (int) (lastTime / 1000L), lastTime, videoUrl, "retryCount <= 0");
            resetBusy();
            dismissDownloadDialog();
            if (NetworkChecker.getNetworkType() == -1) {
                ToastUtil.showShort(R.string.str_null_network);
            } else {
                ToastUtil.showShort(R.string.str_app_download_fail);
            }
            Logger.warn(TAG, "retry count = " + retryCount + ", downloadProgress = " + downloadProgress);
            return;
        }
        // A download or unzip already in progress makes this call a no-op.
        if (resourceBusy) {
            return;
        }
        if (NetworkChecker.getNetworkType() == -1) {
            ToastUtil.showShort(R.string.str_null_network);
            dismissDownloadDialog();
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // The view model downloads videoUrl into videoFile and unzips it into inputResourceDir,
        // publishing status updates to the observer in initListener.
        localVideoViewModel.startDownloadAndUnzip(retryCount, downloadProgress, videoUrl, videoFile.getAbsolutePath(), inputResourceDir);
    }

    /**
     * Builds the editor from videoEditOptions and puts it into the container with a fade. Any
     * failure goes to onVideoEditError, so the preview stays in place.
     */
    public final void showVideoEditor() {
        try {
            if (getActivity() == null || videoEditOptions == null || !isAdded()) {
                return;
            }
            videoEditFragment = VideoEditorEntry.createEditFragment(getActivity(), videoEditOptions);
            // commitAllowingStateLoss lets the swap happen after the state has been saved, where a
            // plain commit would throw.
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_alpha, R.anim.slide_out_alpha)
                    .replace(R.id.video_play_container, videoEditFragment, TAG_VENUS_FRAGMENT)
                    .commitAllowingStateLoss();
            // The input interceptors are bound to this new editor instance, so they must be
            // rebuilt whenever the editor is replaced.
            setUpInputInterceptors();
            refreshWatermarkButton();
            // Tells Sly subscribers that the editor, not the preview, is now on screen.
            Sly.Companion.postMessage(new PreviewFragmentChanged(false));
        } catch (VideoEditException e) {
            onVideoEditError(e);
        } catch (Exception e) {
            onVideoEditError(e);
        }
    }

    /** Puts this material's input ad locks into the slots of the editor's interceptor (InputTypeInterceptor). */
    private void setUpInputInterceptors() {
        // Releases the interceptors of any earlier editor before binding new ones.
        releaseInputInterceptors();
        stringInputInterceptor = new MaterialStringInputInterceptor();
        stringInputInterceptor.setActivity(getActivity());
        stringInputInterceptor.setMaterialItem(materialItem);
        stringInputInterceptor.setFragment(videoEditFragment);
        stringInputInterceptor.preloadRewardAd();
        imgInputInterceptor = new MaterialImgInputInterceptor();
        imgInputInterceptor.setActivity(getActivity());
        imgInputInterceptor.setMaterialItem(materialItem);
        imgInputInterceptor.setFragment(videoEditFragment);
        imgInputInterceptor.preloadAd();
    }

    private void releaseInputInterceptors() {
        if (imgInputInterceptor != null) {
            imgInputInterceptor.release();
            imgInputInterceptor = null;
        }
        if (stringInputInterceptor != null) {
            stringInputInterceptor.release();
            stringInputInterceptor = null;
        }
    }

    /**
     * Starts the download of the given model types with a progress dialog. It returns false only
     * when the model service is missing. It returns true when loading is already running, when
     * there is no network and when the activity is gone, even though nothing starts then.
     */
    public final boolean downloadVenusModels(String... modelTypes) {
        VenusResourceService venusService = Axis.Companion.getService(VenusResourceService.class);
        if (venusService == null) {
            return false;
        }
        if (venusLoading) {
            return true;
        }
        if (NetworkChecker.getNetworkType() == -1) {
            ToastUtil.showShort(R.string.str_null_network);
            return true;
        }
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if (venusProgressDialog == null) {
                venusProgressDialog = new CommonProgressDialog(getActivity());
                venusProgressDialog.setCanceledOnTouchOutside(false);
            }
            venusProgressDialog.setMessage(R.string.str_app_download_venus);
            venusProgressDialog.setProgress(0);
            venusProgressDialog.setOnCancelListener(this::onVenusDownloadCancel);
            venusLoading = true;
            venusProgressDialog.show();
            // The listener is seeded with the models already loaded, so the bar starts at their
            // share instead of 0.
            venusListener = new VenusLoadListener(modelTypes, venusService.getVenusModelHadLoadList(modelTypes));
            venusService.register(venusListener);
            // Registering before startLoad makes sure early progress callbacks reach the listener.
            venusService.startLoad("MaterialLocalVideoEditFragment downloadVenusModel", modelTypes);
        }
        return true;
    }

    /**
     * Shows the editor's own message for VideoEditException, then records the error to Crashlytics
     * and the reports. It reads videoEditOptions, which showVideoEditor has checked for null.
     */
    public final void onVideoEditError(Exception e) {
        if (e instanceof VideoEditException) {
            ToastUtil.show(((VideoEditException) e).getUiTips());
        }
        FirebaseCrashlytics.getInstance().recordException(e);
        StatisticsManager.getInstance().onEventWithParams("MaterialLocalVideoLoadingResourceFail", "初始化本地素材编辑功能失败", buildReportMap(e.toString()));
        HiicatReporter.INSTANCE.reportError(HiicatReporter.Hiicat_ErrorType.LOAD_TEMPLATE_FAIL, e.getLocalizedMessage(),
                videoEditOptions.materialId, videoEditOptions.materialName, videoEditOptions.materialUrl);
    }

    /**
     * Delivers the stored output: a still image for local_sdk_pic, a GIF for local_sdk_gif, else
     * the video. It marks watermark-free as enabled and then clears pendingExport, so onResume
     * does not repeat it.
     */
    public final void exportVideo() {
        editViewModel.setWatermarkFreeEnabled(true);
        if ("local_sdk_pic".equals(materialItem.biCateType)) {
            exportImage(outputPath);
        } else if ("local_sdk_gif".equals(materialItem.biCateType)) {
            exportGif(outputPath);
        } else {
            finishExportVideo(outputPath);
        }
        pendingExport = false;
    }

    /**
     * Starts the sweep only if none is running. The post waits for layout, so the widths read in
     * startFlowAnimation are measured.
     */
    public final void startProFlowAnimation() {
        View textView = findViewById(R.id.proText);
        ObjectAnimator animator = flowAnimator;
        if ((animator == null || !animator.isRunning()) && proFlowView != null && textView != null) {
            textView.post(() -> startFlowAnimation(textView));
        }
    }

    /**
     * Collects every model feature the material's inputs need and adds the two base types. A
     * material with no inputs still needs "vn2Face" and "venus".
     */
    public final HashSet<String> getRequiredVenusModels() {
        HashSet<String> modelTypes = new HashSet<>();
        if (materialItem != null) {
            List<InputBean> inputBeanList = materialItem.inputList;
            if (inputBeanList != null) {
                for (InputBean inputBean : inputBeanList) {
                    modelTypes.addAll(VnFeatureUtil.getVnFeatures(inputBean, null));
                }
            }
        }
        modelTypes.add("vn2Face");
        modelTypes.add("venus");
        return modelTypes;
    }

    /**
     * Closes the export dialog, reports the cancel and tells the editor to stop. The cast assumes
     * the editor is in place. It also stops the fake progress timer and reports the time spent in
     * seconds.
     */
    public final void cancelGenerate() {
        dismissSaveProgressDialog();
        ToastUtil.showTip(R.string.str_app_cancel_generate);
        HashMap<String, String> params = new HashMap<>();
        params.put("material_id", materialItem.biId);
        params.put("material_name", materialItem.biName);
        params.put("from", "material_edit");
        params.put("sdkEngine", "" + materialItem.sdkEngine);
        StatisticsManager.getInstance().onEventWithParams("MaterialLocalVideoSaveCancelClick", "", params);
        isSaving = false;
        ((VideoEditFragment) videoEditFragment).cancelExport();
        ExportTask task = exportTask;
        if (task != null) {
            task.stopProgressTimer();
        }
        long consumeTime = (SystemClock.elapsedRealtime() - saveStartTime) / 1000L;
        localVideoViewModel.reportMaterialMakeResult(materialItem.biId, (int) consumeTime);
    }

    /**
     * Returns the fonts not on disk that have a URL, or null when there are no font items. Items
     * without a URL are left out, so this list can be empty while hasUndownloadedFont is still
     * true.
     */
    public final List<FontItem> getFontsToDownload() {
        if (fontItems != null && fontItems.size() > 0) {
            List<FontItem> fontsToDownload = new ArrayList<>();
            for (FontItem item : fontItems) {
                if (!item.downloaded && !TextUtils.isEmpty(item.url)) {
                    fontsToDownload.add(item);
                }
            }
            return fontsToDownload;
        }
        return null;
    }

    /**
     * Exports only with an activity, no download or unzip running, resources ready and edit mode
     * requested; otherwise it toasts "preparing". Users for whom the watermark is hidden never get
     * an ad request.
     */
    public final void checkAndExport(boolean needAd) {
        if (getActivity() != null && !resourceBusy && resourceReady && isPreviewMode) {
            // Free space is checked in megabytes. Below 10, a dialog offers to close the screen
            // instead of exporting.
            if (FreeSpaceUtils.getAvailableSizeMb() < 10L) {
                // less than 10 MB free, refuse to export
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.no_enough_available_size);
                builder.setPositiveButton(R.string.determine, this::onNoSpaceConfirm);
                builder.create().show();
                return;
            }
            if (isWatermarkHidden()) {
                startExport(false);
            } else {
                startExport(needAd);
            }
        } else {
            ToastUtil.showTip(R.string.str_app_material_prepare);
        }
    }

    /**
     * First intermediate file of the editor, or null when there is no editor or no intermediates.
     * It is passed to the result page.
     */
    public final String getFirstCachedPath() {
        List<String> intermediates = getVideoEditPaths();
        return intermediates != null && intermediates.size() > 0 ? intermediates.get(0) : null;
    }

    /**
     * Switches between the editor (true) and the preview player (false). It returns at once when a
     * child fragment exists and the mode does not change.
     */
    public final void switchVideoPlayer(boolean isPreviewEdit, boolean isAutoPlay) {
        Log.i(TAG, "switchVideoPlayer isPreviewEdit=" + isPreviewEdit + ",isAutoPlay=" + isAutoPlay);
        if (videoEditFragment != null && isPreviewMode == isPreviewEdit) {
            return;
        }
        isPreviewMode = isPreviewEdit;
        if (isPreviewEdit) {
            // Options are built once and then kept, so later switches and recreation reuse the
            // same input list and paths.
            if (videoEditOptions == null) {
                VideoEditOptions options = new VideoEditOptions();
                videoEditOptions = options;
                options.materialId = materialItem.biId;
                options.materialName = materialItem.biName;
                options.materialUrl = materialItem.getVideoSource();
                options.inputResourcePath = inputResourceDir;
                options.fontResourcePath = fontDir;
                options.sourceFrom = materialItem.sourceFrom;
                File cacheFile = AppCacheFileUtil.getCacheDir("data");
                // Without a cache folder the method returns before any editor is requested,
                // although isPreviewMode is already true.
                if (cacheFile == null) {
                    Log.e(TAG, "switchVideoPlayer: cacheFile is null");
                    return;
                }
                String absolutePath = cacheFile.getAbsolutePath();
                checkFolderExists(absolutePath);
                // The trailing separator makes the editor treat the value as a folder it writes
                // into.
                options.outputVideoPath = absolutePath + File.separator;
                options.coverUrl = materialItem.getPreviewImgUrl();
                options.setInputBeanList(materialItem.inputList);
                options.videoInputBean = materialItem.videoInput;
                options.videoOutputBean = materialItem.videoOutput;
                options.isAutoPlay = isAutoPlay;
                options.presetInputData = SystemSendToHelper.getPresetInputData(sendToParams);
                MaterialExtSetting extSetting = materialItem.extSetting;
                options.isTestMaterial = extSetting != null && extSetting.getTestMaterial() == 1;
                // The editor's watermark button is hidden for users whose login service hides the
                // watermark.
                options.isShowWaterMaterBtn = !isWatermarkHidden();
                options.watermarkBtnListener = watermarkClickListener;
                if (!isMember2()) {
                    StatisticsManager.getInstance().onEvent("MaterialProActionShow", "waterClose");
                }
                // Image and GIF templates show no playback controls in the editor.
                if ("local_sdk_pic".equals(materialItem.biCateType) || "local_sdk_gif".equals(materialItem.biCateType)) {
                    options.disableControlButtons = Boolean.TRUE;
                }
            }
            // Fetches the extension config on io and handles it on the main thread. Both success,
            // through onResponseData, and error end in showVideoEditor, so a failed fetch only
            // skips the face-detection marking.
            if (videoEditFragment == null || !(videoEditFragment instanceof VideoEditFragment)) {
                Axis.Companion.getService(MaterialEditService.class).getAiExtConf()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new io.reactivex.Observer<RestResponse<Object>>() {
                            @Override
                            public void onNext(@NotNull RestResponse<Object> response) {
                                onResponseData(response.data);
                            }

                            @Override
                            public void onError(@NotNull Throwable e) {
                                showVideoEditor();
                            }

                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onSubscribe(@NotNull Disposable d) {
                            }
                        });
            }
        } else {
            // Preview mode: reports the preview view and shows MaterialPreviewFragment unless it
            // is already in place.
            HashMap<String, String> params = new HashMap<>();
            String biId = materialItem.biId;
            params.put("material_id", biId == null ? "null" : biId);
            params.put("material_source_from", String.valueOf(materialItem.sourceFrom));
            StatisticsManager.getInstance().onEventWithParams("MaterialLocalVideoEditPreview", "", params);
            String previewVideo = materialItem.getPreviewVideo();
            if (videoEditFragment == null || !(videoEditFragment instanceof MaterialPreviewFragment)) {
                MaterialPreviewFragment.Option option = null;
                // Image and GIF templates get a preview that is for images only and not a result
                // page.
                if ("local_sdk_pic".equals(materialItem.biCateType) || "local_sdk_gif".equals(materialItem.biCateType)) {
                    option = new MaterialPreviewFragment.Option();
                    option.setJustForImagePreview(true);
                    option.setResultPage(false);
                }
                videoEditFragment = MaterialPreviewFragment.newInstanceWithVideos(previewVideo, materialItem.getPreviewImgUrl(), option, materialItem.previewVideos);
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.video_play_container, videoEditFragment)
                        .commitAllowingStateLoss();
            }
            // Tells Sly subscribers that the preview is now on screen.
            Sly.Companion.postMessage(new PreviewFragmentChanged(true));
        }
    }

    /**
     * Creates one item per font name at fontDir/<name>.ttf and marks it downloaded when that file
     * exists. No URL is set here. For example, with "Roboto" missing, the item stays undownloaded
     * and is left out of getFontsToDownload until loadFontsAsync supplies URLs.
     */
    public final List<FontItem> buildFontItems() {
        if (fontNames != null && !fontNames.isEmpty()) {
            List<FontItem> items = new ArrayList<>();
            for (int i = 0; i < fontNames.size(); i++) {
                FontItem item = new FontItem();
                item.name = fontNames.get(i);
                item.path = fontDir + File.separator + item.name + ".ttf";
                if (new File(item.path).exists()) {
                    item.downloaded = true;
                }
                items.add(item);
            }
            return items;
        }
        return null;
    }

    /**
     * Stores downloadRes in the arguments so onActivityCreated repeats the request after
     * recreation, then presses the submit button, which is only done in state -1.
     */
    public final void triggerDownloadSubmit() {
        if (getArguments() != null) {
            getArguments().putBoolean("downloadRes", true);
        }
        if (!isAdded()) {
            Logger.warn(TAG, "download but is not added");
            return;
        }
        if (getSubmitState() == -1) {
            if (submitLayout != null && submitLayout.mSubmitLayout != null) {
                submitLayout.mSubmitLayout.performClick();
            }
        }
    }

    /**
     * Collects each non-empty font name once, in input order. It returns an empty list when there
     * are no inputs.
     */
    public final List<String> getFontNames() {
        List<String> names = new ArrayList<>();
        List<InputBean> inputBeanList = materialItem.inputList;
        if (inputBeanList != null && inputBeanList.size() > 0) {
            for (InputBean inputBean : materialItem.inputList) {
                if (!TextUtils.isEmpty(inputBean.fontName) && !names.contains(inputBean.fontName)) {
                    names.add(inputBean.fontName);
                }
            }
        }
        return names;
    }

    public final void disposeAll() {
        disposables.dispose();
    }

    /**
     * Editor intermediates, or an empty list while the preview is shown.
     */
    public final List<String> getVideoEditPaths() {
        if (videoEditFragment instanceof VideoEditFragment) {
            return ((VideoEditFragment) videoEditFragment).getIntermediatePaths();
        }
        return new ArrayList<>(0);
    }

    /**
     * Unzips the downloaded package into inputResourceDir and, on success, marks the resources
     * ready and opens the editor with the given autoplay. resourceBusy blocks overlapping calls
     * and is cleared on both success and error.
     */
    public final void unzipResource(boolean autoPlay) {
        if (resourceBusy) {
            return;
        }
        resourceBusy = true;
        Logger.info(TAG, "unzip Begin:" + videoFile.getAbsolutePath());
        LocalVideoResourceUtils.unzip(videoUrl, videoFile.getAbsolutePath(), inputResourceDir)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<Object>() {
                    @Override
                    public void onError(Throwable e) {
                        StatisticsManager.getInstance().onEventWithParams("MaterialLocalVideoLoadingResourceFail", "unZipResource failed", buildReportMap(e.getMessage()));
                        resetBusy();
                        ToastUtil.showShort(R.string.str_app_prepare_material_fail);
                        Logger.error(TAG, "unzip Failed:" + videoFile.getAbsolutePath(), e);
                    }

                    @Override
                    public void onNext(Object o) {
                        resetBusy();
                        resourceReady = true;
                        switchVideoPlayer(true, autoPlay);
                        Logger.info(TAG, "unzip Success:" + videoFile.getAbsolutePath());
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept in the shared disposables so onDestroy stops an unzip that is still
                        // running.
                        addFontDisposable(d);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Reward-ad bridge from the ad service, or null when no ad service is available.
     */
    public final HostBridge getHostBridge() {
        AdService adService = AdServiceProvider.Companion.getInstance().getAdService();
        return adService != null ? adService.rewardAdService() : null;
    }

    /**
     * Marks the first item whose URL and path both match; a file that matches no item is ignored.
     */
    public final void markFontDownloaded(String url, String path) {
        if (fontItems != null) {
            for (FontItem item : fontItems) {
                if (TextUtils.equals(item.url, url) && TextUtils.equals(item.path, path)) {
                    item.downloaded = true;
                    break;
                }
            }
        }
    }

    /**
     * -1 means resources still have to be downloaded; 5 means a reward ad has to be watched first.
     */
    public final int getSubmitState() {
        // The base state comes from the material's lock and ad settings. The branches below only
        // move between -1, 5 and the ready state.
        int state = MaterialAdUtils.getBaseSubmitState(materialItem);
        if (state == 0) {
            // Ready means the package file, every font and every model are present. Any one
            // missing gives -1.
            if (videoFile != null && videoFile.exists() && !hasUndownloadedFont() && !hasUnloadedVenus()) {
                if (useRewardAd && !rewardEarned) {
                    // Calling this in the reward-ad case also switches to the editor as a side
                    // effect.
                    switchVideoPlayer(true, true);
                    return 5;
                }
                return MaterialAdUtils.getReadySubmitState(materialItem);
            }
        } else {
            // States other than 0 and 2 return as they are, even when the resources are missing.
            // State 2 returns -1 until the resources are present.
            if (state != 2) {
                return state;
            }
            if (videoFile != null && videoFile.exists() && !hasUndownloadedFont() && !hasUnloadedVenus()) {
                return state;
            }
        }
        return -1;
    }

    /**
     * Redraws the submit button for the current state. State -1 (download needed) gets a 20 dp top
     * margin, the rest 10 dp. A material counts as locked when it has an ad lock or a share lock.
     */
    public final void refreshSubmitLayout() {
        if (submitLayout != null) {
            int state = getSubmitState();
            boolean isLocked = MaterialAdUtils.isAdLockMaterial(materialItem) || MaterialAdUtils.isShareLockMaterial(materialItem);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) submitLayout.getLayoutParams();
            if (state == -1) {
                lp.topMargin = DensityUtil.dipToPx(20.0F);
            } else {
                lp.topMargin = DensityUtil.dipToPx(10.0F);
            }
            submitLayout.setSubmitBtnState(state, materialItem.price, materialItem.displayPrice, videoAspect, isLocked);
        }
    }

    /**
     * Shows a reward ad for non-members. When the bridge reports the id as supported it opens the
     * ad and releases at once; otherwise it presents the ad with rewardAdListener, which drives
     * the export afterwards.
     */
    public final void loadRewardAd(String rewardAdId) {
        IndiaCheckService indiaCheckService = Axis.Companion.getService(IndiaCheckService.class);
        if (indiaCheckService != null && indiaCheckService.admobAdLoadDisable()) {
            return;
        }
        LoginService loginService = Axis.Companion.getService(LoginService.class);
        Objects.requireNonNull(loginService);
        if (!loginService.isMember()) {
            HostBridge rewardAdService = getHostBridge();
            if (rewardAdService != null) {
                if (rewardAdService.isSupported(rewardAdId)) {
                    rewardAdService.open(requireActivity(), rewardAdId);
                    rewardAdService.release();
                } else {
                    rewardAdService.present(requireActivity(), rewardAdId, rewardAdListener);
                }
            }
        }
    }

    /**
     * Reports a share tap. "apk" is true only when the material asks for the app package to be
     * attached and the apk service has a path.
     */
    public final void reportWhatsAppClick() {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("id", materialItem != null ? materialItem.biId : "");
        parameters.put("name", materialItem != null ? materialItem.biName : "");
        VFlyApkService apkService = Axis.Companion.getService(VFlyApkService.class);
        MaterialLockRequiredInfo biRequiredExt = materialItem.biRequiredExt;
        if (biRequiredExt != null && biRequiredExt.shareWidthVFlyApkFile > 0 && apkService != null
                && !TextUtils.isEmpty(apkService.fetchApkPath())) {
            parameters.put("apk", "true");
        } else {
            parameters.put("apk", "false");
        }
        StatisticsManager.getInstance().onEventWithParams("MaterialEditWAShareClick", "", parameters);
        GourdLog.info("whatsAppShare share click 1 " + parameters.get("apk"));
    }

    /**
     * Checks the exported video and, if the file exists and is not empty, opens the result page
     * with request code 100, passing the first intermediate, the first input video and the input
     * music. Temp images are then cleaned on a worker thread.
     */
    public final void finishExportVideo(String outPath) {
        exportTask.stopProgressTimer();
        // An empty path means the editor produced no output; the user is told to retry.
        if (TextUtils.isEmpty(outPath)) {
            dismissSaveProgressDialog();
            ToastUtil.showShort(R.string.str_app_local_video_error_retry);
            return;
        }
        File saveFile = new File(outPath);
        if (saveFile.exists() && saveFile.isFile() && saveFile.length() > 0L) {
            MaterialEditActivity activity = (MaterialEditActivity) getActivity();
            if (activity == null) {
                // If the activity is gone, the method returns before the dialog is closed or the
                // result page opens.
                return;
            }
            onUpdateSaveProgressDialog(100);
            dismissSaveProgressDialog();
            Logger.info(TAG, "ExportVideo Success! Item: %s File: %s", materialItem.biId, saveFile.getAbsolutePath());
            MaterialEditResultActivity.startVideoResult(activity, materialItem, outPath, getFirstCachedPath(),
                    getFirstVideoPath(), getInputMusic(), 100);
            scheduleCleanTmp();
        } else {
            Logger.info(TAG, "Video File is Not Exists! " + saveFile.getAbsolutePath());
            ToastUtil.showShort(R.string.str_app_local_video_error);
            localVideoViewModel.reportSaveFailed(materialItem);
            dismissSaveProgressDialog();
        }
    }

    /**
     * Sends one result event per share, using the same "apk" rule as the click report, then clears
     * the in-flight flag.
     */
    public final void reportWhatsAppResult(int code) {
        if (!whatsAppSharing) {
            return;
        }
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("id", materialItem != null ? materialItem.biId : "");
        parameters.put("code", String.valueOf(code));
        parameters.put("name", materialItem != null ? materialItem.biName : "");
        VFlyApkService apkService = Axis.Companion.getService(VFlyApkService.class);
        MaterialLockRequiredInfo biRequiredExt = materialItem.biRequiredExt;
        if (biRequiredExt != null && biRequiredExt.shareWidthVFlyApkFile > 0 && apkService != null
                && !TextUtils.isEmpty(apkService.fetchApkPath())) {
            parameters.put("apk", "true");
        } else {
            parameters.put("apk", "false");
        }
        StatisticsManager.getInstance().onEventWithParams("MaterialEditWAShareResult", "", parameters);
        whatsAppSharing = false;
        GourdLog.info("whatsAppShare onShareSuccess 1 " + parameters.get("apk") + ",code = " + code);
    }

    public final void stopFlowAnimation() {
        ObjectAnimator animator = flowAnimator;
        if (animator != null && animator.isRunning()) {
            flowAnimator.cancel();
        }
    }

    /**
     * Converts the exported video into a GIF next to it with the same base name. For example,
     * /c/out.mp4 becomes /c/out.gif. A path without a dot makes substring throw, which the catch
     * turns into the retry toast.
     */
    public final void exportGif(String videoPath) {
        try {
            String gifPath = videoPath.substring(0, videoPath.lastIndexOf(".")) + ".gif";
            FFmpegHelper helper = new FFmpegHelper();
            helper.setMediaListener(new MediaListener() {
                private void onGifReady(String path) {
                    exportTask.stopProgressTimer();
                    onUpdateSaveProgressDialog(100);
                    dismissSaveProgressDialog();
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        MaterialEditResultActivity.startImageResult(activity, materialItem, path);
                    }
                }

                private void onGifFailed() {
                    exportTask.stopProgressTimer();
                    dismissSaveProgressDialog();
                    ToastUtil.showShort(R.string.str_app_local_gif_error_retry);
                }

                @Override
                public void onEnd() {
                    // The helper is released before the UI work, which is posted to the main
                    // thread.
                    helper.release();
                    ThreadUtils.postToMain(() -> onGifReady(gifPath));
                }

                @Override
                public void onError(int code, String message) {
                    ThreadUtils.postToMain(this::onGifFailed);
                    localVideoViewModel.reportSaveFailed(materialItem);
                    Logger.info(TAG, "ExportGif Failed! Item: %s error code %s msg %s", materialItem.biId, code, message);
                    FirebaseCrashlytics.getInstance().recordException(new Exception("ExportImage Failed:" + code + ", " + message));
                    HashMap<String, String> map = new HashMap<>();
                    map.put("bi_id", materialItem.biId);
                    map.put("bi_name", materialItem.biName);
                    map.put("bi_cate_type", materialItem.biCateType);
                    // The FFmpeg command is included in the failure report so the conversion can
                    // be reproduced.
                    map.put("ffmpeg_command", helper.getCommand());
                    map.put("reason", "videoToGif failed:" + code + ", " + message);
                    ReportHelper.INSTANCE.report(ReportType.MaterialMakeFailed, map);
                    helper.release();
                }

                @Override
                public void onExtraInfo(int code, String info) {
                }

                @Override
                public void onProgress(float progress) {
                }
            });
            helper.videoToGif(videoPath, gifPath);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            exportTask.stopProgressTimer();
            dismissSaveProgressDialog();
            ToastUtil.showShort(R.string.str_app_local_gif_error_retry);
            localVideoViewModel.reportSaveFailed(materialItem);
            Logger.info(TAG, "ExportGif Failed! Item: %s Exception: %s", materialItem.biId, e.getMessage());
        }
    }

    /**
     * Asks the login service whether to hide the watermark; it throws if the service is missing.
     */
    public final boolean isWatermarkHidden() {
        return Axis.Companion.getService(LoginService.class).hideWaterMask();
    }

    /**
     * Grabs frame 0 of the exported video as a JPEG with the same base name. For example,
     * /c/out.mp4 becomes /c/out.jpg.
     */
    public final void exportImage(String videoPath) {
        exportTask.stopProgressTimer();
        try {
            String imagePath = videoPath.substring(0, videoPath.lastIndexOf(".")) + ".jpg";
            FFmpegHelper helper = new FFmpegHelper();
            helper.setMediaListener(new MediaListener() {
                private void onImageReady(String path) {
                    exportTask.stopProgressTimer();
                    onUpdateSaveProgressDialog(100);
                    dismissSaveProgressDialog();
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        MaterialEditResultActivity.startImageResult(activity, materialItem, path);
                    }
                }

                private void onImageFailed() {
                    exportTask.stopProgressTimer();
                    dismissSaveProgressDialog();
                    ToastUtil.showShort(R.string.str_app_local_image_error_retry);
                }

                @Override
                public void onEnd() {
                    helper.release();
                    ThreadUtils.postToMain(() -> onImageReady(imagePath));
                }

                @Override
                public void onError(int code, String message) {
                    ThreadUtils.postToMain(this::onImageFailed);
                    localVideoViewModel.reportSaveFailed(materialItem);
                    Logger.info(TAG, "ExportImage Failed! Item: %s error code %s msg %s", materialItem.biId, code, message);
                    FirebaseCrashlytics.getInstance().recordException(new Exception("ExportImage Failed:" + code + ", " + message));
                    HashMap<String, String> map = new HashMap<>();
                    map.put("bi_id", materialItem.biId);
                    map.put("bi_name", materialItem.biName);
                    map.put("bi_cate_type", materialItem.biCateType);
                    map.put("ffmpeg_command", helper.getCommand());
                    map.put("reason", "videoToImage failed:" + code + ", " + message);
                    ReportHelper.INSTANCE.report(ReportType.MaterialMakeFailed, map);
                    helper.release();
                }

                @Override
                public void onExtraInfo(int code, String info) {
                }

                @Override
                public void onProgress(float progress) {
                }
            });
            helper.videoToImage(videoPath, 0, imagePath);
        } catch (Exception e) {
            ToastUtil.showShort(R.string.str_app_local_image_error_retry);
            localVideoViewModel.reportSaveFailed(materialItem);
            Logger.info(TAG, "ExportImage Failed! Item: %s Exception: %s", materialItem.biId, e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sizes the cover to a square as wide as the screen minus 20 dp.
     */
    public final void initCoverView() {
        coverView = (ImageView) findViewById(R.id.iv_cover);
        float videoWidth = DensityUtil.getScreenWidth() - DensityUtil.dipToPxFloat(20.0F);
        ViewSizeUtils.setSize(coverView, videoWidth, 1.0F * videoWidth);
    }

    public final void attachWhatsAppFile(Intent intent, File file) {
        MaterialLockRequiredInfo biRequiredExt = materialItem.biRequiredExt;
        if (biRequiredExt != null && biRequiredExt.shareWidthVFlyApkFile > 0 && file != null) {
            VFlyApkService service = Axis.Companion.getService(VFlyApkService.class);
            if (service != null) {
                String filePath = service.fetchApkPath();
                if (!TextUtils.isEmpty(filePath)) {
                    intent.removeExtra(Intent.EXTRA_STREAM);
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.setType("*/*");
                    intent.putExtra("skip_preview", true);
                    ArrayList<Uri> files = new ArrayList<>();
                    files.add(ShareUriUtils.getShareUri(RuntimeContext.getContext(), file));
                    files.add(ShareUriUtils.getShareUri(RuntimeContext.getContext(), new File(filePath)));
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                }
            }
        }
    }

    /**
     * Fetches the font list (with download URLs) from fontDir and fontNames, showing a loading
     * view. It runs only while fonts are missing and the list is not yet loaded; otherwise it just
     * clears fontLoading.
     */
    public final void loadFontsAsync(boolean autoUnzip) {
        // The request to continue into download or unzip is kept even when this call itself
        // returns early.
        if (autoUnzip && !fontPrepareRequested) {
            fontPrepareRequested = true;
        }
        if (fontLoading) {
            return;
        }
        if (NetworkChecker.getNetworkType() == -1) {
            ToastUtil.showShort(R.string.str_null_network);
            Log.e(TAG, "initFontBean 网络不可用");
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // A list already loaded or no missing fonts means there is nothing to fetch.
        if (hasUndownloadedFont() && !fontsLoaded) {
            showLoadingView(getActivity().getString(R.string.str_app_font_prepare_tips));
            fontLoading = true;
            LocalVideoResourceUtils.loadFontItems(fontDir, fontNames)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.Observer<ArrayList<FontItem>>() {
                        @Override
                        public void onNext(ArrayList<FontItem> loadedItems) {
                            onFontLoadDone();
                            hideLoadingView();
                            fontsLoaded = true;
                            if (loadedItems != null) {
                                // The fetched items, which carry URLs, replace the local ones
                                // built by buildFontItems.
                                fontItems = loadedItems;
                                refreshSubmitLayout();
                                if (fontPrepareRequested) {
                                    int state = getSubmitState();
                                    // Same chain as the model success: states 0, 2, 3 and 4 unzip;
                                    // -1 downloads the fonts, or the package when no font is
                                    // missing.
                                    if (state != 0 && state != 2 && state != 4 && state != 3) {
                                        if (state == -1) {
                                            if (hasUndownloadedFont()) {
                                                downloadFonts();
                                            } else {
                                                retryDownload(3, 0);
                                            }
                                        }
                                    } else {
                                        unzipResource(false);
                                    }
                                } else {
                                    // Without an explicit request, loading goes on only if the
                                    // resources are not ready yet.
                                    resumeResourceLoad();
                                }
                            }
                            Logger.info(TAG, "init Font Bean Success");
                        }

                        @Override
                        public void onComplete() {
                            Logger.info(TAG, "getFont complete");
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On error the flag is cleared but fontsLoaded stays false, so the
                            // next submit tries to fetch the list again.
                            onFontLoadDone();
                            hideLoadingView();
                            ToastUtil.showShort(R.string.str_app_prepare_font_fail);
                            Logger.error(TAG, "init Font Bean Failed", e);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            // Kept here so onFontLoadDone can hand it to the shared disposables
                            // once loading ends.
                            fontLoadDisposable = d;
                            addFontDisposable(d);
                        }
                    });
        } else {
            fontLoading = false;
        }
    }

    /**
     * Null-safe membership check: a missing login service counts as not a member.
     */
    public final boolean isMember2() {
        LoginService loginService = Axis.Companion.getService(LoginService.class);
        if (loginService == null) {
            return false;
        }
        return loginService.isMember();
    }

    /**
     * True if any font item is not on disk; false when the list is null or every font is present.
     */
    public final boolean hasUndownloadedFont() {
        if (fontItems != null) {
            for (FontItem fontItem : fontItems) {
                if (!fontItem.downloaded) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when models are required, the service exists and it reports them as not all
     * loaded; a missing service counts as all loaded.
     */
    public final boolean hasUnloadedVenus() {
        HashSet<String> models = requiredVenusModels;
        if (models != null && !models.isEmpty()) {
            VenusResourceService venusService = Axis.Companion.getService(VenusResourceService.class);
            if (venusService != null) {
                return !venusService.isHadLoadListSuccess(getVenusModelNames());
            }
        }
        return false;
    }

    public final void dismissSaveProgressDialog() {
        MaterialMakeProgressDialog dialog = makeProgressDialog;
        if (dialog != null && dialog.isShowing()) {
            try {
                makeProgressDialog.dismissDialog();
            } catch (Exception ex) {
            }
        }
    }

    public final String getFirstVideoPath() {
        if (videoEditFragment instanceof VideoEditFragment) {
            return ((VideoEditFragment) videoEditFragment).getFirstInputVideoPath();
        }
        return null;
    }

    public MusicBean getInputMusic() {
        if (videoEditFragment instanceof VideoEditFragment) {
            return ((VideoEditFragment) videoEditFragment).getInputMusic();
        }
        return null;
    }

    /**
     * Resolves the cache folders, builds the font and model requirements, wires the submit layout,
     * then either unzips the package or goes straight to the player when recovered. Any folder
     * that cannot be accessed shows a permission dialog and stops the setup.
     */
    @Override
    public void initData() {
        File cacheFile = AppCacheFileUtil.getCacheDir("localVideoEdit");
        if (cacheFile == null) {
            Log.i(TAG, "initData: LOCALVIDEOEDIT 不可访问");
            showPermissionDialog(getString(R.string.ve_can_not_access_cache_dir));
            return;
        }
        // Send-to sessions unzip into a sibling folder with the suffix "_for_sendTo", so they do
        // not overwrite the normal unpacked resources.
        inputResourceDir = (sendToParams != null ? new File(cacheFile.getAbsolutePath() + "_for_sendTo") : cacheFile).getAbsolutePath();

        // The secondary font folder is used when the primary one cannot be accessed or does not
        // exist.
        File fontCacheFile = AppCacheFileUtil.getCacheDir(".localVideoLibFont");
        if (fontCacheFile == null || !fontCacheFile.exists()) {
            fontCacheFile = AppCacheFileUtil.getCacheDir("localVideoLibFont_Secondary");
        }
        if (fontCacheFile == null) {
            Log.i(TAG, "initData: LOCALVIDEOLIBFONT 不可访问");
            showPermissionDialog(getString(R.string.ve_can_not_access_storage));
            return;
        }
        fontDir = fontCacheFile.getAbsolutePath();

        File waterCacheFile = AppCacheFileUtil.getCacheDir(".waterEffect");
        if (waterCacheFile == null) {
            Log.i(TAG, "initData: WATEREFFECT 不可访问");
            showPermissionDialog(getString(R.string.ve_can_not_access_storage));
            return;
        }
        waterCacheFile.getAbsolutePath();

        requiredVenusModels = getRequiredVenusModels();

        // Fixes the package URL, the aspect ratio and the local file path before any submit state
        // is computed.
        setupVideoSource(materialItem.videoSource);

        submitLayout.setSubmitText(materialItem.biSubmitName);

        fontNames = getFontNames();
        fontItems = buildFontItems();
        // Missing fonts mark the list as not loaded and start a background fetch without
        // continuing into the download.
        if (hasUndownloadedFont()) {
            fontsLoaded = false;
            loadFontsAsync(false);
            Log.i(TAG, "initData: isNeedLoadFonts=true");
        }

        refreshSubmitLayout();
        submitLayout.setSubmitClickListener(submitClickListener);
        submitLayout.setWaterListener(waterClickListener);
        submitLayout.setNoWaterListener(noWaterClickListener);
        int submitState = getSubmitState();
        // On a fresh start with a ready state, the package is unzipped and the editor opens with
        // autoplay. Otherwise, for a recovered instance or a state without a download, the
        // resources are treated as ready and the saved mode is shown again.
        if (!recovered && (submitState == 0 || submitState == 2 || submitState == 4 || submitState == 3)) {
            loadPreviewCover();
            unzipResource(true);
        } else {
            resourceReady = true;
            switchVideoPlayer(isPreviewMode, true);
            // A send-to entry presses submit at once, so its preset inputs go straight into export
            // or download.
            if (sendToParams != null) {
                submitClickListener.onClick(submitLayout);
            }
        }

        // Starts a quiet model preload one second later if any model is missing.
        preloadVenusModels();
    }

    @Override
    public void initListener() {
        editViewModel.getWatermarkFree().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                refreshWatermarkButton();
            }
        });

        effectRecordModel.getState().observe(this, this::onRecordStateChanged);

        localVideoViewModel.getStatusLiveData().observe(this, new Observer<UiState>() {
            public int progressValue;
            public long lastTime;

            @Override
            public void onChanged(UiState state) {
                if (state == null) {
                    return;
                }
                switch (state.status) {
                    case 0: {
                        Logger.info(TAG, "download res status: SUCCESS");
                        resetBusy();
                        dismissDownloadDialog();
                        refreshSubmitLayout();
                        resourceReady = true;
                        switchVideoPlayer(true, true);
                        // extra[0] carries the time spent in seconds; it is reported both as
                        // seconds and multiplied to milliseconds.
                        lastTime = (Long) ((Object[]) state.extra)[0];
                        localVideoViewModel.reportSourceDownload2(materialItem.biId, 1, (int) lastTime, lastTime * 1000L, videoUrl, "success");
                        break;
                    }
                    case 1: {
                        if (downloadDialog != null && downloadDialog.isShowing()
                                && getActivity() != null && isAdded()) {
                            updateProgress((int) (state.progress * 100.0F));
                        }
                        break;
                    }
                    case 2: {
                        lastTime = (Long) ((Object[]) state.extra)[0];
                        Logger.errorWithCause(TAG, state.error,
                                "MaterialDownload:url=%s ,consumeTime=%d ,curProgress=%d",
                                videoUrl, lastTime, progressValue);
                        // An unzip failure is not retried: it is reported and the dialog closes.
                        if (state.error instanceof UnZipException) {
                            StatisticsManager.getInstance().onEventWithParams("MaterialLocalVideoLoadingResourceFail", "解压素材包失败", buildReportMap(state.error.getMessage()));
                            localVideoViewModel.reportSourceDownload2(materialItem.biId, 3, (int) lastTime, lastTime * 1000L, videoUrl, state.error != null ? state.error.getMessage() : "null-1");
                            resetBusy();
                            dismissDownloadDialog();
                            if (NetworkChecker.getNetworkType() == -1) {
                                ToastUtil.showShort(R.string.str_null_network);
                            } else {
                                ToastUtil.showShort(R.string.str_app_download_fail);
                            }
                        } else if (NetworkUtils.isNetworkAvailable(RuntimeContext.getContext())) {
                            resetBusy();
                            // extra[1] is the try count of the failed attempt. Retrying with one
                            // less and a new URL means 3 allows up to three attempts in all.
                            int retryCount = (Integer) ((Object[]) state.extra)[1];
                            videoUrl = LocalVideoResourceUtils.switchVideoUrl(videoUrl);
                            retryDownload(retryCount - 1, progressValue);
                        } else {
                            StatisticsManager.getInstance().onEventWithParams("MaterialLocalVideoLoadingResourceFail", "下载素材包失败", buildReportMap(state.error == null ? "下载素材包失败" : state.error.getMessage()));
                            localVideoViewModel.reportSourceDownload2(materialItem.biId, 2, (int) lastTime, lastTime * 1000L, videoUrl, state.error != null ? state.error.getMessage() : "null-2");
                            resetBusy();
                            dismissDownloadDialog();
                            if (NetworkChecker.getNetworkType() == -1) {
                                ToastUtil.showShort(R.string.str_null_network);
                            } else {
                                ToastUtil.showShort(R.string.str_app_download_fail);
                            }
                        }
                        break;
                    }
                    case 3: {
                        Logger.info(TAG, "download res status: START");
                        downloadStartTime = System.currentTimeMillis();
                        showProgressDialog();
                        // extra[2] seeds the bar with the progress carried over from an earlier
                        // attempt, then the bar shows at least 10%.
                        progressValue = (Integer) ((Object[]) state.extra)[2];
                        updateProgress(10);
                        break;
                    }
                    case 4: {
                        long now = System.currentTimeMillis();
                        // Milliseconds are cut to int before being reported both as seconds and as
                        // milliseconds.
                        long consumeTime = (int) (now - downloadStartTime);
                        localVideoViewModel.reportSourceDownload2(materialItem.biId, 0, (int) (consumeTime / 1000L), consumeTime, videoUrl, "cancel");
                        resetBusy();
                        dismissDownloadDialog();
                        ToastUtil.showTip(R.string.str_app_cancel_down_material);
                        StatisticsManager.getInstance().onEvent("MaterialLocalVideoDownloadCancelClick", materialItem.biName);
                        break;
                    }
                    default: {
                        // For an unknown status the dialog and resourceBusy are left unchanged;
                        // only the failure is reported and toasted.
                        localVideoViewModel.reportSourceDownload2(materialItem.biId, 3, (int) lastTime, lastTime * 1000L, videoUrl, state.error != null ? state.error.getMessage() : "null-3");
                        ToastUtil.showShort(R.string.str_app_download_fail);
                        StatisticsManager.getInstance().onEventWithParams("MaterialLocalVideoLoadingResourceFail", "defaultError", buildReportMap(state.error == null ? "defaultError" : state.error.toString()));
                    }
                }
            }

            // The download bar never moves backwards across updates and attempts in this observer.
            public final void updateProgress(int progress) {
                if (downloadDialog != null && downloadDialog.isShowing() && getActivity() != null && isAdded()) {
                    progressValue = Math.max(progress, progressValue);
                    downloadDialog.setProgress(progressValue);
                }
            }
        });

        // The upgrade bar asks the activity to check membership and remove the watermark, with
        // source code 1.
        proRootView.setOnClickListener(this::onProBarClick);
    }

    /**
     * Finds the submit and upgrade views. The upgrade bar is hidden for members; for others it is
     * shown, reported and animated. It also reads the daily interstitial limit, with -1 meaning no
     * limit.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        submitLayout = (MaterialSubmitLayout) findViewById(R.id.submit_btn);
        proRootView = findViewById(R.id.proRl);
        proFlowView = findViewById(R.id.proFlow);
        if (isMember2()) {
            proRootView.setVisibility(View.GONE);
        } else {
            proRootView.setVisibility(View.VISIBLE);
            StatisticsManager.getInstance().onEvent("MaterialProActionShow", "bottom");
            startProFlowAnimation();
        }
        initCoverView();
        maxInterAdTimes = PrefUtils.getInt("PlayInterAdTimes", -1);
    }

    /**
     * If any model is missing, its quiet download starts 1 s later on the main looper, without a
     * dialog or progress listener.
     */
    public final void preloadVenusModels() {
        if (hasUnloadedVenus()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Axis.Companion.getService(VenusResourceService.class).startLoad("", getVenusModelNames());
                }
            }, 1000L);
        }
    }

    /**
     * Shows the upgrade bar and the editor's watermark button only for non-members without a free
     * watermark removal. The sweep animation follows the same rule.
     */
    public void refreshWatermarkButton() {
        if (proRootView != null) {
            boolean watermarkRemoved = Boolean.TRUE.equals(editViewModel.getWatermarkFree().getValue());
            proRootView.setVisibility(!isMember2() && !watermarkRemoved ? View.VISIBLE : View.GONE);
            if (!isMember2() && !watermarkRemoved) {
                startProFlowAnimation();
            } else {
                stopFlowAnimation();
            }
        }
        if (videoEditFragment instanceof VideoEditFragment) {
            boolean watermarkRemoved = Boolean.TRUE.equals(editViewModel.getWatermarkFree().getValue());
            ((VideoEditFragment) videoEditFragment).setWatermarkBtnVisible(!isMember2() && !watermarkRemoved, watermarkClickListener);
            if (!isMember2()) {
                StatisticsManager.getInstance().onEvent("MaterialProActionShow", "waterClose");
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Repeats a download request stored in the arguments, for example after the activity was
        // recreated.
        if (getArguments() != null && getArguments().getBoolean("downloadRes")) {
            triggerDownloadSubmit();
        }
    }

    /**
     * Subscribes to Sly and EventBus, reads the material and the send-to parameters, and gets the
     * view models from the activity so they are shared with it. Missing arguments or material end
     * it early after an error toast.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Sly.Companion.subscribe(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        recovered = savedInstanceState != null;
        Bundle args = getArguments();
        if (args == null) {
            ToastUtil.showShort(R.string.str_app_param_error);
            Logger.error(TAG, "MaterialLocalVideoEditFragment Args null");
            return;
        }
        if (args.containsKey(ARG_MATERIAL_ITEM)) {
            materialItem = (MaterialItem) getArguments().getSerializable(ARG_MATERIAL_ITEM);
        }
        if (materialItem == null) {
            ToastUtil.showShort(R.string.str_app_param_error);
            Logger.error(TAG, "MaterialLocalVideoEditFragment MaterialItem NULL");
            return;
        }
        FragmentActivity act = getActivity();
        if (act != null) {
            ViewModelProvider viewModelProvider = new ViewModelProvider(act);
            effectRecordModel = viewModelProvider.get(EffectRecordModel.class);
            localVideoViewModel = viewModelProvider.get(MaterialLocalVideoEditViewModel.class);
            editViewModel = viewModelProvider.get(MaterialEditViewModel.class);
        }
        if (savedInstanceState != null) {
            long hash = savedInstanceState.getLong(BUNDLE_RESOURCE_HASH, 0L);
            // Restoring only reuses unpacked resources when the saved hash matches the current
            // one. A changed or missing hash clears recovered, so initData unzips again.
            recovered = hash != 0L && hash == localVideoViewModel.computeResourceHash();
            videoEditFragment = getChildFragmentManager().findFragmentByTag(TAG_VENUS_FRAGMENT);
            videoEditOptions = (VideoEditOptions) savedInstanceState.getSerializable(BUNDLE_VIDEO_EDIT_OPTIONS);
            isPreviewMode = savedInstanceState.getBoolean(BUNDLE_VIDEO_PLAY_STATE, false);
            Logger.info(TAG, "is Recover Fragment: %s", recovered);
        }
        Logger.info(TAG, "MaterialItem " + materialItem.biId);

        sendToParams = (SystemSendToHelper.SendToParams) args.getSerializable("ext_key_send_to_params");
        if (localVideoViewModel != null) {
            // Lets the view model read the share lock that getNeedShareUnlock reports.
            localVideoViewModel.parseLock(materialItem);
        }
        // Preloads the purchase items when the material has a subscription lock that is still
        // locked.
        preloadLockGoods();
    }

    /**
     * Closes every dialog, unregisters the model listener and the interceptors, and removes the
     * pending unlock check before calling super. It then disposes subscriptions, stops the export
     * timer and unregisters from Sly, EventBus and the share service.
     */
    @Override
    public void onDestroy() {
        dismissFontProgressDialog();
        dismissDownloadDialog();
        dismissSaveProgressDialog();
        dismissVenusDialog();
        releaseVenusLoader();
        releaseInputInterceptors();
        ThreadUtils.getMainHandler().removeCallbacks(delayedCheckRunnable);
        super.onDestroy();
        disposeAll();
        if (rewardAdLoaded) {
            HostBridge ad = rewardAd;
            if (ad != null) {
                ad.release();
            }
        }
        ExportTask task = exportTask;
        if (task != null) {
            task.stopProgressTimer();
        }
        Logger.info(TAG, "MaterialLocalVideo Destroy");
        Sly.Companion.unSubscribe(this);
        EventBus.getDefault().unregister(this);
        unregisterShareListener();
        stopFlowAnimation();
    }

    /**
     * A payment for this material, its watermark item or a membership id refreshes the button and
     * resumes loading if needed.
     */
    @Subscribe
    public void onEventMainThread(PaySuccessEvent succEvent) {
        if (succEvent != null && materialItem != null
                && (succEvent.materialId.equals(materialItem.biId)
                || succEvent.materialId.equals(materialItem.getWaterPayBiId())
                || MaterialAdUtils.isMemberPayId(succEvent.materialId))) {
            refreshSubmitLayout();
            resumeResourceLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (videoEditFragment != null) {
            videoEditFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Runs a deferred action once, drops the pending unlock check, finishes an export that
     * completed while paused unless a reward ad still decides it, then reloads today's export
     * count.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        Runnable runnable = pendingRunnable;
        if (runnable != null) {
            runnable.run();
            pendingRunnable = null;
        }
        ThreadUtils.getMainHandler().removeCallbacks(delayedCheckRunnable);
        if (pendingExport && !useRewardAd) {
            exportVideo();
        }
        refreshMakeCount();
    }

    /**
     * The resource hash is saved only when the resources are ready and idle, so a restore during
     * download or unzip cannot count as recovered.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_VIDEO_PLAY_STATE, isPreviewMode);
        outState.putSerializable(BUNDLE_VIDEO_EDIT_OPTIONS, videoEditOptions);
        if (!resourceBusy && resourceReady) {
            outState.putSerializable(BUNDLE_RESOURCE_HASH, localVideoViewModel.computeResourceHash());
        }
    }

    /**
     * Only shares from "WA" count. A failure is reported with code -99 and the listener is
     * removed.
     */
    @Override
    public void onShareFail(int code, @NotNull String shareFrom) {
        if ("WA".equals(shareFrom)) {
            unregisterShareListener();
            reportWhatsAppResult(-99);
        }
    }

    /**
     * A successful share from "WA" removes the share lock and reports code 1.
     */
    @Override
    public void onShareSuccess(int code, @NotNull String shareFrom) {
        if ("WA".equals(shareFrom)) {
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
            shareDialog = null;
            if (localVideoViewModel != null && materialItem != null) {
                localVideoViewModel.unlockShare(materialItem);
            }
            unregisterShareListener();
            reportWhatsAppResult(1);
        }
    }

    /**
     * Updates the export dialog only while it is visible and the fragment is attached.
     */
    public final void onUpdateSaveProgressDialog(int progress) {
        if (makeProgressDialog != null && makeProgressDialog.isShowing() && getActivity() != null && isAdded()) {
            makeProgressDialog.updateProgress(progress);
        }
    }

    /**
     * Preloads purchase items for a subscription-locked material with a positive id, so the
     * purchase page opens with them ready.
     */
    public final void preloadLockGoods() {
        if (materialItem != null && materialItem.id > 0 && MaterialAdUtils.isSubscribeLock(materialItem)
                && !MaterialAdUtils.isSubscribeUnlocked(materialItem)) {
            PayService payService = Axis.Companion.getService(PayService.class);
            if (payService != null) {
                payService.preLoadMaterialSubLockGoods(1, materialItem.id);
            }
        }
    }

    /**
     * Null-safe add; fontLoadDisposable may be null if the load never subscribed.
     */
    public final void addDisposable(Disposable disposable) {
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    public final void unregisterShareListener() {
        ShareService shareService = Axis.Companion.getService(ShareService.class);
        if (shareService != null) {
            shareService.unRegisterWhatsAppShareListener(this);
        }
    }

    /**
     * Adds without a null check; the unzip and font-list subscriptions always pass their own
     * Disposable.
     */
    public final void addFontDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * Builds the failure report map with the message and network type, or "netDisable" when no
     * network is available.
     */
    public final HashMap<String, String> buildReportMap(String errorMsg) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result_msg", errorMsg);
        String netType = NetworkUtils.getNetworkTypeName(RuntimeContext.getContext());
        map.put("net_type", !NetworkUtils.isNetworkAvailable(RuntimeContext.getContext()) ? "netDisable" : netType);
        return map;
    }

    /**
     * Opens the package download dialog and sets resourceBusy. Without a configured ad id no
     * dialog is created, and the method returns with resourceBusy unchanged.
     */
    public final void showProgressDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (downloadDialog == null) {
            GpAdIds adIdConfig = AdIdsProvider.INSTANCE.getAdIds();
            if (adIdConfig != null) {
                String adId = adIdConfig.getMaterialEditDownloadAdId();
                if (adId != null) {
                    downloadDialog = new DownloadProgressDialog(activity, adId);
                    downloadDialog.setCanceledOnTouchOutside(false);
                }
            }
        }
        if (downloadDialog == null) {
            return;
        }
        downloadDialog.setProgress(0);
        downloadDialog.setOnCancelListener(this::onDownloadCancel);
        resourceBusy = true;
        downloadDialog.show();
    }

    /**
     * Opens the export dialog at 0% with the close delay the material sets. It records the start
     * time for cancel reports.
     */
    public final void showSaveProgress() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (makeProgressDialog == null) {
            makeProgressDialog = new MaterialMakeProgressDialog(activity);
            makeProgressDialog.setCanceledOnTouchOutside(false);
            makeProgressDialog.setCloseDelaySeconds(materialItem.showCloseBtn);
        }
        if (!isSaving) {
            makeProgressDialog.setMessageResId(R.string.str_app_generate_ing);
        } else {
            makeProgressDialog.setMessageResId(R.string.str_app_save_ing);
        }
        makeProgressDialog.updateProgress(0);
        makeProgressDialog.setCloseClickListener(this::onSaveCancelClick);
        makeProgressDialog.show();
        saveStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Exports after a watched ad and stores the current time under a key that includes this
     * material's biId.
     */
    public final void onWatchAdUnlock() {
        checkAndExport(materialItem.watermark > 0 && !isMember2());
        PrefUtils.putString("today_watch_ad_lock_" + materialItem.biId, "" + new Date().getTime());
    }

    public final void scheduleCleanTmp() {
        ThreadUtils.execute(this::cleanTmpImages);
    }

    /**
     * Unzips and opens the editor unless it is already ready in edit mode. This only happens in
     * states 0, 2, 3 and 4.
     */
    public final void resumeResourceLoad() {
        if (resourceReady && isPreviewMode) {
            return;
        }
        int submitState = getSubmitState();
        if (submitState == 0 || submitState == 2 || submitState == 3 || submitState == 4) {
            unzipResource(true);
        }
    }

    /**
     * Pauses playback and hands the export to the editor with exportTask as listener, or toasts
     * "preparing" while the editor is not there yet.
     */
    public final void startExport(boolean needAd) {
        if (videoEditFragment instanceof VideoEditFragment) {
            ((VideoEditFragment) videoEditFragment).pausePlayer();
            exportTask.stopProgressTimer();
            ExportTask task = exportTask;
            task.autoProgress = false;
            ((VideoEditFragment) videoEditFragment).startExport(needAd, task);
            return;
        }
        ToastUtil.showTip(R.string.str_app_material_prepare);
    }

    /**
     * Keeps the finished subscription in the shared set and clears fontLoading, so a later
     * loadFontsAsync can run.
     */
    public final void onFontLoadDone() {
        addDisposable(fontLoadDisposable);
        fontLoadDisposable = null;
        fontLoading = false;
    }

    /**
     * Marks face detection on the editor inputs from the config response before building the
     * editor. videoEditOptions must already exist.
     */
    public final void onResponseData(Object response) {
        FaceDetectionUtils.INSTANCE.markFaceDetection(response, videoEditOptions.inputBeanList);
        showVideoEditor();
    }

    public final void cancelDownloadFonts() {
        Downloader.cancel(hashCode());
        fontDownloading = false;
    }

    public final void setupVideoSource(String source) {
        materialItem.videoSource = source;
        videoUrl = source;
        videoAspect = LocalVideoResourceUtils.getVideoAspect(source);
        videoFile = new File(AppCacheFileUtil.getCacheDir(".localVideo"),
                materialItem.id + "_" + materialItem.biId + File.separator + LocalVideoResourceUtils.getVideoFileName(videoUrl));
    }

    public final void resetBusy() {
        resourceBusy = false;
    }

    public final void registerShareListener() {
        ShareService shareService = Axis.Companion.getService(ShareService.class);
        if (shareService != null) {
            shareService.registerWhatsAppShareListener(this);
        }
    }

    /**
     * Clears venusLoading even without a model service, then unregisters and drops the listener if
     * it is set.
     */
    public final void releaseVenusLoader() {
        venusLoading = false;
        VenusResourceService venusService = Axis.Companion.getService(VenusResourceService.class);
        if (venusService != null) {
            VenusLoadListener listener = venusListener;
            if (listener != null) {
                venusService.unRegister(listener);
                venusListener = null;
            }
        }
    }

    /**
     * Reloads today's export count from prefs, resets it on a new day, and chooses the reward ad
     * once the limit is reached. For example, limit 2 and count 2 set useRewardAd and turn the
     * button to state 5.
     */
    public final void refreshMakeCount() {
        makeClickCount = PrefUtils.getInt("MakeClick", 0);
        String makeDate = new SimpleDateFormat("MMdd", Locale.getDefault()).format(Long.valueOf(System.currentTimeMillis()));
        if (!makeDate.equals(PrefUtils.getString("MakeClickDate", makeDate))) {
            // a new day resets the counter
            makeClickCount = 0;
            PrefUtils.putString("MakeClickDate", makeDate);
        }
        if (makeClickCount >= maxInterAdTimes && maxInterAdTimes != -1) {
            useRewardAd = true;
        } else {
            useRewardAd = false;
        }
        refreshSubmitLayout();
    }

    /**
     * Creates the folder if it is missing. mkdir creates only the last level, so a missing parent
     * fails and is reported.
     */
    public final void checkFolderExists(String path) {
        if (TextUtils.isEmpty(path)) {
            Logger.error(TAG, "checkFolderExists empty");
            return;
        }
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdir()) {
            Logger.error(TAG, "checkFolderExists mkdir failed path=" + path);
            HiicatReporter.INSTANCE.reportError(HiicatReporter.Hiicat_ErrorType.FOLDER_NOT_EXISTS, path, "", "", "");
            return;
        }
        Log.i(TAG, "checkFolderExists exists path=" + path);
        Logger.info(TAG, "checkFolderExists exists path=" + path);
    }

    /**
     * Pauses the player through a direct cast and opens the app-install lock dialog built from the
     * material's lock info.
     */
    public final void showAppInstallLock() {
        ((PlayerController) videoEditFragment).pausePlayer();
        StatisticsManager.getInstance().onContextEvent(getContext(), "MaterialLocalVideoAppInstallLockShow", materialItem.biId);
        MaterialLockRequiredInfo requiredInfo = materialItem.biRequiredExt;
        AppInstallLockModel model = new AppInstallLockModel(requiredInfo.app, requiredInfo.icon, requiredInfo.title,
                requiredInfo.desc, requiredInfo.url, requiredInfo.packageName);
        Axis.Companion.getService(CommOptExtService.class)
                .showAppInstallLockDialog(getActivity(), model, this::onAppInstallLockClick);
    }

    /**
     * An unlock of this material or its watermark item refreshes the submit text.
     */
    @Subscribe
    public void onEventMainThread(MaterialUnlockEvent event) {
        if (submitLayout != null && event != null && materialItem != null
                && (event.materialId.equals(materialItem.biId) || event.materialId.equals(materialItem.getWaterPayBiId()))) {
            submitLayout.setSubmitText(materialItem.biSubmitName);
        }
    }

    @Override
    public void handlePaddingData(HashMap<String, String> paddingMapData) {
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.material_local_video_edit_fragment;
    }

    /**
     * Follows the model downloads for one dialog. It keeps each type's fraction and shows their
     * average, which never goes down. When every type is loaded it unregisters, closes the dialog
     * and continues with fonts, the package or the unzip.
     */
    public class VenusLoadListener implements VenusListener {
        public HashMap<String, Float> progressMap = new HashMap<>();
        public int shownProgress = 0;
        public String[] modelTypes;
        public float progress;

        public VenusLoadListener(String[] modelTypes, HashMap<String, String[]> loadedModels) {
            this.modelTypes = modelTypes;
            if (loadedModels != null) {
                for (String modelType : loadedModels.keySet()) {
                    progressMap.put(modelType, 1.0F);
                }
            }
            progress = computeProgress();
            updateProgress((int) (progress * 100.0F));
        }

        public final void updateProgress(int value) {
            if (venusProgressDialog != null && venusProgressDialog.isShowing()
                    && getActivity() != null && isAdded()) {
                shownProgress = Math.max(value, shownProgress);
                venusProgressDialog.setProgress(shownProgress);
            }
        }

        /**
         * Averages the per-type fractions, counting missing types as 0. With three types at 1.0,
         * 0.5 and none, the result is (1 + 0.5 + 0) / 3 = 0.5.
         */
        public float computeProgress() {
            float total = 0.0F;
            for (String modelType : modelTypes) {
                total += (progressMap.get(modelType) != null ? progressMap.get(modelType).floatValue() : 0.0F) * (1.0F / modelTypes.length);
            }
            return total;
        }

        /**
         * Any failing type stops the whole download: the listener unregisters and the dialog
         * closes. A "no space left" message gets its own toast. The error is recorded to
         * Crashlytics with the type and code.
         */
        @Override
        public void onSingleVenusFail(@NotNull String modelType, Throwable error, VenusErrorInfo errorInfo) {
            VenusResourceService venusService = Axis.Companion.getService(VenusResourceService.class);
            if (venusService != null) {
                venusService.unRegister(this);
                dismissVenusDialog();
                venusLoading = false;
                if ((error != null ? "" + error.getMessage() : "").toLowerCase(Locale.US).contains("no space left")) {
                    LogFacade.info(TAG, modelType + ":onSingleVenusFail:no space left");
                    ToastUtil.showShort(R.string.str_venus_model_load_fail_no_space);
                } else {
                    ToastUtil.showShort(R.string.str_venus_model_load_fail);
                    if (!NetworkUtils.isNetworkAvailable(RuntimeContext.getContext())) {
                        LogFacade.info(TAG, modelType + ":onSingleVenusFail:net error");
                        ToastUtil.showShort(R.string.str_venus_model_load_fail);
                    } else {
                        String message;
                        if (errorInfo != null && errorInfo.getErrorMessage() != null && !errorInfo.getErrorMessage().isEmpty()) {
                            message = errorInfo.getErrorMessage();
                        } else {
                            message = "model fail!";
                        }
                        LogFacade.info(TAG, modelType + ":onSingleVenusFail:" + message);
                        ToastUtil.show(message);
                        if (errorInfo != null && errorInfo.getErrorCode() == VenusErrorCode.ERROR_DOWNLOAD) {
                            LogFacade.info(TAG, modelType + ":ERROR_DOWNLOAD fail to retry");
                            ToastUtil.show(message);
                        } else {
                            ToastUtil.show(message);
                        }
                    }
                }
            }
            FirebaseCrashlytics.getInstance().setCustomKey("modelType", modelType);
            FirebaseCrashlytics.getInstance().setCustomKey("errorCode", String.valueOf(errorInfo == null ? -1 : errorInfo.getErrorCode()));
            if (error != null) {
                FirebaseCrashlytics.getInstance().recordException(error);
            } else {
                FirebaseCrashlytics.getInstance().recordException(new Exception("modelType:" + modelType
                        + ", errorCode:" + (errorInfo != null ? errorInfo.getErrorCode() : -1)));
            }
        }

        @Override
        public void onSingleVenusLoading(@NotNull String modelType, float value) {
            progressMap.put(modelType, value);
            // Stored progress only moves forward, even if a type reports a lower value.
            progress = Math.max(computeProgress(), progress);
            updateProgress((int) (progress * 100.0F));
        }

        @Override
        public void onSingleVenusSuccess(@NotNull String modelType, @NotNull String[] paths) {
            progressMap.put(modelType, 1.0F);
            progress = Math.max(computeProgress(), progress);
            VenusResourceService venusService = Axis.Companion.getService(VenusResourceService.class);
            // Finishes only when the average reaches 1 and the service confirms every type is
            // loaded; otherwise it waits for further callbacks.
            if (venusService != null && progress >= 1.0F && venusService.isHadLoadListSuccess(modelTypes)) {
                venusService.unRegister(this);
                updateProgress(100);
                dismissVenusDialog();
                venusLoading = false;
                int state = getSubmitState();
                if (state != 0 && state != 2 && state != 4 && state != 3) {
                    if (hasUndownloadedFont() && !fontsLoaded) {
                        loadFontsAsync(true);
                        return;
                    }
                    if (hasUndownloadedFont()) {
                        downloadFonts();
                        return;
                    }
                    retryDownload(3, 0);
                } else {
                    unzipResource(false);
                }
            }
        }

        @Override
        @org.jetbrains.annotations.Nullable
        public String[] validModelTypeList() {
            return modelTypes;
        }
    }

    /**
     * Export listener for the editor. It shows progress that advances on its own while waiting,
     * mixed with the editor's real progress, and on success hands the file to exportVideo.
     */
    public class ExportTask extends ExportListener<String> {
        public boolean autoProgress;
        public int progress = 0;
        public int lastProgress = 0;
        public long startTime = 0L;
        /**
         * Main-thread timer: each message 0 raises progress by one point, up to 100, and schedules
         * the next step.
         */
        public Handler progressHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    progressHandler.removeMessages(0);
                    progress = Math.min(++progress, 100);
                    onUpdateSaveProgressDialog(progress);
                    scheduleProgress();
                }
            }
        };

        public ExportTask() {
        }

        /**
         * The retry dialog's action runs a fresh export with the same ad rule as the submit
         * button.
         */
        private void retryExport() {
            checkAndExport(materialItem.watermark > 0 && !isMember2());
        }

        /**
         * Logs and records the failure. If the fragment is still attached, it stops the timer,
         * closes the dialog, reports the failure and offers a retry dialog.
         */
        @Override
        public void onError(Throwable error) {
            CommonService commonService = Axis.Companion.getService(CommonService.class);
            String guid;
            if (commonService != null) {
                guid = commonService.getGuid();
            } else {
                guid = "null";
            }
            if (materialItem != null) {
                Logger.error(TAG, "material id =:" + materialItem.biName);
                Logger.error(TAG, "guid = " + guid);
                Logger.error(TAG, "合成失败:" + error.getMessage());
                FirebaseCrashlytics.getInstance().setCustomKey("素材ID", materialItem.biId);
                FirebaseCrashlytics.getInstance().setCustomKey("素材名称", materialItem.biName);
                FirebaseCrashlytics.getInstance().setCustomKey("素材URL", materialItem.resourceURL());
                FirebaseCrashlytics.getInstance().setCustomKey("海度ID", guid);
                FirebaseCrashlytics.getInstance().recordException(error);
            }
            // After detach only the Crashlytics record is made; no UI is touched.
            if (!isAdded()) {
                return;
            }
            stopProgressTimer();
            dismissSaveProgressDialog();
            Logger.errorWithCause(TAG, error, "ExportVideo Failed");
            if (materialItem != null && materialItem.biId != null) {
                localVideoViewModel.reportMakeMaterialResult(materialItem.biId, false);
                HashMap<String, String> params = new HashMap<>();
                params.put("material_id", materialItem.biId);
                params.put("material_name", materialItem.biName);
                params.put("from", "material_edit");
                params.put("sdkEngine", "" + materialItem.sdkEngine);
                params.put("reason", error.getMessage());
                StatisticsManager.getInstance().onEventWithParams("MaterialLocalVideoSaveFailed", "", params);
                HashMap<String, String> reportMap = new HashMap<>();
                reportMap.put("bi_id", materialItem.biId);
                reportMap.put("bi_name", materialItem.biName);
                reportMap.put("bi_cate_type", materialItem.biCateType);
                reportMap.put("reason", error.getMessage());
                ReportHelper.INSTANCE.report(ReportType.MaterialMakeFailed, reportMap);
            }
            if (getActivity() != null && getFragmentManager() != null && materialItem != null && isAdded()) {
                String statId = materialItem.getBiIdOrMateriaId();
                new RetryDialog().showWithDismissCallback(getFragmentManager(), this::retryExport, this::emptyAction,
                        RuntimeInfo.getAppContext().getString(R.string.export_error_title),
                        RuntimeInfo.getAppContext().getString(R.string.export_error_btn), 2, 1, -1L, statId);
            }
        }

        /**
         * Real progress can only push the bar forward and is shown at 99 at most, so 100% appears
         * only when the result is delivered.
         */
        @Override
        public void onProgress(int value) {
            lastProgress = value;
            int max = Math.max(value, progress);
            progress = max;
            onUpdateSaveProgressDialog(max >= 100 ? 99 : max);
        }

        public void stopProgressTimer() {
            progressHandler.removeMessages(0);
        }

        /**
         * Stores the output path and marks it pending, then tracks the time spent. It delivers at
         * once only while resumed, and only with no reward ad needed or after the reward was
         * earned; otherwise onResume or the ad close delivers it.
         */
        @Override
        public void onSuccess(String outPath, Map<String, String> optionMap) {
            if (!isAdded()) {
                return;
            }
            outputPath = outPath;
            pendingExport = true;
            localVideoViewModel.trackExportSpendTime(exportTask.startTime, materialItem.biId, materialItem.sdkEngine);
            Logger.info(TAG, "合成耗时:" + (SystemClock.elapsedRealtime() - exportTask.startTime));
            if (!resumed) {
                return;
            }
            if (!useRewardAd) {
                exportVideo();
            } else if (rewardEarned) {
                exportVideo();
                rewardEarned = false;
                useRewardAd = false;
            }
        }

        /**
         * Advances the fake progress bar, slowing down as it gets closer to the end.
         */
        public final void scheduleProgress() {
            int current = progress;
            if (current < 50) {
                // Below 50%, each step waits a random 100 to 399 ms, so the first half fills in
                // roughly 5 to 20 seconds.
                progressHandler.sendEmptyMessageDelayed(0, (int) (Math.random() * 300.0) + 100);
            } else if (current < 75) {
                progressHandler.sendEmptyMessageDelayed(0, 2000L);
            } else if (current < 95) {
                progressHandler.sendEmptyMessageDelayed(0, 3000L);
            } else {
                // At 95% the timer stops. If the editor's real progress is still behind, a timeout
                // event is reported with the material id and name.
                if (lastProgress < current && materialItem != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("remark1", materialItem.biId);
                    map.put("remark2", materialItem.biName);
                    HiicatReporter.INSTANCE.reportEvent(HiicatReporter.Hiicat_EventType.EXPORT_TEMPLATE_OUT_OF_TIME, map);
                }
                progressHandler.removeMessages(0);
            }
        }

        /**
         * Called when the editor's export starts: counts the export and shows an ad, pauses the
         * player, resets and starts the progress timer, opens the dialog and reports the start.
         */
        @Override
        public void onSubscribe(Disposable d) {
            onMakeClick();
            startTime = SystemClock.elapsedRealtime();
            ((PlayerController) videoEditFragment).pausePlayer();
            progress = 0;
            scheduleProgress();
            showSaveProgress();
            HashMap<String, String> params = new HashMap<>();
            params.put("material_id", materialItem.biId);
            params.put("material_name", materialItem.biName);
            params.put("sdkEngine", "" + materialItem.sdkEngine);
            params.put("from", "material_edit");
            params.put("material_source_from", String.valueOf(materialItem.sourceFrom));
            StatisticsManager.getInstance().onEventWithParams("MaterialLocalVideoSaveBtnClick", "", params);
            PushShowAdManager.INSTANCE.recordAction(getActivity());
            localVideoViewModel.reportMakeMaterialStart(materialItem.biId);
        }

        private void emptyAction() {
        }

        @Override
        public void onCancel(String message) {
        }
    }
}
