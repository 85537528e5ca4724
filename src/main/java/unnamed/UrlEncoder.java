package unnamed;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;

public class UrlEncoder {

    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A file name for a downloaded URL: the md5 of the URL, with the URL's extension (".jpg")
     * when keepExtension is set.
     */
    public static String toFileName(String url, boolean keepExtension) {
        String name;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            name = String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        if (keepExtension) {
            String path = url.replaceFirst("[?#].*$", "");
            int dot = path.lastIndexOf('.');
            if (dot > path.lastIndexOf('/') && path.length() - dot <= 5) {
                name += path.substring(dot);
            }
        }
        return name;
    }
}
