/*
 * Requests one runtime permission, and only when it is not yet granted.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {
    /**
     * Asks for the permission unless it is already granted.
     */
    public static void requestPermission(Activity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // The request code is always 1, so the activity's result callback cannot tell these
            // requests apart by code. The answer arrives later, not on return.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
        }
    }
}
