/*
 * Adapts a SortedList to a RecyclerView with one header row at position 0 ahead of all list items.
 * Creating, binding and typing rows are handed to a LogicHandler, so every list index is the
 * adapter position minus one.
 */
package com.peltenor.freewificonnect.adapter.filetransfer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.peltenor.freewificonnect.fragment.filetransfer.AbstractFilePickerFragment;

public class FileItemAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final LogicHandler<T> mLogic;
    /**
     * Null until setList, and while null the list shows no rows, not even the header.
     */
    protected SortedList<T> mList = null;

    public FileItemAdapter(@NonNull LogicHandler<T> logic) {
        mLogic = logic;
    }

    public void setList(@Nullable SortedList<T> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mLogic.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 0 is always the header, so the LogicHandler must build a HeaderViewHolder for
        // type 0; other rows are cast to DirViewHolder.
        if (position == 0) {
            mLogic.onBindHeaderViewHolder((AbstractFilePickerFragment.HeaderViewHolder) holder);
        } else {
            // Item rows are shifted by one: adapter position 3 binds list index 2.
            mLogic.onBindViewHolder((AbstractFilePickerFragment.DirViewHolder) holder, position - 1, mList.get(position - 1));
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return mLogic.getItemViewType(position - 1, mList.get(position - 1));
    }

    @Override
    public int getItemCount() {
        if (mList == null) {
            return 0;
        }
        // One extra row for the header, so a list of 3 items gives 4 rows.
        return mList.size() + 1;
    }

    @Nullable
    protected T getItem(int position) {
        if (position == 0) {
            // The header row has no item behind it.
            return null;
        }
        return mList.get(position - 1);
    }

}
