/*
 * Contract for material editing, kept under shrinking by @Keep. It opens the editor from either a
 * MaterialItem or just an id, and builds a download progress dialog. Its Observable calls fetch
 * recommended materials, fonts and materials by id, and send report calls whose RestResponse<Void>
 * carries no payload. It also gives hosting screens the image-editor result activity class, the
 * edit images and a local-video result fragment.
 */
package com.ai.fly.material.edit;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import com.ai.fly.base.bean.GetFontByNameResult;
import com.ai.fly.base.bean.RecommendMaterialWithPageRsp;
import com.ai.fly.base.bean.RestResponse;
import com.bi.basesdk.pojo.MaterialItem;

import io.reactivex.Observable;

import java.io.File;
import java.util.List;

import retrofit2.http.Query;

@Keep
public interface MaterialEditService {

    Dialog createDownloadProgressDialog(Context context, String templateName);

    /**
     * The two start overloads differ only in input: one takes a full MaterialItem, the other just
     * a material id string.
     */
    void start(Context context, MaterialItem materialItem);

    void start(Context context, String materialId);

    void jumpToMagicPic(Context context);


    Observable<RestResponse<List<MaterialItem>>> getRecommendedMaterialList( String materialId);

    Observable<RestResponse<List<GetFontByNameResult>>> getFontByNamesList( String names);

    Observable<RestResponse<List<MaterialItem>>> getMaterialById( String materialIds);

    Observable<RecommendMaterialWithPageRsp> recommendMaterialWithPage(@Query("id") String materialId,
                                                                              @Query("page") int page ,
                                                                              @Query("num") int num);
    Observable<RestResponse<Void>> reportSourceDownload(String materialId,
                                                        int downloadType,
                                                        int downloadStep,
                                                        long costTime,
                                                        String source,
                                                        String taskId);

    Observable<RestResponse<Void>> reportMaterialMakeDetail(String materialId,
                                                            int createPath,
                                                            int errCode);

    Observable<RestResponse<Void>> reportMakeMaterialLog(String materialId, int clickMode);

    Observable<RestResponse<Void>> reportShareMaterialLog(String materialId, String shareArea);

    /**
     * The payload type is Object, so callers must cast or inspect the config themselves.
     */
    Observable<RestResponse<Object>> getAiExtConf();

    Class<?> getImageEditorResultActivityCls();

    List<File> getMaterialEditImg();

    Fragment getMaterialLocalVideoResultFragment(MaterialItem materialItem , String filePath);
}
