/*
 * Sends feedback and app-error reports to the report server. feedback runs an optional image
 * upload and, for most types, a zip of recent logs plus its upload, and zips the two single-item
 * streams into a pair. It then either returns an upload-failure result or posts the form with the
 * uploaded URLs. Errors along the way are turned into FeedbackResult values instead of error
 * signals. The feedbackAppError overloads send a message or a JSON-encoded map as type 4 after a
 * 200 ms delay, without giving the caller an outcome. uploadedCache, keyed by local path, lets
 * later submissions reuse URLs.
 */
package com.ai.fly.settings;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.fly.base.bean.BasicRestResponse;
import com.ai.fly.base.bean.FeedbackRequestParams;
import com.ai.fly.base.bean.FeedbackResult;
import com.ai.fly.base.repository.ServerApiType;
import com.ai.fly.base.repository.ServiceBackedRepository;
import com.ai.fly.base.service.FileUploadService;
import com.ai.fly.base.wup.VF.UserBase;
import com.ai.fly.base.wup.VF.UserProfile;
import com.ai.fly.login.LoginService;
import com.ai.fly.utils.AppConfig2;
import com.dralavo.commonutil.system.RuntimeContext;
import com.dralavo.commonutil.util.ZipUtils;
import com.dralavo.log.KLog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import tv.athena.annotation.ServiceRegister;
import tv.athena.core.axis.Axis;

import upload.UploadResult2;

@ServiceRegister(serviceInterface = FeedbackService.class)
public class FeedbackServiceImpl extends ServiceBackedRepository implements FeedbackService {

    public FileUploadService fileUploadService;
    public FeedbackApi reportApi;
    /**
     * Holds the URL from each upload response, keyed by local path, and is read before uploading.
     * A path already uploaded reuses its URL without another upload. This class never removes
     * entries.
     */
    public Map<String, String> uploadedCache = new ConcurrentHashMap<>();

    public FeedbackServiceImpl() {
        fileUploadService = Axis.Companion.getService(FileUploadService.class);
        // A Retrofit client for the PHP_REPORT server type; its postFeedback call is the final
        // step of every submission.
        reportApi = getRetrofit(ServerApiType.PHP_REPORT).create(FeedbackApi.class);
    }

    @Override
    public Observable<FeedbackResult> feedback(int fromType, @NonNull String content, int problemType,
                                               @Nullable String contact, @Nullable String materialId,
                                               @Nullable String imagePath) {
        // A null or empty image becomes "", which uploadFileCached answers at once with a
        // nothing-uploaded result, so the zip still gets two items.
        String localImagePath = TextUtils.isEmpty(imagePath) ? "" : imagePath;

        Observable<UploadResult2> uploadImageTask = uploadFileCached(localImagePath);
        // zipLogsIfNeeded yields "" for types 3 and 5 or when zipping fails, and that empty path
        // likewise skips the upload.
        Observable<UploadResult2> uploadLog = this.zipLogsIfNeeded(fromType)
                .flatMap(it -> this.uploadFileFlow(it));
        // zip waits for one item from each side. Upload errors were already turned into results,
        // so an upload failure reaches submitWithAttachments instead of failing the pair.
        Observable<Pair<UploadResult2, UploadResult2>> uploadTask = Observable.zip(uploadImageTask, uploadLog,
                (UploadResult2 imageResponse, UploadResult2 logFileResponse) -> {
                    return new Pair<>(imageResponse, logFileResponse);
                });

        // Any remaining error, such as a failed POST, becomes FeedbackResult(throwable), so
        // subscribers always receive a result item.
        return uploadTask
                .flatMap(it -> this.submitWithAttachments(fromType, content, problemType, contact, materialId, it))
                .onErrorReturn(FeedbackServiceImpl::toErrorResult);
    }

    /**
     * Subscribes immediately on the io scheduler. Both handlers are empty, so the report's outcome
     * is discarded.
     */
    @SuppressLint("CheckResult")
    @Override
    public void feedbackAppError(@NonNull String errorMsg, int type, @Nullable String materialId) {
        //延迟200毫秒上传
        Observable.just("feedbackAppError")
                .subscribeOn(Schedulers.io())
                .delay(200, TimeUnit.MILLISECONDS)
                .flatMap(it -> this.reportAppError(errorMsg, type, materialId, it))
                .subscribe(FeedbackServiceImpl::onFeedbackSuccess, FeedbackServiceImpl::onFeedbackError);
    }

    @Override
    public void feedbackAppError(@NonNull String errorMsg, int type) {
        // Uses an empty material id.
        feedbackAppError(errorMsg, type, "");
    }

