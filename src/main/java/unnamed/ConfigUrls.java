/*
 * Holds fixed page addresses made by appending config/html or config/json paths to
 * ApiProvider.baseUrl; the values are set once, when the class initializes.
 */
package unnamed;

public class ConfigUrls {
    public static final String INVITE_URL = ApiProvider.baseUrl + "config/html/INVITE";

    public static final String ABOUT_US_URL = ApiProvider.baseUrl + "config/html/ABOUT_US";

    public static final String REGISTER_CONTENT_URL = ApiProvider.baseUrl + "config/json/REGISTER_CONTENT";

    public static final String HELP_URL = ApiProvider.baseUrl + "config/html/HELP";

    public static final String ABOUT_TICKET_URL = ApiProvider.baseUrl + "config/html/ABOUT_TICKET";
}
