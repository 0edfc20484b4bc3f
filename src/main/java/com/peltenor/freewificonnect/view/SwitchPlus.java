/*
 * Switch whose thumb and track are tinted by checked state: each setChecked call first updates the
 * state in the base class, then reapplies the tints. The thumb tint is the same in both states;
 * only the track tint changes.
 */
package com.peltenor.freewificonnect.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

public class SwitchPlus extends SwitchCompat {
    //Customise the tint of Switch thumb and track in ON and OFF state using this class

    public SwitchPlus(Context context) {
        super(context);
    }

    public SwitchPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        changeColor(checked);
    }

    private void changeColor(boolean isChecked){
        // Below API 16 no tint is applied and the default switch colours remain.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int thumbTint, trackTint;

            if(isChecked) {
                // Alpha 0xF0 is 240 of 255, leaving the thumb slightly translucent.
                thumbTint = Color.argb(0xF0, 94, 95, 99);
                trackTint = Color.argb(0xFF, 142, 198, 63);
            }
            else {
                thumbTint = Color.argb(0xF0, 94, 95, 99);
                trackTint = Color.argb(0xFF, 252, 176, 40);
            }

            Drawable drawableThumb = this.getThumbDrawable();
            Drawable drawableTrack = this.getTrackDrawable();

            try {
                if (drawableThumb != null) {
                    // MULTIPLY multiplies the drawable's own colours by the tint, so its shape and
                    // shading stay visible.
                    getThumbDrawable().setColorFilter(thumbTint, PorterDuff.Mode.MULTIPLY);
                }

                if (drawableTrack != null) {
                    getTrackDrawable().setColorFilter(trackTint, PorterDuff.Mode.MULTIPLY);
                }
            } catch (NullPointerException n) {
                n.printStackTrace();
            }

        }
    }


}
