package com.peltenor.freewificonnect.dao;

import android.location.Location;
import android.net.NetworkInfo;

import com.peltenor.freewificonnect.common.LocationUtils;
import com.peltenor.freewificonnect.helper.StringUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * A Wi-Fi network, keyed by its MAC address (BSSID). Level, scanned flag, connection state and
 * distance live in memory only. Two models are equal when their SSIDs are, so the same network
 * seen by several access points, in the configured list or stored, is one entry in sets and lists.
 */
public class WifiModel {

    private static final double METERS_PER_MILE = 1609.344;

    private String macAddress;
    private String SSID;
    private String capability;
    private String password;
    private Boolean isFavorite;
    private Boolean isBlocked;
    private Boolean isPreConfigured;
    private Double latitude;
    private Double longitude;
    private String countryName;
    private String localityName;
    private String subLocalityName;
    private String adminArea;
    private String subAdminArea;
    private Boolean uploadedOnServer;

    // Not stored: signal as a 0-4 bucket, whether it is in the current scan, its connection state
    // and its distance in miles from the point given to loadAllWifiWithDistance.
    private Integer level;
    private boolean scanned;
    private NetworkInfo.State connectionState;
    private double distance;

    public WifiModel() {
    }

    public WifiModel(String macAddress) {
        this.macAddress = macAddress;
    }

