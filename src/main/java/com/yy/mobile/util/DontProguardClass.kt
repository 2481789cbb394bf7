package com.yy.mobile.util

/**
 * Marks a class whose names must survive shrinking (e.g. it is filled by reflection from JSON).
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class DontProguardClass
