package com.yy.bi.videoeditor.serverapi;

import com.yy.bi.videoeditor.pojo.InputBean;

import java.io.File;

import apiresult.QueryResponse;
import apiresult.RequestResponse;
import apiresult.UploadResponse;

/**
 * The server AI that styles an input (the input's serverAiType): files are uploaded, a make job is
 * requested with the input's parameters, then queried by its token until it is done. The calls
 * block; the editor makes them off the main thread.
 */
public interface ServerAPIService {

    UploadResponse upload(File file);

    RequestResponse requestApi(String serverAiType, InputBean.ServerInputCfg inputCfg);

    QueryResponse query(String token);
}
