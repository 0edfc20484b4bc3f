/*
 * Tests the Wi-Fi Direct file transfer screen and its service, with both phones played by one
 * process over loopback on port 9005. Each test builds an activity and, if needed, binds it to a
 * FileTransferService through bindService, then steps the main looper with idleUntil while
 * handshakes, senders and the receiver run on background threads. The test object registers on
 * EventBus to collect IpLocatedEvent and TransferCancelledEvent. The private receiverSocket and
 * receiverTask fields are read by reflection, and thread stacks are scanned to check that one
 * receiver waits in accept. setUp resets shared state, grants permissions and sets the P2P MAC;
 * tearDown waits for the AsyncTask pool to drain before tearing everything down.
 */
package com.peltenor.freewificonnect.activity.toolbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.Singletons;
import com.peltenor.freewificonnect.ShadowP2pPeers;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.asynctask.network.HandshakeTask;
import com.peltenor.freewificonnect.events.filetransfer.TransferCancelledEvent;
import com.peltenor.freewificonnect.events.network.IpLocatedEvent;
import com.peltenor.freewificonnect.fragment.filetransfer.FileSharingFragment;
import com.peltenor.freewificonnect.model.filetransfer.SharedFile;
import com.peltenor.freewificonnect.service.FileTransferService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowP2pPeers.class)
public class FileTransferActivityTest {

    /**
     * The P2P MAC given to the app in setUp and to the group owner device, so both sides of a
     * handshake report this address.
     */
    private static final String MAC = "02:00:00:00:00:01";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every IpLocatedEvent posted while the test is registered; the handshake test waits for two.
     */
    private final List<IpLocatedEvent> located = new ArrayList<>();
    /**
     * Kept in fields so tearDown can destroy whatever a test built; left null when a test builds
     * none.
     */
    private ActivityController<FileTransferActivity> controller;
    private ServiceController<FileTransferService> service;

    /**
     * Set by the subscriber and polled by the test thread; volatile makes a write from another
     * thread visible to the polling loop.
     */
    private volatile boolean cancelled;

    @Subscribe
    public void onIpLocated(IpLocatedEvent event) {
        located.add(event);
    }

