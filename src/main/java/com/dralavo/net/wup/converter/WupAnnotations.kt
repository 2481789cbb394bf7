package com.dralavo.net.wup.converter

import kotlin.reflect.KClass

// Annotations of WUP calls. The servant and the function come in three spellings each; all of
// them mean the same to WupConverterFactory, which reads them from the Retrofit method.

/** The servant (server module) that handles the call. */
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class WupServant(val value: String)

/** Same as [WupServant]. */
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class WupServer(val value: String)

/** Same as [WupServant]. */
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class WupService(val value: String)

/** The function of the servant that the call invokes. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class WupFunction(val value: String)

/** Same as [WupFunction]. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class WupFunc(val value: String)

/** Same as [WupFunction]. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class WupMethod(val value: String)

/** Servant name of a call, for interceptors that read it from the request's Invocation tag. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class WupServiceName(val value: String)

/** Function name of a call, for interceptors that read it from the request's Invocation tag. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class WupFuncName(val value: String)

/**
 * The user id of the call comes from a new instance of [value] (which needs a no-argument
 * constructor) instead of the factory's provider.
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class UseUserIdProvider(val value: KClass<out UserIdProvider>)
