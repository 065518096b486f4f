/*
 * Checks MainActivity's start-up sequence: permissions first, then GPS, then Bluetooth, with
 * MyService bound only after all three pass and any scan the service had running stopped. Each
 * check's answer returns through onRequestPermissionsResult or an activity result, so the tests
 * change Phone's switches before handing back a result and then look at which step starts next. A
 * tap on the scan control opens ListActivity and finishes MainActivity.
 */
package com.pellevex.powermeter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchBindsTheServiceAndStopsItsScan() throws Exception {
        // Phone.ready registers this instance's binder, so the activity binds to the same service
        // the test talks to.
        MyService service = Phone.ready();
        Message start = Message.obtain();
        start.what = MyService.MSG_WHAT_SCAN_START;
        // A scan is started through the service's Messenger before any activity exists.
        new Messenger(service.onBind(null)).send(start);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, Phone.scans());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, shadowOf(Phone.app()).getBoundServiceConnections().size());
        // Binding from the activity brings the count of running scans from one to zero.
        assertEquals(0, Phone.scans());
        // Recreating the activity leaves one bound connection, not two.
        main.recreate();
        assertEquals(1, shadowOf(Phone.app()).getBoundServiceConnections().size());
    }

    @Test
    public void checksRunInOrderAndEachResultRerunsThem() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(Phone.PERMISSIONS, request.requestedPermissions);
        // One denial among three results makes no new request; the last recorded request is the
        // same object as before.
        activity.onRequestPermissionsResult(1, Phone.PERMISSIONS, new int[]{0, PackageManager.PERMISSION_DENIED, 0});
        assertSame(request, shadow.getLastRequestedPermission());

        Phone.grant();
        Phone.gps(false);
        // new int[3] is all zeros, which is PERMISSION_GRANTED for each entry; with permissions
        // granted and GPS off, the next step opens location settings for a result.
        activity.onRequestPermissionsResult(1, Phone.PERMISSIONS, new int[3]);
        Intent location = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, location.getAction());

        Phone.gps(true);
        Phone.bluetooth(false);
        // A cancelled result still reruns the checks; with GPS now on they move on to the
        // Bluetooth enable request, and nothing is bound yet.
        shadow.receiveResult(location, Activity.RESULT_CANCELED, null);
        Intent bluetooth = shadow.getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, bluetooth.getAction());
        assertEquals(0, shadowOf(Phone.app()).getBoundServiceConnections().size());

        Phone.bluetooth(true);
        // Once Bluetooth is on and the request returns, every check passes and one connection is
        // bound.
        shadow.receiveResult(bluetooth, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(Phone.app()).getBoundServiceConnections().size());
    }

    @Test
    public void scanOpensTheListAndBackFinishes() {
        Phone.ready();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.clScanOfMain).performClick();
        assertEquals(ListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A second instance, on back, finishes itself.
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
