/*
 * Holds the result of one OkHttp request: status code, message, Location header, final URL and
 * body bytes, all copied out by parseResponse, which also closes the OkHttp response.
 * getBodyString decodes the body when asked, using the charset from the caller or the server. The
 * final URL is parsed into a Uri for getHost, getScheme and query-parameter lookups. These
 * Uri-based methods need parseResponse to have run first, because the Uri is set only there.
 */
package unnamed;

import android.net.Uri;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;

import okhttp3.MediaType;
import okhttp3.Response;

public class SiteResponse {
    private SiteRequest request;
    private int code;
    private byte[] body;
    private String location;
    private String charset;
    private String message;
    private String finalUrl;
    private Uri uri;

    /**
     * Code -1 marks a response that is not yet parsed or marked successful.
     */
    public SiteResponse(SiteRequest request) {
        this.code = -1;
        this.body = null;
        this.location = null;
        this.charset = null;
        this.request = request;
    }

    public String getFinalUrl() {
        return this.finalUrl;
    }

    /**
     * Returns an empty string when there is no body or the charset isn't supported.
     */
    public String getBodyString() {
        String str = "";
        if(this.body == null) {
            return str;
        } else {
            try {
                str = new String(this.body, this.charset);
            } catch (UnsupportedEncodingException e) {
                ;
            }

            return str;
        }
    }

    public SiteRequest getRequest() {
        return this.request;
    }

    /**
     * Sets code 200 without any network response, so isSuccessful returns true.
     */
    public void markSuccess() {
        this.code = 200;
    }

    /**
     * The fields are filled in order. If reading the body throws IOException, it is passed on to
     * the caller. The response is closed in every case.
     */
    public void parseResponse(Response response, String charset) throws IOException {
        this.charset = charset;

        try {
            // The URL of the request that produced this response, which differs from the original
            // one when OkHttp followed redirects.
            this.finalUrl = response.request().url().toString();
            this.uri = Uri.parse(this.getFinalUrl());
            this.code = response.code();
            this.message = response.message();
            this.location = response.header("Location");
            // Reads the whole body into memory in one go; contentType below is taken from the same
            // body object.
            this.body = response.body().bytes();

            try {
                MediaType mimetype = response.body().contentType();
                if(mimetype != null) {
                    Charset c = mimetype.charset();
                    // The given charset is kept when either charset is unknown.
                    if(c != null && charset != null) {
                        // Example: a requested "utf-8" with a server "UTF-8" keeps the requested
                        // name, while a requested "utf-8" with a server "GBK" switches to "GBK".
                        String charset_no = c.name();
                        // Use the server-declared charset when its first letter differs from the requested one
                        if(!charset_no.substring(0, 1).equalsIgnoreCase(charset.substring(0, 1))) {
                            this.charset = charset_no;
                        }
                    }
                }
            } catch (IllegalCharsetNameException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            throw e;
        } finally {
            response.close();
        }

    }

    /**
     * Scans the raw query one pair at a time and compares the key in encoded form. It returns ""
     * for a key with no value, the value decoded with the given charset, or null when the key is
     * absent.
     */
    public String findQueryParameter(String key, String charset) {
        String query = this.uri.getEncodedQuery();
        if(query == null) {
            return null;
        } else {
            String encodedKey = Uri.encode(key, null);
            int length = query.length();
            int start = 0;

            do {
                int nextAmpersand = query.indexOf('&', start);
                int end = nextAmpersand != -1?nextAmpersand:length;
                int separator = query.indexOf('=', start);
                // An "=" past this pair's end belongs to a later pair.
                if(separator > end || separator == -1) {
                    separator = end;
                }

                // Example: in "a=1&bb&c=x%20y", key "bb" has no "=" before its "&", so separator
                // equals end and "" is returned; key "c" yields "x y".
                if(separator - start == encodedKey.length() && query.regionMatches(start, encodedKey, 0,
                        encodedKey.length())) {
                    if(separator == end) {
                        return "";
                    }

                    String encodedValue = query.substring(separator + 1, end);
                    String str = "";

                    try {
                        String temp = URLDecoder.decode(encodedValue, charset);
                        return temp;
                    } catch (UnsupportedEncodingException e) {
                        // An unsupported charset gives an empty string rather than null.
                        return str;
                    }
                }

                if(nextAmpersand == -1) {
                    return null;
                }

                start = nextAmpersand + 1;
            } while(true);
        }
    }

    public int code() {
        return this.code;
    }

    public String getHost() {
        return this.uri.getHost();
    }

    public String getLocation() {
        return this.location;
    }

    public String getQueryParameter(String key) {
        return this.findQueryParameter(key, this.charset);
    }

    public String getScheme() {
        return this.uri.getScheme();
    }

    public void setCharset(String aCharset) {
        this.charset = aCharset;
    }

    /**
     * 300–303, 307 and 308 count as redirects; 304 and every other code do not.
     */
    public boolean isRedirect() {
        switch(this.code) {
            case 300:
            case 301:
            case 302:
            case 303:
            case 307:
            case 308:
                return true;
            case 304:
            case 305:
            case 306:
            default:
                return false;
        }
    }

    /**
     * Without a request the response always counts as successful; otherwise only 2xx codes do, so
     * the -1 of an unparsed response fails.
     */
    public boolean isSuccessful() {
        return this.request != null?this.code >= 200 && this.code < 300:true;
    }

    public String message() {
        return this.message;
    }

    /**
     * Nothing to release: parseResponse() reads the body and closes the network response.
     */
    public void close() {
    }
}
