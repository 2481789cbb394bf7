// Stand-in for BannerViewPager's adapter (com.github.zhpanvip:bannerviewpager 3.x), which no registry
// serves: it inflates the subclass's page layout and hands each page its item to bind.
package com.zhpan.bannerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBannerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>> {

    private final List<T> data = new ArrayList<>();

    /** The layout of a page of viewType. */
    public abstract int getLayoutId(int viewType);

    /** Shows data, the item at position of pageSize items, on holder's page. */
    protected abstract void bindData(BaseViewHolder<T> holder, T data, int position, int pageSize);

    public List<T> getData() {
        return data;
    }

    void setData(List<? extends T> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BaseViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new BaseViewHolder<>(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<T> holder, int position) {
        bindData(holder, data.get(position), position, data.size());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
