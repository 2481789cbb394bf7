package com.bi.minivideo.draft

import com.bi.minivideo.opt.RecordPrivate
import com.dralavo.commonutil.system.RuntimeContext
import com.google.gson.Gson
import java.io.File

/**
 * The drafts of made videos, each a folder of the app's files (drafts/<id>) holding its record
 * (record.json), its video and its snapshots.
 */
class DraftModel {

    fun getDraftDir(draftId: Long): String =
        File(RuntimeContext.getApplicationContext().filesDir, "drafts/$draftId").absolutePath

    fun getSnapshotDir(draftId: Long): String = getDraftDir(draftId) + File.separator + "snapshot"

    /** The saved record of the draft, or a new one when none is saved. */
    fun getRecord(draftId: Long): RecordPrivate {
        val file = recordFile(draftId)
        return try {
            if (file.isFile) Gson().fromJson(file.readText(), RecordPrivate::class.java) else RecordPrivate()
        } catch (e: Exception) {
            RecordPrivate()
        }
    }

    fun saveRecord(draftId: Long, record: RecordPrivate) {
        val file = recordFile(draftId)
        file.parentFile?.mkdirs()
        file.writeText(Gson().toJson(record))
    }

    fun updateDraftState(draftId: Long, state: Int) {
        saveRecord(draftId, getRecord(draftId).also { it.state = state })
    }

    private fun recordFile(draftId: Long) = File(getDraftDir(draftId), "record.json")
}
