/*
 * Builds an encrypted, signed request from settings read through SharedPref delegates, each of
 * which has a default. Each instance collects fields into one JSON object, seeded at construction
 * with version and app identifiers and an expiry time. buildQuery serializes that object and
 * encrypts it with DESede in CBC mode. It then wraps the result in a second JSON object with a key
 * hash and a verification hash, Base64-encodes that object and places it in a query string with
 * the app id and code.
 */
package unnamed

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.fennorel.cm.m.toMd5
import org.json.JSONObject

class SignedRequestBuilder {
    companion object Config {
        private val appIdConfig = SharedPref(name = "st_app_id", defaultValue = "YOUR_APP_ID")
        private val appCodeConfig = SharedPref(name = "st_app_code", defaultValue = "84")
        private val appKey2Config = SharedPref(name = "st_app_key2", defaultValue = "YOUR_APP_KEY")
        private val iv2Config = SharedPref(name = "st_iv2", defaultValue = "YOUR_IV_")
        private val key2Config = SharedPref(name = "st_key2", defaultValue = "YOUR_KEY")
        private val apiVerConfig = SharedPref(name = "st_apiver", defaultValue = "novel")
        private val appVerConfig = SharedPref(name = "st_appver", defaultValue = "4.6")
        private val packageNameConfig = SharedPref(name = "st_appid", defaultValue = "YOUR_APP_PACKAGE")

        val APP_ID by appIdConfig

        val APP_CODE by appCodeConfig

        val APP_KEY2 by appKey2Config

        val IV2 by iv2Config

        val KEY2 by key2Config

        val API_VER by apiVerConfig

        val APP_VER by appVerConfig

        val APP_VID by packageNameConfig

        val periodTypes = listOf(
            "week",
            "month",
            "total",
        )
    }

    private val message = JSONObject()

    init {
        addHeader("apiVersion", API_VER)
        addHeader("app_version", APP_VER)
        addHeader("appid", APP_VID)
        // The expiry is the current Unix time in seconds plus 43200, twelve hours ahead; at
        // 1,700,000,000 seconds it stores "1700043200".
        putIntParam("expired_date", (System.currentTimeMillis() / 1000).toInt() + 43200)
    }

    fun addHeader(name: String, vv: String) {
        message.put(name, vv)
    }

    fun putIntParam(name: String, vv: Int) {
        // Values are stored as strings, so the encrypted JSON carries these numbers in quotes.
        message.put(name, vv.toString())
    }

    fun buildBody(s: String?): String? {
        return s?.let { data ->
            val encryptedData = encryptData(data)
            val key = APP_KEY2.toMd5()
            val bodyJson = JSONObject()
            bodyJson.put("app_key", key)
            bodyJson.put("encrypt_data", encryptedData)
            // verify hashes the key hash followed by KEY2 and the encrypted text, which ties the
            // payload to both secrets.
            bodyJson.put("verify", "${APP_KEY2.toMd5()}${KEY2}${encryptedData}".toMd5())
            String(Base64.encode(bodyJson.toString().toByteArray(), Base64.NO_WRAP))
        }
    }

    fun encryptData(data: String): String? {
        return try {
            val cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding")
            // The key is cut or zero-padded to the 24 bytes DESede needs
            val keyStream = ByteArray(24)
            val keyBytes = KEY2.toByteArray()
            val stopper = if (keyBytes.size >= 24) 24 else {
                keyBytes.size
            }
            System.arraycopy(keyBytes, 0, keyStream, 0, stopper)
            for (i in stopper..23) {
                keyStream[i] = 0
            }
            val key = SecretKeySpec(keyStream, "DESede")
            // DESede in CBC mode needs an 8-byte IV, so cipher.init throws if IV2 encodes to any
            // other length, and the catch below turns that into null.
            val iv = IV2.toByteArray()
            cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))
            val b = cipher.doFinal(data.toByteArray())
            String(Base64.encode(b, Base64.NO_WRAP))
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun buildQuery(): String {
        // Reads message at call time, so fields added after construction are also encrypted.
        return "data=${buildBody(message.toString())}&appid=$APP_ID&platform=android&version=$APP_CODE"
    }

    fun toJsonString() = message.toString()


}
