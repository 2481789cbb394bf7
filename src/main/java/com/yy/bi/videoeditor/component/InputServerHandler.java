/*
 * Sends an input component's values to a server-side AI job and writes the job's outputs back into
 * the template's resource files before the chain continues. handle passes straight to proceed when
 * there is no server API or no complete server config; otherwise runServerTask runs on a pool
 * thread in a fixed order: fill parameters, upload file parameters, request a token, poll until
 * finished, then download files and rewrite text effects. The listener field is shared state: it
 * is set when the task starts and cleared by notifyError, onComplete and abort, and onValueChanged
 * forwards progress only while it is set. A timer started on the main thread feeds onValueChanged;
 * downloading reports 98, and onComplete cancels the timer.
 */
package com.yy.bi.videoeditor.component;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.dralavo.commonutil.thread.ThreadUtils;
import com.dralavo.storage.downloader.DownloadCallback;
import com.dralavo.storage.downloader.DownloadResult;
import com.dralavo.storage.downloader.Downloader;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.interfaces.ServiceLocator;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.serverapi.ServerAPIService;
import com.yy.bi.videoeditor.util.TextReplacer;
import com.yy.bi.videoeditor.utils.IntValueAnimator;
import com.yy.bi.videoeditor.utils.FileUtil2;
import com.yy.bi.videoeditor.utils.TextWrapUtils;

import response.QueryResponse;
import response.RequestResponse;
import response.UploadResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import tv.athena.util.NetworkUtils;
import tv.athena.util.RuntimeInfo;

import app.log2.LogFacade;

public class InputServerHandler<T extends BaseInputComponent<?>> extends ChainHandler<T> implements IntValueAnimator.ValueListener {

    public Context appContext;
    public ServerAPIService serverApi;
    public String resDir;//模板资源目录
    /**
     * Set up by startTimer with the range 0 to 98, a duration of 60000 ms and this handler as its
     * value listener.
     */
    public IntValueAnimator timer = new IntValueAnimator();
    /**
     * Null once the task has failed, finished or been aborted, which stops further progress
     * callbacks.
     */
    public ComponentListener listener;

    public InputServerHandler(Context context, String resDir) {
        super();
        this.appContext = context.getApplicationContext();
        this.resDir = resDir;
        serverApi = ServiceLocator.getInstance().getServerApiService();
    }

    /**
     * 处理输入项
     */
    @Override
    public void handle(@NonNull T comp, ComponentListener listener) {
        // With no server API available the component passes through unchanged.
        if(serverApi == null) {
            proceed(comp, listener);
            return;
        }
        InputBean bean = comp.getInputBean();
        // A missing AI type, or an input or output config with no parameters, means this component
        // needs no server work.
        if (!hasServerConfig(bean)) {
            LogFacade.info( "InputServerHandler", "handleBySelf() no need to process.");
            proceed(comp, listener);
            return;
        }
        LogFacade.info( "InputServerHandler", "handleBySelf() runInPoolThread.");
        // Uploading, polling and downloading block, so the whole task runs off the calling thread.
        ThreadUtils.runInPoolThread(() -> processInBackground(comp, bean, listener));
    }

    private void processInBackground(BaseInputComponent comp, InputBean bean, ComponentListener listener) {
        // The cast restores the generic type that handle received.
        runServerTask((T)comp, bean, listener);
    }

