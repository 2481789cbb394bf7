/*
 * Displays one paged, two-column grid of materials for a category and sub-category. It loads
 * through MaterialCategoryViewModel and renders what it observes from materialListLiveData. The
 * page field is the shared cursor: pull-to-refresh and a tap on the status view reset it to 1,
 * load-more reuses it, and each successful response moves it past the page just received. A
 * response for page 1 replaces the list and later ones append; for non-members with native ads
 * available, an ad item is spliced into each batch of five or more. Taps either open an item's
 * action URL or start material editing.
 */
package com.ai.fly.material.home.category;

import adservice.AdServiceProvider;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ad.admob.GpAdIds;
import com.ai.fly.login.LoginService;
import com.ai.fly.material.edit.MaterialEditService;
import com.ai.fly.material.home.R;
import com.ai.fly.material.home.bean.GetMaterialListRsp;
import com.bi.baseui.recyclerview.GridItemDecoration;
import com.bi.basesdk.pojo.MaterialItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dralavo.ad.AdService;
import com.dralavo.arch.repository.DataFrom;
import com.dralavo.commonutil.util.DensityUtil;
import com.dralavo.router.Router;
import com.dralavo.widget.MultiStatusView;

import app.ads3.AdIdsProvider;

import response.NotificationResponse;

import java.util.Collections;
import java.util.List;

import tv.athena.core.axis.Axis;

public class MaterialCategoryFragment extends Fragment {

    public MaterialCategoryListAdapter adapter;

    public MultiStatusView statusView;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;

    /**
     * Next page to request. It starts at 1, and only onMaterialListLoaded advances it.
     */
    public int page = 1;

    public String categoryName;
    public String subCategoryName;

    public MaterialCategoryViewModel viewModel;

    public static MaterialCategoryFragment newInstance(String categoryName, String subCategoryName) {
        Bundle args = new Bundle();
        args.putString("category", categoryName);
        args.putString("sub_category", subCategoryName);

        MaterialCategoryFragment fragment = new MaterialCategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.category_fragment, null);
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        recyclerView = rootView.findViewById(R.id.content_rv);

        GridItemDecoration gridItemDecoration = new GridItemDecoration(DensityUtil.dip2px(8.0F), 0);
        gridItemDecoration.setHorizontalEdgeEnabled(true);
        gridItemDecoration.setVerticalEdgeEnabled(true);
        recyclerView.addItemDecoration(gridItemDecoration);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        adapter = new MaterialCategoryListAdapter(getActivity());

        recyclerView.setAdapter(adapter);
        statusView = (MultiStatusView) LayoutInflater.from(getContext()).inflate(R.layout.include_multi_status_view, null);
        statusView.setErrorText(R.string.app_load_material_info_failed);
        statusView.setEmptyText(R.string.app_empty_status);
        // Status 1 is set before every request; onMaterialListLoaded later sets it to 0 or 2.
        statusView.setStatus(1);

        adapter.setEmptyView(statusView);

        refreshLayout = rootView.findViewById(R.id.content_srl);

        Bundle bundle = getArguments();
        // Expects arguments set by newInstance; a fragment created any other way has a null bundle
        // here.
        categoryName = bundle.getString("category");
        subCategoryName = bundle.getString("sub_category");


