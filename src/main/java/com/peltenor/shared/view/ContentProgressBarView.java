/*
 * Wraps a progress bar and a message label, inflated into this FrameLayout, and shows or hides
 * them together.
 */
package com.peltenor.shared.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltenor.shared.R;

/**
 * Content centered Progress View
 */
public class ContentProgressBarView extends FrameLayout {

    private ProgressBar mProgressBar = null;
    private TextView mTvProgressMessage = null;

    public ContentProgressBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inflation must come before the lookups below, since both child views exist only in the
        // inflated layout.
        inflate(context, R.layout.content_progress_bar_view, this);

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mTvProgressMessage = (TextView) findViewById(R.id.tv_progress_message);
    }

    public ContentProgressBarView(Context context) {
        this(context, null);
    }

    public void show() {
        mProgressBar.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden view takes no space in its parent.
     */
    public void hide() {
        mProgressBar.setVisibility(GONE);
        setVisibility(GONE);
    }

    /**
     * Takes a string resource id, not literal text.
     */
    public void setText(@StringRes int pResId) {
        mTvProgressMessage.setText(pResId);
    }
}