    public final void runServerTask(T comp, InputBean bean, ComponentListener listener) {
        // Stored before any step so that progress updates, abort and the error paths all see this
        // run's listener.
        this.listener = listener;
        // The timer is started on the main thread even though the rest of this method runs on a
        // pool thread.
        ThreadUtils.runOnMainThread(this::startTimer);
        //Input
        InputBean.ServerInputCfg inputCfg = bean.serverInputCfg.copy();
        // prepareParams has already reported the error through notifyError, so the task just stops
        // here.
        if(!prepareParams(inputCfg, comp, listener)) {
            //参数不足或错误
            return;
        }
        // 上传
        if(hasFileParam(inputCfg)) {
            // uploadFiles reports its own failure; the remaining steps are skipped.
            if (!uploadFiles(inputCfg, comp, listener)) {
                //上传失败
                return;
            }
        }
        // 是否撤销了
        if(listener.isCanceled()) {
            // Cancellation here ends the task without any listener callback.
            return;
        }
        //output
        InputBean.ServerOutputCfg outputCfg = bean.serverOutputCfg.copy();
        //make
        String token = requestApiData(bean.serverAiType, inputCfg, comp, listener);
        if(TextUtils.isEmpty(token)) {
            //make失败
            if(this.listener == null) {
                // notifyError clears this field, so a null here means the error was already
                // reported inside requestApiData (or the task was aborted) and must not be
                // reported twice.
                return;
            }
            // Only the online case is counted as an invalid token in statistics; offline failures
            // are reported with a network message instead.
            if(NetworkUtils.isNetworkAvailable(RuntimeInfo.appContext)) {
                ServiceLocator.getInstance().getStatisticsService().onEvent("ServerApiFailed", "token_invalid");
                notifyError("Make failed. token invalid.", comp, listener);
            } else {
                notifyError("Network error, Make failed. token null.", comp, listener);
            }
            return;
        }
        // A false result covers both a reported make failure and a cancellation, so nothing more
        // is reported here.
        if (!pollMakeStatus(token, outputCfg, comp, listener)) {
            //make任务失败
            //查询状态没拿到结果
            return;
        }
        // Cancellation may have happened while the results were being applied.
        if(listener.isCanceled()) {
            abort();
            return;
        }
        //下载&修改
        dispatchOutput(token, outputCfg, comp, listener);
    }

    /**
     * Text parameters take the component's current value, but only when the component is an
     * InputStringComponent; file parameters are resolved against resDir and must exist on disk.
     * The first missing file reports an error and returns false, leaving later parameters
     * unprocessed.
     */
    public final boolean prepareParams(InputBean.ServerInputCfg inputCfg, T comp, ComponentListener listener) {
        for(InputBean.ServerInputCfg.Param parameter : inputCfg.params) {
            if (parameter.isTextType() && comp instanceof InputStringComponent) {
                parameter.content = ((InputStringComponent)comp).getValue();
            } else if(parameter.isFileType()) {
                //取文件变成本地路径
                String fullPath = VideoEditOptions.getResAbsolutePath(resDir, parameter.localPath);
                File file = new File(fullPath);
                if (!file.exists()) {
                    LogFacade.debugDefault("InputServerHandler", "prepareData() file not exist");
                    notifyError(fullPath + " is not Exist, please check it.", comp, listener);
                    return false;
                } else {
                    // The resolved path replaces the relative one so uploadFiles can open the file
                    // directly.
                    parameter.localPath = fullPath;
                }
            }
        }
        return true;
    }

    /**
     * Returns true as soon as one file-type parameter is found, so the upload step runs only when
     * there is something to upload.
     */
    public final boolean hasFileParam(InputBean.ServerInputCfg inputCfg) {
        boolean hasFileParam = false;
        for(InputBean.ServerInputCfg.Param parameter : inputCfg.params) {
            if(parameter.isFileType()) {
                hasFileParam = true;
                break;
            }
        }
        return hasFileParam;
    }

    /**
     * All conditions must hold; an empty parameter list on either side counts as having no server
     * config.
     */
    public final boolean hasServerConfig(InputBean bean) {
        return !TextUtils.isEmpty(bean.serverAiType) &&
                bean.serverInputCfg != null &&
                bean.serverOutputCfg != null &&
                bean.serverInputCfg.params != null &&
                bean.serverInputCfg.params.size() > 0 &&
                bean.serverOutputCfg.params != null &&
                bean.serverOutputCfg.params.size() > 0;
    }

    /**
     * Returns the job token only when the response succeeded and carries data. Every other case
     * reports an error with the server message and code, logs a statistics event such as
     * request_error_500 for code 500, and returns null.
     */
    public final String requestApiData(String aiType, InputBean.ServerInputCfg inputCfg, T comp, ComponentListener listener) {
        RequestResponse res = serverApi.requestApi(aiType, inputCfg);
        if(res.isSuccess()) {
            if(res.data != null) {
                return res.data.token;
            } else {
                LogFacade.debugDefault("InputServerHandler", "request() res.data == null");
                notifyError("Network error. " + res.message + "(" + res.code + ").", comp, listener);
                ServiceLocator.getInstance().getStatisticsService().onEvent("ServerApiFailed", "request_data_null_" + res.code);
            }
        } else {
            LogFacade.debugDefault("InputServerHandler", "request() code=" + res.code + ", msg=" + res.message);
            notifyError("Request error. " + res.message + "(" + res.code + ").", comp, listener);
            ServiceLocator.getInstance().getStatisticsService().onEvent("ServerApiFailed", "request_error_" + res.code);
        }
        return null;
    }

