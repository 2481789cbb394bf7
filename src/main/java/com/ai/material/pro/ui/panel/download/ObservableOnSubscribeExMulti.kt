package com.ai.material.pro.ui.panel.download

import com.dralavo.arch.observable.ObservableOnSubscribeEx
import io.reactivex.ObservableEmitter
import java.io.File

/**
 * Splits the tasks of a multi-file download into those whose file is already on disk (first,
 * marked done) and those still to download (second).
 */
class ObservableOnSubscribeExMulti(private val tasks: List<BaseDownloadTask<*>>) :
    ObservableOnSubscribeEx<Pair<List<BaseDownloadTask<*>>, List<BaseDownloadTask<*>>>> {

    override fun subscribe(emitter: ObservableEmitter<Pair<List<BaseDownloadTask<*>>, List<BaseDownloadTask<*>>>>) {
        val done = ArrayList<BaseDownloadTask<*>>()
        val pending = ArrayList<BaseDownloadTask<*>>()
        for (task in tasks) {
            if (File(task.path).isFile) {
                task.status = 1
                task.progress = 1f
                done.add(task)
            } else {
                pending.add(task)
            }
        }
        emitter.onNext(Pair(done, pending))
        emitter.onComplete()
    }
}
