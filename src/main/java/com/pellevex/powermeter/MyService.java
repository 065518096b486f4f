package com.pellevex.powermeter;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Bound service driven only by Messenger messages. It runs a BLE scan, keeps advertisements that
 * match a fixed name and byte layout, and holds one Meter per serial.
 */
public class MyService extends Service {

    private final String TAG = "MyService";

    // The structure of the device name
    //
    // Length
    private final int NAME_LENGTH = 28;
    // Prefix
    private final String NAME_PREFIX = "3E";
    // Split character
    private final char NAME_SPLIT = '-';
    // Split character index
    private final int[] NAME_SPLIT_INDEX = {2, 15, 20, 23};

    // The structure of the device advertisement data
    //
    // Length
    private final int DATA_LENGTH = 62;
    // Pass index
    private final int DATA_PASS_INDEX = 7;
    // Index whose byte must differ from the prefix
    private final int DATA_DIFF_INDEX = 8;
    // Prefix before index 10
    private final int[] DATA_PREFIX = {0x2, 0x1, 0x6, 0x1B, -0x1, -0x70, 0x0, 0x1, 0x0, 0x15};

    // List the data index
    //
    // Product id
    private final int ADVERT_INDEX_PID = 8;
    // Firmware version
    private final int ADVERT_INDEX_FW = 10;
    // Hardware version
    private final int ADVERT_INDEX_HW = 11;
    // Battery percentage
    private final int ADVERT_INDEX_BATTERY = 12;
    // Device current status
    private final int ADVERT_INDEX_STATUS = 30;
    // Start index and byte size of the device current
    private final int ADVERT_START_CURRENT = 16;
    /**
     * The two current bytes (indices 16 and 17) and the two temperature bytes (indices 28 and 29)
     * are copied raw. Their byte order is left to Meter.
     */
    private final int ADVERT_CURRENT_SIZE = 2;
    // Start index and byte size of the device temperature
    private final int ADVERT_START_TEMPERATURE = 28;
    private final int ADVERT_TEMPERATURE_SIZE = 2;
    // Start index of the serial number in the device name
    private final int ADVERT_START_SERAIL = 16;

    // Interval of the periodic re-scan
    private final int RESCAN_DELAY = 60000;

    // Scan settings
    private ScanSettings scanSettings;

    // Bluetooth scanner
    private BluetoothLeScanner bluetoothLeScanner;

    // Timer of the periodic re-scan
    private Timer mTimer;

