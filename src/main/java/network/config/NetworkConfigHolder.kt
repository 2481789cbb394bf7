/*
 * Process-wide holder. init must run before any getter, since all getters read lateinit fields
 * that throw until set. Config and Retrofit are fetched from the callback on each call, never
 * cached.
 */
package network.config

import android.content.Context
import retrofit2.Retrofit

object NetworkConfigHolder {

    private lateinit var  mCallback: ConfigCallback
    private lateinit var  mContext:Context

    fun getConfig():ClientConfig{
        return mCallback.getConfig()
    }

    fun getRetrofit():Retrofit{
        return mCallback.getRetrofit()
    }

    fun getContext():Context {
        return mContext
    }

    fun init(context:Context,callback: ConfigCallback){
        this.mContext = context
        this.mCallback = callback
    }
}
