package com.evrabex.wiseconnect;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import com.evrabex.wiseconnect.scan.ScanSubscriber;
import com.evrabex.wiseconnect.standin.MeshDeviceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the Android host for the jobs: grants what an installed app holds, turns Bluetooth and
 * location on, runs the services that the SDK starts and stops, and turns the main looper while
 * the SDK's timer threads and the device stand-in do their part.
 */
public class MeshTestHost {

    /**
     * Sixteen ASCII characters, so the network key is 16 bytes.
     */
    public static final byte[] NETWORK_KEY = "WiSeTestNetKey16".getBytes();
    public static final long NETWORK_ID = 0x0102;
    public static final int SOURCE_ID = 0x23;

    public final Application app = RuntimeEnvironment.getApplication();
    public final BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    public final WiseNetworkInfo network = new WiseNetworkInfo(NETWORK_ID, NETWORK_KEY, SOURCE_ID);
    public final MeshDeviceStandIn devices = new MeshDeviceStandIn(network, adapter);
    /**
     * One controller per component, so a repeated start reaches the running instance instead of
     * creating a second one.
     */
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Shared by every start this host delivers, so each startCommand gets a new id, starting at 1.
     */
    private int startId;

    public MeshTestHost() {
        // Both the older Bluetooth permissions and the runtime ones are granted, so permission
        // checks pass on any API level the test runs under.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter).setEnabled(true);
        // Advertising is on by default; tests that need the GATT path switch it off afterwards.
        phoneCanAdvertise(true);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off the SDK refuses operations (a test expects 20006), so it is on by default.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Capability 2 (advertise) or 1 (scan and connect only). */
    public void phoneCanAdvertise(boolean canAdvertise) {
        shadowOf(adapter).setIsMultipleAdvertisementSupported(canAdvertise);
    }

    public MeshTestHost initialised() {
        WiSeConnect.initialise(app, network);
        return this;
    }

    public interface Condition {
        boolean met();
    }

    /** Runs the host until the condition holds or the time is up; returns whether it holds. */
    public boolean runUntil(Condition condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // A turn always runs before the first check, so even a timeout of 0 gives one step.
            step();
            if (condition.met()) {
                return true;
            }
            // The condition is checked after the last turn, so a result reached in that turn still
            // counts.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Thread.sleep clears the interrupt flag; the current state of the condition is
                // returned instead.
                return condition.met();
            }
        }
    }

    /** Runs the host for a while, for checks that nothing (more) happens. */
    public void runFor(long ms) {
        // This condition is never met, so the full time always runs and the false result is
        // ignored.
        runUntil(new Condition() {
            public boolean met() {
                return false;
            }
        }, ms);
    }

    /** One turn: runs the started/stopped services, lets the stand-in hear and answer, idles the main looper. */
    public void step() {
        ShadowApplication shadowApp = shadowOf(app);
        Intent started;
        // Starts are handled before stops, so a service started and stopped in the same turn is
        // created, started, then destroyed.
        while ((started = shadowApp.getNextStartedService()) != null) {
            startService(started);
        }
        Intent stopped;
        while ((stopped = shadowApp.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(stopped.getComponent());
            // A stop for a component this host never started finds no controller and is ignored.
            if (controller != null) {
                controller.destroy();
            }
        }
        // The keys are copied first because removing while iterating keySet would throw
        // ConcurrentModificationException.
        for (ComponentName name : services.keySet().toArray(new ComponentName[0])) {
            // A stopSelf call never shows up in getNextStoppedService, so it has to be checked on
            // each service.
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                services.remove(name).destroy();
            }
        }
        devices.poll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        // An existing controller gets only startCommand; create runs once per component.
        ServiceController<? extends Service> controller = services.get(intent.getComponent());
        if (controller == null) {
            try {
                // Unchecked: the component's class is assumed to be a Service.
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                controller = Robolectric.buildService(type, intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(intent.getComponent(), controller);
        }
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    /** Runs the host until the list of recorded events holds at least count entries. */
    public boolean runUntilEvents(final java.util.List<?> events, final int count, long timeoutMs) {
        return runUntil(new Condition() {
            public boolean met() {
                return events.size() >= count;
            }
        }, timeoutMs);
    }

    /** Like runUntil, and also moves the main looper's clock on, for the SDK's Handler delays. */
    public boolean runUntilAdvancingClock(final Condition condition, long timeoutMs) {
        return runUntil(new Condition() {
            public boolean met() {
                // Each turn sleeps at least 5 ms and moves the looper 10 ms, so Handler delays
                // pass up to about twice as fast as real time.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
                return condition.met();
            }
        }, timeoutMs);
    }

    /** Like runUntilAdvancingClock, and fails the test when the condition is not met in time. */
    public void await(Condition condition, long timeoutMs) {
        if (!runUntilAdvancingClock(condition, timeoutMs)) {
            throw new AssertionError("condition not reached");
        }
    }

    /**
     * Destroys the services still running and forgets the scan subscriptions still registered, as
     * the system does when the app's process goes away.
     */
    public void shutDown() {
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        // Cleared so later steps do not touch controllers already destroyed.
        services.clear();
        ScanSubscriber.getInstance(app).getSubscribers().clear();
    }
}
