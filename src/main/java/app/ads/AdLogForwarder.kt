/*
 * Forwards the ad module's info and debug log calls to ServiceHub's logger, dropping them while
 * that logger is null.
 */
package app.ads

import adcore.AdLogService
import adcore.ServiceHub

/**
 * 广告模块日志接口的实现，转发给 ServiceHub 中的 logger
 */
object AdLogForwarder : AdLogService {

    override fun info(tag: String, msg: String) {
        ServiceHub.instance.logger?.info(tag, msg)
    }

    override fun debug(tag: String, msg: String) {
        ServiceHub.instance.logger?.debug(tag, msg)
    }
}
