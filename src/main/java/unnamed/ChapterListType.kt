/*
 * Captures the generic List<MUData.LChapter> type so Gson can deserialize chapter lists.
 */
package unnamed

import com.google.gson.reflect.TypeToken
import org.fennorel.atomic.m.MUData

class ChapterListType: TypeToken<List<MUData.LChapter>>() {
}
