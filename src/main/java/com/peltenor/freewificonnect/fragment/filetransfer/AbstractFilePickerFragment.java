/*
 * Drives a generic folder browser: subclasses supply how to test, name, list and convert items of
 * type T, and this class handles navigation, selection and the result. setArgs stores the options
 * in the arguments Bundle, onCreate reads them back and resolves the start path, and onCreateView
 * builds the list and calls refresh, which shows one folder at a time. Row taps open folders or
 * toggle entries in mCheckedItems, and these stay checked while the user moves between folders. OK
 * turns the checked items into Uris for the OnFilePickedListener host, while the adapter calls
 * back into this class for view types, holders and binding.
 */
package com.peltenor.freewificonnect.fragment.filetransfer;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.util.SortedList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.adapter.filetransfer.DividerItemDecoration;
import com.peltenor.freewificonnect.adapter.filetransfer.FileItemAdapter;
import com.peltenor.freewificonnect.adapter.filetransfer.LogicHandler;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Browses a tree of T from a start path and hands the selected items to the host as Uris.
 * Selection is kept across folders and stops at maxItems.
 */
public abstract class AbstractFilePickerFragment<T> extends Fragment implements LogicHandler<T>, NewItemFragment.OnNewFolderListener {

    /**
     * MODE_FILE lets only files be checked, MODE_DIR only folders, and MODE_FILE_AND_DIR both;
     * isSelectable applies the mode.
     */
    public static final int MODE_FILE = 0;
    public static final int MODE_DIR = 1;
    public static final int MODE_FILE_AND_DIR = 2;

    private static final String KEY_START_PATH = "start_path", KEY_MODE = "mode", KEY_ALLOW_MULTIPLE = "allow_multiple",
            KEY_ALLOW_DIR_CREATE = "allow_dir_create", KEY_SINGLE_CLICK = "single_click", KEY_MAX_ITEMS = "max_items";

    protected T mCurrentPath;
    protected int mode = MODE_FILE;
    protected boolean allowMultiple, allowDirCreate, singleClick;
    /**
     * Upper bound on checked items; the default sets no practical limit.
     */
    protected int maxItems = Integer.MAX_VALUE;
    /**
     * Insertion order is kept, so onFilesPicked gets the Uris in the order the user checked them;
     * membership uses T's equals and hashCode.
     */
    protected final LinkedHashSet<T> mCheckedItems = new LinkedHashSet<>();

    private FileItemAdapter<T> mAdapter;
    private TextView mCurrentDirView;
    private Button mOkButton;
    /**
     * Stays null when the host context does not implement the interface; then cancel, OK and
     * single-click picks do nothing.
     */
    private OnFilePickedListener mListener;

