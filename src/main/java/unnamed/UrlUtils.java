/*
 * URL comparison and character-class tests. isSameUrlPath ignores scheme and host. The three
 * is*Only methods walk a string by code point, so a character outside the Basic Multilingual Plane
 * is tested once.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

public class UrlUtils {


    public static boolean isSameUrlPath(String url1, String url2) {
        Uri uri1 = Uri.parse(url1);
        Uri uri2 = Uri.parse(url2);

        StringBuilder a = new StringBuilder();
        StringBuilder b = new StringBuilder();

        a.append(uri1.getPath());
        if (!TextUtils.isEmpty(uri1.getQuery())) {
            a.append(uri1.getQuery());
        }

        b.append(uri2.getPath());
        if (!TextUtils.isEmpty(uri2.getQuery())) {
            b.append(uri2.getQuery());
        }
        return a.toString().equals(b.toString());
    }


    /**
     * An empty sequence returns true. Character.isDigit also accepts digits from scripts other
     * than 0-9.
     */
    public static boolean isDigitsOnly(CharSequence cs) {
        final int sz = cs.length();
        for (int i = 0; i < sz; ) {
            int cp = Character.codePointAt(cs, i);
            if (!Character.isDigit(cp)) {
                return false;
            }
            // Steps by one or two chars, so both halves of a surrogate pair are tested together as
            // a single code point.
            i += Character.charCount(cp);
        }
        return true;
    }

    /**
     * Same walk as isDigitsOnly with Character.isLetterOrDigit. Empty input returns true.
     */
    public static boolean isLetterOrDigitOnly(CharSequence cs) {
        final int sz = cs.length();
        for (int i = 0; i < sz; ) {
            int cp = Character.codePointAt(cs, i);
            if (!Character.isLetterOrDigit(cp)) {
                return false;
            }
            i += Character.charCount(cp);
        }
        return true;
    }

    /**
     * Same walk with Character.isLetter. Empty input returns true.
     */
    public static boolean isLetterOnly(CharSequence cs) {
        final int sz = cs.length();
        for (int i = 0; i < sz; ) {
            int cp = Character.codePointAt(cs, i);
            if (!Character.isLetter(cp)) {
                return false;
            }
            i += Character.charCount(cp);
        }
        return true;
    }
}
