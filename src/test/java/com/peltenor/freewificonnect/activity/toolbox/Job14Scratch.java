package com.peltenor.freewificonnect.activity.toolbox;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.ShadowP2pPeers;
import com.peltenor.freewificonnect.activity.HomeActivity;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.asynctask.network.HandshakeTask;
import com.peltenor.freewificonnect.dao.DaoHelper;
import com.peltenor.freewificonnect.fragment.filetransfer.FileSharingFragment;
import com.peltenor.freewificonnect.model.filetransfer.SharedFile;
import com.peltenor.freewificonnect.service.FileTransferService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowP2pPeers.class)
public class Job14Scratch {
    private static final String MAC = "02:00:00:00:00:01";
    private final Application app = RuntimeEnvironment.getApplication();
    ActivityController<FileTransferActivity> controller;
    ServiceController<FileTransferService> service;

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        if (service != null) service.destroy();
        EventBus.getDefault().removeAllStickyEvents();
        DaoHelper.closeDb();
        Thread.sleep(300);
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static void idleFor(int ms) throws Exception {
        for (int i = 0; i < ms / 20; i++) { idle(); Thread.sleep(20); }
    }

    static byte[] write(File file, int size, long seed) throws Exception {
        byte[] bytes = new byte[size];
        new Random(seed).nextBytes(bytes);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) { out.write(bytes); }
        return bytes;
    }

    static void text(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(" [").append(((TextView) v).getText()).append("]");
        if (v instanceof ProgressBar && v.getVisibility() == View.VISIBLE) sb.append(" {progress ").append(((ProgressBar) v).isIndeterminate() ? "indet" : "" + ((ProgressBar) v).getProgress()).append("}");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) text(((ViewGroup) v).getChildAt(i), sb);
    }

    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SharedFile f = (SharedFile) list.getAdapter().getItem(i);
            sb.append("\n  row ").append(i).append(' ').append(f.getFileStatus()).append(' ').append(f.getTransferPercent()).append('%');
            text(list.getAdapter().getView(i, null, list), sb);
        }
        return sb.toString();
    }

    static class Paths extends BaseCursor {
        final List<String> p; int i = -1;
        Paths(String... p) { this.p = Arrays.asList(p); }
        @Override public boolean moveToNext() { return ++i < p.size(); }
        @Override public String getString(int c) { return p.get(i); }
        @Override public void close() { }
    }

    File photo(String name) {
        android.content.ContentValues v = new android.content.ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        v.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
        android.net.Uri u = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        android.database.Cursor c = app.getContentResolver().query(u, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        c.moveToNext();
        File f = new File(c.getString(0));
        c.close();
        return f;
    }

    @Test
    public void fromToolbox() throws Exception {
        ShadowLog.stream = System.out;
        ReplacementServer.start(ReplacementServer.DEFAULT_PORT);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        BaseApplication.setP2pMacAddress(MAC);
        WifiP2pDevice owner = new WifiP2pDevice();
        owner.deviceAddress = MAC;
        owner.deviceName = "Owner phone";
        WifiP2pDevice other = new WifiP2pDevice();
        other.deviceAddress = "02:00:00:00:00:09";
        other.deviceName = "Other phone";
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = false;
        info.groupOwnerAddress = InetAddress.getByName("127.0.0.2");
        ShadowP2pPeers.set(info, owner, other);
        service = Robolectric.buildService(FileTransferService.class);
        FileTransferService s = service.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileTransferService.class), s.new ServiceBinder());

        ActivityController<HomeActivity> homeC = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeC.get();
        idle();
        RecyclerView grid = home.findViewById(R.id.toolbox_grid);
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 2000);
        StringBuilder rowText = new StringBuilder();
        text(grid.getChildAt(1), rowText);
        System.out.println("toolbox row 1:" + rowText);
        grid.getChildAt(1).performClick();
        Intent start = shadowOf(home).getNextStartedActivity();
        System.out.println("started " + start);
        homeC.pause().stop();

        controller = Robolectric.buildActivity(FileTransferActivity.class, start).setup();
        FileTransferActivity a = controller.get();
        idle();
        ViewGroup radar = (ViewGroup) a.findViewById(R.id.devices_container);
        StringBuilder sb = new StringBuilder();
        text(a.getWindow().getDecorView(), sb);
        System.out.println("radar: " + radar.getChildCount() + " peers; screen:" + sb);

        new HandshakeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Thread.sleep(300);
        radar.getChildAt(1).performClick();
        sb = new StringBuilder();
        text(a.getWindow().getDecorView(), sb);
        System.out.println("after tap:" + sb);
        a.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED)));
        for (int i = 0; i < 100 && !(a.getSupportFragmentManager().findFragmentById(R.id.file_transfer_frame) instanceof FileSharingFragment); i++) idleFor(40);
        System.out.println("frame: " + a.getSupportFragmentManager().findFragmentById(R.id.file_transfer_frame));
        idleFor(1200);
        sb = new StringBuilder();
        text(a.getWindow().getDecorView(), sb);
        System.out.println("sharing screen:" + sb);
        Intent bound = null;
        for (Intent i : shadowOf(app).getAllStartedServices()) if (i.getComponent().getClassName().endsWith("FileTransferService")) bound = i;
        System.out.println("bound " + bound + " ip=" + (bound == null ? null : bound.getStringExtra(FileTransferService.P2P_IP)));
        service.create();
        s.onBind(bound);
        Thread.sleep(300);

        // photos from the photo picker stand-in
        File ext = Environment.getExternalStorageDirectory();
        File p1 = photo("p1.jpg"), p2 = photo("p2.jpg");
        byte[] p1b = write(p1, 300000, 1), p2b = write(p2, 1000, 2);
        a.findViewById(R.id.send_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog items: " + dialog.getListView().getAdapter().getItem(0) + " / " + dialog.getListView().getAdapter().getItem(1));
        shadowOf(dialog).clickOnItem(0);
        idle();
        Intent photoReq = shadowOf(a).peekNextStartedActivityForResult().intent;
        System.out.println("photo picker: " + photoReq + " max=" + photoReq.getIntExtra("MAX_COUNT", -1));
        ActivityController<droidninja.filepicker.FilePickerActivity> ppc = Robolectric.buildActivity(droidninja.filepicker.FilePickerActivity.class, photoReq).setup();
        Activity pp = ppc.get();
        idle();
        ListView pl = (ListView) ((ViewGroup) ((ViewGroup) pp.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        pl.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        pl.layout(0, 0, 720, 1000);
        System.out.println("photo rows " + pl.getAdapter().getCount());
        pl.performItemClick(pl.getChildAt(0), 0, 0);
        pl.performItemClick(pl.getChildAt(1), 1, 1);
        ((Button) ((ViewGroup) ((ViewGroup) pp.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1)).performClick();
        System.out.println("photo result " + shadowOf(pp).getResultCode() + " " + shadowOf(pp).getResultIntent().getExtras());
        ppc.pause().stop().destroy();
        shadowOf(a).receiveResult(photoReq, shadowOf(pp).getResultCode(), shadowOf(pp).getResultIntent());
        ListView list = (ListView) a.findViewById(R.id.file_status_listview);
        System.out.println("queued:" + rows(list));

        for (int i = 0; i < 100; i++) {
            idleFor(40);
            boolean done = list.getAdapter().getCount() >= 4;
            for (int j = 0; j < list.getAdapter().getCount(); j++) done &= ((SharedFile) list.getAdapter().getItem(j)).getFileStatus() == SharedFile.FileStatus.COMPLETED;
            if (done) break;
        }
        System.out.println("after photos:" + rows(list));
        File folder = new File(ext, FileTransferService.FOLDER_NAME);
        System.out.println("received p1 whole: " + Arrays.equals(p1b, Files.readAllBytes(new File(folder, p1.getName()).toPath()))
                + ", p2 whole: " + Arrays.equals(p2b, Files.readAllBytes(new File(folder, p2.getName()).toPath())));

        // files from our file picker
        File d1 = new File(ext, "Docs/a.pdf");
        byte[] d1b = write(d1, 70000, 3);
        write(new File(ext, "Docs/b.txt"), 10, 4);
        a.findViewById(R.id.send_btn).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        idle();
        Intent fileReq = shadowOf(a).peekNextStartedActivityForResult().intent;
        System.out.println("file picker: " + fileReq + " " + fileReq.getExtras());
        ActivityController<FilePickerActivity> fpc = Robolectric.buildActivity(FilePickerActivity.class, fileReq).setup();
        Activity fp = fpc.get();
        RecyclerView pick = (RecyclerView) fp.findViewById(R.id.picker_list);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        for (int i = 0; i < pick.getChildCount(); i++) {
            StringBuilder t = new StringBuilder(); text(pick.getChildAt(i), t);
            System.out.println("  picker row " + i + t);
        }
        // find Docs
        int docs = -1;
        for (int i = 0; i < pick.getChildCount(); i++) { StringBuilder t = new StringBuilder(); text(pick.getChildAt(i), t); if (t.toString().contains("Docs")) docs = i; }
        pick.getChildAt(docs).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        for (int i = 0; i < pick.getChildCount(); i++) {
            StringBuilder t = new StringBuilder(); text(pick.getChildAt(i), t);
            System.out.println("  picker row " + i + t);
        }
        pick.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        fp.findViewById(R.id.picker_ok).performClick();
        System.out.println("file result " + shadowOf(fp).getResultCode() + " " + shadowOf(fp).getResultIntent().getClipData());
        fpc.pause().stop().destroy();
        shadowOf(a).receiveResult(fileReq, shadowOf(fp).getResultCode(), shadowOf(fp).getResultIntent());
        for (int i = 0; i < 100; i++) {
            idleFor(40);
            boolean done = list.getAdapter().getCount() >= 6;
            for (int j = 0; j < list.getAdapter().getCount(); j++) done &= ((SharedFile) list.getAdapter().getItem(j)).getFileStatus() == SharedFile.FileStatus.COMPLETED;
            if (done) break;
        }
        System.out.println("after files:" + rows(list));
        System.out.println("received a.pdf whole: " + Arrays.equals(d1b, Files.readAllBytes(new File(folder, "a.pdf").toPath())));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.getAdapter().getView(i, null, list).performClick();
            Intent open = shadowOf(a).getNextStartedActivity();
            System.out.println("tap row " + i + " opens " + (open == null ? null : open.getAction() + " " + open.getData() + " " + open.getType()));
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("notifications while in foreground: " + shadowOf(nm).getAllNotifications().size());

        // background: the app's activities stopped, a transfer then completes
        controller.pause().stop();
        System.out.println("in foreground: " + com.peltenor.freewificonnect.application.ApplicationLifecycleManager.isAppInForeground());
        FileSharingFragment sharing = (FileSharingFragment) a.getSupportFragmentManager().findFragmentById(R.id.file_transfer_frame);
        File bg = new File(ext, "bg.bin");
        write(bg, 5000, 5);
        android.content.ClipData clip = new android.content.ClipData("files", new String[0], new android.content.ClipData.Item(android.net.Uri.fromFile(bg)));
        Intent picked = new Intent().putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        picked.setClipData(clip);
        sharing.onActivityResult(200, Activity.RESULT_OK, picked);
        idleFor(1500);
        System.out.println("notifications in background: " + shadowOf(nm).getAllNotifications().size());
        for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("  " + n.extras.get("android.title") + " / " + n.extras.get("android.text") + " -> " + shadowOf(n.contentIntent).getSavedIntent());
        }
        controller.start().resume();
        homeC.destroy();
    }

    @Test
    public void cursorDebug() throws Exception {
        android.content.ContentResolver cr = app.getContentResolver();
        android.content.ContentValues v = new android.content.ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, "a.jpg");
        v.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
        System.out.println("insert " + cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v));
        android.database.Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        System.out.println("cursor " + c + (c == null ? "" : " " + c.moveToNext() + " " + c.getString(0)));
    }

    /** progress and cancel: a slow receiver on 127.0.0.3:9005 of the test's own. */
    @Test
    public void progressAndCancel() throws Exception {
        ShadowLog.stream = System.out;
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        FileTransferService s = Robolectric.buildService(FileTransferService.class).get();
        s.onBind(new Intent().putExtra(FileTransferService.P2P_IP, "127.0.0.3"));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileTransferService.class), s.new ServiceBinder());
        final ServerSocket slow = new ServerSocket(9005, 1, InetAddress.getByName("127.0.0.3"));
        final long[] got = {0};
        Thread reader = new Thread(() -> {
            try (Socket c = slow.accept(); InputStream in = c.getInputStream()) {
                byte[] b = new byte[65536];
                int n;
                while ((n = in.read(b)) > 0) { got[0] += n; Thread.sleep(20); }
            } catch (Exception e) { System.out.println("reader: " + e); }
        });
        reader.start();
        controller = Robolectric.buildActivity(FileTransferActivity.class).setup();
        FileTransferActivity a = controller.get();
        WifiP2pDevice peer = new WifiP2pDevice();
        peer.deviceName = "Peer";
        a.showDetails(peer, null, "127.0.0.3");
        idle();
        FileSharingFragment sharing = (FileSharingFragment) a.getSupportFragmentManager().findFragmentById(R.id.file_transfer_frame);
        File ext = Environment.getExternalStorageDirectory();
        File big = new File(ext, "big.bin"), next = new File(ext, "next.bin");
        write(big, 30_000_000, 1);
        write(next, 1000, 2);
        android.content.ClipData clip = new android.content.ClipData("files", new String[0], new android.content.ClipData.Item(android.net.Uri.fromFile(big)));
        clip.addItem(new android.content.ClipData.Item(android.net.Uri.fromFile(next)));
        Intent picked = new Intent().putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        picked.setClipData(clip);
        sharing.onActivityResult(200, Activity.RESULT_OK, picked);
        ListView list = (ListView) a.findViewById(R.id.file_status_listview);
        idleFor(1500);
        System.out.println("in progress (receiver got " + got[0] + "):" + rows(list));
        View row0 = list.getAdapter().getView(0, null, list);
        row0.findViewById(R.id.cancel_button).performClick();
        idleFor(6000);
        System.out.println("after cancel (receiver got " + got[0] + ", sending count " + s.getFileSendingCount() + "):" + rows(list));
        slow.close();
    }
}
