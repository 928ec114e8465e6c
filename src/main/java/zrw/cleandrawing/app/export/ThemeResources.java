/*
 * Picks framework dialog themes by platform level: Holo light styles before Lollipop, and
 * device-default or Material light styles from Lollipop on. MainActivity uses them for its brush
 * size and new-canvas dialogs.
 */
package zrw.cleandrawing.app.export;

import android.os.Build;

public class ThemeResources {
    public static Integer getDialogThemeNoActionBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth;
        } else {
            return android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar;
        }
    }

    public static Integer getDialogTheme() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return android.R.style.Theme_Holo_Light_Dialog;
        } else {
            return android.R.style.Theme_Material_Light_Dialog;
        }
    }
}
