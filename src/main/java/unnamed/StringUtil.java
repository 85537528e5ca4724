/*
 * Assorted string helpers: MD5 hex digests, ASCII to full-width conversion, date formatting,
 * Simplified/Traditional Chinese conversion through LangHelper with fallback to the input, Gson
 * round-trip copying between types, and red highlighting of regex matches. convertByMode converts
 * only when ReadPreferences reports the traditional language.
 */
package unnamed;

import com.google.gson.Gson;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.google.gson.internal.LinkedTreeMap;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    public static String version = "20160809";

    /**
     * Hashes the platform-default-charset bytes of plainText. Returns an empty string if MD5 is
     * unavailable.
     */
    public static String md5(String plainText) {
        String reval = "";

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(plainText.getBytes());
            StringBuffer buf = new StringBuffer();
            byte bytes[] = md.digest();

            int i;

            for (int offset = 0; offset < bytes.length; offset++) {
                i = bytes[offset];

                // Java bytes are signed, so adding 256 maps, for example, -1 to 255.
                if (i < 0)
                    i += 256;

                // Padding keeps every byte at two hex digits, so 10 becomes "0a" and the digest is
                // always 32 characters.
                if (i < 16)
                    buf.append("0");

                buf.append(Integer.toHexString(i));
            }

            reval = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return reval;
    }


    //半角转全角
    public static String toFullWidth(String input) {
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // A space becomes the ideographic space U+3000. Printable ASCII 0x21 to 0x7E is
            // shifted by 65248 (0xFEE0) into the full-width block, so 'A' (0x41) becomes U+FF21.
            if (c[i] == ' ') {
                c[i] = '\u3000';
            } else if (c[i] > '\u0020' && c[i] < '\u007f') {
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }

    public static String formatTimestamp(long time, String format) {
        Date d = new Date(time);
        // Uses the default locale and time zone, and a new formatter per call.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(d);
    }

    public static String processText(String text) {
        // Any conversion failure leaves text unchanged.
        try {
            text = LangHelper.INSTANCE.toTraditional(text);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * Only "traditional" converts. data is turned into JSON, converted and parsed back into its own
     * type. Any other language returns data as is.
     */
    public static Object convertByMode(Object data) {
        switch (ReadPreferences
                .getInstance()
                .getLanguage()) {
            case "simple":
            default:

                break;
            case "traditional":
                // data must be non-null here, because its runtime class selects the type that the
                // converted JSON is parsed back into.
                Gson gsonHelper = new Gson();
                data = gsonHelper.fromJson(processText("" + gsonHelper.toJson(data)), data.getClass());
                break;
        }
        return data;
    }

    public static String processTextInverse(String text) {
        try {
            text = LangHelper.INSTANCE.toSimplified(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Copies by JSON field name, so same-named fields carry over between unrelated types. Any
     * failure is swallowed and null is returned.
     */
    public static <A, T> T convertObject(A object, Class<T> cls) {
        T result = null;

        try {
            Gson gsonHelper = new Gson();
            result = gsonHelper.fromJson(gsonHelper.toJson(object), cls);
        } catch (Exception e) {
        }

        return result;
    }

    public static SpannableString highlightMatches(String target, String format) {
        SpannableString spannableString = new SpannableString(target);

        // format is a regular expression, not plain text, so metacharacters must be escaped. Every
        // non-overlapping match is coloured red.
        Pattern pattern = Pattern.compile(format);
        Matcher matcher = pattern.matcher(spannableString);
        int powBegin = 0;
        int powEnd = 0;
        while (matcher.find()) {
            powBegin = matcher.start();
            powEnd = matcher.end();
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), powBegin, powEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }


}
