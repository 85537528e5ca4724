/*
 * Cookie and host helpers built on Android's WebView CookieManager. setCookies either stores the
 * given name=value pairs for a URL or, when given null, rewrites each existing cookie for that URL
 * with an empty value, then persists the store. parseCookies and joinCookies convert between a
 * "a=1; b=2" string and a map. getRootDomain and getHost take host names from a URL and fall back
 * to the input when there is no host.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.HttpCookie;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class CookieUtils {


    private static final Pattern ADDRESS_PATTERN = Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");

    /**
     * 设置cookie
     *
     * @param context Android context
     * @param url     cookie URL
     */
    public static void setCookies(Context context, String url, Map<String, String> cookies) {

        // A null URL does nothing at all, not even a flush.
        if (url != null) {

            CookieManager cookieManager = CookieManager.getInstance();

            // Only releases before Lollipop drop expired cookies here. Newer releases skip this
            // call.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeExpiredCookie();
            }

            if (cookies == null) {
                String cookie = cookieManager.getCookie(url);
                if (cookie != null) {
                    // "a=1; b=2" splits into "a=1" and " b=2", and the keys are set as "a=" and "
                    // b=". The space after the semicolon stays part of the second key.
                    String[] pairs = cookie.split(";");
                    for (String p : pairs) {
                        String key = p.split("=")[0];
                        String value = key + "=";
                        cookieManager.setCookie(url, value);
                    }
                }

            } else {
                for (String key : cookies.keySet()) {
                    cookieManager.setCookie(url, key + "=" + cookies.get(key));
                }
            }

            // Persists the changes with flush on Lollipop and later, or with
            // CookieSyncManager.sync on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            } else {
                CookieSyncManager.createInstance(context).sync();
            }
        }

    }


    /**
     * Builds the map by splitting on ";", parsing only parts whose "=" comes after the first
     * character, and dropping cookies with blank values. For example, "sid=abc;flag;=x" gives
     * {sid=abc}. A repeated name keeps its last value. Null or empty input gives an empty map.
     */
    public static Map<String, String> parseCookies(String content) {

        Map<String, String> cokkies = new HashMap<>();
        if (TextUtils.isEmpty(content) == false) {
            String[] _pairs = content.split(";");
            for (String p : _pairs) {
                if (p.indexOf("=") > 0) {
                    List<HttpCookie> _cookies = HttpCookie.parse(p);
                    if (_cookies.isEmpty()) continue;
                    for (HttpCookie cookie : _cookies) {
                        //过滤掉读空串
                        if (cookie.getValue() != null && cookie.getValue().trim().length() != 0) {
                            cokkies.put(cookie.getName(), cookie.getValue());
                        }
                    }
                }
            }
        }
        return cokkies;
    }


    /**
     * A null or empty map returns null, not an empty string. An entry with an empty value is
     * written as its bare key, so {a=1, b=""} becomes "a=1; b", in the map's iteration order.
     */
    public static String joinCookies(Map<String, String> map) {
        String cookies = null;
        if (map != null && !map.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            int i = 0;
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (i > 0) {
                    sb.append("; ");
                }
                sb.append(e.getKey());
                if (TextUtils.isEmpty(e.getValue()) == false) {
                    sb.append("=").append(e.getValue());
                }
                i++;
            }
            cookies = sb.toString();
        }
        return cookies;
    }


    public static String getRootDomain(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host != null) {
            if (host.startsWith("www.")) {
                return host.substring(4);
            } else {
                int pos = host.indexOf(".");
                if (pos >= 0) {
                    return host.substring(pos + 1);
                } else {
                    return host;
                }
            }
        }
        return url;
    }

    /**
     * Returns the URL's host, or the input itself when Uri finds no host.
     */
    public static String getHost(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host != null) {
            return host;
        }
        return url;
    }
}
