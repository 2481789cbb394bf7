/*
 * Backs the background picker by loading background categories and per-category background pages
 * from the server through a CallManager, and by reading the newest local images from MediaStore.
 * Each load method returns its own LiveData<LoadStatus>, which first gets a loading status and
 * later one success or failure status. The items go into a per-category list LiveData shared
 * through getCategoryData, where page 1 and local loads replace the list and later pages append to
 * it. The chosen item is published through selectedItem.
 */
package com.dralavo.davinci.editor.module

import android.annotation.SuppressLint
import android.app.Application
import android.content.ContentResolver
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.module.bean.BgItem
import com.dralavo.davinci.editor.module.bean.BgResult
import com.dralavo.davinci.editor.module.bean.CategoryItem
import com.dralavo.davinci.editor.module.bean.CategoryResult
import com.dralavo.davinci.editor.module.bean.Result
import com.dralavo.davinci.editor.module.exception.DeException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class BackgroundViewModel(context: Application) : AndroidViewModel(context) {

    private val application = context

    /**
     * Filled by selectBackground, so it can hold null; the private setter keeps the reference
     * itself from being replaced from outside.
     */
    var selectedItem = MutableLiveData<BgItem>()
        private set

    private val categories = MutableLiveData<ArrayList<CategoryItem>>()

    /**
     * One list LiveData per category key, created lazily by getCategoryData, so every caller
     * asking for the same key shares one instance.
     */
    private val categoryDataMap = HashMap<String, MutableLiveData<ArrayList<BgItem>>>()

    private val callManager = CallManager()

    val appContext: Application
        get() = application

    val loading = MutableLiveData<Boolean>()

    val categoryList: LiveData<ArrayList<CategoryItem>>
        get() = categories

    /**
     * Returns the cached LiveData for the key or creates and stores an empty one, so observers can
     * subscribe before data arrives; its value stays null until the first successful load.
     */
    fun getCategoryData(categoryType: String): MutableLiveData<ArrayList<BgItem>> {
        var data = this.categoryDataMap[categoryType]
        if (data == null) {
            data = MutableLiveData()
            this.categoryDataMap[categoryType] = data
        }
        return data
    }

    /**
     * Starts a server fetch for one page and returns a status LiveData for this request only;
     * success carries totalPage from the response, or 0 when the body has no data.
     */
    fun loadBackgrounds(categoryType: String, page: Int): LiveData<LoadStatus> {
        val liveData = MutableLiveData<LoadStatus>()
        liveData.postValue(LoadStatus(LoadStatus.STATUS_LOADING))
        callManager.fetchBackgrounds(categoryType, page, object : ResponseCallback<Result<BgResult>> {
            override fun onError(e: DeException) {
                liveData.postValue(LoadStatus(LoadStatus.STATUS_FAILED, e.code, e.content))
            }

            override fun onResponse(res: Result<BgResult>) {
                liveData.postValue(LoadStatus(LoadStatus.STATUS_SUCCEED, 0, null, res.data?.totalPageCount ?: 0))
                val data = getCategoryData(categoryType)
                // Page 1 starts over: with 20 items cached, a page 1 result of 20 leaves 20, and a
                // following page 2 of 20 brings it to 40.
                if (page == 1) data.value?.clear()
                if (data.value != null) {
                    data.value?.addAll(res.data?.list ?: ArrayList())
                } else {
                    data.value = res.data?.list
                }
                // Re-posting the same mutated list object is what notifies observers, since clear
                // and addAll alone do not.
                data.postValue(data.value)
            }
        })
        return liveData
    }

    fun loadCategories(): LiveData<LoadStatus> {
        val liveData = MutableLiveData<LoadStatus>()
        liveData.postValue(LoadStatus(LoadStatus.STATUS_LOADING))
        callManager.fetchCategories(object : ResponseCallback<Result<CategoryResult>> {
            override fun onError(e: DeException) {
                liveData.postValue(LoadStatus(LoadStatus.STATUS_FAILED, e.code, e.content))
            }

            override fun onResponse(res: Result<CategoryResult>) {
                liveData.postValue(LoadStatus(LoadStatus.STATUS_SUCCEED))
                // When the server sent a category list, an entry with id "localAlbum" and a name
                // from resources is inserted at index 0, so it comes first in that case.
                res.data?.bgCategory?.let {
                    val item = CategoryItem()
                    item.cateId = "localAlbum"
                    item.cateName = appContext.getString(R.string.de_album_cat_name)
                    it.add(0, item)
                }
                categories.postValue(res.data?.bgCategory)
            }
        })
        return liveData
    }

    /**
     * Reads the newest local images on an IO thread and delivers them on the main thread as a
     * single page for the given category key; any exception in the query or cursor loop reaches
     * ErrorConsumer.
     */
    @SuppressLint("CheckResult")
    fun loadLocalImages(categoryType: String): LiveData<LoadStatus> {
        val liveData = MutableLiveData<LoadStatus>()
        liveData.postValue(LoadStatus(LoadStatus.STATUS_LOADING))
        // 读取本地相册
        Observable.create<BgResult> { emit ->
            try {
                val resolver = appContext.contentResolver

                val selection = arrayOf("image/jpeg", "image/png")
                val columns = arrayOf(MediaStore.Images.ImageColumns._ID,
                        MediaStore.Images.ImageColumns.DATA,
                        MediaStore.Images.ImageColumns.DISPLAY_NAME)

                // From Android R the query goes through a Bundle: images larger than 0 bytes,
                // newest modification time first, at most 5 rows from offset 0. Older versions
                // filter on the JPEG and PNG MIME types and put sort, limit and offset into the
                // sort-order string.
                val cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // 兼容 Android R
                    val queryArgs = Bundle()
                    val selection = MediaStore.Files.FileColumns.SIZE + " > ?"
                    queryArgs.putString(
                        ContentResolver.QUERY_ARG_SQL_SELECTION,
                        selection
                    )
                    queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 5)
                    queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, 0)
                    queryArgs.putStringArray(
                        ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                        arrayOf("0")
                    )
                    queryArgs.putStringArray(
                        ContentResolver.QUERY_ARG_SORT_COLUMNS, arrayOf(MediaStore.Files.FileColumns.DATE_MODIFIED)
                    )
                    queryArgs.putInt(
                        ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING
                    )
                    resolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                        queryArgs,
                        null
                    )
                } else {
                    // 兼容 Android R 以下
                    resolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                        MediaStore.Images.Media.MIME_TYPE + "=?" + " or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                        selection,
                        // 按修改时间倒序
                        MediaStore.Images.Media.DATE_MODIFIED + " desc" + " limit " + 5 + " offset " + 0
                    )
                }

                val r = BgResult()
                r.list = ArrayList()
                cursor?.let {
                    while (it.moveToNext()) {
                        val id = it.getLong(it.getColumnIndex(columns[0]))
                        val name = it.getString(it.getColumnIndex(columns[2])) ?: ""
                        // Below Q the path comes from the DATA column; from Q on it is a content
                        // URI built by appending the id, so id 42 gives the external images URI
                        // plus "/42".
                        val path =
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                it.getString(it.getColumnIndex(columns[1]))
                            } else {
                                val uri =
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                                        .appendPath(id.toString()).build()
                                uri.toString()
                            }
                        val item = BgItem()
                        item.id = id.toString()
                        item.title = name
                        item.localUrl = path
                        item.type = 3
                        r.list!!.add(item)
                    }
                    it.close()
                }
                // At most one page: a null or empty cursor gives totalCount 0 and totalPageCount
                // 0, and any rows give 1.
                r.totalCount = r.list!!.size
                r.totalPageCount = if (r.totalCount <= 0) 0 else 1
                emit.onNext(r)
            } catch (e: Exception) {
                emit.onError(e)
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // The local result is a single page, so existing items are cleared first, as the
                // server load does for page 1.
                liveData.postValue(LoadStatus(LoadStatus.STATUS_SUCCEED, totalPage = 1))
                val data = getCategoryData(categoryType)
                data.value?.clear()
                if (data.value != null) {
                    data.value?.addAll(it.list ?: ArrayList())
                } else {
                    data.value = it.list
                }
                data.postValue(data.value)
            }, ErrorConsumer(liveData))
        return liveData
    }

    /**
     * Posts the choice, null included; postValue lets this be called from any thread.
     */
    fun selectBackground(item: BgItem?) {
        selectedItem.postValue(item)
    }

    /**
     * Turns any stream error into a failed status with the fixed code -999 and the throwable's
     * message, which may be null.
     */
    private class ErrorConsumer(private val liveData: MutableLiveData<LoadStatus>) : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            liveData.postValue(LoadStatus(LoadStatus.STATUS_FAILED, -999, t.message))
        }
    }
}
