/*
 * Loads one page of materials for a category through the material home service, then publishes
 * each non-null response on a LiveData after writing the requested page number into its payload.
 * The constructor fetches the service from Axis and casts it to the implementation class.
 * loadMaterialList starts the request. Observers of materialListLiveData receive each page as its
 * response arrives.
 */
package com.ai.fly.material.home.category;

import androidx.lifecycle.MutableLiveData;

import com.ai.fly.material.home.MaterialHomeService;
import com.ai.fly.material.home.MaterialHomeServiceImpl;
import com.ai.fly.material.home.bean.GetMaterialListRsp;
import com.dralavo.arch.viewmodel.ApiResponse;
import com.dralavo.arch.viewmodel.BaseViewModel;

import response.NotificationResponse;

import tv.athena.core.axis.Axis;

/**
 * 素材广场内容一级分类下 具体分类
 */
public class MaterialCategoryViewModel extends BaseViewModel {

    public MaterialHomeServiceImpl materialHomeService;

    /**
     * 获取素材列表结果
     */
    public final MutableLiveData<NotificationResponse<GetMaterialListRsp>> materialListLiveData = new MutableLiveData<>();

    public MaterialCategoryViewModel() {
        materialHomeService = (MaterialHomeServiceImpl) Axis.Companion.getService(MaterialHomeService.class);
    }

    private void dispatchMaterialList(int page, ApiResponse response) {

        // A null result is dropped, so observers get no update at all for that call.
        Object responseObject = response.result;
        if (responseObject != null) {
            NotificationResponse healthyResponse = ((NotificationResponse) responseObject);

            // The page is written into the inner list payload so observers can tell which page
            // arrived; loading page 3 sets data.page to 3 before setValue.
            if (healthyResponse.data != null
                    && ((GetMaterialListRsp) healthyResponse.data).data != null) {
                ((GetMaterialListRsp) healthyResponse.data).data.page = page;
            }
            materialListLiveData.setValue(healthyResponse);
        }
    }

    /**
     * 获取素材列表
     */
    public void loadMaterialList(int page, String hotField, String referer) {
        // The page size is fixed at 10, and the page argument is captured so the callback can
        // write it into the response.
        newCall(materialHomeService.getMaterialList(page, 10, hotField, referer),
                response -> dispatchMaterialList(page, response));
    }
}
