/*
 * Builds an alert dialog around the dialog_new_folder layout and passes the typed text to a
 * listener when OK is pressed, while subclasses decide which names pass. The OK state is set in
 * two places: once in onShow, because the dialog's buttons do not exist until it is shown, and
 * again after every edit. Cancel only closes the dialog.
 */
package com.peltenor.freewificonnect.fragment.filetransfer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.peltenor.freewificonnect.R;

/**
 * Asks for a name; OK is enabled only while validateName accepts the text.
 */
public abstract class NewItemFragment extends DialogFragment {

    /**
     * Null until setListener is called; OK then closes the dialog without reporting the name.
     */
    private OnNewFolderListener listener = null;

    public void setListener(@Nullable OnNewFolderListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_new_folder, null);
        final EditText editText = (EditText) view.findViewById(R.id.edit_text);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.picker_new_folder_text)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            // The text goes out exactly as typed, untrimmed; only the latest
                            // validateName result gated the button.
                            listener.onNewFolder(editText.getText().toString());
                        }
                    }
                })
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(validateName(editText.getText().toString()));
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits that arrive before the dialog is shown find no button yet; onShow then
                // sets the starting state.
                if (dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(validateName(s.toString()));
                }
            }
        });
        return dialog;
    }

    /**
     * Called with the current text when the dialog shows and again after each change; its result
     * enables or disables OK.
     */
    protected abstract boolean validateName(@Nullable String name);

    public interface OnNewFolderListener {
        void onNewFolder(@NonNull String name);
    }
}
