package com.dralavo.storage.downloader.util

import io.reactivex.ObservableTransformer

object TransformerUtil {
    /** Same as [RxUtil.schedulerTransformer]: work on the io pool, results on the main thread. */
    fun <T> observableTransformer(): ObservableTransformer<T, T> = RxUtil.schedulerTransformer()
}
