/*
 * Holds the state of the video edit screen's music picker: category tabs, a cached song list and
 * paging cursor per tab, and the chosen track. On construction it puts a "no music" entry into the
 * shown list, then loads the tabs and the first page of tab 0 from the music store service.
 * Fetches run on an io thread and finish on the main thread. There, results go into the tab's
 * LiveData and also into musicList when that tab is current, and musicList is what the screen
 * reads. For any tab but 0, changeTab must create the tab's entry before its fetch can store
 * results.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.log2.LogFacade
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.record.game.http.EditMusicDataResult
import com.bi.minivideo.main.camera.record.game.http.EditMusicDataResult.MusicTabInfo
import com.bi.musicstore.music.MusicItem
import com.bi.musicstorewrapper.IMusicStoreService
import com.bi.musicstorewrapper.MusicInfo
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.log.MLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import tv.athena.core.axis.Axis

class MusicEditViewModel : ViewModel() {
    /**
     * Once this is non-null, selectMusic replaces slot 1 of the list instead of inserting there.
     */
    var selectedMusic: MusicInfo? = null  // 记录当前选择的配乐
    /**
     * -1 means no tab has been chosen yet; the first successful load of tab 0 sets it to 0.
     */
    var currentTabId = -1

    @SuppressLint("UseSparseArrays")
    var musicListsByTab = HashMap<Int, MutableLiveData<MutableList<MusicInfo>>>()

    @SuppressLint("UseSparseArrays")
    var cursorsByTab = HashMap<Int, Long>()

    var musicTabs = MutableLiveData<MutableList<MusicTabInfo>>()
    /**
     * The current tab's list, which the screen observes. It starts as just the no-music entry.
     */
    var musicList = MutableLiveData<MutableList<MusicInfo>>()
    /**
     * When tabId is -1, getPositionMusic reads the position from musicList rather than from a tab
     * list.
     */
    var currentPosition: CurrentPosition = CurrentPosition()
    /**
     * A single shared instance that sits at index 0 of tab 0's list and of the initial musicList.
     */
    val noMusicItem = MusicInfo()
    /**
     * Collects the subscription of every fetch, added in doOnSubscribe.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * A missing entry counts as not at the end.
     */
    private var endStateByTab: MutableMap<Int, Boolean> = mutableMapOf()

    data class CurrentPosition(
        var tabId: Int = -1,
        var position: Int = -1
    )

    companion object {
        private const val TAG = "MusicEditViewModel"
    }

    /**
     * noMusicItem must be set up first, because the tab 0 load inserts it at index 0.
     */
    init {
        initNoMusicItem()
        requestMusicTab()
        requestEditMusicData(false, 0)
    }

    /**
     * 当前Tab是否已经加载完成所有文件
     */
    fun isCurrentTabEnd(): Boolean {
        // Comparing with true makes a tab with no stored state report false.
        return endStateByTab[currentTabId] == true
    }

    @SuppressLint("CheckResult")
    fun requestEditMusicData(isLoadMore: Boolean, tabId: Int) {
        // If the tab has no cursor, one is stored as 0, so a new tab starts at the first page.
        var tabCursor = getCursorForTab(tabId)
        Axis.getService(IMusicStoreService::class.java)?.run {
            fetchMusicList(
                tabId,
                tabCursor
            )?.doOnSubscribe { compositeDisposable.add(it) }
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    // Only the first page of tab 0 creates its own LiveData entry here. Other tabs
                    // rely on changeTab.
                    if (tabId == 0 && !isLoadMore) {
                        if (currentTabId == -1) {
                            currentTabId = tabId
                        }
                        if (!musicListsByTab.containsKey(tabId)) {
                            musicListsByTab[tabId] = MutableLiveData()
                        }
                        cursorsByTab[tabId] = it.nextCursor
                    }

                    val dataList = it.dataList?.toMutableList()?.map { item ->
                        MusicInfo.createFrom(item, 0)
                    }?.toMutableList()
                    // On load-more the cached list goes ahead of the new page: cached [x, y] plus
                    // page [z] gives [x, y, z].
                    if (isLoadMore) {
                        if (dataList != null) {
                            dataList.addAll(0, musicListsByTab[tabId]!!.value!!)
                        }
                    }

                    // This runs only when not loading more. A load-more already carries the entry
                    // at index 0 inside the prepended cache, so it appears once.
                    if (tabId == 0 && !isLoadMore) {// 默认需要无的选项
                        if (dataList != null) {
                            dataList?.add(0, noMusicItem)
                        }
                    }
                    // The list is posted under the requested tabId, and the shared list is only
                    // updated when that tab is current. Tab 0's first load sets currentTabId to 0
                    // above when no tab is chosen yet, so the default load fills tab 0.
                    musicListsByTab[tabId]!!.postValue(dataList)
                    cursorsByTab[tabId] = it.nextCursor
                    // A result for a tab the user has since left is only cached, not shown.
                    if (tabId == currentTabId) {
                        musicList.postValue(dataList)
                    }
                    // This flag is what isCurrentTabEnd reads.
                    endStateByTab[tabId] = it.isEnd

                    MLog.info(
                        "MusicEditViewModel",
                        "requestEditMusicData mCurrentMusicList %s",
                        dataList
                    )
                }, {
                    // On failure the screen gets the current tab's cached list again, which is
                    // null if that tab was never created.
                    musicList.postValue(musicListsByTab[currentTabId]?.value)
                    LogFacade.errorWithCause(TAG, "requestMusicList", it)
                })
        }
    }

    @SuppressLint("CheckResult")
    fun requestMusicTab() {
        Axis.getService(IMusicStoreService::class.java)?.run {
            fetchMusicCategory()
                ?.subscribeOn(Schedulers.io())
                ?.map { categories ->
                    categories.map {
                        // Copies the id, icon and name of each category into a tab entry.
                        EditMusicDataResult.MusicTabInfo().apply {
                            this.id = it.id
                            this.imageUrl = it.iconUrl
                            this.name = it.name
                        }
                    }
                }
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.doOnSubscribe { compositeDisposable.add(it) }
                ?.subscribe({
                    val finalResultList = mutableListOf<MusicTabInfo>().apply {
                        // DEFAULT is put first on both success and failure, so the tab list never
                        // ends up empty.
                        add(MusicTabInfo.DEFAULT)
                        addAll(it)
                    }
                    // setValue is allowed here because observeOn moved this callback to the main
                    // thread.
                    musicTabs.value = finalResultList

                    LogFacade.infoFormat(TAG, "requestMusicTab %s", it)
                }, {
                    val finalResultList = mutableListOf<MusicTabInfo>().apply {
                        add(MusicTabInfo.DEFAULT)
                    }
                    musicTabs.value = finalResultList
                    LogFacade.errorWithCause(TAG, "requestMusicTab", it)
                })
        }
    }

    fun selectMusic(musicInfo: MusicInfo) {
        // Uses the first tab's id, which is DEFAULT's id once tabs have loaded. It is -1 while
        // musicTabs is still null.
        val tabId = musicTabs.value?.get(0)?.id ?: -1
        if (tabId != -1) {
            val items = (musicListsByTab[tabId]?.value ?: mutableListOf())

            // Example: with [none, a, b] and nothing chosen, m is inserted to give [none, m, a,
            // b]. A later pick m2 replaces slot 1, giving [none, m2, a, b].
            if (selectedMusic != null && items.size > 1) {
                selectedMusic = musicInfo
                musicInfo.selected = true
                musicInfo.state = 2
                items[1] = musicInfo
            } else {
                // An empty list first gets the no-music entry, so the chosen track can sit at
                // index 1.
                if (items.isNullOrEmpty()) {
                    items.add(noMusicItem)
                    LogFacade.info(TAG, "MusicList isEmpty??")
                }
                items.add(1, musicInfo)
                musicInfo.selected = true
                musicInfo.state = 2
                selectedMusic = musicInfo
                // Picking a track clears the no-music entry's selected flag.
                noMusicItem.selected = false
            }
            musicListsByTab[tabId]?.postValue(items)
            // Reads the current tab's cached list synchronously, since postValue above applies
            // later.
            musicList.value = musicListsByTab[currentTabId]?.value
        } else {
            if (selectedMusic == null) {
                selectedMusic = musicInfo
            }
            // With no tab id this branch edits musicList directly. The chosen track is appended if
            // absent; otherwise slot 1 is overwritten.
            if (musicList.value?.contains(selectedMusic!!) == false) {
                musicList.value?.add(selectedMusic!!)
            } else {
                if (musicList.value != null && musicList.value!!.size > 1) {
                    musicList.value!![1] = musicInfo
                }
            }
            selectedMusic = musicInfo
            musicInfo.selected = true
            noMusicItem.selected = false
            // Assigning the same list back makes LiveData notify observers of the edits made in
            // place.
            musicList.value = musicList.value
        }
    }

    /**
     * 切换当前音乐 Tab
     */
    fun changeTab(position: Int) {
        // The position argument is used as the tab id as is.
        currentTabId = position
        if (!musicListsByTab.containsKey(currentTabId)) {
            // A tab seen for the first time gets a fresh cursor and an empty list before its first
            // fetch.
            cursorsByTab[currentTabId] = 0
            musicListsByTab[currentTabId] = MutableLiveData()
            musicListsByTab[currentTabId]!!.value = mutableListOf()
            MLog.info(
                "MusicEditViewModel",
                "clear tabId %s, mCurrentMusicList %s",
                position,
                mutableListOf<MusicInfo>()
            )
            requestEditMusicData(false, position)
        } else {
            val tabMusicList = musicListsByTab[currentTabId]?.value
            if (tabMusicList?.isEmpty() == true) {
                MLog.info("MusicEditViewModel", "tab % size == 0")
                // A known tab whose list is still empty is fetched again.
                requestEditMusicData(false, position)
            } else {
                MLog.info(
                    "MusicEditViewModel",
                    "changeTab tabId %s, mCurrentMusicList %s",
                    currentTabId,
                    musicListsByTab[currentTabId]!!.value
                )
            }

        }
        // The tab's list is shown at once, even if empty. Because the tab is now current, the
        // fetch's success later updates musicList.
        musicList.value = musicListsByTab[currentTabId]!!.value
    }

    fun getSelectedMusicItem(): MusicInfo? {
        return selectedMusic
    }

    fun getPositionMusic(): MusicInfo? {
        // -1 means no position has been recorded.
        if (currentPosition.position == -1) {
            return null
        }
        if (currentPosition.tabId == -1) {
            if ((musicList.value?.size ?: -1) > 0) {
                return musicList.value?.get(currentPosition.position)
            }
        }
        // The position is checked against the tab list's size and gives null when out of range or
        // when the tab has no list.
        return if (currentPosition.position < (musicListsByTab[currentPosition.tabId]?.value?.size
                ?: 0)
        ) musicListsByTab[currentPosition.tabId]?.value?.get(currentPosition.position) else null
    }

    fun getCurrentMusicList(): MutableList<MusicInfo>? {
        return musicList.value
    }

    fun getMusicItem(musicId: Long, tabId: Int): MusicItem? {
        return null
    }

    fun getCursorForTab(tabId: Int?): Long {
        // For null it returns 0 and stores nothing.
        if (tabId == null) {
            return 0
        }
        if (!cursorsByTab.containsKey(tabId)) {
            cursorsByTab[tabId] = 0
        }
        return cursorsByTab[tabId]!!
    }

    fun getTabsOrEmpty(): MutableList<MusicTabInfo> {
        return musicTabs.value ?: mutableListOf()
    }

    private fun initNoMusicItem() {
        noMusicItem.apply {
            id = -100
            name =
                BasicConfig.getInstance().appContext.getString(R.string.edit_music_edit_view_no_music)
            selected = true
        }
        // The shown list starts with only this entry, already selected, until tab 0 loads.
        musicList.value = mutableListOf(noMusicItem)
    }
}
