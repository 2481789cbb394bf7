/*
 * Holds the list behind a ViewPager2 fragment adapter and swaps in new lists with change
 * notifications instead of a full reset. submitList bumps a version counter on every call and
 * handles a first insert or a clear-all directly. Otherwise it passes a snapshot of the old list
 * and the new list to dispatchDiff, which runs DiffUtil through a cancellable call on an io thread
 * and applies the result on the main thread. A result is applied only if no newer submitList has
 * happened since. The one pending subscription is disposed on a newer diff, a direct insert or
 * clear, or onDestroy, and subclasses get onCurrentListChanged after each applied change.
 */
package com.dralavo.templatemaker.bgcategory.detail

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.DiffUtil
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dralavo.arch.observable.CallObservable
import com.dralavo.arch.observable.CancellableCall
import com.dralavo.log.Logger
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 简单封装
 * <br/>
 * [[FragmentStateAdapter]] 封装类
 */
abstract class BaseFragmentStateAdapter<T>(
        fragmentManager: FragmentManager,
        lifecycle: Lifecycle
): FragmentStateAdapter(fragmentManager, lifecycle) {


    constructor(
            fragmentActivity: FragmentActivity
    ): this(fragmentActivity.supportFragmentManager, fragmentActivity.lifecycle) {

    }

    /**
     * Subscription of the diff in flight, set in onSubscribe and disposed by disposePending.
     */
    private var disposable: Disposable? = null

    private var itemCallback: DiffUtil.ItemCallback<T>? = null

    /**
     * Replaced only in submitList or in the diff's onNext, which is observed on the main thread.
     */
    private var items: List<T> = ArrayList()

    val currentList: List<T>
        get() = items

    /**
     * Counts submitList calls from 0, and each call's incremented value is its request version.
     * After three calls, a diff started by the second call (version 2) is dropped when it returns,
     * because version is then 3.
     */
    var version = 0
        private set

    fun disposePending() {
        disposable?.dispose()
    }

    /**
     * Read when the next diff is built; with no callback every non-null pair counts as different
     * items, so the change is reported as removals plus insertions.
     */
    fun setItemCallback(callback: DiffUtil.ItemCallback<T>?) {
        itemCallback = callback
    }

    /**
     * Only one diff runs at a time because the previous subscription is disposed first;
     * requestVersion must equal version when the result arrives, or onNext drops it.
     */
    fun dispatchDiff(oldList: List<T>, newList: List<T>, requestVersion: Int) {
        disposePending()
        CallObservable.create(DiffListCall(oldList, newList, itemCallback))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Pair<List<T>, DiffUtil.DiffResult>> {

                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onNext(resultDiff: Pair<List<T>, DiffUtil.DiffResult>) {
                        // 如果版本号相同 就替换并且分发通告
                        if (version == requestVersion) {
                            val previousList = items
                            // 在自动更新的基础上, 同时需要调度一些通知。
                            items = resultDiff.first
                            // items is swapped before the updates go out, so the adapter's count
                            // already matches the new list when they are dispatched.
                            resultDiff.second.dispatchUpdatesTo(this@BaseFragmentStateAdapter)
                            onCurrentListChanged(previousList, items)
                        }
                    }

                    override fun onComplete() {
                        Logger.debug("BaseFragmentStateAdapter", "diff onComplete.listsize:" + newList.size)
                    }

                    override fun onError(e: Throwable) {
                        Logger.error("BaseFragmentStateAdapter", "diff onError", e)
                    }
                })
    }

    fun onDestroy() {
        disposePending()
    }

    /**
     * An equal list (by equals), or an empty list while nothing is shown, returns early, but
     * version has still incremented, so any diff still pending is dropped when it arrives.
     */
    fun submitList(newList: List<T>?) {
        val requestVersion = ++version
        // If the list hasn't changed, we don't call DiffUtil.
        if (newList == items) return // Nothing has changed

        // Both lists are empty
         if (newList?.size == items.size && items.isEmpty()) return

        val previousList = items
        if (newList != null && newList.isNotEmpty()) {
            if (items.isNotEmpty()) {
                // The old list is copied so the background diff keeps its own view if items
                // changes meanwhile; newList is passed as is and becomes items once applied.
                dispatchDiff(ArrayList(items), newList, requestVersion)
            } else {
                disposePending()
                // The caller's list instance itself becomes items, and no diff is needed since
                // nothing was shown.
                items = newList
                // fast simple first insert
                notifyItemRangeInserted(0, newList.size)
                onCurrentListChanged(previousList, items)
            }
        } else {
            // Reached for a null or empty newList; a null list while items is empty also lands
            // here, so a zero-count removal is notified and the hook gets two empty lists.
            disposePending()
            val countRemoved: Int = items.size
            items = ArrayList()
            // fast simple remove all
            notifyItemRangeRemoved(0, countRemoved)
            onCurrentListChanged(previousList, items)
        }
    }

    open
    fun onCurrentListChanged(previousList: List<T>, currentList: List<T>) {

    }

    /**
     * Computes the diff off the main thread and returns it paired with the new list. After
     * cancel(), item and content checks answer false, so the remaining comparisons all count as
     * changes.
     */
    class DiffListCall<T>(
            val oldList: List<T>,
            val newList: List<T>,
            private val itemCallback: DiffUtil.ItemCallback<T>?
    ) : CancellableCall<Pair<List<T>, DiffUtil.DiffResult>> {

        @Volatile
        private var cancelled = false

        override fun cancel() {
            cancelled = true
        }

        override fun execute(): Pair<List<T>, DiffUtil.DiffResult> {

            return Pair<List<T>, DiffUtil.DiffResult>(newList, DiffUtil.calculateDiff(object : DiffUtil.Callback() {

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    val oldItem: T? = oldList[oldItemPosition]
                    val newItem: T? = newList[newItemPosition]
                    // Two nulls count as equal contents, exactly one null throws, and a missing
                    // itemCallback makes every non-null pair differ.
                    if (cancelled) return false // Cancelled
                    if (oldItem != null && newItem != null) {
                        return itemCallback?.areContentsTheSame(oldItem, newItem)?: false
                    }
                    if (oldItem == null && newItem == null) {
                        return true
                    }
                    throw AssertionError()
                }

                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    val oldItem = oldList[oldItemPosition]
                    val newItem = newList[newItemPosition]
                    if (cancelled) return false // Cancelled
                    if (oldItem != null && newItem != null) {
                        return itemCallback?.areItemsTheSame(oldItem, newItem) ?: false
                    }
                    // Unlike the content check, exactly one null here simply means different
                    // items.
                    return oldItem == null && newItem == null
                }

                override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                    // Don't use null for the payload because that's interpreted by the adapter
                    // as a full change which isn't what we want.
                    val oldItem = oldList[oldItemPosition]
                    val newItem = newList[newItemPosition]
                    if (oldItem != null && newItem != null) {
                        val payload = itemCallback?.getChangePayload(oldItem, newItem)
                        if (payload != null) {
                            return payload
                        }
                        // With no payload from itemCallback, false serves as the non-null
                        // placeholder.
                        return false
                    }
                    throw AssertionError()
                }

                override fun getNewListSize(): Int {
                    return newList.size
                }

                override fun getOldListSize(): Int {
                    return oldList.size
                }

            }))
        }
    }
}
