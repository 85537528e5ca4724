/*
 * Holds the settings of one HTTP request: address, method, charset, referrer, cookies, headers and
 * form params, plus switches for redirects, content-type checks, certificate checks, compression,
 * user agent and retrying on not found. RequestBuilder gathers these with chained setters, and
 * build() hands them over; after that the request exposes only getters. newBuilder() works the
 * other way, seeding a fresh builder from an existing request so that a changed copy can be built.
 * Sending the request, and acting on these switches, is up to the code that reads the getters.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Request settings that can only be created through RequestBuilder.build(). The constructor keeps
 * the builder's maps and list by reference, so changes made through that builder after build()
 * also show up in this request.
 */
public class SiteRequest {

    private String url;
    private String tag;
    private String method;
    private String charset;
    private String referrer;      // referrer
    private Map<String, String> cookies;
    private ArrayList<FormParam> formParams;
    private Map<String, String> headers;

    private boolean followRedirects;
    private boolean ignoreContentType;
    private boolean validateCerts;
    private boolean hasFormParams;
    private String userAgent;
    private boolean noCompression;
    private boolean retryOnNotFound;

    /**
     * Copies every builder field one to one and applies no defaults of its own. The request holds
     * exactly what the builder held when build() was called, except that the collections stay
     * shared.
     */
    private SiteRequest(RequestBuilder builder) {
        this.url = builder.url;
        this.tag = builder.tag;
        this.method = builder.method;
        this.charset = builder.charset;
        this.referrer = builder.referrer;
        this.cookies = builder.cookies;
        this.formParams = builder.formParams;
        this.headers = builder.headers;
        this.followRedirects = builder.followRedirects;
        this.ignoreContentType = builder.ignoreContentType;
        this.validateCerts = builder.validateCerts;
        this.hasFormParams = builder.hasFormParams;
        this.userAgent = builder.userAgent;
        this.noCompression = builder.noCompression;
        this.retryOnNotFound = builder.retryOnNotFound;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    public boolean isNoCompression() {
        return this.noCompression;
    }

    public boolean isRetryOnNotFound() {
        return this.retryOnNotFound;
    }

    public String getCharset() {
        return this.charset;
    }

    /**
     * Returns the shared map itself, so a caller's changes reach this request and the builder it
     * came from.
     */
    public Map<String, String> getCookies() {
        return this.cookies;
    }

    public boolean isFollowRedirects() {
        return this.followRedirects;
    }

    public Map<String, String> getHeaders() {
        return this.headers;
    }

    public boolean hasFormParams() {
        return this.hasFormParams;
    }

    public boolean isValidateCerts() {
        return this.validateCerts;
    }

    /**
     * Also the shared list, so adding to it changes this request without touching hasFormParams.
     */
    public ArrayList<FormParam> getFormParams() {
        return this.formParams;
    }

    /**
     * Returns a builder preloaded with this request's values. The tag is not copied, and the
     * cookies and headers are copied into the builder's own maps.
     */
    public RequestBuilder newBuilder() {
        RequestBuilder b = new RequestBuilder();
        // The chain copies every field except tag and form params. addCookies and addHeaders
        // putAll into the new builder's own maps. Example: a request whose headers are {A: 1}
        // gives a builder whose map equals {A: 1} but is a different object, so adding B to the
        // builder leaves the old request unchanged.
        b.setUrl(this.url).setMethod(this.method).setCharset(this.charset).setReferrer(this.referrer).addCookies
                (this.cookies).setFollowRedirects(this.followRedirects).setIgnoreContentType(this
                .ignoreContentType).setValidateCerts(this.validateCerts).addHeaders(this.headers).userAgent(this.userAgent).noCompression(this.noCompression)
                .retryOnNotFound(this.retryOnNotFound);
        // Form params are added only when the list is non-empty. addFormParams() always sets
        // hasFormParams, so this check keeps the flag false when there are no form params.
        if(!this.formParams.isEmpty()) {
            // The entries are copied into the builder's fresh list, so the new request gets its
            // own list that holds the same FormParam objects.
            b.addFormParams(this.formParams);
        }

        return b;
    }

    public String getMethod() {
        return this.method;
    }

    public String getTag() {
        return this.tag;
    }

    public boolean isIgnoreContentType() {
        return this.ignoreContentType;
    }

    public String getUrl() {
        return this.url;
    }

    public String getReferrer() {
        return this.referrer;
    }

    public static class RequestBuilder {

        private String url;
        private String tag;
        private String method;
        private String charset;
        private String referrer;      // referrer
        private Map<String, String> cookies;
        private ArrayList<FormParam> formParams;
        private Map<String, String> headers;

        private boolean followRedirects;
        private boolean ignoreContentType;
        private boolean validateCerts;
        private boolean hasFormParams;
        private String userAgent;
        private boolean noCompression;
        /**
         * This is the only switch with a field initializer; the others get their defaults in the
         * constructor, and noCompression stays false.
         */
        private boolean retryOnNotFound = true;

        /**
         * Defaults: follow redirects, check the content type and validate certificates. The
         * collections start empty, so the add methods never hit null.
         */
        public RequestBuilder() {
            this.followRedirects = true;
            this.ignoreContentType = false;
            this.validateCerts = true;
            this.hasFormParams = false;
            this.formParams = new ArrayList();
            this.cookies = new HashMap();
            this.headers = new HashMap();
        }

        /**
         * url is the only value that is checked. method, charset, referrer and tag may still be
         * null.
         */
        public SiteRequest build() {
            if(this.url == null) {
                throw new IllegalArgumentException("url is null");
            } else {
                return new SiteRequest(this);
            }
        }

        /**
         * Sets hasFormParams even when the list is empty. A null list throws from addAll.
         */
        public RequestBuilder addFormParams(List<FormParam> _formParams) {
            this.formParams.addAll(_formParams);
            this.hasFormParams = true;
            return this;
        }

        /**
         * The varargs are wrapped as a fixed list. Calling with no arguments still sets
         * hasFormParams to true.
         */
        public RequestBuilder addFormParam(FormParam... _formParams) {
            return this.addFormParams(Arrays.asList(_formParams));
        }

        public RequestBuilder addCookie(String key, String value) {
            // A repeated key replaces the earlier value.
            this.cookies.put(key, value);
            return this;
        }

        public RequestBuilder addHeader(String key, String value) {
            this.headers.put(key, value);
            return this;
        }

        public RequestBuilder setFollowRedirects(boolean follow) {
            this.followRedirects = follow;
            return this;
        }

        public RequestBuilder setValidateCerts(boolean val) {
            this.validateCerts = val;
            return this;
        }

        /**
         * Changes the flag without touching the form param list, so the flag and the list can
         * disagree.
         */
        public RequestBuilder setHasFormParams(boolean has) {
            this.hasFormParams = has;
            return this;
        }

        public RequestBuilder setIgnoreContentType(boolean ignore) {
            this.ignoreContentType = ignore;
            return this;
        }

        public RequestBuilder setCharset(String _charset) {
            this.charset = _charset;
            return this;
        }

        public RequestBuilder setMethod(String _method) {
            this.method = _method;
            return this;
        }

        public RequestBuilder setTag(String _tag) {
            this.tag = _tag;
            return this;
        }

        public RequestBuilder setUrl(String _url) {
            this.url = _url;
            return this;
        }

        public RequestBuilder setReferrer(String _referrer) {
            this.referrer = _referrer;
            return this;
        }

        /**
         * Keys already present are overwritten by the incoming values.
         */
        public RequestBuilder addCookies(Map<String, String> _cookies) {
            this.cookies.putAll(_cookies);
            return this;
        }

        /**
         * Same overwrite rule as addCookies; a null map throws NullPointerException from putAll.
         */
        public RequestBuilder addHeaders(Map<String, String> _headers) {
            this.headers.putAll(_headers);
            return this;
        }

        /**
         * null is accepted and is copied as it is by build() and newBuilder().
         */
        public RequestBuilder userAgent(String ua) {
            this.userAgent = ua;
            return this;
        }

        public RequestBuilder noCompression(boolean no) {
            this.noCompression = no;
            return this;
        }

        public RequestBuilder retryOnNotFound(boolean retry) {
            this.retryOnNotFound = retry;
            return this;
        }

        /**
         * false adds nothing, and it does not remove an X-Requested-With header added earlier.
         */
        public RequestBuilder ajax(boolean ajax) {
            return ajax ? addHeader("X-Requested-With", "XMLHttpRequest") : this;
        }

        public RequestBuilder host(String host) {
            // Goes through addHeader, so a later host call or an addHeaders map containing "Host"
            // replaces this value.
            return addHeader("Host", host);
        }
    }
}
