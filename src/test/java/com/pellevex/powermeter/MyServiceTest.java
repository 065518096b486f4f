/*
 * Talks to MyService only through Messengers, the way the activities do. bind() registers a reply
 * Messenger with MSG_WHAT_ACTIVITY, and every reply the service sends is copied into replies on
 * the main looper. send() posts one message and drains the looper so its reply is recorded before
 * the next line; meters() asks with MSG_WHAT_SCAN_DATA_REQ and takes the list from the last reply.
 * PowerMeter feeds advertisements to the scan callbacks the service registered, so the tests cover
 * decoding, filtering, one entry per serial and how each message starts, stops or clears a scan.
 */
package com.pellevex.powermeter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.PowerMeter;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    private static final String MAC = "00:11:22:33:44:55";
    /**
     * Both meters share one MAC, so keeping both in scanKeepsOneMeterPerSerial shows entries are
     * keyed by serial, not MAC.
     */
    private final PowerMeter first = new PowerMeter("A1B2-C3-0001", 0x0A, 0x21, 0x12, 90, 100, 25, 1, MAC, 200);
    private final PowerMeter second = new PowerMeter("A1B2-C3-0002", 0x16, 0x21, 0x14, 80, 100, 31, 8, MAC, 190);

    private MyService myService;
    private Messenger service;
    private final List<Message> replies = new ArrayList<>();
    private final Messenger activity = new Messenger(new Handler(getMainLooper(), message -> {
        // The looper recycles a message once it is handled, so a copy is stored.
        replies.add(Message.obtain(message));
        return true;
    }));

    @Before
    public void bind() {
        myService = Phone.ready();
        service = new Messenger(myService.onBind(null));
        send(MyService.MSG_WHAT_ACTIVITY);
        assertEquals(MyService.MSG_WHAT_SERVICE, replies.get(0).what);
    }

    private void send(int what) {
        Message message = Message.obtain();
        message.what = what;
        message.replyTo = activity;
        try {
            service.send(message);
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
        shadowOf(getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private List<Meter> meters() {
        send(MyService.MSG_WHAT_SCAN_DATA_REQ);
        Message last = replies.get(replies.size() - 1);
        assertEquals(MyService.MSG_WHAT_SCAN_DATA_RES, last.what);
        // The reply's obj is taken to be a List<Meter>.
        return (List<Meter>) last.obj;
    }

    private List<String> serials() {
        List<String> serials = new ArrayList<>();
        for (Meter meter : meters()) {
            serials.add(meter.GetSerial() + " " + meter.GetCurrent());
        }
        return serials;
    }

    @Test
    public void scanKeepsOneMeterPerSerial() {
        send(MyService.MSG_WHAT_SCAN_START);
        first.advertise();
        second.advertise();
        new PowerMeter("A1B2-C3-0001", 0x0A, 0x21, 0x12, 90, 0, 25, 1, MAC, 200).advertise();
        // The third advertisement repeats the first serial with current 0; it replaces the first
        // entry in place, which now reads "0A".
        assertEquals(Arrays.asList("A1B2-C3-0001 0A", "A1B2-C3-0002 93.1A"), serials());
    }

    @Test
    public void meterDecodesTheAdvertisement() {
        send(MyService.MSG_WHAT_SCAN_START);
        first.advertise();
        Meter meter = meters().get(0);
        // pid 0x0A prints as "0A", hw 0x12 as "V1.2", and rssi 200 reads back as -56, that is 200
        // - 256.
        assertEquals(Arrays.asList("A1B2-C3-0001", MAC, "0A", "V2.1", "V1.2", "90%", "-56", "3.8A", "25°C",
                        "NormalPower_Standby"),
                Arrays.asList(meter.GetSerial(), meter.GetBleMac(), meter.GetPID(), meter.GetFW(), meter.GetHW(),
                        meter.GetBattery(), meter.GetRSSI(), meter.GetCurrent(), meter.GetTemperature(),
                        meter.GetStatus()));
    }

    @Test
    public void advertisementsFailingTheChecksAreDropped() {
        send(MyService.MSG_WHAT_SCAN_START);
        List<byte[]> dropped = new ArrayList<>();
        // Each pair overwrites one byte of a valid advertisement: 31 is the name length, 33 the
        // name's first character, 35, 48, 53 and 56 its dashes, 5 and 9 fixed header bytes and 8
        // the product id. Every result must be rejected.
        for (int[] change : new int[][]{{31, 0}, {33, 'X'}, {35, 'X'}, {48, 'X'}, {53, 'X'}, {56, 'X'}, {5, 0x91},
                {9, 0x16}, {8, 0}}) {
            byte[] bytes = first.advertisement();
            bytes[change[0]] = (byte) change[1];
            dropped.add(bytes);
        }
        byte[] shortName = first.advertisement();
        // Length 0x1C covers one name byte fewer than 0x1D, and the last name byte at 60 is
        // cleared, so the name is one character short.
        shortName[31] = 0x1C;
        shortName[60] = 0;
        dropped.add(shortName);
        // A copy padded with one zero byte, 63 in all, is rejected too.
        dropped.add(Arrays.copyOf(first.advertisement(), 63));
        for (byte[] bytes : dropped) {
            PowerMeter.send(bytes, MAC, 200);
        }
        assertEquals(Arrays.asList(), serials());

        byte[] anyByteSeven = first.advertisement();
        // Byte 7 may hold any value and the advertisement is still accepted.
        anyByteSeven[7] = 0x55;
        PowerMeter.send(anyByteSeven, MAC, 200);
        assertEquals(Arrays.asList("A1B2-C3-0001 3.8A"), serials());
    }

    @Test
    public void messagesDriveScanAndList() {
        send(MyService.MSG_WHAT_SCAN_START);
        first.advertise();
        // MSG_WHAT_SCAN_CONTINUE keeps the list, so the second meter joins the first.
        send(MyService.MSG_WHAT_SCAN_CONTINUE);
        second.advertise();
        assertEquals(2, serials().size());

        // Starting again empties the list while keeping a single scan callback.
        send(MyService.MSG_WHAT_SCAN_START);
        assertEquals(Arrays.asList(), serials());
        assertEquals(1, Phone.scans());

        first.advertise();
        send(MyService.MSG_WHAT_SCAN_DATA_CLEAR);
        assertEquals(Arrays.asList(), serials());

        // MSG_WHAT_VOID stops the scan, so later advertisements reach nothing.
        send(MyService.MSG_WHAT_VOID);
        assertEquals(0, Phone.scans());
        first.advertise();
        assertEquals(Arrays.asList(), serials());

        send(MyService.MSG_WHAT_SCAN_START);
        myService.onDestroy();
        assertEquals(0, Phone.scans());
    }

    @Test
    public void scanWaitsForBluetooth() {
        Phone.bluetooth(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false);
        // A fresh service instance, not the one from bind(); replies still go to the test's
        // Messenger.
        service = new Messenger(Robolectric.setupService(MyService.class).onBind(null));
        send(MyService.MSG_WHAT_SCAN_START);
        send(MyService.MSG_WHAT_VOID);
        Phone.bluetooth(true);
        // Starting while Bluetooth was off, then stopping and starting again once it is on, ends
        // with exactly one scan.
        send(MyService.MSG_WHAT_SCAN_START);
        assertEquals(1, Phone.scans());
    }
}
