package com.dralavo.templatemaker

import com.dralavo.templatemaker.bean.TemplateSessionConfig
import io.reactivex.Observable

/** The open template maker sessions, each known by a positive id. */
interface TemplateSessionManager {

    /**
     * Opens a session on the config and emits its id; -1 when the background video is not a
     * readable file.
     */
    fun openSession(config: TemplateSessionConfig): Observable<Int>

    fun closeSession(sessionId: Int)

    fun getSession(sessionId: Int): TemplateSession?
}
