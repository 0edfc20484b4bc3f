/*
 * Represents one device seen on a named wifi network and stores it through NetworkDeviceDao, in
 * practice keyed by MAC address plus wifi name. Each database call opens a fresh DaoMaster and
 * session on the shared handle from DaoHelper, so no entity cache carries over between calls.
 * insert looks up the row with the same MAC and wifi, deletes rows on that wifi that hold the same
 * IP under another MAC, and then either merges into the found row and updates it or inserts this
 * object. mergeNetworkDevice supplies the merge rule: the newer device's non-null fields win.
 */
package com.peltenor.freewificonnect.dao;

import com.peltenor.freewificonnect.helper.StringUtils;
import com.peltenor.freewificonnect.model.network.Device;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class NetworkDevice {

    /**
     * Null until the row is written; the DAO's updateKeyAfterInsert then sets it to the new row
     * id.
     */
    private Long id;
    private String macAddress;
    private String deviceName;
    private String deviceAssignedName;
    private String ipAddress;
    private String vendorName;
    private String wifiName;

    public NetworkDevice() {
    }

    public NetworkDevice(Long id) {
        this.id = id;
    }

    public NetworkDevice(Long id, String macAddress, String deviceName, String deviceAssignedName,
                         String ipAddress, String vendorName, String wifiName) {
        this.id = id;
        this.macAddress = macAddress;
        this.deviceName = deviceName;
        this.deviceAssignedName = deviceAssignedName;
        this.ipAddress = ipAddress;
        this.vendorName = vendorName;
        this.wifiName = wifiName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceAssignedName() {
        return deviceAssignedName;
    }

    public void setDeviceAssignedName(String deviceAssignedName) {
        this.deviceAssignedName = deviceAssignedName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    /**
     * Creates a network device from the mac address, ip address and name of a scanned device
     */
    public NetworkDevice(Device device) {
        // A null device leaves every field null. wifiName is never set here, so callers must set
        // it before calling insert, which needs a non-empty wifi name.
        if (device != null) {
            setMacAddress(device.getMacAddress());
            setIpAddress(device.getIpAddress());
            setDeviceName(device.getDeviceName());
        }
    }

    /**
     * Retrieve list of all saved device for a given wifi name
     *
     * @param wifiName : Wifi name
     * @return : all devices for given wifi
     */
    public static List<NetworkDevice> getDevicesByWifiName(String wifiName) {
        // Stays null, not an empty list, when the wifi name fails the isNonEmpty check.
        List<NetworkDevice> devicesList = null;
        if (StringUtils.isNonEmpty(wifiName)) {
            QueryBuilder<NetworkDevice> qb = new DaoMaster(DaoHelper
                    .getInstance()).newSession().getNetworkDeviceDao().queryBuilder();
            // Matches by wifi name only, so devices for every stored MAC on that network are
            // returned.
            qb.where(NetworkDeviceDao.Properties.WifiName.eq(wifiName));
            devicesList = qb.build().list();
        }
        return devicesList;
    }

    /**
     * Merge an existing network device with updated network device parameters
     *
     * @param otherDevice : Other network device from with parameters will be merged
     * @return : Merged device with new parameters
     */
    public NetworkDevice mergeNetworkDevice(NetworkDevice otherDevice) {
        NetworkDevice network;
        if (otherDevice != null) {
            network = new NetworkDevice(this.id);
            network.setMacAddress(this.getMacAddress());

            if (otherDevice.getDeviceName() != null) {
                network.setDeviceName(otherDevice.getDeviceName());
            } else {
                network.setDeviceName(this.getDeviceName());
            }

            if (otherDevice.getDeviceAssignedName() != null) {
                network.setDeviceAssignedName(otherDevice.getDeviceAssignedName());
            } else {
                network.setDeviceAssignedName(this.getDeviceAssignedName());
            }

            if (otherDevice.getVendorName() != null) {
                network.setVendorName(otherDevice.getVendorName());
            } else {
                network.setVendorName(this.getVendorName());
            }

            if (otherDevice.getIpAddress() != null) {
                network.setIpAddress(otherDevice.getIpAddress());
            } else {
                network.setIpAddress(this.getIpAddress());
            }

            if (otherDevice.getWifiName() != null) {
                network.setWifiName(otherDevice.getWifiName());
            } else {
                network.setWifiName(this.getWifiName());
            }
        } else {
            // With no other device, the same instance is returned, not a copy.
            network = this;
        }
        return network;
    }

    /**
     * Retrieve a device from DB based on mac address of given wifi
     *
     * @param macAddress : Mac address
     * @param wifiName   : Wifi name
     * @return : Network device
     */
    public static NetworkDevice loadByMacAddress(String macAddress, String wifiName) {
        NetworkDevice device = null;
        if (StringUtils.isNonEmpty(macAddress) && StringUtils.isNonEmpty(wifiName)) {
            final DaoMaster daoMaster = new DaoMaster(DaoHelper.getInstance());
            final DaoSession daoSession = daoMaster.newSession();
            final NetworkDeviceDao networkDeviceDao = daoSession.getNetworkDeviceDao();
            final QueryBuilder<NetworkDevice> qb = networkDeviceDao.queryBuilder();
            qb.where(NetworkDeviceDao.Properties.MacAddress.eq(macAddress), NetworkDeviceDao.Properties.WifiName.eq(wifiName));
            final List<NetworkDevice> deviceList = qb.build().list();
            // Only the first match is returned if several rows share the MAC and wifi name.
            if (deviceList != null && deviceList.size() > 0) {
                device = deviceList.get(0);
            }
        }
        return device;
    }

    /**
     * Save network device in DB if device does not exist with same mac address and wifi name. Otherwise
     * update existing device with values from current device.
     */
    public void insert() {
        // Both values identify the row, so without either one nothing is queried or written.
        if (StringUtils.isNonEmpty(this.macAddress) && StringUtils.isNonEmpty(this.wifiName)) {
            final DaoMaster daoMaster = new DaoMaster(DaoHelper.getInstance());
            final DaoSession daoSession = daoMaster.newSession();
            final NetworkDeviceDao networkDeviceDao = daoSession.getNetworkDeviceDao();
            final QueryBuilder<NetworkDevice> qb = networkDeviceDao.queryBuilder();
            qb.where(NetworkDeviceDao.Properties.MacAddress.eq(this.macAddress), NetworkDeviceDao.Properties.WifiName.eq(this.wifiName));
            // Read before the deletions below, which only remove rows with a different MAC, so
            // this list stays valid.
            final List<NetworkDevice> deviceList = qb.build().list();

            // If device with duplicate Ip address exist in DB then delete that device
            if (StringUtils.isNonEmpty(ipAddress)) {
                final QueryBuilder<NetworkDevice> queryBuilder = networkDeviceDao.queryBuilder();
                queryBuilder.where(NetworkDeviceDao.Properties.MacAddress.notEq(this.macAddress),
                        NetworkDeviceDao.Properties.WifiName.eq(this.wifiName),
                        NetworkDeviceDao.Properties.IpAddress.eq(this.ipAddress));
                final List<NetworkDevice> networkDeviceList = queryBuilder.build().list();
                if (networkDeviceList != null && networkDeviceList.size() > 0) {
                    for (NetworkDevice networkDevice : networkDeviceList) {
                        networkDeviceDao.delete(networkDevice);
                    }
                }
            }

            if (deviceList != null && deviceList.size() > 0) {
                // The stored row is the base, so its id is kept and this object's own id is
                // ignored, while this object's non-null fields overwrite the stored ones.
                NetworkDevice otherDevice = deviceList.get(0).mergeNetworkDevice(this);
                networkDeviceDao.update(otherDevice);
            } else {
                // The DAO assigns the new row id to this object after the insert.
                networkDeviceDao.insert(this);
            }
        }
    }

}
