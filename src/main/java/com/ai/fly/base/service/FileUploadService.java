/*
 * Declares two ways to upload a file by its path, each returning an Observable of upload results.
 */
package com.ai.fly.base.service;

import androidx.annotation.Keep;

import io.reactivex.Observable;

import upload.UploadResult2;

@Keep
public interface FileUploadService {


    /**
     * 返回文件上传进度，请记得检查错误
     *
     * @return 文件上传结果
     */
    Observable<UploadResult2> uploadFileWithProgress(final String filePath);


    Observable<UploadResult2> uploadFile(final String filePath);
}
