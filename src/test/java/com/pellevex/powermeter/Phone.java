/*
 * Sets up the device state the app checks under Robolectric: granted permissions, the GPS
 * provider, the Bluetooth adapter and a bindable MyService. ready() turns all of them on and must
 * run before an activity is created for its bindService to connect. scans() counts callbacks
 * registered with the LE scanner, and idle() advances the main looper's fake clock so timed work
 * runs.
 */
package com.pellevex.powermeter;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.location.LocationManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The host's part of the tests, as a phone would do it. */
class Phone {

    /**
     * MainActivityTest expects the permission request to carry exactly this array in this order,
     * and its result arrays follow the same order.
     */
    static final String[] PERMISSIONS = {Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION};

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void grant() {
        shadowOf(app()).grantPermissions(PERMISSIONS);
    }

    static void gps(boolean on) {
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    static void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    /** Everything on, and MyService bindable. */
    static MyService ready() {
        grant();
        gps(true);
        bluetooth(true);
        MyService service = Robolectric.setupService(MyService.class);
        // Any bindService for MyService receives this instance's binder, so tests and activities
        // share one service state.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MyService.class), service.onBind(null));
        return service;
    }

    static int scans() {
        // Each running scan leaves one callback here; zero means no scan is running.
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().size();
    }

    static void idle(int seconds) {
        // Runs every task that falls due within the given span of looper time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
