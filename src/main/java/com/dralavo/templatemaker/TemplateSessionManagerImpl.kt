/*
 * Keeps open sessions in a concurrent map keyed by ids from an atomic counter that starts at 1.
 * openSession does its work only when subscribed, because it uses fromCallable. A config whose
 * background path is not a file gets -1 and uses up no id.
 */
package com.dralavo.templatemaker

import com.dralavo.templatemaker.bean.TemplateSessionConfig
import io.reactivex.Observable
import tv.athena.annotation.ServiceRegister
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

@ServiceRegister(serviceInterface = TemplateSessionManager::class)
class TemplateSessionManagerImpl : TemplateSessionManager {

    private val sessions = ConcurrentHashMap<Int, TemplateSession>()
    private val nextId = AtomicInteger(1)

    override fun openSession(config: TemplateSessionConfig): Observable<Int> = Observable.fromCallable {
        if (!File(config.bgVideoPath).isFile) {
            -1
        } else {
            val id = nextId.getAndIncrement()
            sessions[id] = TemplateSession(id, config)
            id
        }
    }

    override fun closeSession(sessionId: Int) {
        // Removing an unknown id does nothing.
        sessions.remove(sessionId)
    }

    override fun getSession(sessionId: Int): TemplateSession? = sessions[sessionId]
}
