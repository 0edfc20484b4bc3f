package com.peltenor.freewificonnect;

import com.peltenor.freewificonnect.helper.WifiScanner;
import com.peltenor.freewificonnect.receiver.WifiConfigurationChangeReceiver;
import com.peltenor.shared.helper.LocationAccessHelper;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * WifiScanner, its receiver and LocationAccessHelper live for the process: tests that run the scan
 * chain start each from fresh ones. So does EventBus, whose main-thread poster stays stuck when a
 * test ends before its handler message ran: its stale posts are dropped and it is freed.
 */
public final class Singletons {

    public static void reset() throws Exception {
        setStatic(WifiScanner.class, "INSTANCE", WifiScanner.class);
        setStatic(WifiConfigurationChangeReceiver.class, "mReceiver", null);
        setStatic(LocationAccessHelper.class, "INSTANCE", LocationAccessHelper.class);
        Object poster = field(EventBus.class, "mainThreadPoster").get(EventBus.getDefault());
        Object queue = field(poster.getClass(), "queue").get(poster);
        Method poll = queue.getClass().getDeclaredMethod("poll");
        poll.setAccessible(true);
        synchronized (poster) {
            while (poll.invoke(queue) != null) {
            }
            field(poster.getClass(), "handlerActive").set(poster, false);
        }
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void setStatic(Class<?> owner, String name, Class<?> fresh) throws Exception {
        Field field = field(owner, name);
        Constructor<?> constructor = fresh == null ? null : fresh.getDeclaredConstructor();
        if (constructor != null) {
            constructor.setAccessible(true);
        }
        field.set(null, constructor == null ? null : constructor.newInstance());
    }
}
