package com.peltenor.freewificonnect.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.dao.WifiModel;

/**
 * Custom view used as dialog content for entering a wifi password.
 */
public class WiFiAlertView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    /**
     * The views found in the constructor are non-null for the life of the view; mPositiveButton
     * stays null until setPosititveAlertButton is called.
     */
    private TextView mTvSignalStrength = null;
    private TextView mTvSecurity = null;
    private EditText mEtPassword = null;
    private Button mPositiveButton = null;

    /**
     * Constructor of class
     *
     * @param context activity context
     */
    public WiFiAlertView(Context context) {
        super(context);
        inflate(context, R.layout.wifi_alert_view, this);

        // view initialization
        mTvSignalStrength = (TextView) findViewById(R.id.tv_signal_strength);
        mTvSecurity = (TextView) findViewById(R.id.tv_security);
        mEtPassword = (EditText) findViewById(R.id.et_password);

        // show the password button
        CheckBox cbShowHide = (CheckBox) findViewById(R.id.check_show_password);
        cbShowHide.setOnCheckedChangeListener(this);

        // mTextWatcher is already set here because field initialisers run before the rest of the
        // constructor body.
        mEtPassword.addTextChangedListener(mTextWatcher);
    }
    private TextWatcher mTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(mPositiveButton != null) {
                // The button only changes when the text changes: 7 characters disable it and 8
                // enable it, so its state before any typing is left to the caller.
                mPositiveButton.setEnabled(s.length()>=8);
            }
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // Changing the input type can move the cursor, so it is put back at the end of the text.
        mEtPassword.setSelection(getPassword().length());
    }

    /**
     * Showing signal strength and security of the wifi
     *
     * @param wifiModel given wifi model
     */
    public void setData(WifiModel wifiModel) {
        // The level is turned into a string first, since setText with an int would look it up as a
        // resource id.
        mTvSignalStrength.setText("" + wifiModel.getLevel());
        mTvSecurity.setText(wifiModel.getCapability());
    }

    /**
     * Get user password
     * @return string user password
     */
    public String getPassword() {
        return mEtPassword.getText().toString();
    }

    /**
     * Setting positive alert button, enabled only for passwords of at least 8 characters.
     *
     * @param positiveButton button to enable or disable.
     */
    public void setPosititveAlertButton(Button positiveButton) {
        mPositiveButton = positiveButton;
    }
}
