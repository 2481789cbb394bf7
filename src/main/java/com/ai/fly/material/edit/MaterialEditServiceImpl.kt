/*
 * Serves MaterialEditService through Axis, whose binder builds this class with new, and sends its
 * material requests as Retrofit calls to the PHP server. Each request method hands its arguments
 * unchanged to MaterialEditApi and returns the Observable that Retrofit makes. Nothing is sent
 * until the caller subscribes, and network or parse errors reach the caller's subscriber. The
 * screen members either start an activity through an Intent or return a dialog, fragment or
 * activity class for the caller to show.
 */
package com.ai.fly.material.edit

import android.app.Dialog
import com.ai.fly.biz.widget.DownloadProgressDialog
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.ai.fly.base.bean.GetFontByNameResult
import com.ai.fly.base.bean.RecommendMaterialWithPageRsp
import com.ai.fly.base.bean.RestResponse
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.repository.ServiceBackedRepository
import com.ai.fly.biz.material.edit.MaterialLocalVideoResultFragment
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.davinci.DavinciEditorActivity
import com.dralavo.davinci.DavinciLauncher
import com.dralavo.davinci.editor.DavinciComponents
import com.dralavo.log.Logger
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import com.velrolin.imageeditor.imageEditorOption
import tv.athena.annotation.ServiceRegister
import java.io.File

/**
 * Opens the edit screen (MaterialEditActivity, found by its class name, with the extras its start
 * methods put) and makes the PHP requests about one material. Without the edit screen in the
 * build, start only logs that it cannot open it.
 */
@ServiceRegister(serviceInterface = MaterialEditService::class)
class MaterialEditServiceImpl : ServiceBackedRepository(), MaterialEditService {

    /**
     * Built on the first request rather than at construction, so making the service only for a
     * screen call does not create the Retrofit proxy. Kotlin's lazy is synchronized by default, so
     * concurrent first requests share one proxy.
     */
    private val api: MaterialEditApi by lazy { getRetrofit(ServerApiType.PHP).create(MaterialEditApi::class.java) }

    /**
     * From a material already in hand: the whole item goes in as an extra, and key_show_ad is set
     * to false.
     */
    override fun start(context: Context, materialItem: MaterialItem) {
        startEditActivity(context) {
            it.putExtra("key_material_item", materialItem)
            it.putExtra("key_show_ad", false)
        }
    }

    /**
     * From an id only: just key_material_id is put, and key_show_ad is not set by this path.
     */
    override fun start(context: Context, materialId: String) {
        startEditActivity(context) { it.putExtra("key_material_id", materialId) }
    }

    /**
     * Loads the activity class by name at run time instead of referring to it, so this module
     * compiles without the edit screen. A missing class is logged and the method returns before
     * any Intent is made.
     */
    private fun startEditActivity(context: Context, extras: (Intent) -> Unit) {
        val activityClass = try {
            Class.forName(EDIT_ACTIVITY)
        } catch (e: ClassNotFoundException) {
            Logger.error(TAG, "cannot open the edit screen: $EDIT_ACTIVITY is not in the build")
            return
        }
        val intent = Intent(context, activityClass)
        // The extras are applied before startActivity, because the Intent is read when the
        // activity is started; anything put afterwards would not reach the screen.
        extras(intent)
        context.startActivity(intent)
    }

    /**
     * The argument goes unchanged into the single ids query parameter, so several ids must already
     * be joined into one string by the caller.
     */
    override fun getMaterialById(materialIds: String): Observable<RestResponse<List<MaterialItem>>> =
        api.getMaterialById(materialIds)

    override fun getRecommendedMaterialList(materialId: String): Observable<RestResponse<List<MaterialItem>>> =
        api.getRecommendedMaterialList(materialId)

    /**
     * page and num pass straight into the query parameters with no range check, so zero or
     * negative values reach the server as given.
     */
    override fun recommendMaterialWithPage(materialId: String, page: Int, num: Int): Observable<RecommendMaterialWithPageRsp> =
        api.recommendMaterialWithPage(materialId, page, num)

    override fun getFontByNamesList(names: String): Observable<RestResponse<List<GetFontByNameResult>>> =
        api.getFontByNames(names)

    /**
     * Posted as a form with the material id under bi_id. costTime is a Long, so it is sent in full
     * as a decimal number.
     */
    override fun reportSourceDownload(materialId: String, downloadType: Int, downloadStep: Int, costTime: Long,
                                      source: String, taskId: String): Observable<RestResponse<Void>> =
        api.reportSourceDownload(materialId, downloadType, downloadStep, costTime, source, taskId)

