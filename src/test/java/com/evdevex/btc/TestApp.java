/*
 * Uses reflection to null each static field in the four listed utils classes whose declared type
 * is that same class, then lets BApp start as usual.
 */
package com.evdevex.btc;

import com.evdevex.btc.core.BApp;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app as Robolectric creates it for each test (robolectric.properties): BApp, once the
 * singletons that keep an earlier test's application and preferences in this JVM are dropped.
 */
public class TestApp extends BApp {

    @Override
    public void onCreate() {
        for (Class<?> c : new Class<?>[]{utils.SharedPreferencesUtil.class, utils.SharedPreferencesUserUtil.class,
                utils.PhoneInformationUtil.class, utils.UnCauExHandler.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Only exactly self-typed static fields are cleared; any other statics of these
                // classes keep their values across tests.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    try {
                        f.setAccessible(true);
                        f.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        // Comes last so that BApp's own start-up finds those fields already null and builds them
        // again.
        super.onCreate();
    }
}
