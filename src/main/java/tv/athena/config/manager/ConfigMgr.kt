/*
 * Keeps the configuration for one bssCode through a ConfigDataProvider and retries failed
 * refreshes with growing delays. Construction starts a RefreshConfigTimer, and configMap reads
 * through to the provider on every access.
 */
package tv.athena.config.manager

import app.log2.LogFacade
import tv.athena.config.manager.data.ConfigDataProvider
import tv.athena.config.manager.trigger.RefreshConfigTimer
import tv.athena.util.taskexecutor.CoroutinesTask

class ConfigMgr(var bssCode: String) : ConfigDataProvider.ConfigUpdateListener {
    private var dataProvider: ConfigDataProvider = ConfigDataProvider(bssCode, this)

    private val maxFailCount: Int = 5
    private var failCount: Int = 0

    init {
        RefreshConfigTimer().start()
    }

    override fun onConfigUpdateResult(code: Int) {
        // 5: update succeeded, 6: update failed
        if (code == 5) {
            failCount = 0
            LogFacade.info("AppConfig", "Config update Success ")
        } else if (code == 6) {
            failCount++
            LogFacade.infoFormat("AppConfig", "Config update Fail Count: %d ", failCount)
            // Retries at most four times: after the 1st to 4th failure it waits (2 shl failCount)
            // seconds, that is 4, 8, 16 and 32 s; the 5th failure stops retrying, and a success
            // resets the count.
            if (failCount < maxFailCount) {
                CoroutinesTask {
                    dataProvider.refreshConfig()
                }.startDelayed(((2 shl failCount) * 1000).toLong())
            }
        }
    }

    /**
     * 取当前的配置map
     *
     * @return 具体的配置
     */
    val configMap: Map<String, String>
        get() {
            return dataProvider.getConfigMap()
        }
}
