/*
 * Collects a Wi-Fi password in a single-field alert dialog and stores it against the network set
 * through setWifiModel. onCreateDialog builds the password field that the share listener later
 * reads, so the dialog must be created before the button can be handled. On share, a non-empty
 * password is written to the model, the model is saved locally as not yet uploaded, and it is sent
 * to the server only if it has both coordinates. If no model was set, the share button saves
 * nothing.
 */
package com.peltenor.freewificonnect.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.communication.FreeWifiManager;
import com.peltenor.freewificonnect.dao.WifiModel;

import java.util.Collections;

public class ShareDialogFragment extends DialogFragment {

    private EditText mEtPassword = null;
    private WifiModel mWifiModel = null;

    private DialogInterface.OnClickListener mOnShareClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // An empty password only shows a toast, and nothing is written to the model.
            if (mEtPassword.getText().toString().isEmpty()) {
                Toast.makeText(getActivity(), R.string.err_password_empty, Toast.LENGTH_LONG).show();
            } else if (mWifiModel != null) {
                mWifiModel.setPassword(mEtPassword.getText().toString());
                // The flag is cleared before insert(), so the saved row reads as not uploaded
                // until the server upload changes it.
                mWifiModel.setUploadedOnServer(false);
                mWifiModel.insert();

                // A network missing either coordinate is kept only locally; otherwise it is
                // uploaded as a one-element list.
                if (mWifiModel.getLongitude() != null && mWifiModel.getLatitude() != null) {
                    FreeWifiManager.uploadWifiDetailsToServer(Collections.singletonList(mWifiModel));
                }
            }
        }
    };

    public ShareDialogFragment() {
        // Required empty public constructor
    }

    public void setWifiModel(WifiModel wifiModel) {
        mWifiModel = wifiModel;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // set title
        builder.setTitle(R.string.share_alert_title);

        // The field is kept in a member because the share listener reads its text after the dialog
        // is shown.
        mEtPassword = new EditText(getActivity());
        mEtPassword.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        builder.setView(mEtPassword);
        builder.setPositiveButton(R.string.btn_title_share_wifi, mOnShareClickListener);
        // A null listener means cancel only dismisses the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }
}
