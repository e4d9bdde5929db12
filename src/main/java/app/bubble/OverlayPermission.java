/*
 * Checks and requests the permission to draw over other apps, which a floating bubble needs from
 * API 23 on.
 */
package app.bubble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class OverlayPermission {
    public static final Integer REQUEST_CODE = 1201;

    public static boolean needsOverlayPermission(Context context) {

        // False below API 23, where no runtime grant is needed.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context);
    }

    public static void requestOverlayPermission(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && needsOverlayPermission(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            // Opens the settings screen for this package; the caller's onActivityResult receives
            // REQUEST_CODE 1201 and can call needsOverlayPermission again.
            context.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
