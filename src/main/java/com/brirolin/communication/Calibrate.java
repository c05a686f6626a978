/*
 * Calibration states stored as byte codes 0 to 4 in idx.
 */
package com.brirolin.communication;

public enum Calibrate {
    Standby(0),
    Start(1),
    Cancel(2),
    Finish(3),
    Error(4);

    public byte idx = 0x00;

    private Calibrate(int index) {
        this.idx = (byte) index;
    }

}
