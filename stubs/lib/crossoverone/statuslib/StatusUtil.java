// Stand-in for statuslib's StatusUtil: sets the window's status bar colour and system UI flags.
package crossoverone.statuslib;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class StatusUtil {
    private StatusUtil() {
    }

    /**
     * @param isTransparent lay the content out under the status bar
     * @param isBlackText   dark status bar icons (Android 6.0 and later)
     */
    public static void setSystemStatus(Activity activity, boolean isTransparent, boolean isBlackText) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        int layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        flags = isTransparent ? flags | layoutFlags : flags & ~layoutFlags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = isBlackText ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Paints the status bar in the given ARGB colour (0 = transparent); Android 5.0 and later.
     */
    public static void setUseStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
