/*
 * Unit tests of Meter's text getters, run on the JVM without Robolectric. meter() builds a Meter
 * with fixed serial, rssi, battery and MAC, packing current and temperature into two big-endian
 * bytes each, so tests vary only product id, firmware, hardware, raw current, temperature and
 * status. The expected strings show a raw current converted by a curve chosen by product id, then
 * firmware, then hardware, with out-of-range values giving "ERROR" and unlisted ids "N/A" or
 * "UNKNOWN".
 */
package com.pellevex.powermeter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MeterTest {

    private static Meter meter(int pid, int fw, int hw, int current, int temperature, int status) {
        // High byte first: 0x0800 becomes {0x08, 0x00}, and -1 becomes {0xFF, 0xFF}.
        return new Meter("A1B2-C3-0001", 200, pid, fw, hw, 90, new byte[]{(byte) (current >> 8), (byte) current},
                new byte[]{(byte) (temperature >> 8), (byte) temperature}, status, "00:11:22:33:44:55");
    }

    private static String current(int pid, int fw, int hw, int z) {
        // Temperature 25 and status 0 stay fixed so only the current text varies.
        return meter(pid, fw, hw, z, 25, 0).GetCurrent();
    }

    @Test
    public void currentCurveInsideUnderAndOverItsRange() {
        // For product 0x0A, raw 100 reads 3.8A and raw 200 reads 6.9A; raw 0 prints "0A" with no
        // decimal.
        assertEquals("3.8A", current(0x0A, 0, 0, 100));
        assertEquals("6.9A", current(0x0A, 0, 0, 200));
        assertEquals("0A", current(0x0A, 0, 0, 0));
        // Raw 0x0800, that is 2048, lies past this curve's range.
        assertEquals("ERROR", current(0x0A, 0, 0, 0x0800));
    }

    @Test
    public void currentCurveFollowsFirmwareThenHardware() {
        // Firmware 80 and 79 sit on either side of a change of curve for product 0x0B.
        assertEquals("42.2A", current(0x0B, 80, 0, 1000));
        assertEquals("45.6A", current(0x0B, 79, 0, 1000));
        assertEquals("93.1A", current(0x16, 33, 0, 100));
        // With firmware 32, hardware 20, 19 and 18 pick three curves; firmware 33 gives a value
        // with hardware 0.
        assertEquals("96.9A", current(0x16, 32, 20, 100));
        assertEquals("98.9A", current(0x16, 32, 19, 100));
        assertEquals("72.8A", current(0x16, 32, 18, 100));
        assertEquals("102.4A", current(0x22, 33, 0, 1000));
        // Firmware 32 gives ERROR for product 0x22 while 31 and 33 give values.
        assertEquals("ERROR", current(0x22, 32, 0, 1000));
        assertEquals("100.5A", current(0x22, 31, 0, 1000));
    }

    @Test
    public void currentWithoutCurve() {
        assertEquals("N/A", current(0x1D, 0x21, 0, 100));
        assertEquals("N/A", current(0x3F, 0x21, 0, 100));
        assertEquals("UNKNOWN", current(0x99, 0x21, 0, 100));
    }

    @Test
    public void temperatureFromZeroToHundred() {
        assertEquals("0°C", meter(0x0A, 0, 0, 0, 0, 0).GetTemperature());
        assertEquals("100°C", meter(0x0A, 0, 0, 0, 100, 0).GetTemperature());
        // Only 0 to 100 inclusive is accepted; -1 arrives as 0xFFFF and fails.
        assertEquals("ERROR", meter(0x0A, 0, 0, 0, 101, 0).GetTemperature());
        assertEquals("ERROR", meter(0x0A, 0, 0, 0, -1, 0).GetTemperature());
    }

    @Test
    public void statusTableFollowsProductAndFirmware() {
        // Status 8 reads as one of two texts depending on product and firmware; statuses 3 and 15
        // are unknown, as is product 0x99.
        assertEquals("ACTIVE_CHARGING_MODE", meter(0x0B, 80, 0, 0, 0, 8).GetStatus());
        assertEquals("MAC_NOT_ALLOW", meter(0x0B, 79, 0, 0, 0, 8).GetStatus());
        assertEquals("ACTIVE_CHARGING_MODE", meter(0x11, 64, 0, 0, 0, 8).GetStatus());
        assertEquals("MAC_NOT_ALLOW", meter(0x16, 32, 0, 0, 0, 8).GetStatus());
        assertEquals("ACTIVE_CHARGING_MODE", meter(0x22, 32, 0, 0, 0, 8).GetStatus());
        assertEquals("MAC_NOT_ALLOW", meter(0x0A, 0xFF, 0, 0, 0, 8).GetStatus());
        assertEquals("UNKNOWN_MODE", meter(0x0B, 80, 0, 0, 0, 3).GetStatus());
        assertEquals("UNKNOWN_MODE", meter(0x0B, 79, 0, 0, 0, 15).GetStatus());
        assertEquals("UNKNOWN_PID", meter(0x99, 80, 0, 0, 0, 8).GetStatus());
    }

    @Test
    public void versionsAreMajorDotMinor() {
        Meter meter = meter(0x0A, 0x21, 0x1A, 0, 0, 0);
        // Major is the high nibble and minor the low one, in decimal: 0x21 gives V2.1 and 0x1A
        // gives V1.10.
        assertEquals("V2.1", meter.GetFW());
        assertEquals("V1.10", meter.GetHW());
    }
}