    /**
     * Uploads file parameters one by one in list order and stores each returned URL as the
     * parameter's remoteUrl. A response counts only if it succeeded, has data and its URL is an
     * http or https URL by URLUtil.isNetworkUrl; the first failure reports an error and stops, so
     * later files are not uploaded.
     */
    public final boolean uploadFiles(InputBean.ServerInputCfg inputCfg, T comp, ComponentListener listener) {
        for(InputBean.ServerInputCfg.Param parameter : inputCfg.params) {
            if(parameter.isFileType() && parameter.localPath != null) {
                //上传本地文件到服务器
                File file = new File(parameter.localPath);
                UploadResponse res = serverApi.upload(file);
                if (res.isSuccess() && res.data != null && URLUtil.isNetworkUrl(res.data.url)) {
                    parameter.remoteUrl = res.data.url;
                } else {
                    LogFacade.debugDefault("InputServerHandler", "upload() code=" + res.code + ", msg=" + res.message);
                    //上传文件失败
                    notifyError("Failed to upload file.(" + res.code + ")", comp, listener);
                    ServiceLocator.getInstance().getStatisticsService().onEvent("ServerApiFailed", "upload_error_" + res.code);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     *返回false 调用方直接return
     */
    public final boolean pollMakeStatus(String token, InputBean.ServerOutputCfg outputCfg, T comp, ComponentListener listener) {
        // Polls until the job finishes, fails or the listener is canceled. The server's wait time
        // decides the case: finished with no wait applies the results; any positive wait sleeps
        // that many seconds on this pool thread (3 becomes 3000 ms) and polls again. A failed
        // response, or an unfinished one with no wait, falls through to the error report.
        while (!listener.isCanceled()) {
            QueryResponse res = serverApi.query(token);
            int delay = res.getWaitSeconds();
            if(res.isSuccess()) {
                if(res.isFinished() && delay <= 0) {
                    // 全部制作完成
                    return applyMakeResults(outputCfg, comp, listener, res.data.result.items);
                } else if(delay > 0) {
                    // 正在进行
                    SystemClock.sleep(delay * 1000);
                    continue;
                }
            }

            LogFacade.debugDefault("InputServerHandler", "Make failed. " + res.message + "(" + res.code + ").");
            notifyError("Make failed. " + res.message + "(" + res.code + ").", comp, listener);
            ServiceLocator.getInstance().getStatisticsService().onEvent("ServerApiFailed", "query_result_" + res.code);
            return false;
        }
        // Leaving the loop through cancellation clears the listener and stops the timer; the
        // result is false either way.
        if(listener.isCanceled()) {
            abort();
        }
        return false;
    }

    /**
     * Each output parameter takes its value from the first result item with the same name,
     * ignoring case: text parameters get it as content and file parameters as remoteUrl. A failed
     * matching item reports its make code and stops; a parameter with no matching item keeps
     * whatever it already held.
     */
    public final boolean applyMakeResults(InputBean.ServerOutputCfg outputCfg, T comp, ComponentListener listener, List<QueryResponse.MakeItem> items) {
        for (InputBean.ServerOutputCfg.Param parameter : outputCfg.params) {
            for (QueryResponse.MakeItem item : items) {
                if (parameter.name.equalsIgnoreCase(item.name)) {
                    if (item.isSuccess()) {
                        if (parameter.isTextType()) {
                            parameter.content = item.value;
                        } else if(parameter.isFileType()) {
                            parameter.remoteUrl = item.value;
                        }
                    } else {
                        LogFacade.debugDefault("InputServerHandler", "Make failed. makeCode=" + item.code);
                        notifyError("Make Failed(" + item.code + ")", comp, listener);
                        ServiceLocator.getInstance().getStatisticsService().onEvent("ServerApiFailed", "make_code_" + item.code);
                        return false;
                    }
                    // Only the first item with a matching name is used for each parameter.
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Splits the output parameters by type. local and remote are filled together so that index i
     * in each refers to the same file parameter.
     */
    public final void dispatchOutput(String token, InputBean.ServerOutputCfg outputCfg, T comp, ComponentListener listener) {
        List<String> local = new ArrayList<>();
        List<String> remote = new ArrayList<>();
        List<InputBean.ServerOutputCfg.Param> textParams = new ArrayList<>();
        for(InputBean.ServerOutputCfg.Param parameter : outputCfg.params) {
            if(parameter.isFileType()) {
                local.add(VideoEditOptions.getResAbsolutePath(resDir, parameter.localPath));
                remote.add(parameter.remoteUrl);
            } else if(parameter.isTextType()) {
                textParams.add(parameter);
            }
        }

        // Files are downloaded first and the text effects rewritten afterwards; with no file
        // outputs the text step runs at once.
        if(local.size() > 0) {
            downloadAndApply(token, local, remote, textParams, comp, listener);
        } else {
            updateText3(textParams, comp, listener);
        }
    }

    public final void downloadAndApply(String token, List<String> newPath, List<String> oldUrl,
                                  List<InputBean.ServerOutputCfg.Param> textParams,
                                  T comp, ComponentListener listener) {
        // Progress is pushed to 98 directly before the download starts.
        onValueChanged(98);
        List<String> tempPath = new ArrayList<>();
        for (String path : newPath) {
            // Each file is downloaded beside its target under a suffixed name, so a/b.png is
            // fetched into a/b.png_wtptmp and the existing file stays in place until the download
            // succeeds.
            tempPath.add(path + "_wtptmp");
        }
        Downloader.downloadFiles(token, oldUrl, tempPath, new DownloadCallback() {
            private void moveTempFilesAndResume(List<String> tempPath, List<InputBean.ServerOutputCfg.Param> textParams, T comp, ComponentListener listener) {
                for (String path : tempPath) {
                    File fromFile = new File(path);
                    // Stripping from the last occurrence of the suffix turns each temporary path
                    // back into its target path.
                    File toFile = new File(path.substring(0, path.lastIndexOf("_wtptmp")));
                    if(fromFile.exists()) {
                        // An existing target is deleted before the temporary file is renamed onto
                        // it.
                        if(toFile.exists()) {
                            toFile.delete();
                        }
                        fromFile.renameTo(toFile);
                    }
                }
                // Text effects are rewritten only after every downloaded file has been moved into
                // place.
                updateText3(textParams, comp, listener);
            }

            public void onSuccess(Object tag, DownloadResult result) {
                if (listener.isCanceled()) {
                    abort();
                    LogFacade.info("InputServerHandler", "downloadAndCacheFile() success, but listener is canceled! ");
                    return;
                }
                LogFacade.info("InputServerHandler", "downloadAndCacheFile() success.");
                // Moving the files and rewriting the text run on a pool thread rather than in the
                // download callback.
                ThreadUtils.runInPoolThread(() -> {
                    moveTempFilesAndResume(tempPath, textParams, comp, listener);
                });
            }

            public void onFailure(Object tag, DownloadResult result) {
                if (listener.isCanceled()) {
                    abort();
                    LogFacade.info("InputServerHandler", "downloadAndCacheFile() failed and listener is canceled! ");
                    return;
                }
                // The failed download task is removed before the error is reported.
                Downloader.removeTask(tag);
                LogFacade.debugDefault("InputServerHandler", "downloadAndCacheFile() failed. " + result.error.getMessage());
                notifyError("Network error, download failed.", comp, listener);
                // The statistics event is named after the exception's class, for example network_
                // followed by the fully qualified class name.
                ServiceLocator.getInstance().getStatisticsService().onEvent("ServerApiFailed", "network_" + result.error.getClass().getName());
            }

            // The untyped callbacks cast their result to DownloadResult and delegate to the typed
            // methods above.
            @Override
            public void onFailure(Object tag, Object result) {
                onFailure(tag, (DownloadResult) result);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                onSuccess(tag, (DownloadResult) result);
            }

            @Override
            public void onLoading(Object tag, Object progress) {
                DownloadCallback.super.onLoading(tag, progress);
            }

            @Override
            public void onSubscribe(Object tag, Disposable disposable) {
                DownloadCallback.super.onSubscribe(tag, disposable);
            }
        });
    }

    private void stopTimerOnCancel() {
        timer.cancel();
    }

    private void stopTimerOnComplete() {
        timer.cancel();
    }

    /**
     * Clearing the listener stops onValueChanged from forwarding timer progress; the timer itself
     * is canceled on the main thread.
     */
    public final void abort() {
        listener = null;
        ThreadUtils.runOnMainThread(this::stopTimerOnCancel);
    }

    @Override
    public void onValueChanged(int value) {
        // The field is read once into a local because another thread may clear it between the null
        // check and the call.
        ComponentListener current = listener;
        if(current != null) {
            current.onProgress(value);
        }
    }

    private void startTimer() {
        // onValueChanged is the listener, so the timer's values reach the component listener as
        // progress.
        timer.setup(0, 98, 60000L, this);
        timer.start();
    }

    /**
     * Rewrites the text effect file of each output text parameter, then completes the step; an
     * empty list completes at once. Each parameter needs content, an effectPath and at least one
     * key; the first parameter that lacks one, or whose file cannot be read or rewritten, reports
     * an error and stops, while files rewritten before it stay rewritten.
     */
    public final void updateText3(List<InputBean.ServerOutputCfg.Param> parameters, T comp, ComponentListener listener) {
        if (listener.isCanceled()) {
            abort();
            LogFacade.info("InputServerHandler", "updateText() failed and listener is canceled! ");
            return;
        }
        if (parameters.size() <= 0) {
            onComplete(comp, listener);
            return;
        }
        for (InputBean.ServerOutputCfg.Param parameter : parameters) {
            if(parameter.content == null) {
                LogFacade.debugDefault("InputServerHandler", "param.content == null");
                notifyError("content is null", comp, listener);
                return;
            }
            if(parameter.effectPath != null && parameter.keys != null && parameter.keys.size() > 0) {
                String fullPath = VideoEditOptions.getResAbsolutePath(resDir, parameter.effectPath);
                String templateJson = FileUtil2.readFile(fullPath);
                if (templateJson == null) {
                    LogFacade.debugDefault("InputServerHandler", parameter.effectPath + " can not convert to json");
                    notifyError(appContext.getString(R.string.video_editor_read_file_error), comp, listener);
                    return;
                }

                String content = parameter.content;
                // Multiline text longer than autoWrapLength is wrapped first: with autoWrapLength
                // 10 a 15-character text is passed through autoWrap, a 10-character one is not.
                if (parameter.multiline == 1 && parameter.content.length() > parameter.autoWrapLength) {
                    content = TextWrapUtils.Companion.autoWrap(parameter.content, parameter.autoWrapLength);
                }
                try {
                    Gson gson = new Gson();
                    JsonParser parser = new JsonParser();

                    // The key list is serialized and parsed back so TextReplacer receives it as a
                    // JsonArray.
                    String keysString = gson.toJson(parameter.keys, List.class);
                    // 已经收集了所有的key
                    JsonArray keysJsonArray = parser.parse(keysString).getAsJsonArray();

                    // 模板中原始的key
                    JsonElement templateGroundJsonElement = parser.parse(templateJson);
                    JsonElement modifyJsonElement = TextReplacer.replaceText(content, templateGroundJsonElement, keysJsonArray);

                    //存储覆盖
                    String newJson = gson.toJson(modifyJsonElement);
                    // The effect file is overwritten in place with the rewritten JSON.
                    FileUtil2.writeFile(fullPath, newJson);

                } catch (Exception err) {
                    // Any failure while parsing, replacing or writing is sent to the exception
                    // reporter and reported to the listener as a replace failure.
                    ServiceLocator.getInstance().getExceptionReporter().report(err);
                    notifyError(appContext.getString(R.string.video_editor_replace_word_fail), comp, listener);
                    return;
                }
            } else {
                // 参数不对
                LogFacade.debugDefault("InputServerHandler", "effectPath=" + parameter.effectPath);
                LogFacade.debugDefault("InputServerHandler", "keysSize=" + (parameter.keys == null ? 0 : parameter.keys.size()));
                notifyError("Params error.", comp, listener);
                return;
            }
        }
        //Handle Complete
        onComplete(comp, listener);
    }

    public final void notifyError(String msg, T component, ComponentListener listener) {
        LogFacade.info("InputServerHandler", "materialId" + component.materialId);
        LogFacade.info("InputServerHandler", "materialName" + component.materialName);
        LogFacade.info("InputServerHandler", "onError() " + msg);
        // The field is cleared first so that progress and the later steps stop, while the error
        // still goes to the listener passed in as the argument.
        this.listener = null;
        // The same message is given to the exception twice.
        listener.onError(component, new VideoEditException(msg, msg));
    }

    public final void onComplete(T component, ComponentListener listener) {
        // The field is cleared before the final progress value and the timer cancel, so this run
        // sends no further progress callbacks.
        this.listener = null;
        onValueChanged(100);
        ThreadUtils.runOnMainThread(this::stopTimerOnComplete);
        // The chain continues only when a listener was passed in.
        if (listener != null) {
            proceed(component, listener);
        }
    }
}