    override fun reportMaterialMakeDetail(materialId: String, createPath: Int, errCode: Int): Observable<RestResponse<Void>> =
        api.reportMaterialMakeDetail(materialId, createPath, errCode)

    override fun reportMakeMaterialLog(materialId: String, clickMode: Int): Observable<RestResponse<Void>> =
        api.reportMakeMaterialLog(materialId, clickMode)

    override fun reportShareMaterialLog(materialId: String, shareArea: String): Observable<RestResponse<Void>> =
        api.reportShareMaterialLog(materialId, shareArea)

    /**
     * The data type is Any, so its shape is left for the caller to check.
     */
    override fun getAiExtConf(): Observable<RestResponse<Any>> = api.getAiExtConf()

    // The members below belong to the edit and result screens.

    override fun createDownloadProgressDialog(context: Context, templateName: String?): Dialog =
        DownloadProgressDialog(context, templateName)

    /**
     * Starts the image editor with a fresh option built by imageEditorOption on each call.
     */
    override fun jumpToMagicPic(context: Context) = DavinciLauncher.startEditor(context, imageEditorOption())

    /** The image editor's screen, which the caller starts; the editor reads the app's option, set here. */
    override fun getImageEditorResultActivityCls(): Class<*> {
        // The option is set before the class is returned, so it is already in place when the
        // caller starts the activity.
        DavinciComponents.setOption(imageEditorOption())
        return DavinciEditorActivity::class.java
    }

    override fun getMaterialEditImg(): List<File> =
        throw UnsupportedOperationException("the image editor is not in the build")

    /**
     * The third argument of newInstance is always null from here.
     */
    override fun getMaterialLocalVideoResultFragment(materialItem: MaterialItem?, filePath: String?): Fragment =
        MaterialLocalVideoResultFragment.newInstance(materialItem, filePath, null)

    /** PHP requests about one material. */
    interface MaterialEditApi {

        // Every path is a route on index.php selected by its r parameter; Retrofit appends the
        // @Query values after that existing query.
        @GET("/index.php?r=vfly/getMaterialById")
        fun getMaterialById(@Query("ids") materialIds: String): Observable<RestResponse<List<MaterialItem>>>

        @GET("/index.php?r=vfly/getRecommendMaterial")
        fun getRecommendedMaterialList(@Query("id") materialId: String): Observable<RestResponse<List<MaterialItem>>>

        @GET("/index.php?r=vfly/recommendMaterialWithPage")
        fun recommendMaterialWithPage(@Query("id") materialId: String, @Query("page") page: Int,
                                      @Query("num") num: Int): Observable<RecommendMaterialWithPageRsp>

        @GET("/index.php?r=vfly/getFontByNames")
        fun getFontByNames(@Query("names") names: String): Observable<RestResponse<List<GetFontByNameResult>>>

        // The POST methods need @FormUrlEncoded for their @Field parameters; without it, Retrofit
        // rejects the method when it is first called through the proxy.
        @FormUrlEncoded
        @POST("/index.php?r=vfly/reportSourceDownload")
        fun reportSourceDownload(@Field("bi_id") materialId: String, @Field("download_type") downloadType: Int,
                                 @Field("download_step") downloadStep: Int, @Field("cost_time") costTime: Long,
                                 @Field("source") source: String, @Field("task_id") taskId: String): Observable<RestResponse<Void>>

        // Uses the same bi_id key for the material as the other reports, plus create_path and
        // err_code as integer form fields.
        @FormUrlEncoded
        @POST("/index.php?r=vfly/reportMaterialMakeDetail")
        fun reportMaterialMakeDetail(@Field("bi_id") materialId: String, @Field("create_path") createPath: Int,
                                     @Field("err_code") errCode: Int): Observable<RestResponse<Void>>

        @FormUrlEncoded
        @POST("/index.php?r=vfly/reportMakeMaterialLog")
        fun reportMakeMaterialLog(@Field("bi_id") materialId: String, @Field("click_mode") clickMode: Int): Observable<RestResponse<Void>>

        @FormUrlEncoded
        @POST("/index.php?r=vfly/reportShareMaterialLog")
        fun reportShareMaterialLog(@Field("bi_id") materialId: String, @Field("share_area") shareArea: String): Observable<RestResponse<Void>>

        @GET("/index.php?r=vfly/getAiExtConf")
        fun getAiExtConf(): Observable<RestResponse<Any>>
    }

    companion object {
        private const val TAG = "MaterialEditService"
        /**
         * Full class name looked up by startEditActivity. It must match the edit activity's
         * package and name exactly, or every start call ends in the error log.
         */
        private const val EDIT_ACTIVITY = "com.ai.fly.biz.material.edit.MaterialEditActivity"
    }
}
