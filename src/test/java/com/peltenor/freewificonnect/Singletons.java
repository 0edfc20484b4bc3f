package com.peltenor.freewificonnect;

import com.peltenor.freewificonnect.helper.WifiScanner;
import com.peltenor.freewificonnect.receiver.WifiConfigurationChangeReceiver;
import com.peltenor.shared.helper.LocationAccessHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * WifiScanner, its receiver and LocationAccessHelper live for the process: tests that run the scan
 * chain start each from fresh ones.
 */
public final class Singletons {

    public static void reset() throws Exception {
        setStatic(WifiScanner.class, "INSTANCE", WifiScanner.class);
        setStatic(WifiConfigurationChangeReceiver.class, "mReceiver", null);
        setStatic(LocationAccessHelper.class, "INSTANCE", LocationAccessHelper.class);
    }

    private static void setStatic(Class<?> owner, String name, Class<?> fresh) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Constructor<?> constructor = fresh == null ? null : fresh.getDeclaredConstructor();
        if (constructor != null) {
            constructor.setAccessible(true);
        }
        field.set(null, constructor == null ? null : constructor.newInstance());
    }
}
