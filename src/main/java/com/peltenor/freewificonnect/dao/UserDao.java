/*
 * Maps User objects to rows of the USER table for greenDAO's AbstractDao. The static methods
 * create and drop the table, bindValues writes an entity's fields into a prepared statement, and
 * readKey and readEntity rebuild entities from a cursor starting at a given column offset. The
 * Property ordinals, the column order in createTable, the bind indexes (ordinal + 1) and the
 * cursor offsets (offset + ordinal) must all agree; changing one without the others shifts every
 * later column. The ID column is the key: SQLite fills it on insert and updateKeyAfterInsert
 * copies it back into the entity.
 */
package com.peltenor.freewificonnect.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER".
 */
public class UserDao extends AbstractDao<User, Long> {

    /**
     * Must match the table name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, property name, primary-key flag and column name; only
         * Id is the primary key, and each ordinal is the column's position in the table and in the
         * cursor.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Email = new Property(3, String.class, "email", false, "EMAIL");
        public final static Property PhotoUrl = new Property(4, String.class, "photoUrl", false, "PHOTO_URL");
        public final static Property AccountType = new Property(5, Integer.class, "accountType", false, "ACCOUNT_TYPE");
        public final static Property AuthCode = new Property(6, String.class, "authCode", false, "AUTH_CODE");
    }


    /**
     * Constructor without a session; the second constructor also passes the DaoSession to the base
     * class.
     */
    public UserDao(DaoConfig config) {
        super(config);
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, creating a table that already exists makes execSQL throw an
        // SQLException.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An INTEGER PRIMARY KEY is SQLite's rowid, which is why updateKeyAfterInsert can use the
        // insert's row id as the ID; AUTOINCREMENT keeps ids of deleted rows from being handed out
        // again.
        db.execSQL("CREATE TABLE " + constraint + "'USER' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ," + // 0: id
                "'UID' TEXT," + // 1: uid
                "'NAME' TEXT," + // 2: name
                "'EMAIL' TEXT," + // 3: email
                "'PHOTO_URL' TEXT," + // 4: photoUrl
                "'ACCOUNT_TYPE' INTEGER," + // 5: accountType
                "'AUTH_CODE' TEXT);"); // 6: authCode
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there throws an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // Resets every parameter to NULL, so a field that is null here is stored as NULL instead
        // of keeping a value bound for an earlier entity; each null check below relies on this.
        stmt.clearBindings();

        // SQLite parameters are 1-based, so ordinal 0 binds at index 1; a null id stays NULL and
        // SQLite assigns the next id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(4, email);
        }

        String photoUrl = entity.getPhotoUrl();
        if (photoUrl != null) {
            stmt.bindString(5, photoUrl);
        }

        Integer accountType = entity.getAccountType();
        if (accountType != null) {
            // The Integer is unboxed and widened to long, because SQLite binds whole numbers as
            // 64-bit values.
            stmt.bindLong(6, accountType);
        }

        String authCode = entity.getAuthCode();
        if (authCode != null) {
            stmt.bindString(7, authCode);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns; offset lets them start later in a wider
        // cursor, e.g. with offset 3 the ID is read from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first so an SQL NULL becomes a Java null instead of a
        // number or empty value.
        User entity = new User( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // email
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // photoUrl
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // accountType
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // authCode
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Refills an existing entity in place, with the same offsets and null handling as the
        // constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEmail(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPhotoUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAccountType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setAuthCode(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // Stores the new row id in the entity so later updates and deletes find its row; the
        // returned value becomes the entity's key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
        // A null entity gives a null key, and so does an entity whose id is still null because it
        // was never inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update rows of User entities, which it locates by
        // their ID.
        return true;
    }

}
