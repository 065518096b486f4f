/*
 * Stand-in for a BLE power meter, a device that is not rebuilt here. It turns one meter's readings
 * into the 62-byte advertisement that MyService reads and hands it, as a ScanResult, to each scan
 * callback that the app registered with Robolectric's Bluetooth LE scanner.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class PowerMeter {

    private final String serial;
    private final int pid, fw, hw, battery, current, temperature, status;
    private final String mac;
    private final int rssi;

    /** serial is the name's last 12 characters, with '-' at its index 4 and 7. */
    public PowerMeter(String serial, int pid, int fw, int hw, int battery, int current,
                      int temperature, int status, String mac, int rssi) {
        this.serial = serial;
        this.pid = pid;
        this.fw = fw;
        this.hw = hw;
        this.battery = battery;
        this.current = current;
        this.temperature = temperature;
        this.status = status;
        this.mac = mac;
        this.rssi = rssi;
    }

    /** Flags, manufacturer data (company 0x0090) with the readings, then the complete local name. */
    public byte[] advertisement() {
        byte[] data = new byte[62];
        byte[] head = {0x02, 0x01, 0x06, 0x1B, (byte) 0xFF, (byte) 0x90, 0x00, 0x00, (byte) pid, 0x15,
                (byte) fw, (byte) hw, (byte) battery};
        System.arraycopy(head, 0, data, 0, head.length);
        data[16] = (byte) (current >> 8);
        data[17] = (byte) current;
        data[28] = (byte) (temperature >> 8);
        data[29] = (byte) temperature;
        data[30] = (byte) status;
        data[31] = 0x1D;
        data[32] = 0x09;
        byte[] name = ("3E-000000000000-" + serial).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(name, 0, data, 33, Math.min(name.length, 28));
        return data;
    }

    public void advertise() {
        send(advertisement(), mac, rssi);
    }

    /** Hands the bytes, as one scan result, to every callback of a running scan. */
    public static void send(byte[] bytes, String mac, int rssi) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ScanResult result = new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(bytes), rssi, 0);
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }
}
