/*
 * OkHttp interceptor that, for a logged-in user, attaches the entitlement access token as an
 * Authorization header and stores any refreshed token found on a successful response. The
 * EntitlementManager is resolved through its Provider on every request. Requests made while logged
 * out pass through unchanged.
 */
package com.raltalor.purple.android.entitlement

import com.raltalor.purple.android.app.CrashReportManager
import java.util.regex.Matcher
import java.util.regex.Pattern
import javax.inject.Provider
import mu.KLogging
import okhttp3.Interceptor
import okhttp3.Response

class EntitlementAuthorizationHeaderInterceptor(
    private val entitlementManager: Provider<EntitlementManager>
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val entitlementManager = entitlementManager.get()
        return if (entitlementManager.isLoggedIn) {
            // If building the header throws IllegalArgumentException, the request is sent without
            // the token instead of failing the call.
            val request = try {
                chain.request()
                    .newBuilder()
                    .header(HEADER_AUTHORIZATION, "$AUTHORIZATION_TOKEN ${entitlementManager.accessToken}")
                    .build()
            } catch (e: IllegalArgumentException) {
                CrashReportManager.logException("Error creating request with entitlement token", e)
                chain.request()
            }
            val response = chain.proceed(request)
            if (response.isSuccessful) {
                response.headers[HEADER_AUTHORIZATION]?.let { header ->
                    if (header.isNotBlank()) {
                        val matcher: Matcher = TOKEN_PATTERN.matcher(header)
                        // For a response header "Token abc", group 1 is "abc", which replaces the
                        // stored token, while headers lacking the "Token " prefix are ignored.
                        if (matcher.matches()) {
                            val updatedToken = matcher.group(1)
                            logger.debug { "Updated token found" }
                            entitlementManager.updateToken(updatedToken)
                        }
                    }
                }
            }
            response
        } else {
            chain.proceed(chain.request())
        }
    }

    companion object : KLogging() {
        private const val AUTHORIZATION_TOKEN = "Token"

        private const val HEADER_AUTHORIZATION = "Authorization"

        private val TOKEN_PATTERN: Pattern = Pattern.compile("$AUTHORIZATION_TOKEN (.*)")
    }
}
