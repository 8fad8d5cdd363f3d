package api

import android.os.Handler
import android.os.Looper
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import com.android.volley.VolleyError

/**
 * OAuth token request of the cloud sign-in pages. [create] posts the request to the main looper, so the
 * listeners set in the same statement are in place before it is sent.
 */
class ApiRequest private constructor(urlOrTag: String) {
    private var successListener: ((ApiRespondData<String>) -> Unit)? = null
    private var errorListener: ((VolleyError) -> Unit)? = null

    init {
        val isUrl = urlOrTag.startsWith("http://") || urlOrTag.startsWith("https://")
        val url = if (isUrl) urlOrTag else PayConstants.baseUrl + OAUTH_TOKEN_PATH
        val tag = if (isUrl) OAUTH_TOKEN_PATH else urlOrTag
        Handler(Looper.getMainLooper()).post {
            val request = CloudApiRequest(url, PayConstants.commonParams, String::class.java, tag)
            request.setSuccessListener { successListener?.invoke(it) }
            request.setErrorListener { errorListener?.invoke(it) }
            ManagerApp.getRequestQueue().add(request)
        }
    }

    fun setSuccessListener(listener: (ApiRespondData<String>) -> Unit): ApiRequest {
        successListener = listener
        return this
    }

    fun setErrorListener(listener: (VolleyError) -> Unit): ApiRequest {
        errorListener = listener
        return this
    }

    fun onSuccess(listener: (ApiRespondData<String>) -> Unit): ApiRequest = setSuccessListener(listener)

    fun onError(listener: (VolleyError) -> Unit): ApiRequest = setErrorListener(listener)

    companion object {
        const val OAUTH_TOKEN_PATH = "oauth-token"

        /** Path of the cloud sign-in redirect, relative to the cloud base URL. */
        const val AUTH_REDIRECT_PATH = "auth/redirect"

        @JvmStatic
        fun create(urlOrTag: String): ApiRequest = ApiRequest(urlOrTag)

        /** Cloud sign-in redirect: signs in with [token], then opens [encodedTarget] (already URL-encoded). */
        @JvmStatic
        fun buildAuthUrl(token: String, encodedTarget: String): String =
            PayConstants.baseUrl + AUTH_REDIRECT_PATH + "?token=" + token + "&url=" + encodedTarget

        @JvmStatic
        fun buildUrl(token: String, encodedTarget: String): String = buildAuthUrl(token, encodedTarget)
    }
}
