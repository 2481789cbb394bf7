package com.dralavo.net.wup.converter

import com.duowan.taf.jce.JceInputStream
import com.duowan.taf.jce.JceOutputStream
import com.duowan.taf.jce.JceStruct
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Converters for WUP calls: the @Body struct goes out wrapped in a request packet, and the
 * response packet is unwrapped into what the method returns.
 *
 * Wire format. Both packets are JCE structs (com.duowan.taf.jce), sent as the whole HTTP body,
 * the request as a POST with content type `application/x-wup`:
 * - request:  tag 0 string servant, tag 1 string function, tag 2 bytes (SIMPLE_LIST) the request
 *   struct, tag 3 bytes the user id struct (left out when the provider gives none);
 * - response: tag 0 int code (the function's return code), tag 1 bytes the response struct
 *   (may be left out).
 *
 * The servant comes from @WupServant, @WupServer or @WupService on the method, else it is the
 * factory's default servant; the function from @WupFunction, @WupFunc or @WupMethod. The user id
 * comes from the method's @UseUserIdProvider class, else from the factory's provider.
 * A method returning WupResult<T> gets the code and the decoded T, one returning a struct gets only
 * the decoded struct (null when absent), one returning Integer gets only the code.
 */
class WupConverterFactory private constructor(
    private val defaultServant: String,
    private val userIdProvider: UserIdProvider?
) : Converter.Factory() {

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? {
        if (!JceStruct::class.java.isAssignableFrom(getRawType(type))) {
            return null
        }
        var servant = defaultServant
        var function: String? = null
        var provider = userIdProvider
        for (annotation in methodAnnotations) {
            when (annotation) {
                is WupServant -> servant = annotation.value
                is WupServer -> servant = annotation.value
                is WupService -> servant = annotation.value
                is WupFunction -> function = annotation.value
                is WupFunc -> function = annotation.value
                is WupMethod -> function = annotation.value
                is UseUserIdProvider -> provider = annotation.value.java.getDeclaredConstructor().newInstance()
            }
        }
        if (function == null) {
            return null
        }
        return Converter<JceStruct, RequestBody> { request ->
            val os = JceOutputStream()
            os.write(servant, 0)
            os.write(function, 1)
            os.write(request.toByteArray(), 2)
            provider?.provideUserId()?.let { os.write(it.toByteArray(), 3) }
            RequestBody.create(MEDIA_TYPE, os.toByteArray())
        }
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        val rawType = getRawType(type)
        return when {
            rawType == WupResult::class.java -> {
                val dataType = getRawType(getParameterUpperBound(0, type as ParameterizedType))
                Converter<ResponseBody, WupResult<*>> { body ->
                    val packet = JceInputStream(body.bytes())
                    val code = packet.read(0, 0, true)
                    WupResult(code, decode(dataType, packet.read(null as ByteArray?, 1, false)))
                }
            }
            rawType == Int::class.javaObjectType || rawType == Int::class.javaPrimitiveType ->
                Converter<ResponseBody, Int> { body -> JceInputStream(body.bytes()).read(0, 0, true) }
            JceStruct::class.java.isAssignableFrom(rawType) ->
                Converter<ResponseBody, Any> { body -> decode(rawType, JceInputStream(body.bytes()).read(null as ByteArray?, 1, false)) }
            else -> null
        }
    }

    private fun decode(structType: Class<*>, bytes: ByteArray?): Any? {
        if (bytes == null) {
            return null
        }
        val struct = structType.getDeclaredConstructor().newInstance() as JceStruct
        struct.readFrom(JceInputStream(bytes))
        return struct
    }

    companion object {
        private val MEDIA_TYPE = MediaType.parse("application/x-wup")

        /** [servant] is used for methods that name none; [userIdProvider] may be null. */
        @JvmStatic
        fun create(servant: String, userIdProvider: UserIdProvider?): WupConverterFactory =
            WupConverterFactory(servant, userIdProvider)
    }
}
