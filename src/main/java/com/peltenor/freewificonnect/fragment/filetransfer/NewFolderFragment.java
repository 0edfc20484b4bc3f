/*
 * Dialog for naming a new folder. It accepts a name only when Utils.isValidFileName approves it;
 * the rest of its behaviour comes from NewItemFragment.
 */
package com.peltenor.freewificonnect.fragment.filetransfer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import com.peltenor.freewificonnect.helper.filetransfer.Utils;

public class NewFolderFragment extends NewItemFragment {

    private static final String TAG = "new_folder_fragment";

    /**
     * Creates a new dialog on every call, attaches the listener, which may be null, and shows it
     * in the given manager under a fixed tag.
     */
    public static void showDialog(
            @NonNull FragmentManager fragmentManager,
            @Nullable OnNewFolderListener listener) {

        NewFolderFragment dialog = new NewFolderFragment();
        dialog.setListener(listener);
        dialog.show(fragmentManager, TAG);
    }

    @Override
    protected boolean validateName(@Nullable String name) {
        return Utils.isValidFileName(name);
    }
}
