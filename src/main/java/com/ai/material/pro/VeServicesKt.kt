/*
 * Lazily creates one shared callback and one server API from the classes registered through
 * ProVideoEditorAPI.init, and exposes them as ServiceLocator extension properties. Both getters
 * use double-checked locking on the same monitor. If no class is registered or creation throws,
 * the failure is logged, null is returned, and the next access tries again.
 */
package com.ai.material.pro

import app.log2.LogFacade
import com.ai.material.pro.ui.panel.repo.IProEditorServerApi
import com.yy.bi.videoeditor.interfaces.ServiceLocator

private var sCallback: IProCallback? = null

private var sServerApi: IProEditorServerApi? = null

/**
 * This empty array serves only as the monitor that both getters share.
 */
private val lock = ByteArray(0)

val ServiceLocator.proCallback: IProCallback?
    get() {
        if (null == sCallback) {
            synchronized(lock) {
                if (null == sCallback) {
                    try {
                        ProVideoEditorAPI.callbackCls?.let {
                            // newInstance needs an accessible no-argument constructor, and the
                            // catch below logs any failure.
                            sCallback = it.newInstance()
                        }
                    } catch (e: Exception) {
                        LogFacade.errorWithCause("getProServerAPI", "getProCallback failed.", e)
                    }
                }
            }
        }
        return sCallback
    }

val ServiceLocator.proServerAPI: IProEditorServerApi?
    get() {
        if (null == sServerApi) {
            synchronized(lock) {
                if (null == sServerApi) {
                    try {
                        ProVideoEditorAPI.serverApiCls?.let {
                            sServerApi = it.newInstance()
                        }
                    } catch (e: Exception) {
                        LogFacade.errorWithCause("getProServerAPI", "getProServerAPI failed.", e)
                    }
                }
            }
        }
        return sServerApi
    }
