// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library, JitPack only; the served 3.x moved
// its API): the item interface of BaseMultiItemQuickAdapter.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {

    /** The view type, which BaseMultiItemQuickAdapter.addItemType maps to a layout. */
    int getItemType();
}
