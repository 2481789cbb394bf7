// Stand-in for BannerViewPager's view holder (com.github.zhpanvip:bannerviewpager 3.x), which no
// registry serves: a RecyclerView holder of one banner page.
package com.zhpan.bannerview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
