/*
 * Contract for getting a package name and an app name as strings.
 */
package com.bi.basesdk

interface AppService {

    fun pkgName(): String

    fun appName(): String
}
