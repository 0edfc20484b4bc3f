/*
 * Maps WifiModel entities to rows of the WIFI_MODEL SQLite table for greenDAO, keyed by the MAC
 * address string. The Properties ordinals, the column order in createTable, the 1-based bind
 * indexes in bindValues and the cursor offsets in both readEntity methods all follow the same
 * fifteen-column sequence, so a column added or moved must change in all four places. Nullable
 * Boolean fields are stored as INTEGER 1 or 0 and read back with nonzero meaning true, and a null
 * field is written as SQL NULL and read back as null. Because the key is the MAC address and not
 * the SQLite row id, an insert leaves the key exactly as it was set on the entity.
 */
package com.peltenor.freewificonnect.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "WIFI_MODEL".
*/
public class WifiModelDao extends AbstractDao<WifiModel, String> {

    /**
     * Table name also used by the ALTER TABLE and UPDATE statements in DbUpgradeHelper, so
     * renaming it here changes the upgrade SQL as well.
     */
    public static final String TABLENAME = "WIFI_MODEL";

    /**
     * Properties of entity WifiModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the only property flagged as primary key; its column is read at the
         * cursor's offset+0 and bound at statement index 1.
         */
        public final static Property MacAddress = new Property(0, String.class, "macAddress", true, "MAC_ADDRESS");
        public final static Property SSID = new Property(1, String.class, "SSID", false, "SSID");
        public final static Property Capability = new Property(2, String.class, "capability", false, "CAPABILITY");
        public final static Property Password = new Property(3, String.class, "password", false, "PASSWORD");
        /**
         * Boolean properties map to INTEGER columns holding 1, 0 or NULL rather than to a native
         * boolean type.
         */
        public final static Property IsFavorite = new Property(4, Boolean.class, "isFavorite", false, "IS_FAVORITE");
        public final static Property IsBlocked = new Property(5, Boolean.class, "isBlocked", false, "IS_BLOCKED");
        public final static Property IsPreConfigured = new Property(6, Boolean.class, "isPreConfigured", false, "IS_PRE_CONFIGURED");
        public final static Property Latitude = new Property(7, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(8, Double.class, "longitude", false, "LONGITUDE");
        public final static Property CountryName = new Property(9, String.class, "countryName", false, "COUNTRY_NAME");
        public final static Property LocalityName = new Property(10, String.class, "localityName", false, "LOCALITY_NAME");
        public final static Property SubLocalityName = new Property(11, String.class, "subLocalityName", false, "SUB_LOCALITY_NAME");
        public final static Property AdminArea = new Property(12, String.class, "adminArea", false, "ADMIN_AREA");
        public final static Property SubAdminArea = new Property(13, String.class, "subAdminArea", false, "SUB_ADMIN_AREA");
        public final static Property UploadedOnServer = new Property(14, Boolean.class, "uploadedOnServer", false, "UPLOADED_ON_SERVER");
    }


    /**
     * Builds the DAO without a session; the second constructor also hands a DaoSession to the base
     * class.
     */
    public WifiModelDao(DaoConfig config) {
        super(config);
    }
    