    @Override
    public void feedbackAppError(Map<String, String> params, int type, @Nullable String materialId) {
        // The map is sent as a JSON object string in the content field; a null map gives "{}".
        JSONObject json = new JSONObject();
        if (params != null) {
            Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                try {
                    // An entry that fails to go in is skipped and the remaining entries are still
                    // added.
                    json.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    // 不预期的错误
                    e.printStackTrace();
                }
            }
        }
        feedbackAppError(json.toString(), type, materialId);
    }

    @Override
    public void feedbackAppError(Map<String, String> params, int type) {
        feedbackAppError(params, type, "");
    }

    /**
     * Empty success handler needed by subscribe in feedbackAppError.
     */
    public static void onFeedbackSuccess(FeedbackResult result) throws Exception {

    }

    /**
     * Empty error handler; the report's failures are dropped.
     */
    public static void onFeedbackError(Throwable throwable) throws Exception {

    }

    /**
     * The trigger string is ignored. The report is sent as type 4 with no contact or image, and
     * the caller's type goes in as problemType.
     */
    private ObservableSource<FeedbackResult> reportAppError(String errorMsg, int type, String materialId, String it) throws Exception {
        return feedback(4, errorMsg, type, "", materialId, "");
    }

    public static FeedbackResult toErrorResult(Throwable throwable) throws Exception {
        return new FeedbackResult(throwable);
    }

    public static Pair pairUploadResults(UploadResult2 imageResponse, UploadResult2 logFileResponse) throws Exception {
        return new Pair<>(imageResponse, logFileResponse);
    }

    private ObservableSource<FeedbackResult> submitWithAttachments(int fromType, @NonNull String content, int problemType,
                                                                   @Nullable String contact, @Nullable String materialId,
                                                                   Pair<UploadResult2, UploadResult2> pair) throws Exception {
        // Failure codes add up: image only gives -11111, log only gives -22222, both give -33333.
        // A side counts as failed only if it had a path, so a skipped upload with an empty path is
        // not an error.
        int errorCode = 0;
        UploadResult2 imageResponse = pair.first;
        if (!imageResponse.isSuccess() && !TextUtils.isEmpty(imageResponse.getFilePath())) {
            errorCode += -11111;
        }
        UploadResult2 logFileResponse = pair.second;
        if (!logFileResponse.isSuccess() && !TextUtils.isEmpty(logFileResponse.getFilePath())) {
            errorCode += -22222;
        }

        // 清除临时日志文件
        if (!TextUtils.isEmpty(logFileResponse.getFilePath())) {
            File file = new File(logFileResponse.getFilePath());
            if (file.exists()) {
                file.delete();
            }
        }

        // 上传是否失败
        if (errorCode != 0) {
            String errorMsg = "upload image and log fail";
            // -33333 matches neither branch and keeps the combined message. The failure is
            // returned as a normal result and nothing is posted.
            if (errorCode == -11111) {
                errorMsg = "upload image fail";
            } else if (errorCode == -22222) {
                errorMsg = "upload log fail";
            }
            return Observable.just(new FeedbackResult(errorCode, errorMsg));
        }

        // 上传没问题，则提交
        Map<String, String> params = this.buildFeedbackParams(fromType, content, problemType, contact, materialId, imageResponse.getUrl(), logFileResponse.getUrl());
        // For a skipped upload the URL is null; for a cached path it is the stored URL. The
        // server's code and msg become the FeedbackResult.
        return reportApi.postFeedback(params)
                .map(FeedbackServiceImpl::toFeedbackResult);
    }

    public static FeedbackResult toFeedbackResult(BasicRestResponse response) throws Exception {
        return new FeedbackResult(response.code, response.msg);
    }

    public final Observable<String> zipLogsIfNeeded(int fromType) {
        // Types 3 and 5 send no logs. Every other type collects and zips logs, and an error in
        // either step is logged and turned into "", so feedback goes on without logs.
        if (fromType == 3 || fromType == 5) {
            return Observable.just("");
        } else {
            return Observable.just(fromType)
                    .map(this::collectLogFiles)
                    .map(this::zipLogFiles)
                    .onErrorReturn(FeedbackServiceImpl::onZipError);
        }
    }

    private ObservableSource<UploadResult2> uploadFileFlow(String filePath) throws Exception {
        return uploadFileCached(filePath);
    }

    public static String onZipError(Throwable throwable) throws Exception {
        KLog.tag("Feedback").error(throwable, "zip file error ");
        return "";
    }

    /**
     * The Integer only carries fromType through the chain and is not read.
     */
    private List collectLogFiles(Integer integer) throws Exception {
        List logFiles = new ArrayList<>();
        logFiles.addAll(recentLogFiles());
        return logFiles;
    }

    public final List<File> recentLogFiles() {
        // 取出当前时间前后半小时的日志
        long timeMillis = System.currentTimeMillis();
        // Minute precision with Locale.US keeps digits ASCII on any device. At 14:45 the window
        // runs from 14:15 to 15:15 of the same day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        Date date = new Date(timeMillis - 1800 * 1000L);
        String start = dateFormat.format(date);
        date.setTime(timeMillis + 1800 * 1000L);
        String end = dateFormat.format(date);
        return KLogFileUtilsKt.getLogFiles(start, end);
    }

    private String zipLogFiles(List logFiles) throws Exception {
        // A timestamped name in the cache dir keeps repeated submissions from reusing one file;
        // submitWithAttachments deletes it after the upload.
        File zipFile = new File(RuntimeContext.getApplication().getCacheDir(), "log_" + System.currentTimeMillis() + ".zip");
        if (ZipUtils.zipFiles(logFiles, zipFile)) {
            return zipFile.getAbsolutePath();
        } else {
            // This exception is caught by onErrorReturn in zipLogsIfNeeded, which turns it into
            // "".
            throw new IOException("压缩文件失败 " + zipFile.getName());
        }
    }

    public final Observable<UploadResult2> uploadFileCached(String imagePath) {
        long totalSize = new File(imagePath).length();
        if (TextUtils.isEmpty(imagePath)) {
            // Empty path means nothing to upload: the result is unsuccessful, with an empty path
            // and a null URL, which submitWithAttachments does not count as an error.
            return Observable.just(new UploadResult2(imagePath, null, false, 0, 1L));
        } else {
            String cachedUrl = uploadedCache.get(imagePath);
            if (!TextUtils.isEmpty(cachedUrl)) {
                // A cached path returns a successful result with the stored URL and no network
                // call.
                return Observable.just(new UploadResult2(imagePath, cachedUrl, true, totalSize, totalSize));
            } else {
                // An upload error becomes an unsuccessful result that keeps the path, so
                // submitWithAttachments counts it as a failure.
                return fileUploadService.uploadFile(imagePath)
                        .map(response -> cacheUploadResult(imagePath, response))
                        .onErrorReturn(throwable -> uploadFailedResult(imagePath, throwable));
            }
        }
    }

    public static UploadResult2 uploadFailedResult(String filePath, Throwable throwable) throws Exception {
        KLog.tag("Feedback").error(throwable, "uploadFile error");
        // Keeping filePath is what makes this count as a failed upload rather than a skipped one.
        return new UploadResult2(filePath, null, false, 0, 0);
    }

    private UploadResult2 cacheUploadResult(String imagePath, UploadResult2 response) throws Exception {
        uploadedCache.put(imagePath, response.getUrl());
        return response;
    }

    public final Map<String, String> buildFeedbackParams(int fromType, @NonNull String content,
                                                         int problemType, @Nullable String contact,
                                                         @Nullable String materialId, @Nullable String imagePath,
                                                         @Nullable String logPath) {
        FeedbackRequestParams params = new FeedbackRequestParams();
        // 反馈系统中的应用 id
        params.appId = 0;
        params.appName = "MvBit";
        params.appVer = AppConfig2.getVersionName();
        params.from = fromType;
        params.problemType = problemType;
        params.content = content;
        params.materialId = materialId;

        LoginService loginService = Axis.Companion.getService(LoginService.class);
        params.userId = String.valueOf(loginService.getUid());
        UserProfile userProfile = loginService.getUserProfile();
        // userName stays unset when there is no profile, base or nickname.
        if (null != userProfile && null != userProfile.tBase) {
            UserBase base = userProfile.tBase;
            if (null != base && null != base.sNickname) {
                params.userName = base.sNickname;
            }
        }

        params.deviceId = AppConfig2.getDeviceId();
        params.phone = contact;
        params.osVer = AppConfig2.getOsVersion();
        params.deviceModel = AppConfig2.getDeviceModel();
        params.screen = AppConfig2.getScreenSize();
        params.language = AppConfig2.getLanguage();
        // The imagePath and logPath parameters hold the uploaded URLs, possibly null, not local
        // paths.
        params.image = imagePath;
        params.logUrl = logPath;
        return params.getParams();
    }

    /**
     * Form-encoded POST to the feedBack route, where each map entry becomes one form field.
     */
    public interface FeedbackApi {
        @FormUrlEncoded
        @POST("/index.php?r=Index/feedBack")
        Observable<BasicRestResponse> postFeedback(@FieldMap Map<String, String> params);
    }
}
