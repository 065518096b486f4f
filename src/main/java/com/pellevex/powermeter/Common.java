/*
 * Message codes passed as Message.what between the list screen and its bound service:
 * registration, service reply, scan start, clearing scan data, and the data request and response.
 */
package com.pellevex.powermeter;

public class Common {
    public static final int MSG_WHAT_VOID = 0;
    public static final int MSG_WHAT_ACTIVITY = 1;
    public static final int MSG_WHAT_SERVICE = 2;

    public static final int MSG_WHAT_SCAN_START = 3;
    public static final int MSG_WHAT_SCAN_CONTINUE = 4;

    public static final int MSG_WHAT_SCAN_DATA_CLEAR = 5;

    public static final int MSG_WHAT_SCAN_DATA_REQ = 6;

    public static final int MSG_WHAT_SCAN_DATA_RESP = 7;

    public Common() {
    }
}
