/*
 * Sends report and feedback requests over HTTP through one shared Reporter, reached via obtain or
 * mInst. obtain stores a one-shot wm flag that the next sendReport appends to the URL and then
 * clears. The async wrappers run sendReport on a background thread, so the flag is read there
 * rather than at the call. Report requests carry a header map built once from AppConfig.
 */
package unnamed

import com.google.gson.Gson
import okhttp3.RequestBody
import org.jetbrains.anko.doAsync
import java.io.File
import java.io.Serializable

class Reporter {

    private var wmPending: Int = 0

    private val headersLazy = lazy {
        hashMapOf(
            "uac" to AppConfig.uacTime.toString(),
            "appver" to AppConfig.version.toString(),
            "appname" to AppConfig.getCtx().packageName,
            "did" to AppConfig.vid
        )
    }
    val headers get() = headersLazy.value

    fun recordFile(act: String, fn: File) {
    }

    fun sendReport(act: String, report: String, extraHeaders: List<List<String>>? = null) {
        var url = "${AppGlobals.apiBaseUrl}/report?act=$act"
        // For example obtain(1) followed by act 7 posts to .../report?act=7&wm=1, and the
        // following report has no wm.
        if (wmPending > 0) {
            wmPending = 0
            url += "&wm=1"
        }
        // The shared headers are copied so extra ones never reach later reports; each extra entry
        // is a name-value list, and a later duplicate name wins.
        val headerItem = HashMap(headers); extraHeaders?.forEach { headerItem[it[0]] = it[1] }
        HttpClient.request {
            this.url = url
            this.method = "post"
            this.headers = headerItem
            this.body = RequestBody.create(HttpClient.mediaType(), report)
            this.onSuccess = {
            }
        }
    }

    fun sendMapReport(act: Int, record: Map<String, Any>) {
        val actStr = "$act"
        // Serialized on the calling thread, so later changes to record do not affect the sent body.
        val recordStr = Gson().toJson(record)
        doAsync { sendReport(actStr, recordStr) }
    }

    fun sendRaw(act: String, report: String) {
        doAsync { sendReport(act, report) }
    }

    fun sendSerializable(act: Int, record: Serializable) {
        // Unlike sendMapReport, the record is serialized on the background thread.
        doAsync { sendReport("$act", Gson().toJson(record)) }
    }

    // 发送反馈
    fun sendFeedback(msg: String) {
        val url = AppUtils.appendUuidParams("${AppGlobals.apiBaseUrl}/feedback") + "&jsv=1"
        val params = AppUtils.getBuildInfo();params["msg"] = msg
        doAsync {
            HttpClient.request {
                this.url = url
                this.formParams = params
            }
        }
    }

    companion object {
        private val instanceLazy = lazy { Reporter() }
        val mInst get() = instanceLazy.value
        fun obtain(wm: Int = 0): Reporter {
            mInst.wmPending = wm; return mInst
        }
    }
}
