package network

import mu.KLogging
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Network interceptor logging each HTTP exchange (method, URL, status code and duration).
 */
class HttpInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.nanoTime()
        val response = chain.proceed(request)
        val millis = (System.nanoTime() - start) / 1_000_000
        logger.debug { "${request.method} ${request.url} -> ${response.code} (${millis}ms)" }
        return response
    }

    companion object : KLogging()
}
