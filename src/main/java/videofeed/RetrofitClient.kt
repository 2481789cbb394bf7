package videofeed

import channel.ChannelManager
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
                    f(15, TimeUnit.SECONDS)
                    U(15, TimeUnit.SECONDS)
                    r0(15, TimeUnit.SECONDS)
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
            addConverterFactory(GsonConverterFactory.create())     // 支持 JSON
        }
        .build()
}
