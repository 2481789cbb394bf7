/*
 * Turns request annotations into calls on a RequestBuilder, using reflection on parameter types.
 * applyRequestAnnotation handles a GetMapping, PostMapping, PutMapping or DeleteMapping
 * annotation: it sets the HTTP method and a full URL made from a base URL looked up by key plus
 * the mapping's path. applyParameterAnnotations takes each parameter's annotations in turn and
 * adds headers, form fields, params, multipart parts or a body from the argument value. Map and
 * list arguments are checked against their declared generic types before the unchecked casts, and
 * a mismatch throws IllegalArgumentException.
 */
package request

import android.util.Log
import app.annotation.DeleteMapping
import app.annotation.FormDataPart
import app.annotation.GetMapping
import app.annotation.MixedPart
import app.annotation.ParamAlias
import app.annotation.ParamFlag
import app.annotation.ParamHint
import app.annotation.ParamKey
import app.annotation.ParamLabel
import app.annotation.ParamMarker
import app.annotation.ParamName
import app.annotation.ParamOption
import app.annotation.ParamRef
import app.annotation.ParamSwitch
import app.annotation.ParamTag
import app.annotation.ParamToggle
import app.annotation.PostMapping
import app.annotation.PutMapping
import tv.athena.http.RequestBuilder
import tv.athena.http.api.IMultipartBody
import tv.athena.util.ClazzTypeUtils
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object RequestAnnotationParser {

    private var httpPrefix = "http:"

    private var httpsPrefix = "https:"
    fun upgradeToHttps(url: String, upgradeHttps: Boolean): String {
        if (url.startsWith(httpsPrefix)) return url
        return if (upgradeHttps) {
            val illIndex = httpPrefix.toRegex().replaceFirst(url, httpsPrefix)
            illIndex
        } else {
            url
        }
    }

    private fun illegalArgument(message: String, vararg args: Any?): RuntimeException {
        return formatIllegalArgument(null, message, *args)
    }


    private fun formatIllegalArgument(cause: Throwable?, format: String, vararg args: Any?): RuntimeException {
        return IllegalArgumentException(String.format(format, *args), cause)
    }

    /**
     * Appends the literal text " (parameter #)" and then passes the whole message through
     * String.format with args, so any % in the message is read as a format specifier.
     */
    private fun parameterError(message: String, vararg args: Any?): RuntimeException {
        return illegalArgument("$message (parameter #)", *args)
    }

    /**
     * The method comes from the annotation's type. Any other annotation leaves GET, with an empty
     * key and an empty path.
     */
    internal fun <T> applyRequestAnnotation(
        requestBuilder: RequestBuilder<T>,
        annotation: Annotation,
        baseUrlMap: Map<String, String>?,
        upgradeHttps: Boolean
    ) {
        val urlKey: String
        val reqUrl: String
        var reqMethod = "GET"
        if (annotation is GetMapping) {
            urlKey = annotation.baseUrlMapping
            reqUrl = annotation.url
        } else if (annotation is PostMapping) {
            reqMethod = "POST"
            urlKey = annotation.baseUrlMapping
            reqUrl = annotation.url
        } else if (annotation is PutMapping) {
            reqMethod = "PUT"
            urlKey = annotation.baseUrlMapping
            reqUrl = annotation.url
        } else if (annotation is DeleteMapping) {
            reqMethod = "DELETE"
            urlKey = annotation.baseUrlMapping
            reqUrl = annotation.url
        } else {
            urlKey = ""
            reqUrl = ""
        }

        var baseUrl = ""
        baseUrlMap?.get(urlKey)?.let { baseUrl = it }
        requestBuilder.setMethod(reqMethod).setUrl(upgradeToHttps(baseUrl, upgradeHttps) + reqUrl)
    }

    /**
     * Dispatches on the annotation's class, and rawType, the erased class of parameterType, drives
     * the checks. The keyed annotations add one entry under annotation.key. The map annotations
     * first require Map<String, String> and then add every entry.
     */
    internal fun <T> applyParameterAnnotation(
        requestBuilder: RequestBuilder<T>,
        annotation: Annotation,
        parameterType: Type?,
        value: Any?
    ) {
        val rawType = ClazzTypeUtils.getRawType(parameterType)
        if (annotation is ParamSwitch) {
            if (rawType != String::class.java) {
                throw parameterError("@Url  must be of type String: $rawType")
            }
            requestBuilder.setBaseUrl(value.toString())

        } else if (annotation is ParamName) {
            if (rawType != String::class.java) {
                throw parameterError("@Header  must be of type String: $rawType")
            }
            val key = annotation.key
            requestBuilder.addHeader(key, value as String)

        } else if (annotation is ParamHint) {
            checkMapParameter(rawType, parameterType)
            requestBuilder.addHeaders(value as MutableMap<String, String>)
        } else if (annotation is ParamLabel) {
            // value.toString() turns a null argument into the text null; the field is still added
            // rather than skipped.
            requestBuilder.addFormField(annotation.key, value.toString())

        } else if (annotation is ParamOption) {
            checkMapParameter(rawType, parameterType)
            requestBuilder.addFormFields(value as MutableMap<String, String>)
        } else if (annotation is ParamAlias) {
            requestBuilder.addParam(annotation.key, value.toString())
        } else if (annotation is ParamToggle) {
            checkMapParameter(rawType, parameterType)
            requestBuilder.addParams(value as MutableMap<String, String>)
        } else if (annotation is FormDataPart) {
            val part = annotation
            // The multipart type is set before the type check, so it stays on the builder even
            // when the check throws.
            requestBuilder.setMultiPartType(part.multipartType)
            if (value !is IMultipartBody) {
                throw parameterError("@Part  must be of type MultipartBody: $rawType")
            }
            requestBuilder.addMultipartBody(value)
        } else if (annotation is MixedPart) {
            val partList = annotation
            requestBuilder.setMultiPartType(partList.multipartType)
            // The declared type must be a List whose element type has an upper bound that is a
            // subtype of IMultipartBody, for example List<IMultipartBody>. A raw List fails the
            // ParameterizedType check.
            if (!List::class.java.isAssignableFrom(rawType)) {
                throw parameterError("List parameter type must be List")
            }
            val listType = ClazzTypeUtils.getSupertype(parameterType, rawType!!, MutableList::class.java)
            if (listType !is ParameterizedType) {
                throw parameterError("List must include generic types (e.g., List<IMultipartBody>)")
            }
            val itemType: Type? = ClazzTypeUtils.getParameterUpperBound(0, listType)
            if (!IMultipartBody::class.java.isAssignableFrom(ClazzTypeUtils.getRawType(itemType))) {
                throw parameterError("PartList   must be of type IMultipageBody -> Type $itemType")
            }
            requestBuilder.addMultipartBodies(value as List<IMultipartBody>)
        } else if (annotation is ParamKey) {
            requestBuilder.addFormField(annotation.key, value.toString())
        } else if (annotation is ParamMarker) {
            checkMapParameter(rawType, parameterType)
            requestBuilder.addFormFields(value as MutableMap<String, String>)
        } else if (annotation is ParamRef) {
            requestBuilder.addParam(annotation.key, value.toString())
        } else if (annotation is ParamTag) {
            checkMapParameter(rawType, parameterType)
            requestBuilder.addParams(value as MutableMap<String, String>)
        } else if (annotation is ParamFlag) {
            // A null argument leaves the body unset instead of failing.
            value?.let { requestBuilder.setBody(it) }
        } else {
            // Unrecognised annotations are only logged, so the remaining annotations are still
            // processed.
            Log.e("HttpService:", "else ----------------------->annotation:${annotation::class.java.name}")
        }

    }

    internal fun <T> applyParameterAnnotations(
        requestBuilder: RequestBuilder<T>,
        annotations: Array<Annotation>,
        parameterType: Type,
        value: Any?
    ) {
        // Annotations are applied in array order against the same value. The first one that throws
        // stops the rest, and changes already made stay on the builder.
        for (annotation in annotations) {
            applyParameterAnnotation(requestBuilder, annotation, parameterType, value)
        }
    }

    /**
     * Throws unless rawType is a Map whose generic key and value upper bounds are exactly String,
     * so Map<String, Int> fails the last check. A null rawType makes isAssignableFrom throw
     * NullPointerException before any message is built.
     */
    private fun checkMapParameter(rawType: Class<*>?, parameterType: Type?) {
        if (!Map::class.java.isAssignableFrom(rawType)) {
            throw parameterError("Map parameter type must be Map")
        }
        val ptype = ClazzTypeUtils.getSupertype(parameterType, rawType!!, Map::class.java)
        if (ptype !is ParameterizedType) {
            throw parameterError("Map must include generic types (e.g., Map<String, String>)")
        }
        val keyType = ClazzTypeUtils.getParameterUpperBound(0, ptype)
        val valueType = ClazzTypeUtils.getParameterUpperBound(1, ptype)
        if (String::class.java != keyType || String::class.java != valueType) {
            throw parameterError("Map keys or values must be of type String " + "-> keyType:" + keyType + " ,valueType " + valueType)
        }
    }
}
