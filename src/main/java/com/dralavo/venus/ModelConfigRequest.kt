/*
 * Builds the stream that fetches the model list for config version 3.0.0 and maps each response
 * through the success handler. An error becomes the error handler's false value instead of an
 * error signal.
 */
package com.dralavo.venus

import com.dralavo.log.Logger

import io.reactivex.ObservableSource

import tv.athena.core.axis.Axis

class ModelConfigRequest(
    private val whenToCall: String,
    private val impl: VenusResourceServiceImpl
) : (Boolean) -> ObservableSource<out Boolean>? {

    override fun invoke(t: Boolean): ObservableSource<out Boolean>? {

        Logger.info("VenusResourceServiceImpl", "ModelConfig Version: 3.0.0")

        // Returns null when getVenusModelList or its conversion yields null.
        return Axis.getService(VenusResourceInternal::class.java)!!
            .getVenusModelList("3.0.0", whenToCall)?.toObservable()?.let {
            val success = ModelConfigSuccessHandler(impl)
            val failure = ModelConfigErrorHandler(impl)
            it.map { rsp ->
                success(rsp)
            }.onErrorReturn { e ->
                failure(e)
            }
        }
    }

}
