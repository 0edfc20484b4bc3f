package com.peltenor.freewificonnect.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.enums.PlacedDialogAction;

/**
 * Consent dialog for location research: terms and privacy links, accept and cancel. The listener
 * is read at click time, so it may be set after show().
 */
public class PlacedDialog extends Dialog implements View.OnClickListener {

    public PlacedDialogListener onActionListener;

    public PlacedDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_placed);
        findViewById(R.id.btn_terms).setOnClickListener(this);
        findViewById(R.id.btn_privacy).setOnClickListener(this);
        findViewById(R.id.btn_accept).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        PlacedDialogAction action;
        if (v.getId() == R.id.btn_terms) {
            action = PlacedDialogAction.TERMS;
        } else if (v.getId() == R.id.btn_privacy) {
            action = PlacedDialogAction.PRIVACY;
        } else if (v.getId() == R.id.btn_accept) {
            action = PlacedDialogAction.ACCEPT;
        } else {
            action = PlacedDialogAction.CANCEL;
        }
        // Accept and cancel end the dialog; the links leave it open.
        if (action == PlacedDialogAction.ACCEPT || action == PlacedDialogAction.CANCEL) {
            dismiss();
        }
        if (onActionListener != null) {
            onActionListener.onActionReceived(action);
        }
    }

    public interface PlacedDialogListener {
        void onActionReceived(PlacedDialogAction action);
    }
}
