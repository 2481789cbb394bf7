package tv.athena.annotation

import kotlin.reflect.KClass

/**将标注此注解的类按照serviceInterface注册为服务*/
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
@MustBeDocumented
annotation class ServiceRegister(val serviceInterface: KClass<*>)
