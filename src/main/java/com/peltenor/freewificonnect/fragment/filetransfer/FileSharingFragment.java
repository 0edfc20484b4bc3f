/*
 * Shows the Wi-Fi P2P peer the user connected to, lets the user pick photos or files to send to
 * it, and lists each queued file with its progress. onCreate binds FileTransferService, and every
 * entry already in sharedFiles when the bind completes is handed to the service in
 * onServiceConnected; files added after that go to the service at once. EventBus events add
 * received files and remove cancelled ones from the same list. refreshHandler redraws the list
 * every 500 ms while any file is not COMPLETED, but only between onResume and onPause. The send
 * area is disabled once the service reports MAX_ALLOWED_FILES files being sent.
 */
package com.peltenor.freewificonnect.fragment.filetransfer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PointF;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.toolbox.AbstractFilePickerActivity;
import com.peltenor.freewificonnect.activity.toolbox.FilePickerActivity;
import com.peltenor.freewificonnect.adapter.filetransfer.SharedFilesAdapter;
import com.peltenor.freewificonnect.events.filetransfer.CancelTransferEvent;
import com.peltenor.freewificonnect.events.filetransfer.FileReceivedEvent;
import com.peltenor.freewificonnect.events.filetransfer.TransferCancelledEvent;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;
import com.peltenor.freewificonnect.model.filetransfer.SharedFile;
import com.peltenor.freewificonnect.service.FileTransferService;

