package tv.athena.util.taskexecutor

import kotlinx.coroutines.CoroutineScope

/**
 * 创建一个任务
 *
 * @param heavyFunction 任务Function
 *
 * @return 任务
 */
fun <T> create(heavyFunction: (scope: CoroutineScope) -> T): CoroutinesTask<T> =
    CoroutinesTask(heavyFunction)
