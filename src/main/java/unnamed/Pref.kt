/*
 * Provides property delegates that read and write a named preference through SharedPrefsHelper,
 * choosing the typed getter or setter from the runtime type of the default or assigned value.
 * Reads and writes share one map held in the companion, so every Pref with the same name shares a
 * cached value whatever its T. After a key is first read or written, later reads never consult the
 * store again.
 */
package unnamed

import kotlin.reflect.KProperty

class Pref<T>(private val name: String, private val defaultValue: T) {

    private val prefsLazy = lazy { SharedPrefsHelper.getInstance() }

    val prefs get() = prefsLazy.value

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return readValue(name, defaultValue)
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        writeValue(name, value)
    }

    private fun <U> writeValue(key: String, value: U): SharedPrefsHelper {
        val preferences = prefs
        // Only Long, String, Int, Boolean and Float can be written; any other type, null included,
        // throws before the cache is updated.
        return when(value) {
            is Long -> preferences.putLong(key, value)
            is String -> preferences.putString(key, value)
            is Int -> preferences.putInt(key, value)
            is Boolean -> preferences.putBoolean(key, value)
            is Float -> preferences.putFloat(key, value)
            else -> throw IllegalArgumentException("This type can not be saved")
        }.also { cache[key] = value }
    }

    @Suppress("IMPLICIT_CAST_TO_ANY", "UNCHECKED_CAST")
    private fun <U> readValue(key: String, defaultValue: U): U {
        val preferences = prefs
        // containsKey is used instead of a null check, so a cached null is returned as is rather
        // than re-read.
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