import droidninja.filepicker.FilePickerBuilder;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileSharingFragment extends Fragment {

    /**
     * Duration in milliseconds shared by all four animators of the device icon's entrance in
     * onCreateView.
     */
    int ANIMATION_TIME = 1000;


    TextView deviceName;

    LinearLayout fileStatusConatiner;

    ListView fileStatusListview;

    LinearLayout btnConatiner;

    /**
     * Cap on files being sent at once. refreshSendBtn compares the service's sending count with
     * it, and both pickers get the remaining quota: with 3 files sending, a picker allows 7 more.
     */
    final int MAX_ALLOWED_FILES = 10;

    private WifiP2pDevice wifiP2pDevice;

    private ConnectDevicesFragment.DeviceActionListener deviceActionListener;
    private String deviceIp;

    /**
     * Screen point the device icon animates from; when null the animation starts from (0, 0).
     */
    private PointF startLocation;

    /**
     * True only between onResume and onPause. Event handlers post a refresh only while it is set,
     * because onResume posts its own refresh and catches up on anything that changed in between.
     */
    boolean isResumed = false;


    /**
     * Delivered on the main thread, so the list shared with the adapter is only touched there.
     * Removing any pending message before sending keeps a single refresh chain alive; each handled
     * message can reschedule itself, so stacking messages would start parallel 500 ms loops.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileReceived(FileReceivedEvent event) {
        if (event != null && event.getSharedFile() != null) {
            sharedFiles.add(event.getSharedFile());
            if (isResumed) {
                refreshHandler.removeMessages(0);
                refreshHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Removes the file from the list and asks the service to cancel it. If the service is not
     * bound yet, only the list entry goes. ArrayList.remove matches the entry through
     * SharedFile.equals.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelEvenReceived(CancelTransferEvent event) {
        if (event != null && event.getSharedFile() != null) {
            sharedFiles.remove(event.getSharedFile());
            if (fileTransferService != null) fileTransferService.cancelTransfer(event.getSharedFile());
            if (isResumed) {
                refreshHandler.removeMessages(0);
                refreshHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Cancellation reported back from the transfer side: only the list entry is removed, with no
     * call to the service.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTransferCancelled(TransferCancelledEvent event) {
        if (event != null && event.getSharedFile() != null) {
            sharedFiles.remove(event.getSharedFile());
            if (isResumed) {
                refreshHandler.removeMessages(0);
                refreshHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Values are kept in the arguments too, so a fragment the system recreates reads them back in
     * onCreate. onCreateView reads wifiP2pDevice without a null check, so it must be non-null, and
     * deviceIp must be set before onCreate binds the service.
     */
    public static FileSharingFragment newInstance(WifiP2pDevice wifiP2pDevice, PointF startLocation, String deviceIp) {
        FileSharingFragment fragment = new FileSharingFragment();
        fragment.wifiP2pDevice = wifiP2pDevice;
        fragment.startLocation = startLocation;
        fragment.deviceIp = deviceIp;
        Bundle args = new Bundle();
        args.putParcelable("device", wifiP2pDevice);
        args.putParcelable("start_location", startLocation);
        args.putString(FileTransferService.P2P_IP, deviceIp);
        fragment.setArguments(args);
        return fragment;
    }


    private SharedFilesAdapter sharedFilesAdapter = null;
    private FileTransferService fileTransferService = null;
    private boolean mBound = false;

    /**
     * Null or empty input is ignored. Files always join the list; they reach the service here only
     * if it is bound, otherwise onServiceConnected replays them. No refresh is posted, so the list
     * view shows them at the next refresh.
     */
    public void addFilesForSharing(ArrayList<SharedFile> sharedFiles) {
        if (sharedFiles != null && sharedFiles.size() > 0) {
            this.sharedFiles.addAll(sharedFiles);
            if (this.sharedFiles.size() > 0) {
                if (fileTransferService != null) for (SharedFile sf : sharedFiles) { fileTransferService.addFileForSharing(sf); }
            }
        }
    }

    /**
     * A Handler built without a Looper uses the thread that constructs the fragment. Each message
     * redraws the list and updates the send area. It reschedules itself 500 ms later while any
     * file is unfinished, so polling stops once every file is COMPLETED or the list is empty.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The adapter is created in onCreate, before onResume posts the first message, so it
            // exists here.
            sharedFilesAdapter.notifyDataSetChanged();
            if (isTransferInProgress()) sendEmptyMessageDelayed(0, 500);
            refreshSendBtn();
        }
    };

    /**
     * The same list object is passed to the adapter in onCreate, so changes show up after
     * notifyDataSetChanged without handing over a new list.
     */
    private ArrayList<SharedFile> sharedFiles = new ArrayList<>();

    /**
     * Returns true at the first file whose status is anything but COMPLETED, WAITING included; an
     * empty list gives false.
     */
    private boolean isTransferInProgress() {
        for (SharedFile sf : sharedFiles) {
            if (sf.getFileStatus() != SharedFile.FileStatus.COMPLETED) {
                return true;
            }
        }
        return false;
    }


    /**
     * Reads the fields back from the arguments, which newInstance always sets; this also covers a
     * fragment the system recreated. BIND_AUTO_CREATE creates the service if it is not running,
     * and the peer IP travels as an intent extra. The adapter is built here so it exists before
     * onCreateView and before the first refresh.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiP2pDevice = getArguments().getParcelable("device");
        startLocation = getArguments().getParcelable("start_location");
        deviceIp = getArguments().getString(FileTransferService.P2P_IP);

        Intent intent = new Intent(getActivity(), FileTransferService.class);
        intent.putExtra(FileTransferService.P2P_IP, deviceIp);
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        sharedFilesAdapter = new SharedFilesAdapter(getActivity(), sharedFiles);
    }

    @Override
    public void onResume() {
        super.onResume();

        isResumed = true;
        // First refresh after resuming; it starts the 500 ms polling loop if any transfer is still
        // unfinished.
        refreshHandler.sendEmptyMessage(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The binding made in onCreate is released whether or not it completed.
        getActivity().unbindService(mConnection);

    }

    /** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection mConnection = new ServiceConnection() {

        // Replays every list entry to the service, so files picked before the bind completed still
        // get queued, then updates the send area now that the sending count can be read.
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to FileTransferService: cast the IBinder to get the service instance
            FileTransferService.ServiceBinder binder = (FileTransferService.ServiceBinder) service;
            fileTransferService = binder.getService();
            mBound = true;

            for (SharedFile sf : sharedFiles) {
                fileTransferService.addFileForSharing(sf);
            }

            refreshSendBtn();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBound = false;
        }
    };

    /**
     * Registers with EventBus on attach and unregisters on detach, so events still arrive while
     * paused or without a view. The handlers then only change the list and skip the refresh.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Removing pending messages stops the polling loop; onResume starts it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        refreshHandler.removeMessages(0);
    }

    /**
     * Keeps the listener only when the host activity implements it; otherwise the disconnect
     * dialog's yes button does nothing.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ConnectDevicesFragment.DeviceActionListener) {
            deviceActionListener = (ConnectDevicesFragment.DeviceActionListener) activity;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_file_sharing, container, false);

        ImageView deviceImage = (ImageView)view.findViewById(R.id.device_img);
        deviceName = (TextView)view.findViewById(R.id.device_name);
        fileStatusConatiner = (LinearLayout) view.findViewById(R.id.file_status_conatiner);
        fileStatusListview = (ListView) view.findViewById(R.id.file_status_listview);

        btnConatiner = (LinearLayout) view.findViewById(R.id.send_file_conatiner);

        Button disconnectBtn = (Button) view.findViewById(R.id.disconnect_btn);
        Button sendBtn = (Button) view.findViewById(R.id.send_btn);

        // Moves the icon to the horizontal centre with integer arithmetic, (screen width - icon
        // size) / 2: a 1080 px screen and a 200 px icon give x = 440. The target y is twice
        // very_very_large_padding, and both scales grow from 0.625 to 1.0.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(deviceImage, View.X, startLocation != null ? startLocation.x : 0, (getActivity().getWindowManager().getDefaultDisplay().getWidth() - getResources().getDimensionPixelSize(R.dimen.device_icon_size)) / 2);
        animatorX.setDuration(ANIMATION_TIME);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(deviceImage, View.Y, startLocation != null ? startLocation.y : 0, (getResources().getDimensionPixelSize(R.dimen.very_very_large_padding)*2));
        animatorY.setDuration(ANIMATION_TIME);
        ObjectAnimator animatorSX = ObjectAnimator.ofFloat(deviceImage, View.SCALE_X, 0.625f, 1.0f);
        animatorSX.setDuration(ANIMATION_TIME);
        ObjectAnimator animatorSY = ObjectAnimator.ofFloat(deviceImage, View.SCALE_Y, 0.625f, 1.0f);
        animatorSY.setDuration(ANIMATION_TIME);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX, animatorY, animatorSX, animatorSY);
        // Hides the list, the buttons and the device name while the icon moves, and shows them
        // when the animation ends.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                fileStatusConatiner.setVisibility(View.GONE);
                btnConatiner.setVisibility(View.GONE);
                deviceName.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                fileStatusConatiner.setVisibility(View.VISIBLE);
                btnConatiner.setVisibility(View.VISIBLE);
                deviceName.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();

        // wifiP2pDevice is read without a null check, so it must be non-null.
        deviceName.setText(wifiP2pDevice.deviceName);

        // add adapter for listview
        fileStatusListview.setAdapter(sharedFilesAdapter);

        disconnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTurnOffWifiSharingDialog();
            }
        });

        // Offers two sources: index 0 opens the photo picker and index 1 the file picker. The tap
        // is tracked whichever source is chosen.
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.pick_from_text);
                CharSequence [] items = {getResources().getString(R.string.photo_gallery_text), getResources().getString(R.string.file_manager_text) };
                alertDialog.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            startPhotoPicker();
                        } else if (which == 1) {
                            startFilePicker();
                        }
                    }
                }).create().show();
                AnalyticsHelper.getInstance().trackEvent("share_files", "send_file", null);
            }
        });

        return view;

    }

    /**
     * Built once and reused, and the isShowing check below means repeated taps never stack
     * dialogs.
     */
    private AlertDialog turnOffWifiSharingDialog;

    private void showTurnOffWifiSharingDialog() {
        if (turnOffWifiSharingDialog == null) {
            // Not cancelable, so only the yes or no buttons close it. Yes asks the host to
            // cancelDisconnect and is tracked only when a listener exists.
            turnOffWifiSharingDialog = new AlertDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setMessage(R.string.remove_connections_text)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (deviceActionListener != null) {
                                deviceActionListener.cancelDisconnect();
                                AnalyticsHelper.getInstance().trackEvent("share_files", "disconnect", null);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
        }
        if (!turnOffWifiSharingDialog.isShowing()) {
            turnOffWifiSharingDialog.show();
        }
    }

    /**
     * Does nothing until both the view and the bound service exist. Below the cap the send area is
     * enabled and fully opaque; at or above it, it is disabled and half transparent.
     */
    private void refreshSendBtn() {
        if (btnConatiner == null || (fileTransferService == null)) {
            return;
        }
        if (fileTransferService.getFileSendingCount() < MAX_ALLOWED_FILES) {
            btnConatiner.setEnabled(true);
            btnConatiner.setAlpha(1f);
        } else {
            btnConatiner.setEnabled(false);
            btnConatiner.setAlpha(0.5f);
        }
    }


    private void startPhotoPicker() {
        // The quota is MAX_ALLOWED_FILES minus the service's sending count, or the full 10 while
        // unbound. The case 233 branch below reads the result from the SELECTED_PHOTOS extra.
        FilePickerBuilder.getInstance().setMaxCount(MAX_ALLOWED_FILES-(fileTransferService != null?fileTransferService.getFileSendingCount():0))
                .setActivityTheme(R.style.AppTheme)
                .pickPhoto(this);
        AnalyticsHelper.getInstance().trackEvent("share_files", "pick_photos", null);
    }

    /**
     * Opens the file browser for multi-select, files only, no new folders, capped at the remaining
     * quota and starting at external storage. Request code 200 matches the case 200 branch below.
     */
    private void startFilePicker() {
        Intent i = new Intent(getActivity(), FilePickerActivity.class);

        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        i.putExtra(AbstractFilePickerActivity.EXTRA_ALLOW_CREATE_DIR, false);
        i.putExtra(AbstractFilePickerActivity.EXTRA_MODE, AbstractFilePickerFragment.MODE_FILE);
        i.putExtra(AbstractFilePickerActivity.EXTRA_MAX_ALLOWED_COUNT, MAX_ALLOWED_FILES-(fileTransferService != null?fileTransferService.getFileSendingCount():0));
        // Start browsing at the external storage root
        i.putExtra(AbstractFilePickerActivity.EXTRA_START_PATH, Environment.getExternalStorageDirectory().getPath());

        startActivityForResult(i, 200);
        AnalyticsHelper.getInstance().trackEvent("share_files", "pick_file", null);
    }

    /**
     * Only RESULT_OK results are read, but refreshSendBtn runs after every result, cancelled ones
     * included.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 200: {
                    if (data != null) {
                        // Handles the result only when the returned intent carries
                        // EXTRA_ALLOW_MULTIPLE as true. On API 16 and later the URIs come from
                        // ClipData; on older versions they are parsed from the EXTRA_PATHS string
                        // list.
                        if (data.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)) {
                            //For multiple files
                            ArrayList<Uri> pickedUris = new ArrayList<Uri>();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                ClipData clipData = data.getClipData();
                                if (clipData != null) {
                                    for (int i = 0; i < clipData.getItemCount(); i++) {
                                        pickedUris.add(clipData.getItemAt(i).getUri());
                                    }
                                }
                            } else {
                                ArrayList<String> paths = data.getStringArrayListExtra(AbstractFilePickerActivity.EXTRA_PATHS);
                                if (paths != null) {
                                    for (String path : paths) {
                                        pickedUris.add(Uri.parse(path));
                                    }
                                }
                            }
                            if (pickedUris.size() > 0) {
                                for (Uri uri : pickedUris) {
                                    String tempPath = uri.getPath();

                                    // a dot only counts as extension separator inside the file name
                                    int nameStart = tempPath.lastIndexOf("/")+1;
                                    int dotIndex = tempPath.lastIndexOf(".");
                                    boolean hasExtension = dotIndex >= nameStart;

                                    // Each picked entry becomes a WAITING DOC_FILE at 0 percent,
                                    // and its stored path is the URI's path part.
                                    SharedFile sharedFile = new SharedFile();
                                    sharedFile.setFileName(tempPath.substring(nameStart, hasExtension ? dotIndex : tempPath.length()));
                                    sharedFile.setFileExtension(hasExtension ? tempPath.substring(dotIndex+1) : "");
                                    sharedFile.setFilePath(tempPath);
                                    sharedFile.setFileType(SharedFile.FileType.DOC_FILE);
                                    sharedFile.setFileStatus(SharedFile.FileStatus.WAITING);
                                    sharedFile.setTransferPercent(0);

                                    // Always joins the list, but reaches the service only when
                                    // bound, otherwise onServiceConnected replays it. The list
                                    // view redraws at the next refresh, such as the one onResume
                                    // posts.
                                    sharedFiles.add(sharedFile);
                                    if (fileTransferService != null) {
                                        fileTransferService.addFileForSharing(sharedFile);
                                    }
                                }
                                AnalyticsHelper.getInstance().trackEvent("share_files", "files_picked", ""+pickedUris.size());
                            }
                        } else {
                            //For single file
                            Uri fileUri = data.getData();
                        }
                    }
                    break;
                }

                case 233: {
                    if (data != null) {
                        // Photos come back as plain path strings and use the same name and
                        // extension split as the file branch, but are typed IMAGE.
                        ArrayList<String> photoPaths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                        if (photoPaths != null && photoPaths.size() > 0) {
                            for (String path : photoPaths) {
                                // a dot only counts as extension separator inside the file name
                                int nameStart = path.lastIndexOf("/")+1;
                                int dotIndex = path.lastIndexOf(".");
                                boolean hasExtension = dotIndex >= nameStart;

                                SharedFile sharedFile = new SharedFile();
                                sharedFile.setFileName(path.substring(nameStart, hasExtension ? dotIndex : path.length()));
                                sharedFile.setFileExtension(hasExtension ? path.substring(dotIndex+1) : "");
                                sharedFile.setFilePath(Uri.parse(path).getPath());
                                sharedFile.setFileType(SharedFile.FileType.IMAGE);
                                sharedFile.setFileStatus(SharedFile.FileStatus.WAITING);
                                sharedFile.setTransferPercent(0);

                                sharedFiles.add(sharedFile);
                                if (fileTransferService != null) {
                                    Log.d("FileTransfer", "file added");
                                    fileTransferService.addFileForSharing(sharedFile);
                                }
                            }
                            AnalyticsHelper.getInstance().trackEvent("share_files", "photos_picked", ""+photoPaths.size());
                        }
                    }
                break;
                }
            }
        }
        refreshSendBtn();
    }
}
