/*
 * Sets up a SyncRequest as a GET to the URL held in mUrl, with the shared sync headers, and passes
 * the success string to fn.
 */
package unnamed

import kotlin.jvm.internal.Ref

class SyncGetRequest(private val mUrl: Ref.ObjectRef<String>, private val fn: (String) -> Unit) : Function1<SyncRequest, Unit> {
    override fun invoke(request: SyncRequest) {
        request.setUrl(mUrl.element)
        request.setMethod("get")
        request.setHeaders(SyncUploader.headers)
        request.setOnSuccess { sa -> fn(sa) }
    }

}
