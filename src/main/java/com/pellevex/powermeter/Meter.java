/*
 * Holds one power meter's raw readings and turns each into a display string when asked. The
 * constructor stores ten values as given, and each getter decodes its own field without changing
 * state, so getters can run in any order and any number of times. Current and status decoding both
 * branch on the product id, and most of those branches then split on the firmware value, with a
 * few split further on hardware. Current comes from two big-endian bytes passed through a
 * sixth-order polynomial picked per branch, while status codes are looked up in one of two name
 * tables.
 */
package com.pellevex.powermeter;

import java.io.Serializable;

/**
 * No setters exist, so a new reading means a new Meter. The byte arrays are stored by reference,
 * so if the caller changes them after construction, later getter results change too. Serializable
 * covers all fields by default because they are Strings, ints and byte arrays.
 */
public class Meter implements Serializable {

    /**
     * Returned unchanged by GetSerial, and its format is not checked anywhere in this class.
     */
    private String serial;
    /**
     * Raw signal strength taken as an unsigned byte value. GetRSSI subtracts 256 from it, so the
     * range 0..255 maps to -256..-1 and 200 becomes -56.
     */
    private int rssi;
    /**
     * Product id that picks the calibration branch in GetCurrent and the status table in
     * GetStatus. GetPID also shows it as two hex digits.
     */
    private int pid;
    /**
     * Firmware value whose high and low four-bit parts become the major and minor numbers in
     * GetFW. GetCurrent and GetStatus compare the raw integer against the cutoffs 32, 33, 64 and
     * 80.
     */
    private int fw;
    /**
     * Hardware value, decoded the same way as fw by GetHW. Only the GetCurrent branches for pids
     * 0x16, 0x2E, 0x2F, 0x40, 0x41 and 0x42 consult it, and only after their firmware test fails.
     */
    private int hw;
    /**
     * Battery level printed as-is with a percent sign. No range is enforced on it.
     */
    private int battery;
    /**
     * Two bytes, high byte first, read by GetCurrent as an unsigned 16-bit raw reading. It must
     * hold at least two elements, or GetCurrent throws for every pid.
     */
    private byte[] current;
    /**
     * Two bytes, high byte first, read by GetTemperature as an unsigned 16-bit whole-degree value.
     */
    private byte[] temperature;
    /**
     * Mode code translated by ConvertStatus. The same number can mean different things in the
     * older and newer tables.
     */
    private int status;
    /**
     * Returned unchanged by GetBleMac.
     */
    private String bleMac;

    /**
     * Stores every argument without validation or copying. A null array, or one shorter than two
     * bytes, is accepted here and fails only later, when GetCurrent or GetTemperature indexes it.
     * Null Strings are likewise returned as null by their getters.
     */
    public Meter(String serial, int rssi, int pid, int fw, int hw, int battery, byte[] current, byte[] temperature, int status, String bleMac) {
        this.serial = serial;
        this.rssi = rssi;
        this.pid = pid;
        this.fw = fw;
        this.hw = hw;
        this.battery = battery;
        this.current = current;
        this.temperature = temperature;
        this.status = status;
        this.bleMac = bleMac;
    }

