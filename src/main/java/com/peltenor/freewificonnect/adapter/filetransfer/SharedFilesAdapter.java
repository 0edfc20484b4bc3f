/*
 * Backs a ListView of files being sent or received, one row per SharedFile. Each row shows the
 * name and either a progress bar with a cancel button or a finished status. Cancel taps are posted
 * as events on the default EventBus for whatever handles transfers. Tapping a finished file opens
 * it in another app by MIME type.
 */
package com.peltenor.freewificonnect.adapter.filetransfer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.events.filetransfer.CancelTransferEvent;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;
import com.peltenor.freewificonnect.model.filetransfer.SharedFile;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SharedFilesAdapter extends BaseAdapter {

    /**
     * Shared with the caller by reference, so progress changes show only after the adapter is told
     * to redraw.
     */
    private ArrayList<SharedFile> sharedFiles;
    private Context context;
    private LayoutInflater layoutInflater;

    public SharedFilesAdapter(Context ctx, ArrayList<SharedFile> files) {
        this.context = ctx;
        this.sharedFiles = files;
        this.layoutInflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return this.sharedFiles != null ? this.sharedFiles.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public SharedFile getItem(int position) {
        return this.sharedFiles.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Holder holder;

        // Recycled rows keep their Holder as the view tag, so findViewById runs only when a row is
        // first inflated.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.shared_file_item, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final SharedFile sharedFile = getItem(position);
        // The display name joins name and extension, so "photo" and "jpg" show as "photo.jpg".
        holder.fileName.setText(sharedFile.getFileName() + "." + sharedFile.getFileExtension());

        // WAITING shows a spinning bar and cancel, COMPLETED shows the status text only, and every
        // other status shows a bar filled to the transfer percent plus cancel.
        if (sharedFile.getFileStatus() == SharedFile.FileStatus.WAITING) {
            holder.cancelBtn.setVisibility(View.VISIBLE);
            holder.fileProgress.setIndeterminate(true);
            holder.fileProgress.setVisibility(View.VISIBLE);
            holder.fileStatus.setVisibility(View.GONE);
        } else if (sharedFile.getFileStatus() == SharedFile.FileStatus.COMPLETED) {
            holder.cancelBtn.setVisibility(View.GONE);
            // The bar is hidden here but is still reset to indeterminate.
            holder.fileProgress.setIndeterminate(true);
            holder.fileProgress.setVisibility(View.GONE);
            holder.fileStatus.setVisibility(View.VISIBLE);
        } else {
            holder.cancelBtn.setVisibility(View.VISIBLE);
            holder.fileProgress.setIndeterminate(false);
            holder.fileProgress.setProgress(sharedFile.getTransferPercent());
            holder.fileProgress.setVisibility(View.VISIBLE);
            holder.fileStatus.setVisibility(View.GONE);
        }

        // Listeners are set on every call because a recycled row must act on the file now bound to
        // it, not the one it showed before.
        holder.cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter only posts the request; stopping the transfer is left to a
                // subscriber of CancelTransferEvent.
                EventBus.getDefault().post(new CancelTransferEvent(sharedFile));
                AnalyticsHelper.getInstance().trackEvent("share_files", "file_cancelled", null);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on files still in transfer do nothing.
                if (sharedFile.getFileStatus() == SharedFile.FileStatus.COMPLETED) {
                    MimeTypeMap myMime = MimeTypeMap.getSingleton();
                    Intent newIntent = new Intent(Intent.ACTION_VIEW);
                    // The MIME type comes from the extension alone and is null for an extension
                    // the map does not know.
                    String mimeType = myMime.getMimeTypeFromExtension(sharedFile.getFileExtension());
                    // A file this device sent opens from its own path, a received one from the receive folder.
                    File file = sharedFile.getFilePath() != null ? new File(sharedFile.getFilePath())
                            : new File(Environment.getExternalStorageDirectory() + "/FreeWifiConnect", sharedFile.getFileName() + "." + sharedFile.getFileExtension());
                    newIntent.setDataAndType(Uri.fromFile(file), mimeType);
                    // Starting an activity from a context that is not an Activity needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(newIntent);
                    } catch (ActivityNotFoundException e) {
                        // Thrown when no installed app takes ACTION_VIEW for this type, so the
                        // user gets a message and nothing crashes.
                        Toast.makeText(context, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                    }
                    // The open is tracked even when no app could open the file.
                    AnalyticsHelper.getInstance().trackEvent("share_files", "open_file", null);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the row's four views so getView can rebind without lookups.
     */
    public class Holder {
        TextView fileName;
        ProgressBar fileProgress;
        ImageView cancelBtn;
        TextView fileStatus;

        public Holder(View view) {
            this.fileName = (TextView) view.findViewById(R.id.file_name_tv);
            this.fileProgress = (ProgressBar) view.findViewById(R.id.file_progress);
            this.cancelBtn = (ImageView) view.findViewById(R.id.cancel_button);
            this.fileStatus = (TextView) view.findViewById(R.id.file_status);
        }
    }
}
