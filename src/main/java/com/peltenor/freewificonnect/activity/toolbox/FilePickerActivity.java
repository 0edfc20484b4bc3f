/*
 * Gives the generic file picker a fragment that browses the local file system, passing every
 * picker option through unchanged.
 */
package com.peltenor.freewificonnect.activity.toolbox;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.support.annotation.Nullable;

import com.peltenor.freewificonnect.fragment.filetransfer.AbstractFilePickerFragment;
import com.peltenor.freewificonnect.fragment.filetransfer.FilePickerFragment;

import java.io.File;

/**
 * Suppresses the lint warning about an activity missing from the manifest.
 */
@SuppressLint("Registered")
public class FilePickerActivity extends AbstractFilePickerActivity<File> {
    @Override
    protected AbstractFilePickerFragment<File> getFragment(
            final @Nullable String startPath, int mode, boolean allowMultiple, boolean allowDirCreate, boolean allowExistingFile, boolean singleClick, int maxItems) {
        AbstractFilePickerFragment<File> fragment = new FilePickerFragment();

        // A null start path falls back to the external storage root.
        fragment.setArgs(startPath != null ? startPath : Environment.getExternalStorageDirectory().getPath(), mode, allowMultiple, allowDirCreate, allowExistingFile, singleClick, maxItems);

        return fragment;
    }
}
