/*
 * Maps NetworkDevice objects to the NETWORK_DEVICE table for greenDAO. It creates and drops the
 * table, binds an entity's fields into insert and update statements, and rebuilds entities from
 * query cursors. Column order is fixed in three places that must agree: the Properties ordinals,
 * the CREATE TABLE column list, and the bind and cursor positions, where the bind index is the
 * ordinal plus one and the cursor position is the offset plus the ordinal. Adding a column means
 * changing all three and raising SCHEMA_VERSION in DaoMaster, whose dev helper then drops the
 * existing data.
 */
package com.peltenor.freewificonnect.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "NETWORK_DEVICE".
 */
public class NetworkDeviceDao extends AbstractDao<NetworkDevice, Long> {

    public static final String TABLENAME = "NETWORK_DEVICE";

    /**
     * Properties of entity NetworkDevice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in the table and in readEntity's cursor offsets;
         * only Id is the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property MacAddress = new Property(1, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property DeviceName = new Property(2, String.class, "deviceName", false, "DEVICE_NAME");
        public final static Property DeviceAssignedName = new Property(3, String.class, "deviceAssignedName", false, "DEVICE_ASSIGNED_NAME");
        public final static Property IpAddress = new Property(4, String.class, "ipAddress", false, "IP_ADDRESS");
        public final static Property VendorName = new Property(5, String.class, "vendorName", false, "VENDOR_NAME");
        public final static Property WifiName = new Property(6, String.class, "wifiName", false, "WIFI_NAME");
    }


    public NetworkDeviceDao(DaoConfig config) {
        super(config);
    }

    public NetworkDeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, running this on a database that already has the table makes
        // execSQL throw.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT stops SQLite from reusing the row ids of deleted rows. No column other
        // than ID is unique, so the uniqueness of MAC plus wifi name is kept only by
        // NetworkDevice.insert.
        db.execSQL("CREATE TABLE " + constraint + "'NETWORK_DEVICE' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ," + // 0: id
                "'MAC_ADDRESS' TEXT," + // 1: macAddress
                "'DEVICE_NAME' TEXT," + // 2: deviceName
                "'DEVICE_ASSIGNED_NAME' TEXT," + // 3: deviceAssignedName
                "'IP_ADDRESS' TEXT," + // 4: ipAddress
                "'VENDOR_NAME' TEXT," + // 5: vendorName
                "'WIFI_NAME' TEXT);"); // 6: wifiName
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a missing table throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NETWORK_DEVICE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, NetworkDevice entity) {
        // Cleared first because the statement is reused, so a field skipped below as null binds as
        // SQL NULL instead of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 unbound, so SQLite picks the next row id on insert.
            stmt.bindLong(1, id);
        }

        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(2, macAddress);
        }

        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(3, deviceName);
        }

        String deviceAssignedName = entity.getDeviceAssignedName();
        if (deviceAssignedName != null) {
            stmt.bindString(4, deviceAssignedName);
        }

        String ipAddress = entity.getIpAddress();
        if (ipAddress != null) {
            stmt.bindString(5, ipAddress);
        }

        String vendorName = entity.getVendorName();
        if (vendorName != null) {
            stmt.bindString(6, vendorName);
        }

        String wifiName = entity.getWifiName();
        if (wifiName != null) {
            stmt.bindString(7, wifiName);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block in the cursor, at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public NetworkDevice readEntity(Cursor cursor, int offset) {
        // Builds a new entity; SQL NULL columns become Java null rather than 0 or an empty string.
        NetworkDevice entity = new NetworkDevice( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // macAddress
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // deviceName
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // deviceAssignedName
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // ipAddress
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // vendorName
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // wifiName
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NetworkDevice entity, int offset) {
        // Fills an existing object in place and overwrites every field, including the ones the row
        // leaves NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMacAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDeviceAssignedName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIpAddress(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVendorName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setWifiName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NetworkDevice entity, long rowId) {
        // Called after an insert so the saved object carries its new row id, which later update
        // and delete calls use as the key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(NetworkDevice entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets update calls rewrite existing rows for this entity.
        return true;
    }

}
