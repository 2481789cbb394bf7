package com.dralavo.templatemaker.bean

/**
 * Where the download of a component's resources stands: [status] 3 started, 1 loading ([progress] 0..1),
 * 0 done, 2 failed ([error]), 4 cancelled; [componentResBean] is what is being loaded.
 */
class ComponentResLoadStatus private constructor(
    val status: Int,
    val componentResBean: Any? = null,
    val progress: Float = 0f,
    val error: Throwable? = null
) {
    companion object {
        @JvmStatic
        fun start(bean: Any?) = ComponentResLoadStatus(3, bean)

        @JvmStatic
        fun loading(progress: Float) = ComponentResLoadStatus(1, progress = progress)

        @JvmStatic
        fun success(bean: Any?) = ComponentResLoadStatus(0, bean)

        @JvmStatic
        fun error(error: Throwable?, bean: Any?) = ComponentResLoadStatus(2, bean, error = error)

        @JvmStatic
        fun cancel(bean: Any?) = ComponentResLoadStatus(4, bean)
    }
}
