package com.peltenor.freewificonnect.fragment.filetransfer;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.util.SortedList;
import android.widget.Toast;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.helper.filetransfer.Utils;

import java.io.File;

/**
 * The picker over java.io.File. Picked files come back as file:// Uris, whose getPath() is the
 * file's path.
 */
public class FilePickerFragment extends AbstractFilePickerFragment<File> {

    public FilePickerFragment() {
    }

    @Override
    protected boolean isDir(@NonNull File item) {
        return item.isDirectory();
    }

    @NonNull
    @Override
    protected String getName(@NonNull File item) {
        return item.getName();
    }

    @NonNull
    @Override
    protected Uri toUri(@NonNull File item) {
        return Uri.fromFile(item);
    }

    @Nullable
    @Override
    protected File getParent(@NonNull File item) {
        return item.getParentFile();
    }

    @NonNull
    @Override
    protected File getPath(@NonNull String path) {
        return new File(path);
    }

    @NonNull
    @Override
    protected String getFullPath(@NonNull File item) {
        return item.getPath();
    }

    /**
     * Folders first, then by name ignoring case; only folders in folder mode. An unreadable folder
     * lists nothing.
     */
    @NonNull
    @Override
    protected SortedList<File> listFiles(@NonNull File dir) {
        SortedList<File> files = new SortedList<>(File.class, new SortedList.Callback<File>() {
            @Override
            public int compare(File f1, File f2) {
                // The folder test decides first, so a folder "b" sorts before a file "a" even
                // though its name comes later.
                if (f1.isDirectory() != f2.isDirectory()) {
                    return f1.isDirectory() ? -1 : 1;
                }
                return f1.getName().compareToIgnoreCase(f2.getName());
            }

            // The change callbacks do nothing because the list is fully built before refresh hands
            // it to the adapter through setList.
            @Override
            public void onChanged(int position, int count) {
            }

            @Override
            public boolean areContentsTheSame(File oldItem, File newItem) {
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areItemsTheSame(File item1, File item2) {
                return item1.equals(item2);
            }

            @Override
            public void onInserted(int position, int count) {
            }

            @Override
            public void onRemoved(int position, int count) {
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
            }
        });
        // File.listFiles returns null when dir is not a folder or cannot be read, which leaves the
        // list empty.
        File[] listed = dir.listFiles();
        if (listed != null) {
            for (File f : listed) {
                // In MODE_DIR files are left out; the other modes list everything.
                if (mode != MODE_DIR || f.isDirectory()) {
                    files.add(f);
                }
            }
        }
        return files;
    }

    @Override
    public void onNewFolder(@NonNull String name) {
        // The new folder goes inside the folder currently shown.
        File folder = new File(Utils.appendPath(mCurrentPath.getPath(), name));
        // mkdir returns false when the folder already exists, its parent is missing or creation is
        // not permitted; then a toast is shown and the view stays where it is.
        if (folder.mkdir()) {
            refresh(folder);
        } else {
            Toast.makeText(getActivity(), R.string.picker_create_folder_error_text, Toast.LENGTH_SHORT).show();
        }
    }
}
