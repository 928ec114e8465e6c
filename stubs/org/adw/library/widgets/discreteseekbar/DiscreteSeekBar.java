package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Stand-in for the DiscreteSeekBar widget of org.adw.library (discrete-seekbar), which no
 * registry serves. It holds only what this app calls; the framework's SeekBar does the work, and
 * its range comes from android:max in the layout.
 */
public class DiscreteSeekBar extends SeekBar {

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Below API 21 this stub leaves the track colour as it was, unlike the library's
     * DiscreteSeekBar, which draws its own track and recolours it on every API level.
     */
    public void setTrackColor(int color) {
        // Tint lists came with API 21; older devices keep the theme's track colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setProgressTintList(ColorStateList.valueOf(color));
        }
    }
}
