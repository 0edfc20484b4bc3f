/*
 * Shows one page of the introduction sequence, chosen by an index. newInstance stores the index in
 * the arguments bundle, and onCreate reads it back into position. onCreateView inflates the
 * layout, looks up the three views and lets renderUi fill them for that index. Indices 0, 1 and 2
 * each pick a picture, a title and a summary. Any other index leaves the layout's own content in
 * place.
 */
package com.peltenor.freewificonnect.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;

public class AppIntroFragment extends Fragment {

    public static final String POSITION = "position";
    /**
     * -1 means no page was given; renderUi has no case for it, so the views keep what the layout
     * defines.
     */
    int position = -1;
    TextView title;
    TextView summary;
    ImageView splashImg;


    /**
     * The index travels in the arguments bundle, not the constructor, because the framework
     * recreates fragments through the empty constructor and restores the bundle.
     */
    public static AppIntroFragment newInstance(int pos) {
        AppIntroFragment fragment = new AppIntroFragment();
        Bundle args = new Bundle();
        args.putInt(POSITION, pos);
        fragment.setArguments(args);
        return fragment;
    }

    public AppIntroFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both checks leave position at -1 when the fragment was built without newInstance.
        if (getArguments() != null) {
            if (getArguments().containsKey(POSITION)) {
                position = getArguments().getInt(POSITION);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_app_intro, container, false);
        title = (TextView) view.findViewById(R.id.title_text);
        summary = (TextView) view.findViewById(R.id.summary_text);
        splashImg = (ImageView) view.findViewById(R.id.spash_bg);
        // Must run after the three lookups above, since renderUi writes to every one of them.
        renderUi();
        return view;
    }

    private void renderUi() {
        // For example, newInstance(1) skips this case and shows guide_screen1 with the second
        // title and subtitle.
        if (position == 0) {
            splashImg.setImageResource(R.drawable.splash3);
            title.setText(R.string.title_splash_one);
            summary.setText(R.string.subtitle_splash_one);
        } else if (position == 1) {
            splashImg.setImageResource(R.drawable.guide_screen1);
            title.setText(R.string.title_splash_two);
            summary.setText(R.string.subtitle_splash_two);
        } else if (position == 2) {
            splashImg.setImageResource(R.drawable.guide_screen2);
            title.setText(R.string.title_splash_three);
            summary.setText(R.string.subtitle_splash_three);
        }
    }
}
