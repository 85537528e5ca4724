/*
 * A Kotlin request builder over the shared OkHttp client. The caller's block fills a Spec, build
 * turns it into an OkHttp Request, and it runs synchronously on the calling thread. send and
 * httpRequest return the open response, which the caller must close; request closes it itself and
 * calls onSuccess only for a 2xx status.
 */
package unnamed

import okhttp3.CacheControl
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

/**
 * The request DSL (request, send, httpRequest) of the Kotlin callers. It runs on the client that
 * App installs with HttpRequest.setClient.
 */
object HttpClient {

    /**
     * Without a method, a request with a body or form parameters is a POST, else a GET. Without
     * cache, the request asks for a fresh answer from the network.
     */
    class Spec {
        var url: String = ""
        var method: String? = null
        var headers: Map<String, String>? = null
        var body: RequestBody? = null
        var formParams: Map<String, *>? = null
        var cache = false
        var onSuccess: ((Response) -> Unit)? = null

        fun setCacheEnabled(enabled: Boolean) {
            cache = enabled
        }

        fun build(): Request {
            val builder = Request.Builder().url(url)
            headers?.forEach { builder.header(it.key, it.value) }
            var requestBody = body
            // Form parameters replace any body already set, and null values are sent as empty
            // strings.
            formParams?.let { params ->
                val form = FormBody.Builder()
                params.forEach { form.add(it.key, it.value?.toString() ?: "") }
                requestBody = form.build()
            }
            // An explicit method wins in any letter case. Without one, a form or body means POST:
            // formParams set and no method gives a POST with a form body.
            val m = method?.toUpperCase() ?: if (requestBody != null) "POST" else "GET"
            // OkHttp rejects a POST without a body, so an empty one is supplied when none was set.
            if (m == "POST" && requestBody == null) requestBody = RequestBody.create(null, ByteArray(0))
            builder.method(m, requestBody)
            if (!cache) builder.cacheControl(CacheControl.FORCE_NETWORK)
            return builder.build()
        }
    }

    fun mediaType(): MediaType = MediaType.parse("application/json; charset=utf-8")!!

    /**
     * Runs the request on the calling thread and returns the open response.
     */
    fun send(init: Spec.() -> Unit): Response {
        return HttpRequest.getClient().newCall(Spec().apply(init).build()).execute()
    }

    /**
     * Runs the request on the calling thread; a successful response goes to onSuccess, a failed
     * one is dropped.
     */
    fun request(init: Spec.() -> Unit) {
        val spec = Spec().apply(init)
        try {
            HttpRequest.getClient().newCall(spec.build()).execute().use {
                if (it.isSuccessful) spec.onSuccess?.invoke(it)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}

fun httpRequest(init: HttpClient.Spec.() -> Unit): Response = HttpClient.send(init)
