package unnamed

import okhttp3.RequestBody

/**
 * The setter-shaped request DSL of the sync calls (setup { setUrl(...); setOnSuccess { text -> } }),
 * run on HttpClient; onSuccess gets the answer's text.
 */
class SyncRequest {
    private val spec = HttpClient.Spec()
    private var onSuccess: ((String) -> Unit)? = null

    fun setUrl(url: String) { spec.url = url }
    fun setMethod(method: String) { spec.method = method }
    fun setHeaders(headers: Map<String, String>) { spec.headers = headers }
    fun setBody(body: RequestBody) { spec.body = body }
    fun setOnSuccess(fn: (String) -> Unit) { onSuccess = fn }

    fun run() {
        spec.onSuccess = { response -> onSuccess?.invoke(response.body()!!.string()) }
        HttpClient.request { url = spec.url; method = spec.method; headers = spec.headers; body = spec.body; onSuccess = spec.onSuccess }
    }
}

fun setup(init: SyncRequest.() -> Unit) = SyncRequest().apply(init).run()
