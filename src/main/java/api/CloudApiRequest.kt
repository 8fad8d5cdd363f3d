package api

import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.otto.BusProvider
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import http.ApiRequester
import java.nio.charset.StandardCharsets

/**
 * One cloud API request for the request queue: posts [params] as JSON to [url], parses the answer into
 * [ApiRespondData] with a result of [resultClass]. The answer goes to the listeners set on it; with no
 * listener it is posted on the bus (with [tag]), errors as an unsuccessful answer carrying the VolleyError.
 */
class CloudApiRequest<T>(
    url: String,
    private val params: Map<String, Any?>,
    private val resultClass: Class<T>,
    private val tag: String?,
) : Request<ApiRespondData<T>>(Method.POST, url, null) {

    private var successListener: ((ApiRespondData<T>) -> Unit)? = null
    private var errorListener: ((VolleyError) -> Unit)? = null
    private val body: String = Gson().toJson(HashMap(params))

    init {
        retryPolicy = DefaultRetryPolicy()
        setShouldCache(false)
        if (tag != null) setTag(tag)
    }

    fun setSuccessListener(listener: (ApiRespondData<T>) -> Unit): CloudApiRequest<T> {
        successListener = listener
        return this
    }

    fun setErrorListener(listener: (VolleyError) -> Unit): CloudApiRequest<T> {
        errorListener = listener
        return this
    }

    override fun getBodyContentType(): String = "application/json; charset=utf-8"

    override fun getBody(): ByteArray = body.toByteArray(StandardCharsets.UTF_8)

    override fun parseNetworkResponse(response: NetworkResponse): Response<ApiRespondData<T>> {
        return try {
            val data = ApiRequester.parse(String(response.data, StandardCharsets.UTF_8), resultClass, tag)
            data.requestJsonStr = body
            Response.success(data, HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: RuntimeException) {
            Response.error(ParseError(e))
        }
    }

    override fun deliverResponse(response: ApiRespondData<T>) {
        val listener = successListener
        if (listener != null) listener(response) else BusProvider.getInstance().post(response)
    }

    override fun deliverError(error: VolleyError) {
        val listener = errorListener
        if (listener != null) {
            listener(error)
        } else if (successListener == null) {
            BusProvider.getInstance().post(ApiRequester.failure<T>(error, tag))
        }
    }
}
