/*
 * Runs the app once as a user would and prints what the screens show instead of asserting. It
 * readies the phone, opens MainActivity, prints the text of the scan control's first child and
 * taps it, then builds ListActivity from the intent MainActivity started. After two meters
 * advertise and one second passes, each list row is printed with its TextViews joined by " | ".
 */
package com.pellevex.powermeter;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import device.PowerMeter;

/**
 * Starts the app under Robolectric as a phone would: the host's part, then the user's taps, with
 * two power meters advertising nearby. It prints what the screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Phone.ready();

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Drains posted start-up work before the screen is read.
        shadowOf(getMainLooper()).idle();
        ViewGroup scan = main.findViewById(R.id.clScanOfMain);
        System.out.println("Main screen: [" + ((TextView) scan.getChildAt(0)).getText() + "]");
        scan.performClick();

        // Robolectric records a started activity without launching it, so ListActivity is built
        // from the intent the shadow recorded.
        ListActivity list = Robolectric.buildActivity(ListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
        new PowerMeter("A1B2-C3-0001", 0x0A, 0x21, 0x12, 90, 100, 25, 1, "00:11:22:33:44:55", 200).advertise();
        new PowerMeter("A1B2-C3-0002", 0x16, 0x21, 0x14, 80, 100, 31, 8, "00:11:22:33:44:66", 190).advertise();
        Phone.idle(1);

        RecyclerView rows = list.findViewById(R.id.rvDeviceOfList);
        System.out.println("Meter list: " + rows.getChildCount() + " rows");
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            StringBuilder line = new StringBuilder();
            for (int j = 0; j < row.getChildCount(); j++) {
                // Every child of a row is cast to TextView.
                line.append(" | ").append(((TextView) row.getChildAt(j)).getText());
            }
            // substring(3) removes the leading " | ".
            System.out.println(line.substring(3));
        }
    }
}
