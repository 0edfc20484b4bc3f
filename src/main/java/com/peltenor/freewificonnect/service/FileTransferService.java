/*
 * Runs a peer-to-peer file exchange over TCP port 9005. A background thread listens for one
 * connection at a time, writes incoming files into FOLDER_NAME under external storage, and re-arms
 * itself after each connection while isAlive holds. Sending runs on its own thread, which connects
 * to the peer address taken from the binding Intent and drains the queue fed by addFileForSharing.
 * Each file travels as a one-byte header length, a UTF-8 header of name, extension and size joined
 * by FILE_INFO_SEPARATOR, then exactly size raw bytes, with FILE_ENDING_SEPARATOR written only
 * between files. Volatile flags carry progress and cancel requests between client calls and the
 * worker threads.
 */
package com.peltenor.freewificonnect.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.toolbox.FileTransferActivity;
import com.peltenor.freewificonnect.application.ApplicationLifecycleManager;
import com.peltenor.freewificonnect.events.filetransfer.FileReceivedEvent;
import com.peltenor.freewificonnect.events.filetransfer.TransferCancelledEvent;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;
import com.peltenor.freewificonnect.model.filetransfer.SharedFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.greenrobot.eventbus.EventBus;

public class FileTransferService extends Service {

    /**
     * Peer address read from the binding Intent; startSharingFiles connects to it, so a client
     * must bind with P2P_IP before adding files.
     */
    String p2pIp = null;
    private String TAG = FileTransferService.class.getSimpleName();
    /**
     * FILE_INFO_SEPARATOR joins the three header fields; FILE_ENDING_SEPARATOR is written between
     * consecutive files so the receiver knows another header follows.
     */
    final String FILE_INFO_SEPARATOR = "::;;::", FILE_ENDING_SEPARATOR = "##EOF##";
    IBinder mBinder = new ServiceBinder();
    /**
     * Shared by client threads that add files and the sender thread; the head of the queue is the
     * file being sent, and it is polled only once it completes or fails.
     */
    volatile Queue<SharedFile> filesToBeShared = new ConcurrentLinkedQueue<>();
    ServerSocket receiverSocket;
    /**
     * isAlive stops the receiver from re-arming after onDestroy; the cancel flags are set by
     * cancelTransfer and cleared by the worker loop that acts on them.
     */
    volatile boolean isAlive = true, cancelSending = false, cancelReceiving = false;
    /**
     * Both flags gate the completion notification; isFileSendingInProgress also keeps
     * addFileForSharing from starting a second sender thread while one is running.
     */
    volatile boolean isFileSendingInProgress = false, isFileReceivingInProgress = false;

    public static final String P2P_IP = "p2pIp";
    private static final int NOTIFICATION_ID = 1;
    public static final String FOLDER_NAME = "FreeWifiConnect";

    @Override
    public void onCreate() {
        super.onCreate();
        // Starting the listener here lets the service accept incoming files as soon as it is
        // created, before any client binds.
        initFileReceiver();
        createDirIfNotExists(FOLDER_NAME);
    }

    public class ServiceBinder extends Binder {
        public FileTransferService getService() {
            // Return this instance so clients can call public methods
            return FileTransferService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        p2pIp = intent.getStringExtra(P2P_IP);
        return mBinder;
    }

    private void initFileReceiver() {
        // Each call spawns a fresh thread with a new server socket; receiverTask calls this again
        // at its end, so listeners follow one another rather than one thread looping.
        new Thread(receiverTask).start();
    }