    /**
     * Returns the stored string as is, so a null serial comes back as null.
     */
    public String GetSerial() { return serial; }
    /**
     * Treats rssi as an unsigned byte and subtracts 256, so rssi 200 gives "-56". Values outside
     * 0..255 are not rejected and simply shift; for example, 300 gives "44".
     */
    public String GetRSSI() {
        return Integer.toString(rssi - 256);
    }
    public String GetPID() {
        // Formats pid as uppercase hex, zero-padded to at least two digits. Pid 10 gives "0A" and
        // pid 66 gives "42", while values above 255 produce more digits.
        return String.format("%02X", pid);
    }
    public String GetFW() {
        // Splits fw into a major part (fw / 16) and a minor part (fw % 16). Fw 33 gives "V2.1", fw
        // 32 gives "V2.0", fw 64 gives "V4.0" and fw 80 gives "V5.0", which are the cutoffs
        // GetCurrent and GetStatus test. Java integer division and remainder keep the sign, so a
        // negative fw yields negative parts.
        return "V" + Integer.toString(fw / 16) + "." + Integer.toString(fw % 16);
    }
    public String GetHW() {
        // Uses the same split as GetFW. Hw 18 gives "V1.2", hw 19 gives "V1.3" and hw 20 gives
        // "V1.4", the values the hardware tests in GetCurrent compare against.
        return "V" + Integer.toString(hw / 16) + "." + Integer.toString(hw % 16);
    }
    /**
     * Appends a percent sign to the raw battery integer, so 87 gives "87%". The value is not
     * clamped to 0..100.
     */
    public String GetBattery() { return Integer.toString(battery) + "%"; }
    // Converts the raw reading to amperes with a sixth-order polynomial chosen by
    // product id and firmware/hardware revision, clamped to a per-model range.
    public String GetCurrent() {
        // Holds the polynomial result for whichever branch runs. Every branch assigns it before
        // reading it, which Java's definite-assignment rule requires because no initial value is
        // given.
        double calibration;
        // Combines the two bytes high byte first. Masking with 0xFF stops Java's signed bytes from
        // going negative, so {0x01, 0x2C} gives 256 + 44 = 300 and z always lies in 0..65535. This
        // read happens before the switch, so even the pids that return "N/A" need a two-byte
        // array.
        double z = ((current[0] & 0xFF) * 256) + (current[1] & 0xFF);
        // Every case returns on each of its paths, so no case falls through into the next one, and
        // a new case must also end every path with a return. Several coefficient sets repeat word
        // for word under other pids, so editing one set may call for editing its twin as well.
        switch (pid) {
            // The only pid with no firmware or hardware split; its single coefficient set applies
            // to every fw and hw value.
            case 0x0A:
                {
                    // Coefficients run from p6, the factor on z to the sixth power, down to p0,
                    // the constant term. They are used exactly as written, so a change to any
                    // digit shifts every reading this branch produces.
                    double p6 = -2.2771633991476E-17;
                    double p5 = 1.3809093579276E-13;
                    double p4 = -3.16097980640818E-10;
                    double p3 = 3.3888079752533E-07;
                    double p2 = -0.000172117425708131;
                    double p1 = 0.0629442963180387;
                    double p0 = -1.06127345224191;
                    // Evaluates p6*z^6 + p5*z^5 + ... + p1*z + p0. Math.pow(z, 0) is 1.0 even when
                    // z is 0, so a zero raw reading yields just p0; here that is about -1.061.
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    // Results under the low limit, including the negative values this polynomial
                    // gives near z = 0, are shown as "0A". Tracing z = 0 gives -1.061, which lands
                    // here.
                    if (calibration < 0.06) {
                        return "0A";
                    } else if (calibration > 50.0) {
                        // A result above the model's upper limit is reported as the string "ERROR"
                        // rather than as a number.
                        return "ERROR";
                    } else {
                        // Results from the low limit up to 50.0 inclusive are formatted with one
                        // decimal and an A suffix, so 25.0 becomes "25.0A". String.format uses the
                        // default locale, so some locales print a comma as the decimal separator.
                        return String.format("%.1fA", calibration);
                    }
                }
            // Firmware 80 and above takes the first set and anything lower takes the second; both
            // share the 0.1 to 120.0 window. The fw >= 80 set is identical to the one pid 0x11
            // uses for fw >= 64.
            case 0x0B:
                if ( fw >= 80 ) {
                    double p6 = 2.191110319298E-18;
                    double p5 = -1.43929924415657E-14;
                    double p4 = 3.8237043795452E-11;
                    double p3 = -4.61231234906935E-08;
                    double p2 = 2.02734762266842E-5;
                    double p1 = 0.0419935536207552;
                    double p0 = 0.044962387658901;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    // A raw zero here gives p0, about 0.045, which is under 0.1 and therefore
                    // prints "0A".
                    if (calibration < 0.1) {
                        return "0A";
                    } else if (calibration > 120.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                } else {
                    // Set for firmware below 80. It keeps the same 0.1 and 120.0 limits as the
                    // newer branch, so only the curve differs, and its constant of about -0.400
                    // makes a zero reading print "0A".
                    double p6 = -1.1582645011852E-17;
                    double p5 = 7.03612557936292E-14;
                    double p4 = -1.54294955792179E-10;
                    double p3 = 1.54733086258127E-07;
                    double p2 = -7.38890072549172E-5;
                    double p1 = 0.060682672733609;
                    double p0 = -0.399980156840611;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 0.1) {
                        return "0A";
                    } else if (calibration > 120.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                }
            // Splits at fw 80 like 0x0B but with wider windows: 0.3 to 250.0 for newer firmware
            // and 0.4 to 300.0 for older. Both sets, with the same limits, reappear under pid
            // 0x29, whose split is at fw 32 instead.
            case 0x0C:
                if (fw >= 80) {
                    double p6 = -6.450759179427E-18;
                    double p5 = 3.25748994329763E-14;
                    double p4 = -5.43241279727334E-11;
                    double p3 = 3.61684473664751E-08;
                    double p2 = -1.50186887212076E-5;
                    double p1 = 0.117107864875815;
                    double p0 = -0.17313801260732;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 0.3) {
                        return "0A";
                    } else if (calibration > 250.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                } else {
                    // Older-firmware curve. Its constant of about -1.007 means a zero raw reading
                    // falls below the 0.4 floor and shows as "0A".
                    double p6 = -1.7759278933E-18;
                    double p5 = 2.09526799391166E-14;
                    double p4 = -7.37321989259926E-11;
                    double p3 = 1.19662025380872E-07;
                    double p2 = -9.12541689293698E-5;
                    double p1 = 0.144172736739924;
                    double p0 = -1.00718472933001;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 0.4) {
                        return "0A";
                    } else if (calibration > 300.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                }
            // Splits at fw 80; newer firmware uses 0.3 to 350.0 and older firmware 0.6 to 350.0.
            // Pid 0x2A uses the same two sets and limits but splits at fw 32.
            case 0x0D:
                if (fw >= 80) {
                    double p6 = -5.8946089216E-20;
                    double p5 = 1.18523796872666E-15;
                    double p4 = 4.07256894912818E-13;
                    double p3 = -5.53070094803445E-09;
                    double p2 = 4.38022741152792E-7;
                    double p1 = 0.158926415718072;
                    double p0 = -0.334595430173223;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 0.3) {
                        return "0A";
                    } else if (calibration > 350.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                } else {
                    // Older-firmware set with the highest floor for this pid, 0.6; tracing z = 0
                    // gives about -0.962, so "0A".
                    double p6 = -4.250857058584E-17;
                    double p5 = 2.12742177257881E-13;
                    double p4 = -3.97725958716717E-10;
                    double p3 = 3.64292356401973E-7;
                    double p2 = -0.00017320966899381;
                    double p1 = 0.204991599034605;
                    double p0 = -0.962002036775123;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 0.6) {
                        return "0A";
                    } else if (calibration > 350.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                }
            // This pid splits at fw 64 rather than 80, and both branches share 0.1 to 60.0. Its fw
            // >= 64 set equals the one pid 0x0F uses for fw >= 80, and its older set equals the
            // only set pid 0x10 uses.
            case 0x0E:
                if (fw >= 64) {
                    double p6 = -1.769142711277E-18;
                    double p5 = 1.07363370213992E-14;
                    double p4 = -2.07534428028465E-11;
                    double p3 = 1.61244638597946E-08;
                    double p2 = -8.70340157211154E-6;
                    double p1 = 0.0308457239185467;
                    double p0 = -0.013943469691679;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 0.1) {
                        return "0A";
                    } else if (calibration > 60.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                } else {
                    // Unlike most branches, the constant here is positive, about 0.271, which is
                    // above the 0.1 floor. A zero raw reading therefore formats as "0.3A" rather
                    // than "0A".
                    double p6 = 2.264507144157E-18;
                    double p5 = -1.52458930504122E-14;
                    double p4 = 4.28669216024098E-11;
                    double p3 = -5.61411805386087E-08;
                    double p2 = 3.02980495514075E-5;
                    double p1 = 0.0239097079889992;
                    double p0 = 0.27136255183044;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 0.1) {
                        return "0A";
                    } else if (calibration > 60.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                }
            // Splits at fw 80. The newer branch reuses the 0x0E newer coefficients, the older
            // branch has its own set, and both are limited to 0.1 through 60.0.
            case 0x0F:
                if (fw >= 80) {
                    double p6 = -1.769142711277E-18;
                    double p5 = 1.07363370213992E-14;
                    double p4 = -2.07534428028465E-11;
                    double p3 = 1.61244638597946E-08;
                    double p2 = -8.70340157211154E-6;
                    double p1 = 0.0308457239185467;
                    double p0 = -0.013943469691679;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 0.1) {
                        return "0A";
                    } else if (calibration > 60.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                } else {
                    // The constant of about 0.181 clears the 0.1 floor, so a zero raw reading on
                    // this older firmware shows "0.2A".
                    double p6 = -1.384227332399E-18;
                    double p5 = 6.12329687046501E-15;
                    double p4 = -3.43401508156659E-12;
                    double p3 = -1.09505528305747E-08;
                    double p2 = 1.10582121314123E-5;
                    double p1 = 0.0270768677551472;
                    double p0 = 0.18102015904163;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 0.1) {
                        return "0A";
                    } else if (calibration > 60.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                }
            // No firmware split: every 0x10 meter uses the coefficient set that 0x0E applies below
            // fw 64, with the same 0.1 to 60.0 limits. A zero raw reading therefore also shows
            // "0.3A" here.
            case 0x10:
                {
                    double p6 = 2.264507144157E-18;
                    double p5 = -1.52458930504122E-14;
                    double p4 = 4.28669216024098E-11;
                    double p3 = -5.61411805386087E-08;
                    double p2 = 3.02980495514075E-5;
                    double p1 = 0.0239097079889992;
                    double p0 = 0.27136255183044;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 0.1) {
                        return "0A";
                    } else if (calibration > 60.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                }
            // Splits at fw 64 like 0x0E. The newer set matches 0x0B's fw >= 80 set, and both
            // branches share the 0.1 to 120.0 window.
            case 0x11:
                if (fw >= 64) {
                    double p6 = 2.191110319298E-18;
                    double p5 = -1.43929924415657E-14;
                    double p4 = 3.8237043795452E-11;
                    double p3 = -4.61231234906935E-08;
                    double p2 = 2.02734762266842E-5;
                    double p1 = 0.0419935536207552;
                    double p0 = 0.044962387658901;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 0.1) {
                        return "0A";
                    } else if (calibration > 120.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                } else {
                    // Older-firmware set unique to this pid; its constant of about -0.439 turns a
                    // zero reading into "0A".
                    double p6 = -1.112752573689E-17;
                    double p5 = 6.79550862784455E-14;
                    double p4 = -1.49796052162224E-10;
                    double p3 = 1.51076933771902E-07;
                    double p2 = -7.26752353457527E-5;
                    double p1 = 0.0603712804993169;
                    double p0 = -0.438736724721535;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 0.1) {
                        return "0A";
                    } else if (calibration > 120.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                }
            // Firmware is tested first, so any fw of 33 or more uses the first set whatever hw is,
            // and only older firmware reaches the hardware tests. For example, fw 33 with hw 18
            // takes branch one, fw 20 with hw 25 takes branch two, fw 20 with hw 19 takes branch
            // three, and fw 20 with hw 18 takes the last.
            case 0x16:
                if ( fw >= 33 ) {
                    // This set is shared with pid 0x40 for fw >= 33. At z = 0 the result is p0,
                    // about -4.94, which the 3.0 floor turns into "0A".
                    double p6 = 9.83302336638766E-16;
                    double p5 = -1.42626602325165E-12;
                    double p4 = 2.40974225978683E-10;
                    double p3 = 5.08496670816652E-7;
                    double p2 = -0.000253389795898796;
                    double p1 = 1.00027724793213;
                    double p0 = -4.93818500197243;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 3.0) {
                        return "0A";
                    } else if (calibration > 1000.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                } else if (hw >= 20) {
                    // Reached only when fw is below 33 and hw is 20 or more. The floor is 3.0 and
                    // the ceiling 1000.0, as in the newer-firmware branch.
                    double p6 = -8.28215842117732E-16;
                    double p5 = 2.39404493857332E-12;
                    double p4 = -2.49853117547754E-09;
                    double p3 = 1.18217920740049E-6;
                    double p2 = -0.00023222825429241;
                    double p1 = 1.0082419904475;
                    double p0 = -2.5954795202716;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 3.0) {
                        return "0A";
                    } else if (calibration > 1000.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                } else if (hw == 19) {
                    // Reached only for fw below 33 with hw exactly 19; this is the only branch for
                    // this pid with a 2.0 floor.
                    double p6 = 6.45702253467326E-16;
                    double p5 = -1.6649338841002E-12;
                    double p4 = 1.72497900563722E-09;
                    double p3 = -8.21897504374503E-07;
                    double p2 = 0.000168823893259981;
                    double p1 = 1.0161272718124;
                    double p0 = -3.77266258349396;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 2.0) {
                        return "0A";
                    } else if (calibration > 1000.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                } else {
                    // Catch-all for fw below 33 and hw of 18 or less. It has the lowest floor for
                    // this pid, 1.5.
                    double p6 = 5.326458814117E-17;
                    double p5 = 2.07235162365556E-13;
                    double p4 = -5.08865038507998E-10;
                    double p3 = 4.16178529905093E-7;
                    double p2 = -0.000157118717683975;
                    double p1 = 0.76910666043454;
                    double p0 = -2.92421612774891;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 1.5) {
                        return "0A";
                    } else if (calibration > 1000.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                }
            // Three-way firmware split: fw 33 and above, fw exactly 32, and everything below 32
            // each get their own set, all limited to 0.2 through 120.0. GetStatus, by contrast,
            // gives fw 32 and fw 33 the same table for this pid.
            case 0x22:
                if ( fw >= 33 ) {
                    double p6 = 1.40506116716613e-16;
                    double p5 = -3.24247919521092e-13;
                    double p4 = 2.84815143830337e-10;
                    double p3 = -1.14847267644509e-07;
                    double p2 = 2.01579528294693e-05;
                    double p1 = 0.096313145417855;
                    double p0 = -0.314230402652151;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 0.2) {
                        return "0A";
                    } else if (calibration > 120.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                } else if( fw==32 ) {
                    // Matches only fw 32; fw 31 or lower skips to the final branch.
                    double p6 = 8.60138535697312e-15;
                    double p5 = -8.97077460784821e-12;
                    double p4 = 3.73221006847406e-09;
                    double p3 = -8.21488195061316e-07;
                    double p2 = 0.000152323231540736;
                    double p1 = 0.111654417886652;
                    double p0 = -0.371942823904643;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 0.2) {
                        return "0A";
                    } else if (calibration > 120.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                } else {
                    // Firmware below 32. The limits match the two newer branches, so only the
                    // curve differs.
                    double p6 = 1.6395656105377e-16;
                    double p5 = -4.24796297409131e-13;
                    double p4 = 4.18407535792395e-10;
                    double p3 = -1.8543362050222e-07;
                    double p2 = 3.3463991555505e-05;
                    double p1 = 0.0951506886213856;
                    double p0 = -0.220252155328279;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 0.2) {
                        return "0A";
                    } else if (calibration > 120.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                }
            // Splits at fw 32; newer firmware allows up to 15 with a 0.05 floor, and older
            // firmware up to 10 with a 0.08 floor. The newer set is the same one pid 0x25 uses for
            // fw >= 32.
            case 0x23:
                if (fw >= 32) {
                    double p6 = -1.392914515064E-18;
                    double p5 = 9.36397410167917E-15;
                    double p4 = -1.70833224072827E-11;
                    double p3 = 1.12461882945263E-08;
                    double p2 = -6.72096812693084E-6;
                    double p1 = 0.0169370744231669;
                    double p0 = -0.00233239954612738;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 0.05) {
                        return "0A";
                    } else if (calibration > 15) {
                        // The limits 15 and 10 in this pid are int literals, promoted to double
                        // for the comparison, so they behave exactly like 15.0 and 10.0.
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                } else {
                    // Older firmware set; it has the narrowest window in the method, 0.08 to 10.
                    double p6 = 2.07358140276473E-16;
                    double p5 = -3.24429583920646E-13;
                    double p4 = 1.71232490821044E-10;
                    double p3 = -3.43759100341814E-08;
                    double p2 = -2.47623899647773E-6;
                    double p1 = 0.0187535167513528;
                    double p0 = -0.00444539279196959;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 0.08) {
                        return "0A";
                    } else if (calibration > 10) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                }
            // Splits at fw 32. Both branches keep the 0.05 to 15 window, and only the
            // older-firmware set is unique to this pid.
            case 0x25:
                if (fw >= 32) {
                    double p6 = -1.392914515064E-18;
                    double p5 = 9.36397410167917E-15;
                    double p4 = -1.70833224072827E-11;
                    double p3 = 1.12461882945263E-08;
                    double p2 = -6.72096812693084E-6;
                    double p1 = 0.0169370744231669;
                    double p0 = -0.00233239954612738;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 0.05) {
                        return "0A";
                    } else if (calibration > 15) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                } else {
                    double p6 = -5.929895888768E-18;
                    double p5 = 2.69162069466877E-14;
                    double p4 = -3.96599773448392E-11;
                    double p3 = 2.00951671086418E-08;
                    double p2 = -5.04998398633398E-6;
                    double p1 = 0.0174225560002748;
                    double p0 = -0.00666043148282758;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 0.05) {
                        return "0A";
                    } else if (calibration > 15) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                }
            // Uses exactly the two 0x0C coefficient sets and limits, but switches to the newer set
            // at fw 32 instead of fw 80.
            case 0x29:
                if (fw >= 32) {
                    double p6 = -6.450759179427E-18;
                    double p5 = 3.25748994329763E-14;
                    double p4 = -5.43241279727334E-11;
                    double p3 = 3.61684473664751E-08;
                    double p2 = -1.50186887212076E-5;
                    double p1 = 0.117107864875815;
                    double p0 = -0.17313801260732;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 0.3) {
                        return "0A";
                    } else if (calibration > 250) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                } else {
                    double p6 = -1.7759278933E-18;
                    double p5 = 2.09526799391166E-14;
                    double p4 = -7.37321989259926E-11;
                    double p3 = 1.19662025380872E-07;
                    double p2 = -9.12541689293698E-5;
                    double p1 = 0.144172736739924;
                    double p0 = -1.00718472933001;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 0.4) {
                        return "0A";
                    } else if (calibration > 300.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                }
            // Uses exactly the two 0x0D coefficient sets and limits, switching to the newer set at
            // fw 32 instead of fw 80.
            case 0x2A:
                if (fw >= 32) {
                    double p6 = -5.8946089216E-20;
                    double p5 = 1.18523796872666E-15;
                    double p4 = 4.07256894912818E-13;
                    double p3 = -5.53070094803445E-09;
                    double p2 = 4.38022741152792E-7;
                    double p1 = 0.158926415718072;
                    double p0 = -0.334595430173223;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 0.3) {
                        return "0A";
                    } else if (calibration > 350.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                } else {
                    double p6 = -4.250857058584E-17;
                    double p5 = 2.12742177257881E-13;
                    double p4 = -3.97725958716717E-10;
                    double p3 = 3.64292356401973E-7;
                    double p2 = -0.00017320966899381;
                    double p1 = 0.204991599034605;
                    double p0 = -0.962002036775123;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 0.6) {
                        return "0A";
                    } else if (calibration > 350.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                }
            // Firmware 33 and above is tested first; below that, hw 18 or higher picks the second
            // set and lower hw the third. The ceiling is 2000.0, then 1000.0, then 2000.0 again.
            // The fw >= 33 set is shared with pid 0x41.
            case 0x2E:
                if ( fw >= 33 ) {
                    double p6 = -1.86058618610447e-16;
                    double p5 = 9.76282260170629e-13;
                    double p4 = -1.72091364244788e-09;
                    double p3 = 1.30195969020357e-06;
                    double p2 = -0.000415013992423128;
                    double p1 = 1.86072588665588;
                    double p0 = -9.95904835492021;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 5.0) {
                        return "0A";
                    } else if (calibration > 2000.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                } else if (hw >= 18) {
                    // For fw under 33 with hw at least 18. Its ceiling is lower than that of the
                    // neighbouring branches, so results between 1000 and 2000 show as "ERROR" only
                    // here.
                    double p6 = -3.61589524276474E-16;
                    double p5 = 2.34570707032857E-11;
                    double p4 = -2.82898611789862E-08;
                    double p3 = 1.21821532281124E-5;
                    double p2 = -0.0021278207387813;
                    double p1 = 2.15840745212694;
                    double p0 = -7.59175322263642;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 5.0) {
                        return "0A";
                    } else if (calibration > 1000.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                } else {
                    // Oldest firmware and hardware combination, with a 3.0 floor instead of 5.0; z
                    // = 0 gives about -11.52, so "0A".
                    double p6 = -1.3211488652663E-14;
                    double p5 = 3.82062682128868E-11;
                    double p4 = -4.03564119832996E-8;
                    double p3 = 1.92699513594167E-5;
                    double p2 = -0.00414440116573852;
                    double p1 = 2.14674026092575;
                    double p0 = -11.5243297813124;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 3.0) {
                        return "0A";
                    } else if (calibration > 2000.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                }
            // Same fw-then-hw order as 0x2E: fw >= 33, then hw >= 18, then the rest. Limits are
            // 5.0 to 3000.0, 5.0 to 1000.0 and 3.0 to 3000.0 respectively, and the first set is
            // shared with pid 0x42.
            case 0x2F:
                if (fw >= 33) {
                    double p6 = -2.59815740373653e-14;
                    double p5 = 6.33713706483972e-11;
                    double p4 = -5.89351961131426e-08;
                    double p3 = 2.56610475590242e-05;
                    double p2 = -0.00495739854490403;
                    double p1 = 4.22837204391268;
                    double p0 = -25.5888699486104;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 5.0) {
                        return "0A";
                    } else if (calibration > 3000.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                } else if (hw >= 18) {
                    // Hardware from 18 upward on firmware below 33. The ceiling drops to 1000.0
                    // here, while the other two branches allow 3000.0.
                    double p6 = -9.63023887302466E-12;
                    double p5 = 7.53514705686646E-09;
                    double p4 = -2.26385308995927E-06;
                    double p3 = 0.000326932415724539;
                    double p2 = -0.0228414732117958;
                    double p1 = 4.65123008572157;
                    double p0 = -19.6260159957184;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 5.0) {
                        return "0A";
                    } else if (calibration > 1000.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                } else {
                    // Remaining case: fw below 33 and hw below 18.
                    double p6 = 1.01351308254015E-15;
                    double p5 = -2.12606912650714E-13;
                    double p4 = -2.05333169464318E-09;
                    double p3 = 1.84479052124543E-06;
                    double p2 = -0.000484194346077139;
                    double p1 = 2.9166434776031;
                    double p0 = -8.80058514598434;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 3.0) {
                        return "0A";
                    } else if (calibration > 3000.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                }
            // Same three-way firmware split as 0x22: fw >= 33, fw == 32 and fw < 32. The first two
            // share 0.5 to 250.0, while older firmware uses 0.4 to 300.0.
            case 0x30:
                if (fw >= 33) {
                    double p6 = -4.39637234044206e-16;
                    double p5 = 1.1706775239453e-12;
                    double p4 = -1.15816064287788e-09;
                    double p3 = 5.20292778907996e-07;
                    double p2 = -0.000104044651686047;
                    double p1 = 0.276937089867014;
                    double p0 = -0.687449446006059;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 0.5) {
                        return "0A";
                    } else if (calibration > 250.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                } else if (fw == 32) {
                    double p6 = -2.58604325151777e-14;
                    double p5 = 3.85296078083502e-11;
                    double p4 = -2.02528146413865e-08;
                    double p3 = 4.61245724751847e-06;
                    double p2 = -0.00030552029393782;
                    double p1 = 0.333356412032889;
                    double p0 = -1.0667040785391;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 0.5) {
                        return "0A";
                    } else if (calibration > 250.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                } else {
                    // Firmware below 32, with a wider 300.0 ceiling and a lower 0.4 floor than the
                    // two newer branches.
                    double p6 = 2.57859585012107e-16;
                    double p5 = -6.37460773272546e-13;
                    double p4 = 6.06343686760221e-10;
                    double p3 = -2.74707091907493e-07;
                    double p2 = 5.62099081531308e-05;
                    double p1 = 0.262311150771933;
                    double p0 = -0.963244557408506;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 0.4) {
                        return "0A";
                    } else if (calibration > 300.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                }
            // Three-way firmware split like 0x30. The fw >= 33 and fw == 32 branches use 0.5 to
            // 350.0, and older firmware uses 0.8 to 450.0.
            case 0x31:
                if (fw >= 33) {
                    double p6 = 8.30367992932353e-16;
                    double p5 = -1.85629285320127e-12;
                    double p4 = 1.48335109587305e-09;
                    double p3 = -5.03317451386795e-07;
                    double p2 = 6.60608167071042e-05;
                    double p1 = 0.353301126721214;
                    double p0 = -1.07031484606328;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 0.5) {
                        return "0A";
                    } else if (calibration > 350.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                } else if (fw == 32) {
                    double p6 = 8.00505502652339e-15;
                    double p5 = -3.67131004368557e-12;
                    double p4 = -8.07304773852236e-10;
                    double p3 = 3.95165834344401e-07;
                    double p2 = 0.000162300026655524;
                    double p1 = 0.40842487552963;
                    double p0 = -1.36204637049875;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 0.5) {
                        return "0A";
                    } else if (calibration > 350.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                } else {
                    double p6 = -1.36584517642394e-16;
                    double p5 = 5.82048997555888e-13;
                    double p4 = -7.63328312182178e-10;
                    double p3 = 4.26211579682463e-07;
                    double p2 = -0.000110237858727664;
                    double p1 = 0.367790132337112;
                    double p0 = -1.68810081099049;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    // The 0.8 floor and 450.0 ceiling apply only to firmware below 32 for this
                    // pid.
                    if (calibration < 0.8) {
                        return "0A";
                    } else if (calibration > 450.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                }
            // Fw-then-hw order again. The fw >= 33 set is the same as 0x16's; below that, hw >= 18
            // uses a 4.0 floor and lower hw a 5.0 floor, all capped at 1000.0.
            case 0x40:
                if ( fw >= 33 ) {
                    double p6 = 9.83302336638766E-16;
                    double p5 = -1.42626602325165E-12;
                    double p4 = 2.40974225978683E-10;
                    double p3 = 5.08496670816652E-7;
                    double p2 = -0.000253389795898796;
                    double p1 = 1.00027724793213;
                    double p0 = -4.93818500197243;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 3.0) {
                        return "0A";
                    } else if (calibration > 1000.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                } else if (hw >= 18) {
                    double p6 = 3.24099643392428E-15;
                    double p5 = -8.55805505329973E-12;
                    double p4 = 8.54002221828915E-09;
                    double p3 = -3.99112009956191E-06;
                    double p2 = 0.00090038671009437;
                    double p1 = 0.87597897578309;
                    double p0 = -2.28010785331943;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 4.0) {
                        return "0A";
                    } else if (calibration > 1000.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                } else {
                    double p6 = 2.18023954922247E-15;
                    double p5 = -5.25776237133407E-12;
                    double p4 = 4.67362090949011E-09;
                    double p3 = -1.90554803757558E-6;
                    double p2 = 0.000390231149333027;
                    double p1 = 0.955181163018497;
                    double p0 = -3.10982252500801;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 5.0) {
                        return "0A";
                    } else if (calibration > 1000.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                }
            // Fw >= 33 reuses the 0x2E newer set with 5.0 to 2000.0. Older firmware splits on hw
            // 18, both branches with a 7.0 floor but with ceilings of 1000.0 and 2000.0.
            case 0x41:
                if ( fw >= 33 ) {
                    double p6 = -1.86058618610447e-16;
                    double p5 = 9.76282260170629e-13;
                    double p4 = -1.72091364244788e-09;
                    double p3 = 1.30195969020357e-06;
                    double p2 = -0.000415013992423128;
                    double p1 = 1.86072588665588;
                    double p0 = -9.95904835492021;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 5.0) {
                        return "0A";
                    } else if (calibration > 2000.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                } else if (hw >= 18) {
                    double p6 = -1.46930309071091E-14;
                    double p5 = 2.14358629123934E-11;
                    double p4 = -1.24000100894308E-08;
                    double p3 = 3.99383610292765E-06;
                    double p2 = -0.000782646283232758;
                    double p1 = 1.95258032769249;
                    double p0 = -11.660888236924;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 7.0) {
                        return "0A";
                    } else if (calibration > 1000.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                } else {
                    double p6 = 3.60614949508623E-15;
                    double p5 = -9.13104702647416E-12;
                    double p4 = 8.95599804847795E-09;
                    double p3 = -4.30480766232711E-6;
                    double p2 = 0.00109456070747261;
                    double p1 = 1.8407964645673;
                    double p0 = -4.26994516097974;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 7.0) {
                        return "0A";
                    } else if (calibration > 2000.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                }
            // Fw >= 33 reuses the 0x2F newer set. Below that, hw >= 18 gives 9.0 to 1000.0, and
            // lower hw gives 14.0 to 3000.0, the highest floor in the method.
            case 0x42:
                if (fw >= 33) {
                    double p6 = -2.59815740373653e-14;
                    double p5 = 6.33713706483972e-11;
                    double p4 = -5.89351961131426e-08;
                    double p3 = 2.56610475590242e-05;
                    double p2 = -0.00495739854490403;
                    double p1 = 4.22837204391268;
                    double p0 = -25.5888699486104;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 5.0) {
                        return "0A";
                    } else if (calibration > 3000.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                } else if (hw >= 18) {
                    double p6 = -1.03809186931656E-11;
                    double p5 = 8.30615824180852E-09;
                    double p4 = -2.54092423102294E-06;
                    double p3 = 0.000371060359436061;
                    double p2 = -0.0258014902471264;
                    double p1 = 4.70776619273785;
                    double p0 = -24.6758464439916;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    if (calibration < 9.0) {
                        return "0A";
                    } else if (calibration > 1000.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                } else {
                    double p6 = -1.8829714977265E-14;
                    double p5 = 3.65195998667921E-11;
                    double p4 = -2.67745380875509E-08;
                    double p3 = 9.15438358082262E-06;
                    double p2 = -0.00119934490106489;
                    double p1 = 4.10138582570663;
                    double p0 = -17.2087347380818;
                    calibration = (p6 * (Math.pow(z, 6)))
                            + (p5 * (Math.pow(z, 5)))
                            + (p4 * (Math.pow(z, 4)))
                            + (p3 * (Math.pow(z, 3)))
                            + (p2 * (Math.pow(z, 2)))
                            + (p1 * (Math.pow(z, 1)))
                            + (p0 * (Math.pow(z, 0)));
                    // With a 14.0 floor, any result under 14 in this branch is shown as "0A",
                    // including z = 0, which gives about -17.21.
                    if (calibration < 14.0) {
                        return "0A";
                    } else if (calibration > 3000.0) {
                        return "ERROR";
                    } else {
                        return String.format("%.1fA", calibration);
                    }
                }
            // These two pids return "N/A" before any polynomial runs, yet GetStatus still decodes
            // their status with a fw >= 32 split. Note that z has already been read by this point.
            case 0x1D:
            case 0x3F:
                return "N/A";
            // Both switches in this class list the same pids, so a pid that reaches this default
            // also reaches GetStatus's default, which returns "UNKNOWN_PID" instead.
            default:
                return "UNKNOWN";
        }
    }
    /**
     * Reads the two temperature bytes high byte first, like the current reading, and shows whole
     * degrees only within 0..100 inclusive.
     */
    public String GetTemperature() {
        // Masking keeps v unsigned, so it lies in 0..65535 and only the upper bound can reject it.
        // For example, {0x00, 0x19} gives 25 and prints "25°C".
        int v = ((temperature[0] & 0xFF) * 256) + (temperature[1] & 0xFF);
        // Both bounds are inclusive, so 0 and 100 both display as temperatures.
        if ((v >= 0) && (v <= 100)) {
            return Integer.toString(v) + "°C";
        } else {
            // A value above 100, such as {0x01, 0x00} = 256, is reported as "ERROR" instead of a
            // temperature.
            return "ERROR";
        }
    }
    /**
     * Chooses between ConvertStatus's newer and older code tables per pid. It uses the same
     * firmware cutoff as GetCurrent for each pid, except that for 0x22, 0x30 and 0x31 GetCurrent
     * also singles out fw 32, and hardware is never consulted.
     */
    public String GetStatus() {
        switch (pid) {
            // These two pids always use the older table, whatever their firmware.
            case 0x0A:
            case 0x10:
                return ConvertStatus(false);
            // Newer table from fw 80 up, matching the fw >= 80 split these pids have in
            // GetCurrent.
            case 0x0B:
            case 0x0C:
            case 0x0D:
            case 0x0F:
                if ( fw >= 80 ) {
                    return ConvertStatus(true);
                } else {
                    return ConvertStatus(false);
                }
            // Cutoff 64 here, matching GetCurrent's split for these two pids.
            case 0x0E:
            case 0x11:
                if ( fw >= 64 ) {
                    return ConvertStatus(true);
                } else {
                    return ConvertStatus(false);
                }
            // Cutoff 33. Fw 32 or lower gets the older table regardless of hw, even though
            // GetCurrent for these pids picks a curve by hw below fw 33.
            case 0x16:
            case 0x2E:
            case 0x2F:
            case 0x40:
            case 0x41:
            case 0x42:
                if ( fw >= 33) {
                    return ConvertStatus(true);
                } else {
                    return ConvertStatus(false);
                }
            // Cutoff 32 for this group. For 0x22, 0x30 and 0x31, that means fw 32 already uses the
            // newer table, although GetCurrent gives fw 32 its own polynomial, separate from fw 33
            // and up.
            case 0x1D:
            case 0x22:
            case 0x23:
            case 0x25:
            case 0x29:
            case 0x2A:
            case 0x30:
            case 0x31:
            case 0x3F:
                if ( fw >= 32 ) {
                    return ConvertStatus(true);
                } else {
                    return ConvertStatus(false);
                }
            default:
                // Reached only for pids not listed above. The string differs from GetCurrent's
                // "UNKNOWN" for the same pids.
                return "UNKNOWN_PID";
        }
    }

    /**
     * Returned unchanged, as passed to the constructor.
     */
    public String GetBleMac() {return bleMac;}

    // Newer firmware reports a different set of status codes than older firmware.
    private String ConvertStatus(boolean fw32x) {
        // The flag picks which table interprets status. The two tables share numbers but not
        // meanings: status 8 reads "ACTIVE_CHARGING_MODE" in the newer table and "MAC_NOT_ALLOW"
        // in the older one.
        if ( fw32x ) {
            // The newer table names only the codes 0, 1, 2, 6, 7, 8, 10, 11 and 255. Codes 3, 4,
            // 5, 9 and 12 to 254 fall to "UNKNOWN_MODE".
            switch (status) {
                case 0:
                    return "NONACTIVE_INIT_MODE";
                case 1:
                    return "ACTIVE_NORMAL_MODE";
                case 2:
                    return "ACTIVE_INIT_MODE";
                case 6:
                    return "ACTIVE_READYTOSLEEP_MODE";
                case 7:
                    return "ACTIVE_SLEEP_MODE";
                case 8:
                    return "ACTIVE_CHARGING_MODE";
                case 10:
                    return "ACTIVE_DEMO_MODE";
                case 11:
                    return "ACTIVE_SPECIFIC_MODE";
                // 255 is the only code above 11 that the newer table names.
                case 255:
                    return "ILLEGAL_MODE";
                // Unlisted codes, including negative ones, fall back to a generic string rather
                // than throwing.
                default:
                    return "UNKNOWN_MODE";
            }
        } else {
            // The older table covers the consecutive codes 1 through 14. Code 0 is not listed, so
            // a status of 0 yields "UNKNOWN_MODE" on older firmware but "NONACTIVE_INIT_MODE" on
            // newer firmware.
            switch (status) {
                case 1:
                    return "NormalPower_Standby";
                case 2:
                    return "NormalPower_Charging";
                case 3:
                    return "LowPower_Charging";
                case 4:
                    return "NormalPower_Standby_NoCurrent";
                case 5:
                    return "NormalPower_Charging_NoCurrent";
                case 6:
                    return "LowPower_Charging_NoCurrent";
                case 7:
                    return "NormalPower_SLEEP";
                case 8:
                    return "MAC_NOT_ALLOW";
                case 9:
                    return "METER_INIT";
                case 10:
                    return "DEMO_MODE";
                case 11:
                    return "FAST_MODE_Standby";
                case 12:
                    return "FAST_MODE_Charging";
                case 13:
                    return "FAST_MODE_NoCurrent";
                case 14:
                    return "NormalPower_Slow";
                // Anything outside 1..14, such as 255, ends up here with the same string the newer
                // table uses for its own gaps.
                default:
                    return "UNKNOWN_MODE";
            }
        }
    }
}
