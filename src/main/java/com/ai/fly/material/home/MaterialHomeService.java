/*
 * Home-material contract kept by @Keep. It supplies the home fragment, opens a category screen by
 * id and name, and offers two paged list queries by page, size, id and sort. Both queries return
 * results wrapped in NotificationResponse, and only the home variant also takes a FetchPolicy.
 */
package com.ai.fly.material.home;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import com.ai.fly.material.home.bean.GetMaterialListRsp;
import com.dralavo.arch.repository.FetchPolicy;

import io.reactivex.Observable;

import response.NotificationResponse;

@Keep
public interface MaterialHomeService {

    Fragment getMaterialHomeFragment();

    void startCategoryActivity(Context context, String categoryId, String cateName);

    Observable<NotificationResponse<GetMaterialListRsp>> getHomeMaterialList(
            int page, int size, String id, String sort, FetchPolicy fetchPolicy);

    Observable<NotificationResponse<GetMaterialListRsp>> getMaterialList(
            int page, int size, String id, String sort);

}
