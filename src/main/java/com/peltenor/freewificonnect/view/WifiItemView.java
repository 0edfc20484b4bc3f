package com.peltenor.freewificonnect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.dao.WifiModel;

/**
 * One wifi row with a name, an optional state line, and either an icon or a share button.
 */
public class WifiItemView extends RelativeLayout {

    private ImageView mImageView = null;
    private Button mBtnShare = null;
    private TextView mTvName = null;
    private TextView mTvState = null;

    /**
     * Only the attribute constructor exists, so the view must be inflated from XML or built with
     * an AttributeSet.
     */
    public WifiItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Layout inflation at the very first.
        inflate(getContext(), R.layout.wifi_list_item, this);

        mImageView = (ImageView) findViewById(R.id.img_wifi_icon);
        mBtnShare = (Button) findViewById(R.id.btn_share_wifi);
        mTvName = (TextView) findViewById(R.id.tv_wifi_name);
        mTvState = (TextView) findViewById(R.id.tv_wifi_state);
    }

    /**
     * Setting wifi item name here.
     *
     * @param name wifi name
     */
    public void setName(String name) {
        mTvName.setText(name);
    }

    /**
     * Seting state of wifi here
     *
     * @param state wifi state
     */
    public void setState(String state) {
        // The state line is shown once a state is set, and nothing here hides it again.
        mTvState.setVisibility(VISIBLE);
        mTvState.setText(state);
    }

    /**
     * Storing WifiModel as a button tag
     *
     * @param wifiModel model contains all wifi related information
     */
    public void setWifiModel(WifiModel wifiModel) {
        // Keeps the model on the button so a click listener can read it back with getTag().
        mBtnShare.setTag(wifiModel);
    }

    /**
     * Setting onClickListener here to the share button
     *
     * @param listener user interaction listener
     */
    public void setOnButtonClickListener(OnClickListener listener) {
        // Setting a listener swaps the icon for the share button; without one the icon stays and
        // the button keeps its layout visibility.
        mImageView.setVisibility(GONE);
        mBtnShare.setVisibility(VISIBLE);
        mBtnShare.setOnClickListener(listener);
    }
}
