package com.evrabex.wiseconnect.commissioning;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the Android system for started services: it creates and starts the services the SDK
 * starts, and destroys the ones stopped by stopService or stopSelf.
 */
final class ServiceHost {
    private final ShadowApplication app;
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private int startId;

    ServiceHost(Application application) {
        app = shadowOf(application);
    }

    @SuppressWarnings("unchecked")
    synchronized void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = app.getNextStoppedService()) != null) {
            destroy(intent.getComponent().getClassName());
        }
        while ((intent = app.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = running.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                running.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        for (String name : running.keySet().toArray(new String[0])) {
            if (shadowOf(running.get(name).get()).isStoppedBySelf()) {
                destroy(name);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void destroy(String name) {
        ServiceController<? extends Service> controller = running.remove(name);
        if (controller != null) {
            controller.destroy();
        }
    }

    void await(BooleanSupplier condition) {
        await(condition, 2000);
    }

    /**
     * Pumps until the condition holds, for at most the given real time (the SDK uses real timer
     * threads); the main looper's clock moves on with the real one.
     */
    void await(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            pump();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
    }

    void stopAll() {
        for (String name : running.keySet().toArray(new String[0])) {
            destroy(name);
        }
    }
}
