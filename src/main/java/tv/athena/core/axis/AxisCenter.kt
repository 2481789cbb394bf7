/*
 * Lazily creates and caches one service per protocol class, found by reflection through a binder
 * class named after the protocol. getAxisPoint does a double-checked lookup locked on the class
 * object, so concurrent first calls build one instance. removeAxisPoint evicts the service and
 * calls unInit when it implements AxisLifecycle.
 */
package tv.athena.core.axis

import android.util.Log

import java.util.concurrent.ConcurrentHashMap

class AxisCenter {
    companion object {

        private const val TAG = "AxisCenter"

        private val mCenter = ConcurrentHashMap<Class<*>, Any?>()

        /**
         * 1. 获取协议的实现类，需要通过反射方式来获取
         * 2. 服务协议为单例模式
         * 3. 实现类按 {ProtocolClass}$$AxisBinder 命名约定查找，该类实现 [AxisProvider] 接口
         */
        fun <T> getAxisPoint(clazz: Class<T>): T? {
            var service = mCenter[clazz]
            if (service == null) {
                synchronized(clazz) {
                    try {
                        // Re-read inside the lock because another thread may have stored the
                        // service while this one waited.
                        service = mCenter[clazz]
                        if (service == null) {
                            val binder = Class.forName(clazz.canonicalName + "\$\$AxisBinder").newInstance()
                            service = (binder as? AxisProvider<T>)?.buildAxisPoint(clazz)
                            (service as? AxisLifecycle)?.init()
                            mCenter[clazz] = service
                        }
                    } catch (e: Exception) {
                        // Also reached when the binder class is missing or yields null, since the
                        // map rejects null values; nothing is cached, so the next call retries.
                        Log.e(TAG, "newInstance Axis Service fail, $e")
                        return null
                    }
                }
            }
            return service as? T?
        }

        /**
         * 移除协议实现类
         */
        fun <T> removeAxisPoint(clazz: Class<T>) {
            mCenter.remove(clazz).let {
                if (it is AxisLifecycle) {
                    (it as? AxisLifecycle?)?.unInit()
                }
            }
        }
    }
}
