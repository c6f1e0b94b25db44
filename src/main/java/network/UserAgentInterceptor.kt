package network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sets the `User-Agent` header of every request to [userAgent].
 */
class UserAgentInterceptor private constructor(private val userAgent: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(
            chain.request().newBuilder()
                .header("User-Agent", userAgent)
                .build()
        )
    }

    companion object {
        /**
         * Creates an interceptor sending `name/version (Android <release>)` as user agent.
         */
        fun create(name: String, version: String): UserAgentInterceptor =
            UserAgentInterceptor("$name/$version (Android ${android.os.Build.VERSION.RELEASE})")
    }
}