    Runnable receiverTask = new Runnable() {
        @Override
        public void run() {
            Socket client;
            try {
                // accept blocks until a peer connects; closing receiverSocket from onDestroy makes
                // it throw, and with isAlive false no new listener follows.
                receiverSocket = new ServerSocket(9005);
                Log.d(TAG, "Server: Socket opened");
                client = receiverSocket.accept();
                Log.d(TAG, "Server: connection done");

                processIncomingFiles(client);
                // One peer is served per ServerSocket, and both sockets are closed before the next
                // listener binds the same port again.
                client.close();
                receiverSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after success and after any exception alike, so a failed or cancelled
            // connection still leaves a listener running.
            if(isAlive) {
                initFileReceiver();
            }
        }
    };

    /**
     * Reads framed files from one connection until the peer stops sending. Any exception, a cancel
     * included, posts TransferCancelledEvent for the current file and ends processing for this
     * connection.
     */
    private void processIncomingFiles(Socket socket) {
        if (socket.isConnected()) {
            isFileReceivingInProgress = true;
            BufferedInputStream inputStream;
            FileOutputStream outputStream = null;
            SharedFile file = null;
            try {
                inputStream = new BufferedInputStream(socket.getInputStream());
                boolean processStarted = true;
                while (processStarted) {
                    // read() yields the header length as 0 to 255, or -1 at end of stream; a zero
                    // byte is skipped and the loop reads the next byte.
                    int len = inputStream.read();
                    if (len < 0) {
                        // The peer closed the connection before another header.
                        isFileReceivingInProgress = false;
                        processStarted = false;
                    } else if (len > 0) {
                        byte[] buf = new byte[len];
                        inputStream.read(buf);
                        // For example "report::;;::pdf::;;::2048" splits into name "report",
                        // extension "pdf" and size 2048.
                        String fileDataPackage = new String(buf, Charset.forName("utf-8")).trim();
                        if (fileDataPackage != null && !fileDataPackage.trim().isEmpty()) {
                            String[] array = fileDataPackage.split(FILE_INFO_SEPARATOR);
                            // A header that does not split into exactly three parts is dropped
                            // without notice, and the loop reads the next length byte.
                            if (array != null && array.length == 3) {
                                file = new SharedFile();
                                file.setFileName(array[0]);
                                file.setFileExtension(array[1]);
                                // A non-numeric size makes Long.valueOf throw
                                // NumberFormatException, which the outer catch reports as a
                                // cancelled transfer.
                                file.setFileSize(Long.valueOf(array[2]));
                                file.setFileStatus(SharedFile.FileStatus.RECEIVING);
                                file.setTransferPercent(0);
                                // Posted before the file is opened so listeners can show it; the
                                // same SharedFile is then updated in place with percent and
                                // status.
                                EventBus.getDefault().post(new FileReceivedEvent(file));

                                File receiveDir = new File(Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME);
                                // Rejects names with path separators or ones that resolve outside
                                // receiveDir; for "../x" getName() gives "x", which does not
                                // match, so the transfer is reported cancelled.
                                if (!isPlainFileName(receiveDir, file.getFileName() + "." + file.getFileExtension())) {
                                    throw new IOException("Invalid file name");
                                }
                                // getFileName creates the empty file under a free name, so the
                                // stored name may gain a suffix, and the SharedFile is renamed to
                                // match.
                                String availableFileName = getFileName(file.getFileName(), file.getFileExtension());
                                file.setFileName(availableFileName);
                                File createdFile = new File(Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME, availableFileName + "." + file.getFileExtension());
                                outputStream = new FileOutputStream(createdFile);

                                long length = file.getFileSize();
                                // The buffer is the smaller of the size and 16384; for 40000
                                // bytes, when each read fills it, reads take 16384, 16384, then
                                // the buffer shrinks to 7232 so the final read stops at the file's
                                // end.
                                buf = new byte[length < 16384 ? (int) length : 16384];
                                while (length > 0) {
                                    int read = inputStream.read(buf);
                                    outputStream.write(buf, 0, read);
                                    length -= read;
                                    if (length < buf.length) {
                                        buf = new byte[(int) length];
                                    }
                                    // Percent of bytes received; with 7232 of 40000 left, 32768 *
                                    // 100 / 40000 gives 81.
                                    file.setTransferPercent((int) ((file.getFileSize() - length) * 100 / file.getFileSize()));
                                    // The flag is cleared before throwing so the next connection
                                    // starts uncancelled; closing the socket also ends the peer's
                                    // sending.
                                    if (cancelReceiving) {
                                        cancelReceiving = false;
                                        socket.close();
                                        throw new IOException("Error");
                                    }
                                }
                                outputStream.close();

                                file.setTransferPercent(100);
                                file.setFileStatus(SharedFile.FileStatus.COMPLETED);
                                AnalyticsHelper.getInstance().trackEvent("share_files", "file_received", null);

                                // Reads as many bytes as the separator's UTF-8 form; a match loops
                                // back for the next header, while anything else or end of stream
                                // ends this connection.
                                buf = new byte[FILE_ENDING_SEPARATOR.getBytes(Charset.forName("utf-8")).length];
                                len = inputStream.read(buf);
                                if (len > 0 && (new String(buf, Charset.forName("utf-8")).equals(FILE_ENDING_SEPARATOR))) {
                                    continue;
                                }
                                isFileReceivingInProgress = false;
                                // Called after isFileReceivingInProgress is cleared, because the
                                // notification appears only when neither direction is busy.
                                showTransferCompletedNotification();
                                processStarted = false;
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // file is still null if the failure came before any header was parsed.
                EventBus.getDefault().post(new TransferCancelledEvent(file));
                isFileReceivingInProgress = false;
                if (outputStream != null) try { outputStream.close(); } catch (IOException ignored) { }
            }
        }
    }

    /**
     * Sends every queued file over one connection on a new thread. On an IOException the head of
     * the queue is dropped and reported cancelled, and if files remain a new thread starts over
     * with a fresh connection.
     */
    private void startSharingFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = null;
                BufferedOutputStream dataOutputStream = null;
                try {
                    socket = new Socket();
                    // bind(null) takes an ephemeral local port before connecting; connect gives up
                    // after 5000 ms.
                    socket.bind(null);
                    socket.connect(new InetSocketAddress(p2pIp, 9005), 5000);
                    dataOutputStream = new BufferedOutputStream(socket.getOutputStream());

                    while (filesToBeShared.peek() != null) {
                        SharedFile fileToShare = filesToBeShared.peek();
                        File createdFile = new File(fileToShare.getFilePath());
                        // The size is read from disk at send time and overrides any value the
                        // caller set; the receiver uses it to find where this file's bytes end.
                        fileToShare.setFileSize(createdFile.length());
                        String fileDataPackage = fileToShare.getFileName() + FILE_INFO_SEPARATOR + fileToShare.getFileExtension() + FILE_INFO_SEPARATOR + fileToShare.getFileSize();

                        byte[] buf = fileDataPackage.getBytes(Charset.forName("utf-8"));
                        // write(int) sends only the low eight bits, so the header's UTF-8 length
                        // must stay below 256 bytes to be read back as sent.
                        dataOutputStream.write(buf.length);
                        dataOutputStream.flush();

                        dataOutputStream.write(buf);
                        dataOutputStream.flush();

                        FileInputStream fileInputStream = new FileInputStream(createdFile);

                        long length = fileToShare.getFileSize();
                        // Same chunking as the receiver, so each side moves the same number of
                        // bytes per file.
                        buf = new byte[length < 16384 ? (int) length : 16384];
                        fileToShare.setFileStatus(SharedFile.FileStatus.SENDING);
                        while (length > 0) {
                            int read = fileInputStream.read(buf);
                            dataOutputStream.write(buf, 0, read);
                            length -= read;
                            if (length < buf.length) {
                                buf = new byte[(int) length];
                            }
                            fileToShare.setTransferPercent((int) ((fileToShare.getFileSize() - length) * 100 / fileToShare.getFileSize()));
                            // Cleared here; the thrown IOException sends control to the catch,
                            // which polls this file off the queue.
                            if (cancelSending) {
                                cancelSending = false;
                                fileInputStream.close();
                                socket.close();
                                throw new IOException("Error");
                            }
                        }
                        fileInputStream.close();
                        fileToShare.setFileStatus(SharedFile.FileStatus.COMPLETED);
                        dataOutputStream.flush();
                        // Polled only after the whole file is written, so cancelTransfer and
                        // getFileSendingCount still see the file in flight at the head.
                        filesToBeShared.poll();
                        AnalyticsHelper.getInstance().trackEvent("share_files", "file_sent", null);

                        if (filesToBeShared.peek() != null) {
                            // The separator is sent only when another file is queued; after the
                            // last file the stream is closed, which the receiver sees as end of
                            // stream during its separator read.
                            dataOutputStream.write((FILE_ENDING_SEPARATOR.getBytes(Charset.forName("utf-8"))));
                            dataOutputStream.flush();
                        } else {
                            isFileSendingInProgress = false;
                            showTransferCompletedNotification();
                            dataOutputStream.close();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (socket != null) try { socket.close(); } catch (IOException ignored) { }
                    // Drops the file that failed so a restart does not resend it; the event
                    // carries it so listeners can mark it cancelled.
                    SharedFile file = filesToBeShared.poll();
                    EventBus.getDefault().post(new TransferCancelledEvent(file));
                    if(filesToBeShared.size() > 0) {
                        isFileSendingInProgress = true;
                        startSharingFiles();
                    } else {
                        isFileSendingInProgress = false;
                    }
                }
            }
        }).start();
    }

    private void showTransferCompletedNotification() {
        // Posts only when no transfer runs in either direction and the app is in the background;
        // FLAG_UPDATE_CURRENT reuses one PendingIntent keyed by NOTIFICATION_ID.
        if(!isFileSendingInProgress && !isFileReceivingInProgress && !ApplicationLifecycleManager.isAppInForeground()) {
            PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID,
                    new Intent(this, FileTransferActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText(getString(R.string.file_transfer_completed_text))
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                            .setContentIntent(contentIntent)
                            .setOnlyAlertOnce(true)
                            .setSound(null)
                            .setAutoCancel(true);

            Notification notification;
            // build() is available from API 16 (JELLY_BEAN); older devices use getNotification().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification = mBuilder.build();
            } else {
                notification = mBuilder.getNotification();
            }
            notification.defaults = Notification.DEFAULT_VIBRATE;
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Queues the file and starts a sender thread only when none is running; a running sender picks
     * the file up, since it loops until peek() returns null.
     */
    public void addFileForSharing(SharedFile file) {
        filesToBeShared.add(file);
        Log.d("FileTransfer", "isFileSendingInProgress"+isFileSendingInProgress);
        if (!isFileSendingInProgress) {
            isFileSendingInProgress = true;
            startSharingFiles();
        }
    }

    /**
     * A waiting file is just removed from the queue; a file being sent or received sets a flag
     * that the worker loop checks after each chunk. Other statuses, and null, have no effect.
     */
    public void cancelTransfer(SharedFile file) {
        if (file != null) {
            if (file.getFileStatus() == SharedFile.FileStatus.WAITING) {
                filesToBeShared.remove(file);
            } else if (file.getFileStatus() == SharedFile.FileStatus.SENDING) {
                // The sender's catch takes the file off the queue.
                cancelSending = true;
            } else if (file.getFileStatus() == SharedFile.FileStatus.RECEIVING) {
                // The receive loop clears this flag when it acts on it.
                cancelReceiving = true;
            }
        }
    }

    /**
     * The count includes the file currently being sent, which stays at the head until done.
     */
    public int getFileSendingCount() {
        return filesToBeShared.size();
    }

    /**
     * True only when fileName is a single path component directly inside dir; comparing canonical
     * files resolves "..", and getCanonicalFile can throw IOException.
     */
    private boolean isPlainFileName(File dir, String fileName) throws IOException {
        File target = new File(dir, fileName);
        return target.getName().equals(fileName)
                && dir.getCanonicalFile().equals(target.getCanonicalFile().getParentFile());
    }

    /**
     * Tries name, then name_1, name_2 and so on until a file is free, creates it empty and returns
     * the base name without extension; with photo.jpg and photo_1.jpg present, "photo" becomes
     * "photo_2".
     */
    private String getFileName(String name, String ext) {
        int attempt = 0;
        boolean perfectName = false;
        String fileName = name;
        while (!perfectName) {
            if (attempt > 0) {
                fileName = name + "_" + attempt;
            }

            File file = new File(Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME, fileName + "." + ext);
            if (file.exists()) {
                attempt++;
            } else {
                try {
                    file.createNewFile();
                    perfectName = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    // The folder cannot take the file; opening it next fails and the transfer is
                    // reported cancelled.
                    break;
                }
            }
        }
        return fileName;
    }

    /**
     * Returns false only when the folder is absent and mkdirs fails; path is taken relative to the
     * external storage root.
     */
    public boolean createDirIfNotExists(String path) {
        boolean status = true;
        File file = new File(Environment.getExternalStorageDirectory(), path);
        if (!file.exists()) {
            if (!file.mkdirs()) {

                Log.e("TravellerLog :: ", "Problem creating folder");
                status = false;
            }
        }
        return status;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before closing the socket so the listener thread, whose accept then throws, does not
        // start another listener.
        isAlive = false;
        if(receiverSocket != null) {
            try {
                receiverSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
