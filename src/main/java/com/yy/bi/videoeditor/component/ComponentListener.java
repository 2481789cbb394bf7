/*
 * Callbacks a chain step uses to report start, finish, errors, progress and cancellation, and to
 * ask whether the work has been canceled.
 */
package com.yy.bi.videoeditor.component;

import com.yy.bi.videoeditor.VideoEditException;

public interface ComponentListener {

    void onStart();

    /**
     * 阶段完成
     */
    void onFinish(BaseInputComponent<?> component, ChainHandler<?> handler, boolean isFinish);

    /**
     * 异常
     */
    void onError(BaseInputComponent<?> component, VideoEditException e);

    boolean isCanceled();

    void onCancel();

    /**
     * 处理进度
     */
    void onProgress(int progress);
}