    public WifiModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table leaves it
        // untouched instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // MAC_ADDRESS is the only NOT NULL column, so an entity whose MAC address is null cannot
        // be inserted, while every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "'WIFI_MODEL' (" + //
                "'MAC_ADDRESS' TEXT PRIMARY KEY NOT NULL UNIQUE ," + // 0: macAddress
                "'SSID' TEXT," + // 1: SSID
                "'CAPABILITY' TEXT," + // 2: capability
                "'PASSWORD' TEXT," + // 3: password
                "'IS_FAVORITE' INTEGER," + // 4: isFavorite
                "'IS_BLOCKED' INTEGER," + // 5: isBlocked
                "'IS_PRE_CONFIGURED' INTEGER," + // 6: isPreConfigured
                "'LATITUDE' REAL," + // 7: latitude
                "'LONGITUDE' REAL," + // 8: longitude
                "'COUNTRY_NAME' TEXT," + // 9: countryName
                "'LOCALITY_NAME' TEXT," + // 10: localityName
                "'SUB_LOCALITY_NAME' TEXT," + // 11: subLocalityName
                "'ADMIN_AREA' TEXT," + // 12: adminArea
                "'SUB_ADMIN_AREA' TEXT," + // 13: subAdminArea
                "'UPLOADED_ON_SERVER' INTEGER);"); // 14: uploadedOnServer
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a table that was never created does not raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'WIFI_MODEL'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, WifiModel entity) {
        // A prepared statement can be reused across entities, so earlier bindings are cleared
        // first; a null field is then left unbound and written as NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();
 
        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            // Bind indexes are 1-based, one more than the Property ordinal: MacAddress (ordinal 0)
            // binds at 1 and UploadedOnServer (ordinal 14) at 15.
            stmt.bindString(1, macAddress);
        }
 
        String SSID = entity.getSSID();
        if (SSID != null) {
            stmt.bindString(2, SSID);
        }
 
        String capability = entity.getCapability();
        if (capability != null) {
            stmt.bindString(3, capability);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(4, password);
        }
 
        Boolean isFavorite = entity.getIsFavorite();
        if (isFavorite != null) {
            // true is stored as 1 and false as 0; readEntity turns any nonzero value back into
            // true.
            stmt.bindLong(5, isFavorite ? 1L: 0L);
        }
 
        Boolean isBlocked = entity.getIsBlocked();
        if (isBlocked != null) {
            stmt.bindLong(6, isBlocked ? 1L: 0L);
        }
 
        Boolean isPreConfigured = entity.getIsPreConfigured();
        if (isPreConfigured != null) {
            stmt.bindLong(7, isPreConfigured ? 1L: 0L);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            // Coordinates are stored as REAL values without conversion.
            stmt.bindDouble(8, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(9, longitude);
        }
 
        String countryName = entity.getCountryName();
        if (countryName != null) {
            stmt.bindString(10, countryName);
        }
 
        String localityName = entity.getLocalityName();
        if (localityName != null) {
            stmt.bindString(11, localityName);
        }
 
        String subLocalityName = entity.getSubLocalityName();
        if (subLocalityName != null) {
            stmt.bindString(12, subLocalityName);
        }
 
        String adminArea = entity.getAdminArea();
        if (adminArea != null) {
            stmt.bindString(13, adminArea);
        }
 
        String subAdminArea = entity.getSubAdminArea();
        if (subAdminArea != null) {
            stmt.bindString(14, subAdminArea);
        }
 
        Boolean uploadedOnServer = entity.getUploadedOnServer();
        if (uploadedOnServer != null) {
            stmt.bindLong(15, uploadedOnServer ? 1L: 0L);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column; offset is where this entity's columns start in the cursor,
        // which may hold other columns before them.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public WifiModel readEntity(Cursor cursor, int offset) {
        // Column k of the entity is read at offset+k in the order of the Properties ordinals and
        // the constructor's parameters; for example, with offset 3, latitude comes from cursor
        // column 10.
        WifiModel entity = new WifiModel( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // macAddress
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // SSID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // capability
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // password
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isFavorite
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isBlocked
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isPreConfigured
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // latitude
            cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8), // longitude
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // countryName
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // localityName
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // subLocalityName
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // adminArea
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // subAdminArea
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0 // uploadedOnServer
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WifiModel entity, int offset) {
        // Overwrites every field of an existing instance, setting a field to null where its column
        // is NULL, so no earlier value survives.
        entity.setMacAddress(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSSID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCapability(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPassword(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsFavorite(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setIsBlocked(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setIsPreConfigured(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setLatitude(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setLongitude(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setCountryName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLocalityName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSubLocalityName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAdminArea(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSubAdminArea(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setUploadedOnServer(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(WifiModel entity, long rowId) {
        // Ignores rowId because the key is the MAC address already on the entity, so nothing needs
        // to be assigned after an insert.
        return entity.getMacAddress();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(WifiModel entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getMacAddress();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base DAO that rows of this table can be updated in place.
        return true;
    }
    
}
