package com.dralavo.davinci

import java.io.Serializable

/**
 * 返回结果
 */
data class DavinciResult(val resultPath: String, val srcPath: String?) : Serializable