        // The view model must exist before initListener, which observes its LiveData with the view
        // lifecycle owner so observation ends when the view is destroyed.
        viewModel = ViewModelProviders.of(this).get(MaterialCategoryViewModel.class);
        initListener();
        page = 1;
        loadData();
    }

    public final void initListener() {
        refreshLayout.setOnRefreshListener(() -> {
            page = 1;
            loadData();
        });

        adapter.setOnLoadMoreListener(this::loadMore, recyclerView);

        adapter.setOnItemClickListener(this::onItemClick);

        statusView.setOnClickListener(this::onStatusViewClick);

        viewModel.materialListLiveData.observe(getViewLifecycleOwner(), this::onMaterialListLoaded);
    }

    private void onMaterialListLoaded(NotificationResponse<GetMaterialListRsp> response) {

        GetMaterialListRsp rsp = response.data;
        // A response counts as success only with a non-null body, non-null data and a non-negative
        // code. Whether to refresh comes from the page the server echoes back, not from the local
        // page field.
        if (rsp != null && rsp.data != null && rsp.code >= 0) {
            GetMaterialListRsp.Data data = rsp.data;
            updateMaterialListUI(data.list, data.page == 1);
            // More pages remain while the returned page is below totalCount and the batch is
            // non-empty. Example: page 2 with totalCount 3 and some items sets page to 3; page 3
            // of 3, or an empty batch, ends load-more.
            if (data.page < data.totalCount && data.list != null && !data.list.isEmpty()) {
                adapter.loadMoreComplete();
                page = data.page + 1;
            } else {
                adapter.loadMoreEnd();
            }
            statusView.setStatus(0);
        } else {
            // A failed cached emission resets load-more and keeps status 0, so only a failed
            // network result calls loadMoreFail and shows status 2.
            if (response.from == DataFrom.Cache) {
                adapter.loadMoreComplete();
                statusView.setStatus(0);
            } else {
                adapter.loadMoreFail();
                statusView.setStatus(2);
            }
        }

        // Clears the refresh spinner after every response, whether it succeeded or failed.
        refreshLayout.setRefreshing(false);
    }

    public final void loadData() {
        statusView.setStatus(1);
        viewModel.loadMaterialList(page, categoryName, subCategoryName);
    }

    private void onStatusViewClick(View view) {
        page = 1;
        loadData();
    }

    private void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        MaterialItem item = adapter.getItem(i);
        if (item != null) {
            // Ad items (type 2) are not clickable here.
            if (item.getItemType() != 2) {
                if (item.biCateType != null && item.biCateType.equals("ad")) {
                    if (!TextUtils.isEmpty(item.actionUrl)) {
                        Router.open(getContext(), item.actionUrl);
                    }
                } else {
                    Axis.Companion.getService(MaterialEditService.class).start(getContext(), item);
                }
            }
        }
    }

    /**
     * Uses the page set by the last successful response, so a failed load-more retries the same
     * page.
     */
    private void loadMore() {
        loadData();
    }

    public final MaterialItem createAdItem() {
        MaterialItem item = new MaterialItem();
        // multiItemType 2 selects the ad layout in MaterialCategoryListAdapter, and onItemClick
        // ignores it.
        item.multiItemType = 2;
        return item;
    }

    public final void updateMaterialListUI(List<MaterialItem> data, boolean refresh) {

        // Null becomes an empty list; its size is 0, so the ad insertion below never adds to it.
        if (data == null) {
            data = Collections.emptyList();
        }

        GpAdIds gpAdIds = AdIdsProvider.INSTANCE.getGpAdIds();
        AdService adService = AdServiceProvider.instance.get().getAdService();

        // Ads need a non-member, a configured category flow ad id and an AdService that reports
        // native ads available. The LoginService lookup is expected to resolve.
        if (!Axis.Companion.getService(LoginService.class).isMember() && gpAdIds != null && !TextUtils.isEmpty(gpAdIds.getMaterialCategoryFlowAdId()) && adService != null && adService.isNativeAdsAvailable()) {
            // Insert a single ad item at position 5.
            if (data.size() == 5) {
                // The index is within this batch only. With exactly 5 items the ad is appended as
                // the sixth; with 8 it goes before the old sixth; with 4 or fewer no ad is added.
                // On load-more it lands at index 5 of the new page's items, not of the whole list.
                data.add(createAdItem());
            } else if (data.size() > 5) {
                data.add(5, createAdItem());
            }
        }

        if (refresh) {
            // Replacing the list on page 1 drops the items from earlier pages after a refresh.
            adapter.setNewData(data);
        } else {
            adapter.addData(data);
        }
    }

}
