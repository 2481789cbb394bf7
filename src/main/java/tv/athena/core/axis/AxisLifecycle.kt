package tv.athena.core.axis

/** A service that implements this is initialised when Axis builds it and uninitialised when removed. */
interface AxisLifecycle {
    fun init()

    fun unInit()
}
