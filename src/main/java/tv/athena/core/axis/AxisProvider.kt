package tv.athena.core.axis

/** Implemented by each `X$$AxisBinder`: builds the implementation of service interface X. */
interface AxisProvider<T> {
    fun buildAxisPoint(clazz: Class<T>): T
}
