package tv.athena.core.axis

/**
 * Service lookup: returns the one instance of a service interface, built by its `X$$AxisBinder`
 * (see [AxisCenter]), or null when no binder is found.
 */
class Axis {
    companion object {
        fun <T> getService(clazz: Class<T>): T? = AxisCenter.getAxisPoint(clazz)

        inline fun <reified T> getService(): T? = getService(T::class.java)

        inline fun <reified T> service(): T? = getService(T::class.java)
    }
}
