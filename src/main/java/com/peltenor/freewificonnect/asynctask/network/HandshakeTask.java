/*
 * Exchanges P2P MAC addresses between two peers over a TCP socket on port 9005 and reports the
 * result as a sticky IpLocatedEvent. The constructor without arguments creates the group-owner
 * side: it listens for one connection, reads a "mac,ip" string from the client and replies with
 * its own MAC. The other constructor creates the client side: it connects to the owner's IP with a
 * five-second timeout, sends its own MAC and local IP, and reads back the owner's MAC. The owner
 * must be listening before the client connects. Any failure is logged and leaves the unread values
 * null in the posted event.
 */
package com.peltenor.freewificonnect.asynctask.network;

import android.os.AsyncTask;
import android.util.Log;

import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.events.network.IpLocatedEvent;
import com.peltenor.freewificonnect.helper.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.greenrobot.eventbus.EventBus;

public class HandshakeTask extends AsyncTask<Void, Void, Void> {
    String TAG = HandshakeTask.class.getSimpleName();
    private String groupOwnerIp;
    private String mac;
    private String ip;
    private boolean isGroupOwner;

    public HandshakeTask() {
        this.isGroupOwner = true;
    }


    public HandshakeTask(String groupOwnerIp) {
        this.groupOwnerIp = groupOwnerIp;
        this.isGroupOwner = false;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (isGroupOwner) {
            try (ServerSocket serverSocket = new ServerSocket(9005)) {
                Log.d(TAG, "Server: Socket opened");
                // accept blocks this worker thread until a client connects, with no timeout.
                Socket client = serverSocket.accept();
                Log.d(TAG, "Server: connection done");

                ObjectInputStream ois = openStringInputStream(client.getInputStream());
                String data = (String) ois.readObject();
                Log.d(TAG, "server: get Data " + data);
                if (StringUtils.isNonEmpty(data)) {
                    // Anything other than exactly two comma-separated parts leaves mac and ip
                    // null. For example, "x,y" gives mac x and ip y.
                    String[] macAddressAndIp = data.split(",");
                    if(macAddressAndIp != null && macAddressAndIp.length == 2){
                        mac = macAddressAndIp[0];
                        ip = macAddressAndIp[1];
                    }
                }
                Log.d(TAG, "server: get Data done");

                String serverMac = BaseApplication.getP2pMacAddress();
                // Without a local P2P mac no reply is written; closing the connection ends the
                // peer's wait and it receives no mac.
                if (serverMac != null) {
                    ObjectOutputStream oos = new ObjectOutputStream(client.getOutputStream());
                    oos.writeObject(serverMac);
                    Log.d(TAG, "server: set Data " + serverMac);
                    ois.close();
                    oos.close();
                }
                client.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try (Socket client = new Socket()) {
                // bind(null) lets the system choose the local address and an ephemeral port.
                client.bind(null);
                client.connect((new InetSocketAddress(groupOwnerIp, 9005)), 5000);
                Log.d(TAG, "client: Socket opened");
                Log.d(TAG, "client: set Data ");
                // The client writes first and the server reads first, so each side's steps match
                // the other's and neither waits on a read the other never answers.
                ObjectOutputStream oos = new ObjectOutputStream(client.getOutputStream());
                // A null P2P MAC is joined as the text "null", which the owner then stores as the
                // mac.
                oos.writeObject(BaseApplication.getP2pMacAddress() + "," +WiFiUtils.getLocalIPAddress());
                Log.d(TAG, "client: set Data done");
                ObjectInputStream ois = openStringInputStream(client.getInputStream());
                mac = (String) ois.readObject();
                Log.d(TAG, "client: get Data done" + mac);
                ois.close();
                oos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return null;
    }

    // Handshake data consists of plain strings only; no classes are resolved from the stream
    private static ObjectInputStream openStringInputStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                throw new InvalidClassException(desc.getName(), "Unexpected class in handshake data");
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("Unexpected proxy class in handshake data");
            }
        };
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (isGroupOwner) {
            // The owner reports the client's MAC and IP. The client reports the owner's MAC
            // together with the IP it connected to.
            EventBus.getDefault().postSticky(new IpLocatedEvent(mac, ip));
        } else {
            EventBus.getDefault().postSticky(new IpLocatedEvent(mac, groupOwnerIp));
        }

    }
}