    // Scan callback
    private ScanCallback scanCallback = new ScanCallback() {

        // Each check drops a non-matching result without a trace. The length checks come first so
        // that every later index read stays inside the name and data.
        @Override
        public void onScanResult(int callbackType, ScanResult result) {

            super.onScanResult(callbackType, result);

            Log.d(TAG, "onScanResult()");

            // Get the device name
            String name = result.getScanRecord().getDeviceName();
            if (name == null) {

                return;

            } else if (name.length() != NAME_LENGTH) {

                // With exactly 28 characters, the split indices 2, 15, 20 and 23 are all readable.
                // The serial runs from index 16 to 27, so it is 12 characters long and keeps the
                // dashes at 20 and 23.
                return;
            }

            // Get the device data
            byte[] data = result.getScanRecord().getBytes();
            if (data == null) {

                return;

            } else if (data.length != DATA_LENGTH) {

                // With 62 bytes, every fixed index read below, up to 30, is in range.
                return;
            }

            // Check the name prefix
            if (!name.startsWith(NAME_PREFIX)) {

                return;
            }

            // Check name split characters
            for (int ele : NAME_SPLIT_INDEX) {

                if (name.charAt(ele) != NAME_SPLIT) {

                    return;
                }
            }

            // Check data prefix
            for (int i = 0; i < DATA_PREFIX.length; i++) {

                // Only the first 10 bytes are compared. Index 7 may hold any value.
                if (i != DATA_PASS_INDEX) {

                    // This byte must differ from the prefix
                    if (i == DATA_DIFF_INDEX) {

                        // DATA_PREFIX[8] is 0x0 and index 8 is also the product id, so an
                        // advertisement with product id 0 is rejected.
                        if (data[i] == DATA_PREFIX[i]) {

                            return;
                        }

                    } else {

                        // Both sides are compared as signed values, so the negative entries in
                        // DATA_PREFIX match bytes of 0x80 and above.
                        if (data[i] != DATA_PREFIX[i]) {

                            return;
                        }
                    }
                }
            }

            // Get the serial number
            String serial = name.substring(ADVERT_START_SERAIL);

            // Get the RSSI
            int rssi = result.getRssi();

            // Get the part of the scan result
            int productId = data[ADVERT_INDEX_PID];
            int firmwareVersion = data[ADVERT_INDEX_FW];
            int hardwareVersion = data[ADVERT_INDEX_HW];
            // Bytes widen to int with sign, so a byte of 0xC8 becomes -56.
            int batteryPercentage = data[ADVERT_INDEX_BATTERY];
            byte[] averageCurrent = new byte[ADVERT_CURRENT_SIZE];
            System.arraycopy(data, ADVERT_START_CURRENT, averageCurrent, 0, ADVERT_CURRENT_SIZE);
            byte[] averageTemperature = new byte[ADVERT_TEMPERATURE_SIZE];
            System.arraycopy(data, ADVERT_START_TEMPERATURE, averageTemperature, 0, ADVERT_TEMPERATURE_SIZE);
            int deviceStatus = data[ADVERT_INDEX_STATUS];

            // Get the bluetooth mac address
            String bleMac = result.getDevice().getAddress();

            // Construct a new meter
            Meter meter = new Meter(serial, rssi, productId, firmwareVersion, hardwareVersion,
                    batteryPercentage, averageCurrent, averageTemperature, deviceStatus, bleMac);

            // Renew device list
            //
            // Mark for new device
            boolean isNew = true;
            // Matching is by serial only. A repeat sighting replaces the entry in place, so the
            // list keeps first-seen order and always holds the latest reading.
            for (int i = 0; i < meterList.size(); i++) {

                if (meterList.get(i).GetSerial().equals(meter.GetSerial())) {

                    // Existed serial marks as false
                    isNew = false;

                    // Renew device from list
                    meterList.set(i, meter);

                    // No further for loop
                    break;
                }
            }

            // Check the mark
            if (isNew) {

                // Add the new device to list
                meterList.add(meter);
            }
        }
    };

    // Handler
    private final Handler handler;

    // Messenger to activity
    private Messenger activityMessenger;

    // Messenger to service
    private Messenger serviceMessenger;

    // Scan flag
    private boolean bleScan;
    // Meter list
    private List<Meter> meterList;

    /**
     * The scanner is fetched here, and again at each start while it is still missing because
     * bluetooth is off or absent. Only legacy
     * advertisements are reported, and reportDelay 0 delivers each one immediately. The Handler is
     * tied to the looper of the thread that creates the service.
     */
    public MyService() {

        // Set the scan settings
        this.scanSettings = new ScanSettings.Builder()
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .setLegacy(true)
                .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                .setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT)
                .setReportDelay(0)
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();

        // Create bluetooth scanner
        GetScanner();

