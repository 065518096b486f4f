/*
 * Drives ListActivity under Robolectric with MyService bound through Phone.ready, feeding it
 * advertisements from two PowerMeter instances and reading the rows the RecyclerView renders. Each
 * test starts from open(), which readies the phone, creates the activity and drains the main
 * looper so the start-up toast and binding have happened. Rows appear only after Phone.idle moves
 * the clock on, not when a meter advertises, so each test checks searching, swipe refresh, back or
 * destroy against that timed poll.
 */
package com.pellevex.powermeter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.PowerMeter;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    private ActivityController<ListActivity> controller;
    private ListActivity list;

    @Before
    public void open() {
        Phone.ready();
        controller = Robolectric.buildActivity(ListActivity.class).setup();
        list = controller.get();
        // Runs work posted during create and resume, such as the service connection and the
        // start-up toast, before a test reads them.
        shadowOf(getMainLooper()).idle();
    }

    private void advertiseTwo() {
        // Both meters use firmware 0x21 and differ in serial, product id, current, temperature,
        // status, MAC and rssi; the expected rows in pollShowsEveryMeter come from these values.
        new PowerMeter("A1B2-C3-0001", 0x0A, 0x21, 0x12, 90, 100, 25, 1, "00:11:22:33:44:55", 200).advertise();
        new PowerMeter("A1B2-C3-0002", 0x16, 0x21, 0x14, 80, 100, 31, 8, "00:11:22:33:44:66", 190).advertise();
    }

    /** Each shown row's texts, after a layout pass of the list. */
    private List<String> rows() {
        RecyclerView view = list.findViewById(R.id.rvDeviceOfList);
        // RecyclerView creates its child rows only during layout, so a fixed 1080x1920 measure and
        // layout pass is what makes adapter changes countable as children.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        // Only rows laid out inside the 1920-pixel height are counted; two rows fit.
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            StringBuilder text = new StringBuilder();
            for (int id : new int[]{R.id.tvSerialOfDevice, R.id.tvFwOfDevice, R.id.tvBleMacOfDevice,
                    R.id.tvCurrentValueOfDevice, R.id.tvTemperatureValueOfDevice}) {
                text.append(((TextView) row.findViewById(id)).getText()).append(' ');
            }
            // trim drops the space appended after the last field, giving for example "A1B2-C3-0001
            // V2.1 00:11:22:33:44:55 3.8A 25°C".
            rows.add(text.toString().trim());
        }
        return rows;
    }

    @Test
    public void pollShowsEveryMeter() {
        assertEquals(list.getString(R.string.toast_scan), ShadowToast.getTextOfLatestToast());
        advertiseTwo();
        // Right after advertising the list is still empty.
        assertEquals(Arrays.asList(), rows());
        // One second of looper time lets the poll fetch both meters.
        Phone.idle(1);
        assertEquals(Arrays.asList("A1B2-C3-0001 V2.1 00:11:22:33:44:55 3.8A 25°C",
                "A1B2-C3-0002 V2.1 00:11:22:33:44:66 93.1A 31°C"), rows());
        // Cutting the first bound connection and polling again still leaves both rows shown.
        shadowOf(Phone.app()).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        Phone.idle(1);
        assertEquals(2, rows().size());
    }

    @Test
    public void searchShowsMatchingSerials() {
        advertiseTwo();
        Phone.idle(1);
        SearchView search = list.findViewById(R.id.svDeviceOfList);
        // The lowercase query matches the uppercase serial, and "c3-0002" fits only the second
        // meter.
        search.setQuery("c3-0002", false);
        assertEquals(1, rows().size());
        assertTrue(rows().get(0).startsWith("A1B2-C3-0002"));
        // The filter still holds after the next poll refreshes the data.
        Phone.idle(1);
        assertEquals(1, rows().size());
        search.setQuery("ZZ", false);
        assertEquals(0, rows().size());
    }

    @Test
    public void refreshClearsScreenAndService() {
        advertiseTwo();
        Phone.idle(1);
        SearchView search = list.findViewById(R.id.svDeviceOfList);
        search.setQuery("0001", false);
        SwipeRefreshLayout refresh = list.findViewById(R.id.srlDeviceOfList);
        // SwipeRefreshLayout has no public way to fire a refresh, so its private mListener is read
        // by reflection and called as a pull gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        assertEquals("", search.getQuery().toString());
        assertEquals(0, rows().size());
        assertEquals(list.getString(R.string.toast_clear), ShadowToast.getTextOfLatestToast());
        // The next poll still finds nothing, so the refresh cleared the service's data as well as
        // the screen.
        Phone.idle(1);
        assertEquals(0, rows().size());
    }

    @Test
    public void backStopsPollingAndReturnsToMain() {
        list.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.isFinishing());
        advertiseTwo();
        // Two seconds cover any poll that might still be scheduled.
        Phone.idle(2);
        assertEquals(0, rows().size());
    }

    @Test
    public void destroyStopsPollingAndUnbinds() {
        // Destroying the activity leaves no bound service connection.
        controller.destroy();
        assertEquals(0, shadowOf(Phone.app()).getBoundServiceConnections().size());
        advertiseTwo();
        Phone.idle(2);
        assertEquals(0, rows().size());
    }
}
