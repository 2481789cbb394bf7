package videofeed

import android.os.Handler
import android.os.Looper
import channel.ChannelManager
import com.yy.mobile.http.HostInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitClient {
    val retrofit: Retrofit = Retrofit.Builder()
        .apply {
            // three 15-second timeouts on the HTTP client
            val client = OkHttpClient.Builder()
                .apply {
                    connectTimeout(15, TimeUnit.SECONDS)
                    readTimeout(15, TimeUnit.SECONDS)
                    writeTimeout(15, TimeUnit.SECONDS)
                    addInterceptor(HostInterceptor())
                }.build()
            // The debug flag is read once, when the object initializes; a null channel option
            // selects the production host.
            val baseUrl = if (ChannelManager.getChannelOption()?.isDebug == true) {
                "https://staging.feed-service.example/"
            } else {
                "https://feed-service.example/"
            }
            // Retrofit rejects a base URL that does not end in "/".
            baseUrl(baseUrl)
            client(client)
            // VideoListViewModel sets its LiveData in the callbacks: Retrofit's default main thread
            // on Android's VM, said here so that it holds on any VM.
            val main = Handler(Looper.getMainLooper())
            callbackExecutor { command -> main.post(command) }
            addConverterFactory(GsonConverterFactory.create())     // 支持 JSON
        }
        .build()
}