    public WifiModel(String macAddress, String SSID, String capability, String password, Boolean isFavorite,
                     Boolean isBlocked, Boolean isPreConfigured, Double latitude, Double longitude,
                     String countryName, String localityName, String subLocalityName, String adminArea,
                     String subAdminArea, Boolean uploadedOnServer) {
        this.macAddress = macAddress;
        this.SSID = SSID;
        this.capability = capability;
        this.password = password;
        this.isFavorite = isFavorite;
        this.isBlocked = isBlocked;
        this.isPreConfigured = isPreConfigured;
        this.latitude = latitude;
        this.longitude = longitude;
        this.countryName = countryName;
        this.localityName = localityName;
        this.subLocalityName = subLocalityName;
        this.adminArea = adminArea;
        this.subAdminArea = subAdminArea;
        this.uploadedOnServer = uploadedOnServer;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getCapability() {
        return capability;
    }

    public void setCapability(String capability) {
        this.capability = capability;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(Boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public Boolean getIsBlocked() {
        return isBlocked;
    }

    public void setIsBlocked(Boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    public Boolean getIsPreConfigured() {
        return isPreConfigured;
    }

    public void setIsPreConfigured(Boolean isPreConfigured) {
        this.isPreConfigured = isPreConfigured;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getLocalityName() {
        return localityName;
    }

    public void setLocalityName(String localityName) {
        this.localityName = localityName;
    }

    public String getSubLocalityName() {
        return subLocalityName;
    }

    public void setSubLocalityName(String subLocalityName) {
        this.subLocalityName = subLocalityName;
    }

    public String getAdminArea() {
        return adminArea;
    }

    public void setAdminArea(String adminArea) {
        this.adminArea = adminArea;
    }

    public String getSubAdminArea() {
        return subAdminArea;
    }

    public void setSubAdminArea(String subAdminArea) {
        this.subAdminArea = subAdminArea;
    }

    public Boolean getUploadedOnServer() {
        return uploadedOnServer;
    }

    public void setUploadedOnServer(Boolean uploadedOnServer) {
        this.uploadedOnServer = uploadedOnServer;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isScanned() {
        return scanned;
    }

    public void setScanned(boolean scanned) {
        this.scanned = scanned;
    }

    public NetworkInfo.State getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(NetworkInfo.State connectionState) {
        this.connectionState = connectionState;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * Retrieve a stored wifi by its mac address, with its distance from the last known fix
     *
     * @return : the stored wifi, or null
     */
    public static WifiModel load(String macAddress) {
        final WifiModel wifiModel = new DaoMaster(DaoHelper.getInstance()).newSession().getWifiModelDao().load(macAddress);
        final Location here = LocationUtils.getCurrentLocation();
        if (wifiModel != null && here != null && wifiModel.latitude != null && wifiModel.longitude != null) {
            wifiModel.setDistanceFrom(here.getLatitude(), here.getLongitude());
        }
        return wifiModel;
    }

    private void setDistanceFrom(double latitude, double longitude) {
        final float[] results = new float[1];
        Location.distanceBetween(latitude, longitude, this.latitude, this.longitude, results);
        distance = results[0] / METERS_PER_MILE;
    }

    /**
     * Save this wifi, replacing the stored row with the same mac address. Fields this object lacks
     * (null) are first taken from the stored row, so a scan entry keeps the stored password and
     * place.
     */
    public void insert() {
        // The mac address is the key; without it nothing is stored.
        if (StringUtils.isNonEmpty(this.macAddress)) {
            final WifiModelDao wifiModelDao = new DaoMaster(DaoHelper.getInstance()).newSession().getWifiModelDao();
            final WifiModel stored = wifiModelDao.load(this.macAddress);
            if (stored != null) {
                if (SSID == null) SSID = stored.SSID;
                if (capability == null) capability = stored.capability;
                if (password == null) password = stored.password;
                if (isFavorite == null) isFavorite = stored.isFavorite;
                if (isBlocked == null) isBlocked = stored.isBlocked;
                if (isPreConfigured == null) isPreConfigured = stored.isPreConfigured;
                if (latitude == null) latitude = stored.latitude;
                if (longitude == null) longitude = stored.longitude;
                if (countryName == null) countryName = stored.countryName;
                if (localityName == null) localityName = stored.localityName;
                if (subLocalityName == null) subLocalityName = stored.subLocalityName;
                if (adminArea == null) adminArea = stored.adminArea;
                if (subAdminArea == null) subAdminArea = stored.subAdminArea;
                if (uploadedOnServer == null) uploadedOnServer = stored.uploadedOnServer;
            }
            wifiModelDao.insertOrReplace(this);
        }
    }

    /**
     * Retrieve all stored wifi that have a location, each with its distance in miles from the given
     * point
     */
    public static List<WifiModel> loadAllWifiWithDistance(double latitude, double longitude) {
        final List<WifiModel> wifiModels = loadAllWithValidLocation();
        for (WifiModel wifiModel : wifiModels) {
            wifiModel.setDistanceFrom(latitude, longitude);
        }
        return wifiModels;
    }

    /**
     * Retrieve all stored wifi that have both coordinates
     */
    public static List<WifiModel> loadAllWithValidLocation() {
        final QueryBuilder<WifiModel> qb = new DaoMaster(DaoHelper.getInstance()).newSession()
                .getWifiModelDao().queryBuilder();
        qb.where(WifiModelDao.Properties.Latitude.isNotNull(), WifiModelDao.Properties.Longitude.isNotNull());
        return qb.build().list();
    }

    /**
     * Retrieve the stored wifi with a shared password that is not yet on the server
     */
    public static List<WifiModel> loadNonEmptyNewWifi() {
        final QueryBuilder<WifiModel> qb = new DaoMaster(DaoHelper.getInstance()).newSession()
                .getWifiModelDao().queryBuilder();
        qb.where(qb.or(WifiModelDao.Properties.UploadedOnServer.isNull(),
                WifiModelDao.Properties.UploadedOnServer.eq(false)),
                WifiModelDao.Properties.Password.isNotNull(), WifiModelDao.Properties.Password.notEq(""));
        return qb.build().list();
    }

    /**
     * Retrieve the wifi the user has blocked
     */
    public static List<WifiModel> loadBlocked() {
        final QueryBuilder<WifiModel> qb = new DaoMaster(DaoHelper.getInstance()).newSession()
                .getWifiModelDao().queryBuilder();
        qb.where(WifiModelDao.Properties.IsBlocked.eq(true));
        return qb.build().list();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WifiModel)) {
            return false;
        }
        String otherSSID = ((WifiModel) o).SSID;
        return SSID == null ? otherSSID == null : SSID.equals(otherSSID);
    }

    @Override
    public int hashCode() {
        return SSID == null ? 0 : SSID.hashCode();
    }
}
