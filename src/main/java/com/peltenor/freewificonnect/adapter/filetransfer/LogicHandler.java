package com.peltenor.freewificonnect.adapter.filetransfer;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.peltenor.freewificonnect.fragment.filetransfer.AbstractFilePickerFragment;

/**
 * What FileItemAdapter asks of the picker: the holders, their binding and the item view types.
 */
public interface LogicHandler<T> {

    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    void onBindHeaderViewHolder(AbstractFilePickerFragment<T>.HeaderViewHolder viewHolder);

    void onBindViewHolder(AbstractFilePickerFragment<T>.DirViewHolder viewHolder, int position, T item);

    /**
     * Never 0, which is the header's type.
     */
    int getItemViewType(int position, T item);
}
