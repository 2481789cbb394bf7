package com.yy.bi.videoeditor.interfaces;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import androidx.annotation.AttrRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import interceptor.BannerHandler;
import interceptor.InputInterceptor;
import com.yy.bi.videoeditor.serverapi.ServerAPIService;
import com.yy.bi.videoeditor.serviceimage.ServerImageService;

import tv.athena.util.RuntimeInfo;

/**
 * The editor's registry of host services. The app fills it (setConfig and the setters) before the
 * editor opens; every getter returns null until its service is set.
 */
public class ServiceLocator {

    private static final ServiceLocator INSTANCE = new ServiceLocator();

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    private volatile VideoEditorConfig config;
    private volatile Class<? extends EditorFactory> editorFactory;
    private volatile ToastService toastService;
    private volatile ExceptionReporter exceptionReporter;
    private volatile StatisticsService statisticsService;
    private volatile FaceDetectService faceDetectService;
    private volatile ImageEffectService imageEffectService;
    private volatile InputInterceptor inputInterceptor;
    private volatile BannerHandler bannerHandler;
    private volatile ServerImageService serverImageService;
    private volatile ServerAPIService serverApiService;
    private volatile VideoEditorHandler proEditService;
    private volatile VideoEditorExtension watermarkProvider;
    private volatile PathProvider pathProvider;

    /**
     * Null until the app has initialised the editor.
     */
    public VideoEditorConfig getConfig() {
        return config;
    }

    public void setConfig(VideoEditorConfig config) {
        this.config = config;
    }

    public void setEditorFactory(Class<? extends EditorFactory> editorFactory) {
        this.editorFactory = editorFactory;
    }

    /**
     * The editor's theme from the config; 0 (no theme) before init.
     */
    public int getThemeId() {
        VideoEditorConfig c = config;
        return c == null ? 0 : c.getThemeId();
    }

    /**
     * An inflater whose views take the editor's theme. A null context falls back to the app context.
     */
    public LayoutInflater getLayoutInflater(@Nullable Context context) {
        Context base = context != null ? context : RuntimeInfo.getAppContext();
        int themeId = getThemeId();
        Context themed = themeId == 0 ? base : new ContextThemeWrapper(base, themeId);
        return LayoutInflater.from(themed);
    }

    /**
     * The fragment's own inflater (themed like the other), so that fragment tags in its layout
     * (FragmentContainerView, fragment) become children of this fragment.
     */
    public LayoutInflater getLayoutInflater(Fragment fragment) {
        LayoutInflater inflater = fragment.getLayoutInflater();
        int themeId = getThemeId();
        return themeId == 0 ? inflater : inflater.cloneInContext(new ContextThemeWrapper(inflater.getContext(), themeId));
    }

    /**
     * The drawable that the editor's theme sets for attr, or null when the theme does not set it.
     */
    @Nullable
    public Drawable getThemeDrawable(@AttrRes int attr) {
        Context themed = getLayoutInflater((Context) null).getContext();
        TypedArray a = themed.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getDrawable(0);
        } finally {
            a.recycle();
        }
    }

    public ToastService getToastService() {
        return toastService;
    }

    public void setToastService(ToastService toastService) {
        this.toastService = toastService;
    }

    public ExceptionReporter getExceptionReporter() {
        return exceptionReporter;
    }

    public void setExceptionReporter(ExceptionReporter exceptionReporter) {
        this.exceptionReporter = exceptionReporter;
    }

    public StatisticsService getStatisticsService() {
        return statisticsService;
    }

    public void setStatisticsService(StatisticsService statisticsService) {
        this.statisticsService = statisticsService;
    }

    public FaceDetectService getFaceDetectService() {
        return faceDetectService;
    }

    public void setFaceDetectService(FaceDetectService faceDetectService) {
        this.faceDetectService = faceDetectService;
    }

    public ImageEffectService getImageEffectService() {
        return imageEffectService;
    }

    public void setImageEffectService(ImageEffectService imageEffectService) {
        this.imageEffectService = imageEffectService;
    }

    /**
     * Decides which inputs are locked behind an ad and runs the ad before the input goes on.
     */
    public InputInterceptor getInputInterceptor() {
        return inputInterceptor;
    }

    public void setInputInterceptor(InputInterceptor inputInterceptor) {
        this.inputInterceptor = inputInterceptor;
    }

    public BannerHandler getBannerHandler() {
        return bannerHandler;
    }

    public void setBannerHandler(BannerHandler bannerHandler) {
        this.bannerHandler = bannerHandler;
    }

    public ServerImageService getServerImageService() {
        return serverImageService;
    }

    public void setServerImageService(ServerImageService serverImageService) {
        this.serverImageService = serverImageService;
    }

    public ServerAPIService getServerApiService() {
        return serverApiService;
    }

    public void setServerApiService(ServerAPIService serverApiService) {
        this.serverApiService = serverApiService;
    }

    /**
     * Opens the pro editor and makes its save dialog.
     */
    public VideoEditorHandler getProEditService() {
        return proEditService;
    }

    public void setProEditService(VideoEditorHandler proEditService) {
        this.proEditService = proEditService;
    }

    public VideoEditorExtension getWatermarkProvider() {
        return watermarkProvider;
    }

    public void setWatermarkProvider(VideoEditorExtension watermarkProvider) {
        this.watermarkProvider = watermarkProvider;
    }

    public PathProvider getPathProvider() {
        return pathProvider;
    }

    public void setPathProvider(PathProvider pathProvider) {
        this.pathProvider = pathProvider;
    }
}