        // Make a handler
        this.handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message message) {

                switch (message.what) {

                    // Avtivity side
                    case MSG_WHAT_ACTIVITY:

                        Log.d(TAG, "MSG_WHAT_ACTIVITY");

                        // Pass the messenger to the activity messenger
                        activityMessenger = message.replyTo;

                        // SendMessage has no null check, so nothing may reply to the activity
                        // before MSG_WHAT_ACTIVITY has set activityMessenger.
                        SendMessage(MSG_WHAT_SERVICE, null);

                        return (true);

                    // Scan side
                    case MSG_WHAT_VOID:

                        Log.d(TAG, "MSG_WHAT_VOID");

                        // With the flag cleared, the timer tick no longer restarts the scan. The
                        // tick takes the same lock, so it cannot restart the scan after this stop.
                        synchronized (handler) {

                            bleScan = false;

                            // Stop scan, none runs without a scanner
                            if (bluetoothLeScanner != null) {

                                bluetoothLeScanner.stopScan(scanCallback);
                            }
                        }

                        return (true);

                    case MSG_WHAT_SCAN_START:

                        // START clears the list and then falls through into CONTINUE. CONTINUE
                        // alone restarts scanning and keeps the meters already found.
                        Log.d(TAG, "MSG_WHAT_SCAN_START");

                        // Clear the device list
                        meterList.clear();

                    case MSG_WHAT_SCAN_CONTINUE:

                        if (message.what == MSG_WHAT_SCAN_CONTINUE) {

                            Log.d(TAG, "MSG_WHAT_SCAN_CONTINUE");
                        }

                        // Setting the flag puts the scan under the 60-second restart in onCreate.
                        bleScan = true;

                        // Start the scan once bluetooth gives a scanner
                        if (GetScanner() != null) {

                            bluetoothLeScanner.startScan(null, scanSettings, scanCallback);
                        }

                        return (true);

                    case MSG_WHAT_SCAN_DATA_CLEAR:

                        Log.d(TAG, "MSG_WHAT_SCAN_DATA_CLEAR");

                        // Clear the device list
                        meterList.clear();

                        return (true);

                    case MSG_WHAT_SCAN_DATA_REQ:

                        // The service's own list object is put in the message, not a copy.
                        Log.d(TAG, "MSG_WHAT_SCAN_DATA_REQ");

                        // Send the list to the activity
                        SendMessage(MSG_WHAT_SCAN_DATA_RES, meterList);

                        return (true);

                    // Other
                    default:

                        Log.d(TAG, "MSG_WHAT_UNKNOWN");

                        return (false);
                }
            }
        });

        // Un-link to any activity messeage by default
        this.activityMessenger = null;

        // Pass the handler to the service messenger
        this.serviceMessenger = new Messenger(handler);

        // Clear the flag
        this.bleScan = false;

        // Create meter list
        this.meterList = new ArrayList<Meter>();
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // Create a timer, cancelled in onDestroy
        mTimer = new Timer();

        // The first tick comes 60000 ms after creation and then every 60000 ms, on the Timer's own
        // thread. Each tick stops and restarts the same callback only while bleScan is true.
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                synchronized (handler) {

                    if (bleScan && GetScanner() != null) {

                        // Rescan
                        bluetoothLeScanner.stopScan(scanCallback);
                        bluetoothLeScanner.startScan(null, scanSettings, scanCallback);
                    }
                }

            }
        }, RESCAN_DELAY, RESCAN_DELAY);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Stop the re-scan timer and the scan, so nothing keeps scanning after the last client
        mTimer.cancel();
        if (bluetoothLeScanner != null) {

            bluetoothLeScanner.stopScan(scanCallback);
        }
    }

    // Get the bluetooth scanner, fetched again while it is missing (bluetooth off or absent)
    private BluetoothLeScanner GetScanner() {

        if (this.bluetoothLeScanner == null && BluetoothAdapter.getDefaultAdapter() != null) {

            this.bluetoothLeScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        }

        return (this.bluetoothLeScanner);
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Every bind gets the binder of the same messenger, so all clients reach one handler.
        return (this.serviceMessenger.getBinder());
    }

    // Send the message to the activity
    private void SendMessage(int what, Object object) {

        // Build a message
        Message message = Message.obtain();

        // Set the message
        message.what = what;
        message.obj = object;

        try {

            // Send the message to the activity
            this.activityMessenger.send(message);

        } catch (RemoteException e) {

            e.printStackTrace();
        }
    }

    // To service - MSG_WHAT_ACTIVITY (registers the activity messenger)
    // To activity - MSG_WHAT_SERVICE (reply to MSG_WHAT_ACTIVITY)
    public static final int MSG_WHAT_ACTIVITY = 1;
    /**
     * These codes are shared with MainActivity and must stay distinct. Both handlers switch on
     * them.
     */
    public static final int MSG_WHAT_SERVICE = 2;

    // To service - MSG_WHAT_VOID (stops the scan)
    public static final int MSG_WHAT_VOID = 0;

    // To service - MSG_WHAT_SCAN_START
    // To service - MSG_WHAT_SCAN_CONTINUE
    // To service - MSG_WHAT_SCAN_DATA_CLEAR
    // To service - MSG_WHAT_SCAN_DATA_REQ
    public static final int MSG_WHAT_SCAN_START = 3;
    public static final int MSG_WHAT_SCAN_CONTINUE = 4;
    public static final int MSG_WHAT_SCAN_DATA_CLEAR = 5;
    public static final int MSG_WHAT_SCAN_DATA_REQ = 6;

    // To activity - MSG_WHAT_SCAN_DATA_RES
    public static final int MSG_WHAT_SCAN_DATA_RES = 7;
}
