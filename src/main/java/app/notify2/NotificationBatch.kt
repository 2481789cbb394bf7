/*
 * Mutable holder grouping a sequence id, update time, data source and nullable notification list.
 */
package app.notify2

import com.ai.fly.base.wup.VF.Notification
import com.dralavo.arch.repository.DataFrom
import java.util.ArrayList

class NotificationBatch(
    var sequenceId: Long,

    var updateTime: Long,

    var dataFrom: DataFrom?,

    var notifications: ArrayList<Notification>?
)
