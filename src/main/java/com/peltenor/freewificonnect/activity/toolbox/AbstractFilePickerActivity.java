/*
 * Reads the picker options from the starting intent, asks the subclass for a fragment built from
 * them and hosts it in file_picker_frame. The fragment reports back through OnFilePickedListener.
 * Each of its callbacks sets the activity result and finishes. Subclasses choose only the fragment
 * and the item type T.
 */
package com.peltenor.freewificonnect.activity.toolbox;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.fragment.filetransfer.AbstractFilePickerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the picker fragment built from the intent's options and returns what it picked: one Uri
 * as data, or several (EXTRA_ALLOW_MULTIPLE set) as ClipData, or as "nononsense.intent.PATHS"
 * below API 16.
 */
public abstract class AbstractFilePickerActivity<T> extends AppCompatActivity implements AbstractFilePickerFragment.OnFilePickedListener {

    public static final String EXTRA_START_PATH = "nononsense.intent.START_PATH";
    public static final String EXTRA_MODE = "nononsense.intent.MODE";
    public static final String EXTRA_ALLOW_CREATE_DIR = "nononsense.intent.ALLOW_CREATE_DIR";
    public static final String EXTRA_SINGLE_CLICK = "nononsense.intent.SINGLE_CLICK";
    public static final String EXTRA_ALLOW_EXISTING_FILE = "android.intent.extra.ALLOW_EXISTING_FILE";
    public static final String EXTRA_PATHS = "nononsense.intent.PATHS";
    public static final String EXTRA_MAX_ALLOWED_COUNT = "MAX_ALLOWED_COUNT";
    private static final String TAG = "filepicker_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_picker);

        // After a rotation the fragment manager restores the tagged fragment, so creating another
        // here would add a second picker and lose the first one's state.
        if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            Intent intent = getIntent();
            // Missing extras default to MODE_FILE, single selection, no folder creation, existing
            // files allowed, single click off and no limit on the count (Integer.MAX_VALUE).
            AbstractFilePickerFragment<T> fragment = getFragment(intent.getStringExtra(EXTRA_START_PATH),
                    intent.getIntExtra(EXTRA_MODE, AbstractFilePickerFragment.MODE_FILE),
                    intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false),
                    intent.getBooleanExtra(EXTRA_ALLOW_CREATE_DIR, false),
                    intent.getBooleanExtra(EXTRA_ALLOW_EXISTING_FILE, true),
                    intent.getBooleanExtra(EXTRA_SINGLE_CLICK, false),
                    intent.getIntExtra(EXTRA_MAX_ALLOWED_COUNT, Integer.MAX_VALUE));
            getSupportFragmentManager().beginTransaction().replace(R.id.file_picker_frame, fragment, TAG).commit();
        }
    }

    protected abstract AbstractFilePickerFragment<T> getFragment(@Nullable String startPath, int mode, boolean allowMultiple,
            boolean allowDirCreate, boolean allowExistingFile, boolean singleClick, int maxItems);

    @Override
    public void onFilePicked(@NonNull Uri file) {
        Intent data = new Intent();
        data.setData(file);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onFilesPicked(@NonNull List<Uri> files) {
        Intent data = new Intent();
        // This flag marks the result as a multi-item answer, so the receiver reads ClipData or
        // EXTRA_PATHS rather than getData.
        data.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ClipData clip = null;
            for (Uri file : files) {
                if (clip == null) {
                    // The first Uri creates the ClipData, with no MIME types, and later Uris are
                    // appended to it in list order.
                    clip = new ClipData("Paths", new String[]{}, new ClipData.Item(file));
                } else {
                    clip.addItem(new ClipData.Item(file));
                }
            }
            data.setClipData(clip);
        } else {
            // Below API 16 the Uris travel as their string forms in an ArrayList extra, keeping
            // the same order.
            ArrayList<String> paths = new ArrayList<>();
            for (Uri file : files) {
                paths.add(file.toString());
            }
            data.putStringArrayListExtra(EXTRA_PATHS, paths);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onCancelled() {
        // A cancelled pick returns no data Intent.
        setResult(RESULT_CANCELED);
        finish();
    }
}
