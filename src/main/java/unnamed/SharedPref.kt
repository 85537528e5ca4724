/*
 * Offers a read-only property delegate over the private preferences file named system, obtaining
 * the Context and SharedPreferences lazily on first read. Values are cached in a map shared by all
 * SharedPref instances and kept apart from Pref's cache. Because nothing here writes, a key's
 * value stays fixed for the process once read.
 */
package unnamed

import android.content.Context
import kotlin.reflect.KProperty

class SharedPref<T>(private val name: String, private val defaultValue: T) {

    /**
     * A null context fails with IllegalArgumentException at the first read, not at construction.
     */
    private val contextLazy = lazy { AppConfig.getCtx() ?: throw IllegalArgumentException("Context error.") }
    val ctx get() = contextLazy.value
    private val prefsLazy = lazy { ctx.getSharedPreferences("system", Context.MODE_PRIVATE) }
    val prefs get() = prefsLazy.value
    private val editorLazy = lazy { prefs.edit() }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return readValue(name, defaultValue)
    }

    @Suppress("IMPLICIT_CAST_TO_ANY", "UNCHECKED_CAST")
    private fun <U> readValue(key: String, defaultValue: U): U {
        val preferences = prefs
        return if (cache.containsKey(key)) {
            cache[key]
        } else {
            when(defaultValue) {
                is Long -> preferences.getLong(key, defaultValue)
                is String -> preferences.getString(key, defaultValue)
                is Int -> preferences.getInt(key, defaultValue)
                is Boolean -> preferences.getBoolean(key, defaultValue)
                is Float -> preferences.getFloat(key, defaultValue)
                else -> throw IllegalArgumentException("This type can not be saved")
            }.also { cache[key] = it }
        } as U
    }

    companion object {
        private val cache = mutableMapOf<String, Any?>()
    }
}