    @Subscribe
    public void onTransferCancelled(TransferCancelledEvent event) {
        cancelled = true;
    }

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        // Both permissions the activity asks for; the denial test denies location again after
        // this.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        BaseApplication.setP2pMacAddress(MAC);
    }

    @After
    public void tearDown() throws Exception {
        // Handshakes still connecting to 9005 would reach the next test's receiver.
        idleUntil(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        // Runs the activity's pause, stop and destroy so it unbinds and drops its listeners before
        // the next test.
        if (controller != null) controller.pause().stop().destroy();
        if (service != null) service.destroy();
        EventBus.getDefault().unregister(this);
        // Sticky events would otherwise be delivered to the next test's subscribers on register.
        EventBus.getDefault().removeAllStickyEvents();
        Thread.sleep(200);
    }

    /** Binds the sharing page to a service that sends to ip (the test's own loopback listener). */
    private void bindService(String ip, boolean listening) {
        FileTransferService s;
        IBinder binder;
        if (listening) {
            service = Robolectric.buildService(FileTransferService.class).create();
            s = service.get();
            binder = s.onBind(new Intent().putExtra(FileTransferService.P2P_IP, ip));
        } else {
            s = new FileTransferService();
            binder = s.new ServiceBinder();
        }
        // From now on Robolectric returns this binder to any bindService call for
        // FileTransferService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileTransferService.class), binder);
    }

    /**
     * Polls up to 1500 times with 20 ms sleeps, about 30 seconds, idling the main looper each
     * round; it never fails on timeout, so callers assert afterwards.
     */
    private void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs main-thread work posted by whatever made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A fixed seed gives the same random content each run, so the received copy can be compared
     * byte for byte; parent folders are made first.
     */
    private static byte[] write(File file, int size, long seed) throws Exception {
        byte[] bytes = new byte[size];
        new Random(seed).nextBytes(bytes);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return bytes;
    }

    @Test
    public void tapConnectsAndTheHandshakeHandsEachSideTheOtherAddress() throws Exception {
        EventBus.getDefault().register(this);
        // Only the binding is needed here; the handshake is run by tasks the test starts itself.
        bindService(null, false);
        WifiP2pDevice owner = new WifiP2pDevice();
        owner.deviceAddress = MAC;
        owner.deviceName = "Owner phone";
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        // This process acts as the client, with the owner reached at 127.0.0.2.
        info.isGroupOwner = false;
        info.groupOwnerAddress = InetAddress.getByName("127.0.0.2");
        ShadowP2pPeers.set(info, owner);
        controller = Robolectric.buildActivity(FileTransferActivity.class).setup();
        FileTransferActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        // One process plays both phones: the owner listens on 9005, the client reaches it at
        // 127.0.0.2 and reports its own address, 127.0.0.1.
        new HandshakeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Gives the owner handshake started in the background time to open its listener before the
        // tap.
        Thread.sleep(300);
        ViewGroup radar = (ViewGroup) activity.findViewById(R.id.devices_container);
        // ShadowP2pPeers supplies one peer, so the radar shows one device.
        assertEquals(1, radar.getChildCount());
        radar.getChildAt(0).performClick();
        // Reports the P2P link as connected, as the system would after the tap.
        activity.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED)));
        // One event per side of the handshake.
        idleUntil(() -> located.size() == 2);

        List<String> got = new ArrayList<>();
        // Each event becomes mac@ip, so a failing assertion prints all of them.
        for (IpLocatedEvent e : located) got.add(e.getMac() + "@" + e.getIp());
        assertTrue(got.toString(), got.contains(MAC + "@127.0.0.1")); // the owner learned the client's address
        assertTrue(got.toString(), got.contains(MAC + "@127.0.0.2")); // the client learned the owner's mac
        // Once the handshake ends, the sharing page replaces the radar and shows the owner's name.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.file_transfer_frame) instanceof FileSharingFragment);
        assertEquals("Owner phone", ((TextView) activity.findViewById(R.id.device_name)).getText().toString());
    }

    @Test
    public void twoFilesOverLoopbackArriveWholeAndOpenUnderTheirSavedNames() throws Exception {
        File ext = Environment.getExternalStorageDirectory();
        File first = new File(ext, "one/report.txt"), second = new File(ext, "two/report.txt");
        // The first is large enough to be still sending when the second is queued, so both go over one
        // connection: a second connection made while the receiver ends the first would be dropped.
        byte[] firstBytes = write(first, 4000000, 1), secondBytes = write(second, 25000, 2);
        FileTransferActivity activity = openSharingPage();
        final ListView list = (ListView) activity.findViewById(R.id.file_status_listview);
        // Four rows: two sent files and two received ones.
        sendAndAwaitRows(activity, 4, first, second);

        File folder = new File(ext, FileTransferService.FOLDER_NAME);
        // Both sources are named report.txt; the first keeps the name and the second is saved as
        // report_1.txt.
        assertArrayEquals(firstBytes, Files.readAllBytes(new File(folder, "report.txt").toPath()));
        assertArrayEquals(secondBytes, Files.readAllBytes(new File(folder, "report_1.txt").toPath()));

        // Rows 0-1 are the sent files, rows 2-3 the received ones; the second received opens report_1,
        // a sent one opens from its own path.
        list.getAdapter().getView(3, null, list).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call returns the one
        // started by the following click.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(new File(folder, "report_1.txt").getPath(), open.getData().getPath());
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals(second.getPath(), shadowOf(activity).getNextStartedActivity().getData().getPath());
    }

    @Test
    public void afterACancelOneReceiverTakesTheNextFileAndLeavesThePortWithTheService() throws Exception {
        // Sent last, to show the receiver still works after the failed transfers.
        File next = new File(Environment.getExternalStorageDirectory(), "next.bin");
        byte[] nextBytes = write(next, 30000, 3);
        // Registers so onTransferCancelled can set cancelled.
        EventBus.getDefault().register(this);
        FileTransferActivity activity = openSharingPage();
        // A phone that connects and leaves before a header
        sendRaw(new byte[0]);
        // The other phone cancels a file: it announces 100000 bytes, sends 1000 and closes.
        // The receiver drops the cut file and listens again, on one thread.
        sendRaw(announced("cut::;;::bin::;;::100000", 1000));
        // sendRaw has already waited for the receiver to listen again, so the event is in by now.
        assertTrue(cancelled);
        // A folder that cannot take the file drops it too
        File folder = new File(Environment.getExternalStorageDirectory(), FileTransferService.FOLDER_NAME);
        // Moving the save folder aside leaves the receiver nowhere to write the file.
        File away = new File(folder.getPath() + ".away");
        assertTrue(folder.renameTo(away));
        // Cleared so the next assertion sees only the second cancellation.
        cancelled = false;
        // This header announces 10 bytes and all 10 are sent, so only the missing folder can stop
        // the file.
        sendRaw(announced("lost::;;::bin::;;::10", 10));
        assertTrue(cancelled);
        // Put back so the final transfer can be saved.
        assertTrue(away.renameTo(folder));

        // Two rows: one sent, one received.
        sendAndAwaitRows(activity, 2, next);
        assertArrayEquals(nextBytes, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                FileTransferService.FOLDER_NAME + "/next.bin").toPath()));
        // After both failures and one good file, the receiver is still a single thread waiting in
        // accept.
        idleUntil(this::oneReceiverListens);
        assertTrue(oneReceiverListens());

        // Destroying the service must release port 9005; the field is nulled so tearDown doesn't
        // destroy it again.
        service.destroy();
        service = null;
        idleUntil(() -> !portTaken());
        assertFalse(portTaken());
    }

    /** A file header announcing what the text says, then size bytes of data. */
    private static byte[] announced(String text, int size) {
        // The data bytes after the header are zeros left by Arrays.copyOf.
        byte[] header = text.getBytes(StandardCharsets.UTF_8);
        // Layout is one length byte, the header, then size data bytes. For
        // "cut::;;::bin::;;::100000", 24 bytes long, with size 1000 the array is 1025 bytes and
        // starts with 24.
        byte[] bytes = Arrays.copyOf(new byte[] {(byte) header.length}, 1 + header.length + size);
        System.arraycopy(header, 0, bytes, 1, header.length);
        return bytes;
    }

    /** Writes bytes to the receiver as the other phone and closes; waits until it listens again, on a new socket. */
    private void sendRaw(byte[] bytes) throws Exception {
        // Reads the service's private receiverSocket by reflection; a different object after the
        // send shows the receiver opened a new socket.
        Field socket = FileTransferService.class.getDeclaredField("receiverSocket");
        socket.setAccessible(true);
        // Captured before connecting, so any later socket counts as new.
        Object before = socket.get(service.get());
        // try-with-resources closes the socket after the write, so the receiver sees end of stream
        // right after the bytes.
        try (Socket sender = new Socket("127.0.0.1", 9005)) {
            sender.getOutputStream().write(bytes);
        }
        // Waits for both a new socket and a single listener in accept, then asserts both, failing
        // if the 30-second wait ran out.
        idleUntil(() -> socket.get(service.get()) != before && oneReceiverListens());
        assertTrue(socket.get(service.get()) != before && oneReceiverListens());
    }

    @Test
    public void ownerHandshakeEndsThePeersWaitAndFreesItsPort() throws Exception {
        // Without its own P2P mac the owner still ends the exchange
        BaseApplication.setP2pMacAddress(null);
        // The no-argument task is the owner side, which listens on 9005.
        HandshakeTask owner = new HandshakeTask();
        owner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The peer must not connect before the owner holds the port.
        idleUntil(FileTransferActivityTest::portTaken);
        // The peer side, given the owner's address.
        HandshakeTask peer = new HandshakeTask("127.0.0.1");
        peer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Waits for both tasks, though only the peer's state is asserted.
        idleUntil(() -> peer.getStatus() == AsyncTask.Status.FINISHED && owner.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(AsyncTask.Status.FINISHED, peer.getStatus());

        // A peer that leaves without sending anything
        HandshakeTask next = new HandshakeTask();
        // A second owner, for a peer that connects and sends nothing.
        next.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        idleUntil(FileTransferActivityTest::portTaken);
        // Connects and closes at once without a byte.
        new Socket("127.0.0.1", 9005).close();
        idleUntil(() -> next.getStatus() == AsyncTask.Status.FINISHED);
        // The owner must finish and release 9005 even with no data.
        assertFalse(portTaken());
    }

    @Test
    public void theSharingPageKeepsItsPeerWhenRecreated() throws Exception {
        openSharingPage();
        // Recreates the activity as on a configuration change.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // "Peer" is the device name openSharingPage passed to showDetails.
        assertEquals("Peer", ((TextView) controller.get().findViewById(R.id.device_name)).getText().toString());
    }

    @Test
    public void storageGrantedButLocationDeniedIsADenial() throws Exception {
        // Overrides the grant from setUp; storage stays granted.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(FileTransferActivity.class).setup();
        // The request the activity made during setup, answered by hand below.
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        // Results pair with requestedPermissions by index: the first granted, the second denied,
        // matching the test's name.
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog shown for the denial carries the permission explanation text.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.file_transfer_permission_text), message.getText().toString());
    }

    /** Binds a listening service, waits for its receiver on 9005 and shows the sharing page for a peer at 127.0.0.1. */
    private FileTransferActivity openSharingPage() throws Exception {
        bindService("127.0.0.1", true);
        // The sharing page must not be shown before the receiver holds 9005.
        idleUntil(FileTransferActivityTest::portTaken);
        controller = Robolectric.buildActivity(FileTransferActivity.class).setup();
        WifiP2pDevice peer = new WifiP2pDevice();
        peer.deviceName = "Peer";
        controller.get().showDetails(peer, null, "127.0.0.1");
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Picks the files as the file picker returns them (file:// Uris in ClipData) and waits for that many completed rows. */
    private void sendAndAwaitRows(FileTransferActivity activity, int count, File... files) throws Exception {
        // The first file goes into the constructor and the rest are added, so at least one file is
        // needed.
        ClipData clip = new ClipData("files", new String[0], new ClipData.Item(Uri.fromFile(files[0])));
        for (int i = 1; i < files.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        Intent picked = new Intent().putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        picked.setClipData(clip);
        ((FileSharingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.file_transfer_frame))
                .onActivityResult(200, Activity.RESULT_OK, picked);
        final ListAdapter rows = ((ListView) activity.findViewById(R.id.file_status_listview)).getAdapter();
        // Done only when there are at least count rows and every row is COMPLETED; the exact count
        // is asserted afterwards.
        idleUntil(() -> {
            if (rows.getCount() < count) return false;
            for (int i = 0; i < rows.getCount(); i++) {
                if (((SharedFile) rows.getItem(i)).getFileStatus() != SharedFile.FileStatus.COMPLETED) return false;
            }
            return true;
        });
        assertEquals(count, rows.getCount());
    }

    private static boolean portTaken() {
        // Binding succeeds only if nothing holds 9005, and try-with-resources closes the probe at
        // once; an IOException means the port is taken.
        try (ServerSocket probe = new ServerSocket(9005)) {
            return false;
        } catch (IOException taken) {
            return true;
        }
    }

    /** Whether exactly one thread runs the service's receiver task, and it waits in accept. */
    private boolean oneReceiverListens() throws Exception {
        // Reads the private receiverTask by reflection and uses its runtime class name to
        // recognise the receiver's frames.
        Field task = FileTransferService.class.getDeclaredField("receiverTask");
        task.setAccessible(true);
        String name = task.get(service.get()).getClass().getName();
        int receivers = 0;
        boolean accepting = false;
        // A thread counts as a receiver if any stack frame is in that class, and as accepting if
        // any frame is a method named accept.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            boolean receiver = false, accept = false;
            for (StackTraceElement frame : stack) {
                receiver |= frame.getClassName().equals(name);
                accept |= frame.getMethodName().equals("accept");
            }
            if (receiver) {
                receivers++;
                // Holds the last receiver's state, which is the only one when the count is 1.
                accepting = accept;
            }
        }
        return receivers == 1 && accepting;
    }
}
