/*
 * A ViewPager2 fragment adapter that keeps the displayed items in currentList and replaces them
 * when submitList is called. Null, empty or first non-empty submissions are applied at once on the
 * calling thread with range notifications. Otherwise the old items are copied and diffed with
 * DiffUtil on an RxJava IO thread, and the result is applied on the main thread. A generation
 * counter means only the newest submission's diff result is applied, and the stored subscription
 * is disposed before each new update. Subclasses learn of changes through onCurrentListChanged,
 * and onDestroy disposes any pending diff.
 */
package com.ai.fly.video.preview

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

abstract class BaseFragmentStateAdapter<T>(fragmentManager: FragmentManager, lifecycle: Lifecycle) : FragmentStateAdapter(fragmentManager, lifecycle) {

    /** The callback used to decide when two items have changed. */
    var itemCallback: DiffUtil.ItemCallback<T>? = null

    /**
     * Incremented on every submitList call, including ones that return early, so any diff still
     * running from an earlier call fails its generation check and is dropped.
     */
    var submitCount: Int = 0
        private set

    /**
     * Holds the latest diff subscription, set in onSubscribe; it is not cleared after dispose, so
     * later disposals reach the same object again.
     */
    private var disposable: Disposable? = null

    var currentList: List<T> = ArrayList()
        private set

    constructor(fragmentActivity: FragmentActivity) : this(fragmentActivity.supportFragmentManager, fragmentActivity.lifecycle)

    /**
     * Submit new data list to adapter.
     *
     * @param newList new data list for display.
     */
    fun submitList(newList: List<T>?) {
        // Example: submitting list A and then list B gives generations 1 and 2; if A's diff
        // finishes after B was submitted, 1 no longer equals 2 and A's result is ignored.
        val generation = ++submitCount

        // Uses List equality, so a different list object with equal elements in the same order
        // also returns here.
        if (newList == currentList) return // nothing to do

        // both lists are empty
        if (newList?.size == currentList.size && currentList.isEmpty()) {
            return
        }

        val previousList = currentList

        if (newList == null || newList.isEmpty()) {
            /** 每次 dispose 之前的任务，保证目前任务执行，和栈结构一致 */
            disposeSubscription()

            // The size is read before currentList is replaced so the removal covers every old
            // position.
            val countRemoved = currentList.size
            currentList = ArrayList()
            notifyItemRangeRemoved(0, countRemoved)
            onCurrentListChanged(previousList, currentList)

            return
        }

        // Diffing needs existing items; when nothing is shown, every new item is simply inserted.
        if (currentList.isNotEmpty()) {
            // Compare the contents of two lists off-thread using DiffUtil and dispatch the
            // resulting Adapter update operations on the main thread.
            // Anything being mutated here is only done on the main thread.
            val oldList = ArrayList(currentList)
            diffLists(oldList, newList, generation)
        } else {
            /** 每次 dispose 之前的任务，保证目前任务执行，和栈结构一致 */
            disposeSubscription()

            // Stores the caller's list itself, not a copy.
            currentList = newList
            notifyItemRangeInserted(0, newList.size)
            onCurrentListChanged(previousList, currentList)
        }
    }

    fun diffLists(oldList: List<T>, newList: List<T>, generation: Int) {
        /** 每次 dispose 之前的任务，保证目前任务执行，和栈结构一致 */
        disposeSubscription()

        CallObservable.create(DiffListCall(oldList, newList, itemCallback))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Pair<List<T>, DiffUtil.DiffResult>> {
                override fun onComplete() {
                    Logger.info("BaseFragmentStateAdapter", "diff onComplete.listsize:${newList.size}")
                }

                override fun onSubscribe(d: Disposable) {
                    // Kept so a later submitList or onDestroy can dispose this diff.
                    this@BaseFragmentStateAdapter.disposable = d
                }

                override fun onNext(resultDiff: Pair<List<T>, DiffUtil.DiffResult>) {
                    // Applies the result only if no submitList call came after this diff started.
                    if (submitCount == generation) {
                        val previousList = currentList
                        currentList = resultDiff.first
                        // currentList is swapped first, so code that reads it during these
                        // notifications sees the new items.
                        resultDiff.second.dispatchUpdatesTo(this@BaseFragmentStateAdapter)
                        onCurrentListChanged(previousList, currentList)
                    }
                }

                override fun onError(e: Throwable) {
                    // On error, currentList and the adapter stay as they were.
                    Logger.error("BaseFragmentStateAdapter", "diff onError", e)
                }
            })
    }

    fun onDestroy() {
        disposeSubscription()
    }

    fun disposeSubscription() {
        disposable?.dispose()
    }

    /**
     * Called when the current List is updated.
     *
     *
     * If a `null` List is passed to [submitList], or no List has been submitted, the current
     * List is represented as an empty List.
     *
     * @param previousList List that was previously displayed.
     *
     * @param currentList new List being displayed, will be empty if `null` was passed to
     * [submitList].
     *
     * @see submitList
     */
    open fun onCurrentListChanged(previousList: List<T>, currentList: List<T>) {}

    /**
     * Runs DiffUtil over two fixed lists and returns the new list with the result, so onNext
     * installs exactly the list that was compared.
     */
    class DiffListCall<T>(
        private val oldList: List<T>,
        private val newList: List<T>,
        private val itemCallback: DiffUtil.ItemCallback<T>?
    ) : CancellableCall<Pair<List<T>, DiffUtil.DiffResult>> {

        @Volatile
        private var cancelled: Boolean = false

        override fun cancel() {
            cancelled = true
        }

        override fun execute(): Pair<List<T>, DiffUtil.DiffResult> {

            val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {

                override fun getOldListSize(): Int {
                    return oldList.size
                }

                override fun getNewListSize(): Int {
                    return newList.size
                }

                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    val oldItem = oldList[oldItemPosition]
                    val newItem = newList[newItemPosition]

                    // After cancel, pairs are reported as different items without calling
                    // itemCallback.
                    if (cancelled) {
                        return false
                    }

                    return when {
                        // With no itemCallback, no two non-null items ever match, so the diff
                        // becomes full removals and insertions.
                        oldItem != null && newItem != null -> itemCallback?.areItemsTheSame(oldItem, newItem)
                            ?: false
                        oldItem == null && newItem == null -> true
                        else -> false
                    }
                }

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {

                    val oldItem = oldList[oldItemPosition]
                    val newItem = newList[newItemPosition]

                    if (cancelled) {
                        return false
                    }

                    return when {
                        oldItem != null && newItem != null -> itemCallback?.areContentsTheSame(oldItem, newItem)
                            ?: false
                        oldItem == null && newItem == null -> true
                        else -> throw AssertionError()
                    }
                }

                override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {

                    val oldItem = oldList[oldItemPosition]
                    val newItem = newList[newItemPosition]

                    if (oldItem != null && newItem != null) {
                        // A null itemCallback or a null payload turns the payload into Boolean
                        // false.
                        return itemCallback?.getChangePayload(oldItem, newItem) ?: false
                    }
                    // 在 areItemsTheSame 中返回了 false
                    throw AssertionError()
                }
            })

            return Pair(newList, diffResult)
        }
    }
}
