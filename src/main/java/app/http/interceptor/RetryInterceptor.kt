/*
 * Retries a request while its response is not successful (status outside 200–299), up to
 * maxRetries extra attempts, and returns the last response whatever its status.
 */
package app.http.interceptor

import app.log2.LogFacade
import okhttp3.Interceptor
import okhttp3.Response

class RetryInterceptor(
    private val maxRetries: Int = 2
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response = chain.proceed(request)

        var retryCounter = 0
        // Postfix increment: with maxRetries 2 the counter is checked at 0, 1 and 2, so proceed
        // runs at most three times.
        while (!response.isSuccessful && retryCounter++ < maxRetries) {
            LogFacade.infoFormat("RetryInterceptor", "intercept retry num ", retryCounter)
            // The earlier response is closed before it is replaced.
            response.close()
            response = chain.proceed(request)
        }
        return response
    }

    companion object {
    }
}
