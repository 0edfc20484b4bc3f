/*
 * Discovers services on a thread of its own: run() acquires the multicast lock and starts JmDNS,
 * whose callbacks then register a listener per service type and fill a static map shared by all
 * instances. stopDiscovery() may come from another thread at any time, before, during or after
 * run(). The instance lock and mStopped order the two, so whatever run() started is torn down once
 * stopDiscovery() has run.
 */
package com.peltenor.freewificonnect.communication;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.events.BonjourServiceEvents;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;
import javax.jmdns.ServiceTypeListener;

/**
 * Browses Bonjour (mDNS) services with JmDNS on the Wi-Fi address that WifiManager reports, under a
 * multicast lock. Resolved services are kept by type and name; each change posts
 * BonjourServiceEvents.REFRESH.
 */
public class DiscoveryServiceListener extends Thread implements ServiceTypeListener, ServiceListener {

    private static final String LOCK_TAG = "BonjourDiscovery";
    /** Service type -> service name -> its resolved event. */
    private static final Map<String, HashMap<String, ServiceEvent>> sDiscoveredServices = new HashMap<>();

    /**
     * Volatile because JmDNS callback threads read it without taking the instance lock.
     */
    private volatile JmDNS mJmDNS = null;
    private WifiManager.MulticastLock mMulticastLock = null;
    /**
     * Guarded by the instance lock; once true, run() publishes nothing.
     */
    private boolean mStopped = false;

    public DiscoveryServiceListener() {
    }

    /**
     * A copy of the services resolved so far, by type, then by name.
     */
    public static Map<String, HashMap<String, ServiceEvent>> getDiscoveredServices() {
        // Inner maps are copied so callers can iterate while JmDNS threads keep updating; the
        // ServiceEvent objects themselves are shared.
        Map<String, HashMap<String, ServiceEvent>> copy = new HashMap<>();
        synchronized (sDiscoveredServices) {
            for (Map.Entry<String, HashMap<String, ServiceEvent>> entry : sDiscoveredServices.entrySet()) {
                copy.put(entry.getKey(), new HashMap<>(entry.getValue()));
            }
        }
        return copy;
    }

    @Override
    public void run() {
        WifiManager wifiManager = (WifiManager) BaseApplication.getAppContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Read before locking, since only the lock and JmDNS need guarding against a concurrent
        // stop.
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        // Checking mStopped and acquiring under the same lock as stopDiscovery means a stop either
        // comes first, so nothing is acquired, or comes after and releases the lock.
        synchronized (this) {
            if (mStopped) {
                return;
            }
            mMulticastLock = wifiManager.createMulticastLock(LOCK_TAG);
            // Not reference counted, so the single release in stopDiscovery frees it however often
            // it was acquired.
            mMulticastLock.setReferenceCounted(false);
            mMulticastLock.acquire();
        }
        // For example, ip 0x0101A8C0 gives the bytes C0 A8 01 01, that is 192.168.1.1.
        try {
            // WifiInfo holds the IPv4 address in little-endian order.
            InetAddress address = InetAddress.getByAddress(new byte[]{(byte) ip, (byte) (ip >> 8),
                    (byte) (ip >> 16), (byte) (ip >> 24)});
            // Created outside the lock so a concurrent stopDiscovery is not kept waiting while it
            // starts.
            JmDNS jmDNS = JmDNS.create(address);
            synchronized (this) {
                // If a stop came in meanwhile, it could not see this instance, so it is closed
                // here instead.
                if (!mStopped) {
                    mJmDNS = jmDNS;
                    jmDNS.addServiceTypeListener(this);
                    return;
                }
            }
            // Stopped while JmDNS was starting.
            jmDNS.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops browsing, closes JmDNS off the calling thread, releases the lock and forgets the
     * services found.
     */
    public synchronized void stopDiscovery() {
        mStopped = true;
        final JmDNS jmDNS = mJmDNS;
        mJmDNS = null;
        if (jmDNS != null) {
            // Closing JmDNS can take a while, so the caller does not wait for it.
            new Thread() {
                @Override
                public void run() {
                    try {
                        jmDNS.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
        if (mMulticastLock != null && mMulticastLock.isHeld()) {
            mMulticastLock.release();
        }
        // The map is static, so this clears what every instance has found.
        synchronized (sDiscoveredServices) {
            sDiscoveredServices.clear();
        }
    }

    @Override
    public void serviceTypeAdded(ServiceEvent event) {
        // Copied to a local because stopDiscovery may null the field between the check and the
        // use.
        JmDNS jmDNS = mJmDNS;
        if (jmDNS != null) {
            jmDNS.addServiceListener(event.getType(), this);
        }
    }

    @Override
    public void subTypeForServiceTypeAdded(ServiceEvent event) {
    }

    @Override
    public void serviceAdded(ServiceEvent event) {
        // Resolving calls serviceResolved with the service's addresses, port and TXT record.
        event.getDNS().requestServiceInfo(event.getType(), event.getName());
    }

    @Override
    public void serviceRemoved(ServiceEvent event) {
        synchronized (sDiscoveredServices) {
            HashMap<String, ServiceEvent> services = sDiscoveredServices.get(event.getType());
            // A name never resolved changes nothing, so no REFRESH is posted.
            if (services == null || services.remove(event.getName()) == null) {
                return;
            }
            // Empty types are dropped so the map holds only types that still have services.
            if (services.isEmpty()) {
                sDiscoveredServices.remove(event.getType());
            }
        }
        EventBus.getDefault().post(BonjourServiceEvents.REFRESH);
    }

    @Override
    public void serviceResolved(ServiceEvent event) {
        synchronized (sDiscoveredServices) {
            HashMap<String, ServiceEvent> services = sDiscoveredServices.get(event.getType());
            if (services == null) {
                services = new HashMap<>();
                sDiscoveredServices.put(event.getType(), services);
            }
            // Resolving the same name again replaces its earlier event.
            services.put(event.getName(), event);
        }
        EventBus.getDefault().post(BonjourServiceEvents.REFRESH);
    }
}
