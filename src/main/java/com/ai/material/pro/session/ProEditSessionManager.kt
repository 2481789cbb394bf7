/*
 * Keeps the open edit sessions in one process-wide map keyed by integer id. openSession builds a
 * ProEditSession from the config and registers it only when its open call returns 0. getSession
 * and closeSession then find it by that id. The map is synchronized and ids come from an atomic
 * counter, so callers on different threads each get a distinct id.
 */
package com.ai.material.pro.session

import app.log2.LogFacade
import com.ai.material.pro.bean.ProSessionConfig
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger

object ProEditSessionManager {
    private const val TAG = "ProEditSessionManager"

    private val mSessionMap = Collections.synchronizedMap(HashMap<Int, ProEditSession>())
    /**
     * Starts at 1 and is read with incrementAndGet, so the first session id handed out is 2.
     */
    private val mSessionIdGenerator = AtomicInteger(1)

    fun openSession(config: ProSessionConfig) : Int {
        val sessionId = mSessionIdGenerator.incrementAndGet()
        val editSession = ProEditSession(sessionId, config.inputResourcePath)
        // A nonzero code means the session is never stored, so getSession and closeSession will
        // not find it.
        val code = editSession.open(config)
        if (code == 0) {
            mSessionMap[sessionId] = editSession
            return sessionId
        }
        LogFacade.log(TAG,"openSession failed. code = $code")
        return code
    }

    fun closeSession(sessionId: Int) {
        // An unknown or already closed id removes nothing, so close is skipped and only the log
        // line runs.
        mSessionMap.remove(sessionId)?.close()
        LogFacade.log(TAG,"closeSession $sessionId")
    }

    fun getSession(sessionId: Int) : ProEditSession? = mSessionMap[sessionId]


}
