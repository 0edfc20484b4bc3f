/*
 * Shows an app logo made of two text views inflated from a layout into this LinearLayout, and lets
 * the caller recolor both at once.
 */
package com.peltenor.view;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltenor.R;

public class AppLogoView extends LinearLayout {

    private TextView mTvFirstLetter = null;
    private TextView mTvAllLetter = null;


    public AppLogoView(Context context) {
        this(context, null);
    }

    public AppLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.app_logo_view, this);
        // The lookups below depend on this inflation; without it both fields would be null and
        // setTextColor would fail.
        setGravity(Gravity.NO_GRAVITY);

        mTvFirstLetter = (TextView) findViewById(R.id.tv_first_letter);
        mTvAllLetter = (TextView) findViewById(R.id.tv_all_letter);
    }

    /**
     * Applies one ARGB color int, not a color resource id, to both text views.
     */
    public void setTextColor(@ColorInt int colorInt) {
        mTvFirstLetter.setTextColor(colorInt);
        mTvAllLetter.setTextColor(colorInt);
    }
}
