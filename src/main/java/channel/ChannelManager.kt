/*
 * Process-wide holder for the application, a ChannelOption and two services built lazily from
 * classes named in that option. setChannelOption must come before the first getChannelService or
 * getStatisticReporter call; until then both return null and retry on later calls. Once built, a
 * service stays cached, and a later option does not replace it.
 */
package channel

import android.app.Application
import com.obdelia.luluchatchannel.service.ChannelOption
import videofeed.VideoApi as ChannelService

object ChannelManager {

    private var application: Application? = null

    private var channelOption: ChannelOption? = null

    private var channelService: ChannelService? = null

    private var statisticReporter: StatisticReporter? = null

    /**
     * 配置项
     */
    @JvmStatic
    fun getChannelOption(): ChannelOption? {
        return channelOption
    }

    /**
     * 频道服务
     */
    @JvmStatic
    fun getChannelService(): ChannelService? {
        if (channelService != null) {
            return channelService
        } else {
            synchronized(this) {
                val cOption = channelOption ?: return channelService
                // The service is built through the no-arg newInstance of the class held by the
                // option; any failure becomes a RuntimeException naming that class.
                channelService = try {
                    cOption.channelService.newInstance() as ChannelService
                } catch (e: Exception) {
                    throw RuntimeException("newInstance from ${cOption.channelService} failed!")
                }
                return channelService
            }
        }
    }

    /**
     * 统计服务
     */
    @JvmStatic
    fun getStatisticReporter(): StatisticReporter? {
        if (statisticReporter != null) {
            return statisticReporter
        } else {
            synchronized(this) {
                val cOption = channelOption ?: return statisticReporter
                statisticReporter = try {
                    // statisticClass may be null; then the reporter stays null and creation is
                    // retried on each later call.
                    cOption.statisticClass?.newInstance() as StatisticReporter?
                } catch (e: Exception) {
                    throw RuntimeException("newInstance from ${cOption.statisticClass} failed!")
                }
                return statisticReporter
            }
        }
    }

    /**
     * application
     */
    fun getApplication(): Application? {
        return this.application
    }

    @JvmStatic
    fun setApplication(application: Application) {
        this.application = application
    }

    /**
     * 配置项
     */
    @JvmStatic
    fun setChannelOption(option: ChannelOption) {
        synchronized(this) {
            this.channelOption = option
        }
    }

}
