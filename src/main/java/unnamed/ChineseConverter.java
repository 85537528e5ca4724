/*
 * A lazily created shared converter that switches Chinese text between the simplified and
 * traditional scripts in either direction.
 */
package unnamed;

import android.content.Context;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

/**
 * Simplified / traditional script conversion, handed on to opencc4j.
 */
public class ChineseConverter {

    private static ChineseConverter instance;

    /**
     * Synchronized, so two threads asking at the same time cannot create two instances.
     */
    public static synchronized ChineseConverter getInstance(Context context) {
        if (instance == null) {
            instance = new ChineseConverter();
        }
        return instance;
    }

    public String convert(String text, boolean toTraditional) {
        // Null and empty text are returned as they are, without calling the library.
        if (text == null || text.length() == 0) {
            return text;
        }
        return toTraditional ? ZhConverterUtil.toTraditional(text) : ZhConverterUtil.toSimple(text);
    }
}