    /**
     * Must be called before the fragment is added. New-file mode is not offered, so
     * allowExistingFile has no effect here.
     */
    public void setArgs(@Nullable String startPath, int mode, boolean allowMultiple, boolean allowDirCreate, boolean allowExistingFile, boolean singleClick, int maxItems) {
        // The options go in the arguments Bundle so they are still there when the fragment is
        // recreated; onCreate reads them back.
        Bundle b = new Bundle();
        b.putString(KEY_START_PATH, startPath);
        b.putInt(KEY_MODE, mode);
        b.putBoolean(KEY_ALLOW_MULTIPLE, allowMultiple);
        b.putBoolean(KEY_ALLOW_DIR_CREATE, allowDirCreate);
        b.putBoolean(KEY_SINGLE_CLICK, singleClick);
        b.putInt(KEY_MAX_ITEMS, maxItems);
        setArguments(b);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFilePickedListener) {
            mListener = (OnFilePickedListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            // Missing keys fall back to file mode, false flags and no item limit.
            mode = b.getInt(KEY_MODE, MODE_FILE);
            allowMultiple = b.getBoolean(KEY_ALLOW_MULTIPLE);
            allowDirCreate = b.getBoolean(KEY_ALLOW_DIR_CREATE);
            singleClick = b.getBoolean(KEY_SINGLE_CLICK);
            maxItems = b.getInt(KEY_MAX_ITEMS, Integer.MAX_VALUE);
            // A missing or null start path becomes "/".
            mCurrentPath = getPath(b.getString(KEY_START_PATH, "/"));
        } else {
            mCurrentPath = getPath("/");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_picker, container, false);
        mCurrentDirView = (TextView) view.findViewById(R.id.picker_current_dir);

        RecyclerView list = (RecyclerView) view.findViewById(R.id.picker_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.file_picker_divider)));
        // The adapter gets this fragment as its LogicHandler and calls back into it for view
        // types, holders and binding.
        mAdapter = new FileItemAdapter<>(this);
        list.setAdapter(mAdapter);

        View newFolderBtn = view.findViewById(R.id.picker_new_folder);
        newFolderBtn.setVisibility(allowDirCreate ? View.VISIBLE : View.GONE);
        newFolderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewFolderFragment.showDialog(getFragmentManager(), AbstractFilePickerFragment.this);
            }
        });
        view.findViewById(R.id.picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onCancelled();
            }
        });
        mOkButton = (Button) view.findViewById(R.id.picker_ok);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickOk();
            }
        });

        // The first listing; refresh needs the path view, adapter and OK button set above, so it
        // can only run after this point.
        refresh(mCurrentPath);
        return view;
    }

    /**
     * Shows the content of dir. The selection is kept.
     */
    protected void refresh(@NonNull T dir) {
        // Navigation also goes through here: header and folder taps call refresh with the folder
        // to show.
        mCurrentPath = dir;
        mCurrentDirView.setText(getFullPath(dir));
        mAdapter.setList(listFiles(dir));
        // OK is enabled whenever anything is checked, including items checked in other folders.
        mOkButton.setEnabled(!mCheckedItems.isEmpty());
    }

    private void onClickOk() {
        // Nothing is sent without a listener to receive it or a checked item.
        if (mListener == null || mCheckedItems.isEmpty()) {
            return;
        }
        if (allowMultiple) {
            List<Uri> uris = new ArrayList<>();
            for (T item : mCheckedItems) {
                uris.add(toUri(item));
            }
            mListener.onFilesPicked(uris);
        } else {
            // In single mode toggle keeps at most one item checked, so the first item is the only
            // one.
            mListener.onFilePicked(toUri(mCheckedItems.iterator().next()));
        }
    }

    private boolean isSelectable(T item) {
        // Example: in MODE_FILE a folder gives false and a file true; in MODE_FILE_AND_DIR both
        // give true.
        return isDir(item) ? mode != MODE_FILE : mode != MODE_DIR;
    }

    private void toggle(T item) {
        // A checked item is unchecked by removing it; only an item that was not checked goes on to
        // be added.
        if (!mCheckedItems.remove(item)) {
            // In single mode, checking a new item replaces the one checked before.
            if (!allowMultiple) {
                mCheckedItems.clear();
            }
            // Example: with maxItems 2 and two items checked, a third is refused with a toast. The
            // check runs after the clear, so single mode with maxItems of 1 or more always accepts
            // the new item.
            if (mCheckedItems.size() < maxItems) {
                mCheckedItems.add(item);
            } else {
                Toast.makeText(getActivity(), getString(R.string.picker_max_items_text, maxItems), Toast.LENGTH_SHORT).show();
            }
        }
        mOkButton.setEnabled(!mCheckedItems.isEmpty());
        // Redraws every row so each checkbox matches the set, including a row whose item was just
        // cleared in single mode.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View type 0 gets the header layout and any other type the row layout; getItemViewType
        // returns 1 for items.
        if (viewType == 0) {
            return new HeaderViewHolder(inflater.inflate(R.layout.file_picker_header, parent, false));
        }
        return new DirViewHolder(inflater.inflate(R.layout.file_picker_item, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder) {
        // The header always reads "..", and a tap at the root does nothing.
    }

    @Override
    public void onBindViewHolder(DirViewHolder viewHolder, int position, T item) {
        viewHolder.item = item;
        viewHolder.icon.setImageResource(isDir(item) ? R.drawable.ic_picker_folder : R.drawable.ic_picker_file);
        viewHolder.text.setText(getName(item));
        // Rows that the mode does not allow to be selected show no checkbox.
        viewHolder.checkbox.setVisibility(isSelectable(item) ? View.VISIBLE : View.GONE);
        viewHolder.checkbox.setChecked(mCheckedItems.contains(item));
    }

    @Override
    public int getItemViewType(int position, T item) {
        // Folders and files share one row layout; 0 belongs to the header.
        return 1;
    }

    protected abstract boolean isDir(@NonNull T item);

    @NonNull
    protected abstract String getName(@NonNull T item);

    @NonNull
    protected abstract Uri toUri(@NonNull T item);

    /**
     * Null at the root.
     */
    @Nullable
    protected abstract T getParent(@NonNull T item);

    @NonNull
    protected abstract T getPath(@NonNull String path);

    @NonNull
    protected abstract String getFullPath(@NonNull T item);

    @NonNull
    protected abstract SortedList<T> listFiles(@NonNull T dir);

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View v) {
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes up one level; at the root getParent returns null and the tap is
                    // ignored.
                    T parent = getParent(mCurrentPath);
                    if (parent != null) refresh(parent);
                }
            });
        }
    }

    public class DirViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView text;
        public CheckBox checkbox;
        /**
         * The item bound to this holder, set in onBindViewHolder; the listeners read it when a
         * click happens, so a recycled holder acts on its current item.
         */
        public T item;

        public DirViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.item_icon);
            text = (TextView) v.findViewById(R.id.item_text);
            checkbox = (CheckBox) v.findViewById(R.id.item_check);
            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(item);
                }
            });
            // When a row is tapped, a folder always opens, a selectable file is either picked at
            // once or toggled, and any other item is ignored.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a folder row always opens it, even in folder mode; folders are
                    // checked through their checkbox.
                    if (isDir(item)) {
                        refresh(item);
                    } else if (isSelectable(item)) {
                        // With single click and single selection, tapping a file returns it at
                        // once, without going through mCheckedItems, the OK button or maxItems.
                        if (singleClick && !allowMultiple) {
                            if (mListener != null) mListener.onFilePicked(toUri(item));
                        } else {
                            toggle(item);
                        }
                    }
                }
            });
        }
    }

    /**
     * Host callbacks: onFilePicked for single selection and single-click picks, onFilesPicked when
     * allowMultiple is set, and onCancelled from the cancel button.
     */
    public interface OnFilePickedListener {
        void onFilePicked(@NonNull Uri file);

        void onFilesPicked(@NonNull List<Uri> files);

        void onCancelled();
    }
}
