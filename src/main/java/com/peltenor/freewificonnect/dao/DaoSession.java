/*
 * Builds one DAO per entity for a single session, each from its own clone of the config that
 * DaoMaster registered, so identity caches belong to the session rather than to the shared map.
 * All three DAOs use the database passed in, and clear empties all three caches at once.
 */
package com.peltenor.freewificonnect.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig wifiModelDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig networkDeviceDaoConfig;

    private final WifiModelDao wifiModelDao;
    private final UserDao userDao;
    private final NetworkDeviceDao networkDeviceDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps initIdentityScope from changing the config shared by every session from
        // the same DaoMaster.
        wifiModelDaoConfig = daoConfigMap.get(WifiModelDao.class).clone();
        wifiModelDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        networkDeviceDaoConfig = daoConfigMap.get(NetworkDeviceDao.class).clone();
        networkDeviceDaoConfig.initIdentityScope(type);

        wifiModelDao = new WifiModelDao(wifiModelDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        networkDeviceDao = new NetworkDeviceDao(networkDeviceDaoConfig, this);

        // Registration lets the base session send entity-level calls to the matching DAO by class.
        registerDao(WifiModel.class, wifiModelDao);
        registerDao(User.class, userDao);
        registerDao(NetworkDevice.class, networkDeviceDao);
    }

    /**
     * Drops only the cached entity objects; rows in the database are untouched.
     */
    public void clear() {
        wifiModelDaoConfig.getIdentityScope().clear();
        userDaoConfig.getIdentityScope().clear();
        networkDeviceDaoConfig.getIdentityScope().clear();
    }

    public WifiModelDao getWifiModelDao() {
        return wifiModelDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public NetworkDeviceDao getNetworkDeviceDao() {
        return networkDeviceDao;
    }

}
