package com.ai.fly.biz.material.edit.localvideoedit.report

import apiresult.QueryResponse
import apiresult.RequestResponse
import apiresult.ServerResponse
import apiresult.UploadResponse
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.repository.ServiceBackedRepository
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.serverapi.ServerAPIService
import com.yy.bi.videoeditor.serviceimage.ServerImageData
import com.yy.bi.videoeditor.serviceimage.ServerImageService
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/** The server AI's requests on the app's server: upload a file, ask for a make job, query the job by its token. */
interface ServerAiApi {

    @POST("/ai/upload")
    fun upload(@Query("name") name: String, @Body file: RequestBody): Call<UploadResponse>

    @POST("/ai/make")
    fun make(@Body request: MakeRequest): Call<RequestResponse>

    @GET("/ai/query")
    fun query(@Query("token") token: String): Call<QueryResponse>
}

/** A make job: the AI type and its inputs, a text's content or a file's uploaded URL as each value. */
class MakeRequest(val type: String, val params: List<MakeParam>)

class MakeParam(val name: String?, val type: String?, val value: String?)

/**
 * The editor's server AI (an input's serverAiType) over the app's server. The calls block; a
 * failed request answers a failed response (its HTTP code, or -1 without an answer).
 */
class VeServerAPIService : ServiceBackedRepository(), ServerAPIService {

    private val api by lazy { getRetrofit(ServerApiType.PHP).create(ServerAiApi::class.java) }

    override fun upload(file: File): UploadResponse =
        call(UploadResponse()) { api.upload(file.name, RequestBody.create(MediaType.parse("application/octet-stream"), file)) }

    override fun requestApi(serverAiType: String, inputCfg: InputBean.ServerInputCfg): RequestResponse {
        val params = inputCfg.params.map { MakeParam(it.name, it.type, if (it.isFileType) it.remoteUrl else it.content) }
        return call(RequestResponse()) { api.make(MakeRequest(serverAiType, params)) }
    }

    override fun query(token: String): QueryResponse = call(QueryResponse()) { api.query(token) }

    private fun <T : ServerResponse<*>> call(failed: T, request: () -> Call<T>): T = try {
        val response = request().execute()
        response.body() ?: failed.apply { code = response.code(); message = response.message() }
    } catch (e: IOException) {
        failed.apply { code = -1; message = e.message }
    }
}

/**
 * The picture input's server style (serverStyle) as a make job of the server AI whose type is the
 * style, with the uploaded picture as its one file.
 */
class VeServerImageService(private val api: ServerAPIService = VeServerAPIService()) : ServerImageService {

    /** The messages of the failed queries, by the code handed back for them. */
    private val messages = ConcurrentHashMap<Int, String>()

    override fun uploadImage(file: File): String? = api.upload(file).takeIf { it.isSuccess }?.data?.url

    override fun makeImageByServer(accessPath: String, style: String?): String? {
        val image = InputBean.ServerInputCfg.Param().apply {
            name = "image"
            type = "file"
            remoteUrl = accessPath
        }
        val cfg = InputBean.ServerInputCfg().apply { params = listOf(image) }
        return api.requestApi(style.orEmpty(), cfg).takeIf { it.isSuccess }?.data?.token
    }

    override fun queryServerImageState(makeCode: String): ServerImageData.StateResult {
        val response = api.query(makeCode)
        if (!response.isSuccess) {
            // 0 and 1 mean making and done to the caller, so a failure is never handed back as either.
            val code = if (response.code == 1) -1 else response.code
            messages[code] = response.message.orEmpty()
            return ServerImageData.StateResult(code, null)
        }
        if (!response.isReady) {
            return ServerImageData.StateResult(0, null)
        }
        return ServerImageData.StateResult(1, response.result?.data?.params?.firstOrNull()?.value)
    }

    override fun getMsgByCode(code: Int): String? = messages[code]
}
