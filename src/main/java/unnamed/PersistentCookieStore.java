/*
 * Keeps OkHttp cookies in memory, grouped by domain and then by cookie name, and mirrors them into
 * the private preferences file "CookiePrefsFile". The single instance from getInstance loads every
 * stored cookie in its constructor. After that, saveCookies adds, replaces or drops cookies in
 * both places, getCookies returns the cookies for a URL's host and root domain, and removeCookies
 * deletes both groups. A cookie is stored by Java-serializing a SerializableOkHttpCookie wrapper
 * and hex-encoding the bytes; deserializeCookie with hexToBytes reverses this.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import tw.clotai.novelpluginsv2.net.SerializableOkHttpCookie;

// Preferences hold, per domain, a comma-separated list of cookie names,
// and each cookie hex-serialized under "name@domain".
public class PersistentCookieStore {

    private static final Object lock = new Object();
    private static PersistentCookieStore instance = null;
    /**
     * Maps domain to (cookie name to cookie); each name appears once per domain, so a newer cookie
     * with the same name replaces the old one.
     */
    private final ConcurrentHashMap<String, ConcurrentHashMap<String, Cookie>> cookiesByDomain;
    private final SharedPreferences prefs;

    private PersistentCookieStore(Context context) {
        this.prefs = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
        this.cookiesByDomain = new ConcurrentHashMap();
        // Every preference entry is read as a domain list, including the cookie entries
        // themselves; a cookie entry's hex value yields a key with no stored value, so the null
        // check skips it.
        Iterator entries = this.prefs.getAll().entrySet().iterator();

        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            // The empty list left after a domain's last cookie is removed splits into no names.
            String[] names = TextUtils.split((String) entry.getValue(), ",");
            int count = names.length;

            for (int i = 0; i < count; ++i) {
                String key = names[i];
                String encodedCookie = this.prefs.getString(key + "@" + (String) entry.getKey(), null);
                // Null when a name is listed but its cookie entry was never written, as with
                // non-persistent cookies saved without force.
                if (encodedCookie != null) {
                    // Unreadable cookies come back null and are dropped.
                    Cookie cookie = this.deserializeCookie(encodedCookie);
                    if (cookie != null) {
                        if (!this.cookiesByDomain.containsKey(entry.getKey())) {
                            ((ConcurrentHashMap) this.cookiesByDomain).put(entry.getKey(), new ConcurrentHashMap());
                        }

                        this.cookiesByDomain.get(entry.getKey()).put(cookie.name(), cookie);
                    }
                }
            }
        }

    }

    private String getCookieKey(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain();
    }

    /**
     * Cookies without a domain are ignored. A cookie is kept when forceSave is set or its expiresAt() is
     * later than now. Otherwise it is removed from memory and from preferences. It is written to
     * disk only when forced or persistent() is true.
     */
    private void saveCookie(Cookie cookie, boolean forceSave) {
        String domain = cookie.domain();
        if (domain != null) {
            String cookiekey = this.getCookieKey(cookie);
            SharedPreferences.Editor prefsWriter = this.prefs.edit();
            // Example: a cookie whose expiresAt is in the past, saved without force, takes the
            // removal branch and is deleted.
            if (forceSave || cookie.expiresAt() > System.currentTimeMillis()) {
                if (!this.cookiesByDomain.containsKey(domain)) {
                    this.cookiesByDomain.put(domain, new ConcurrentHashMap());
                }

                this.cookiesByDomain.get(domain).put(cookie.name(), cookie);
                // Session cookies stay in memory and are listed by name, but their own entry is
                // not written.
                if (forceSave || cookie.persistent()) {
                    prefsWriter.putString(cookiekey, this.serializeCookie(new SerializableOkHttpCookie(cookie)));
                }
            } else {
                if (this.cookiesByDomain.get(domain) != null) {
                    this.cookiesByDomain.get(domain).remove(cookie.name());
                }
                prefsWriter.remove(cookiekey);
            }

            // The domain's name list is rewritten after every change; when the last name is
            // removed it becomes an empty string instead of being deleted.
            if (this.cookiesByDomain.get(domain) != null) {
                prefsWriter.putString(domain, TextUtils.join(",", this.cookiesByDomain.get(domain).keySet()));
            }

            // apply writes in the background, so getCookies reads only the in-memory map.
            prefsWriter.apply();
        }
    }

    /**
     * Only the context passed to the call that builds the store is used; later contexts are
     * ignored.
     */
    public static PersistentCookieStore getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                // Checked again under the lock so that two first callers don't both build a store.
                if (instance == null) {
                    instance = new PersistentCookieStore(context);
                }
            }
        }

        return instance;
    }

    /**
     * Returns null for null input or when writing the object fails.
     */
    protected String serializeCookie(SerializableOkHttpCookie cookie) {
        if (cookie == null) {
            return null;
        } else {
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            try {
                ObjectOutputStream out = new ObjectOutputStream(os);
                out.writeObject(cookie);
            } catch (IOException e) {
                return null;
            }

            return this.bytesToHex(os.toByteArray());
        }
    }

    public void saveCookies(List<Cookie> cookies, boolean forceSave) {
        Iterator iterator = cookies.iterator();

        while (iterator.hasNext()) {
            Cookie cookie = (Cookie) iterator.next();
            this.saveCookie(cookie, forceSave);
        }

    }

    /**
     * Returns null when the stream can't be read or the class isn't found.
     */
    protected Cookie deserializeCookie(String cookieString) {
        ByteArrayInputStream is = new ByteArrayInputStream(this.hexToBytes(cookieString));
        Cookie ck = null;

        try {
            ObjectInputStream in = new ObjectInputStream(is);
            ck = ((SerializableOkHttpCookie) in.readObject()).getCookie();
        } catch (IOException e) {
            ;
        } catch (ClassNotFoundException e) {
            ;
        }

        return ck;
    }

    /**
     * Host cookies come first, then root-domain cookies; if either helper gives null the list is
     * empty. Expiry isn't checked here.
     */
    public List<Cookie> getCookies(String url) {
        String domain = CookieUtils.getHost(url);
        String rootDomain = CookieUtils.getRootDomain(url);
        ArrayList ret = new ArrayList();
        if (domain != null && rootDomain != null) {
            if (this.cookiesByDomain.containsKey(domain)) {
                ret.addAll(this.cookiesByDomain.get(domain).values());
            }

            if (this.cookiesByDomain.containsKey(rootDomain)) {
                ret.addAll(this.cookiesByDomain.get(rootDomain).values());
            }
        }

        return ret;
    }

    /**
     * Each pair of hex characters forms one byte, e.g. "0A" gives 10 and "FF" gives -1; an
     * odd-length string throws on the last charAt.
     */
    protected byte[] hexToBytes(String hexString) {
        int len = hexString.length();
        byte[] data = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            data[i / 2] = ((byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character.digit
                    (hexString.charAt(i + 1), 16)));
        }

        return data;
    }

    public void removeCookies(String url) {
        if (url != null) {
            // Collected before the maps are removed, because the preference keys to delete come
            // from these cookies.
            List removedCookies = this.getCookies(url);
            this.cookiesByDomain.remove(CookieUtils.getRootDomain(url));
            this.cookiesByDomain.remove(CookieUtils.getHost(url));
            SharedPreferences.Editor prefsWriter = this.prefs.edit();
            Iterator iterator = removedCookies.iterator();

            while (iterator.hasNext()) {
                Cookie cookie = (Cookie) iterator.next();
                prefsWriter.remove(this.getCookieKey(cookie));
            }

            // Drops both domain lists; a cookie's own entry is removed only if that cookie was in
            // memory.
            prefsWriter.remove(CookieUtils.getRootDomain(url));
            prefsWriter.remove(CookieUtils.getHost(url));
            prefsWriter.apply();
        }

    }

    /**
     * Inverse of hexToBytes.
     */
    protected String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        byte[] values = bytes;
        int count = bytes.length;

        for (int i = 0; i < count; ++i) {
            byte b = values[i];
            // Masking gives 0..255, e.g. byte -1 becomes 255 and "ff"; values below 16 get a
            // leading zero so that every byte takes exactly two characters, which hexToBytes
            // relies on.
            int v = b & 255;
            if (v < 16) {
                sb.append('0');
            }

            sb.append(Integer.toHexString(v));
        }

        // Output is uppercase; hexToBytes accepts either case.
        return sb.toString().toUpperCase(Locale.US);
    }

}
