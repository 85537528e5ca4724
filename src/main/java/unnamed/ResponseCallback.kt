package unnamed

import okhttp3.Response

/**
 * What HttpCall hands a response to: parseNetworkResponse runs on the network thread, and its
 * result goes to onResponse; a failed request or a parse exception goes to onError.
 */
abstract class ResponseCallback {
    @Throws(Exception::class)
    abstract fun parseNetworkResponse(response: Response, id: Int): Any?

    abstract fun onError(call: HttpCall, e: Exception, id: Int)

    abstract fun onResponse(response: Any?, id: Int)
}
