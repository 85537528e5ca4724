/*
 * Stands in for XDroidMvp's NetError (cn.droidlover.xdroidmvp.net), not served by any registry
 * here: the failure that the app's subscribers hand to their error callbacks, carrying the message
 * or the cause of a failed request.
 */
package cn.droidlover.xdroidmvp.net;

public class NetError extends Exception {

    public NetError(String message) {
        super(message);
    }

    public NetError(Throwable cause) {
        super(cause);
    }
}
