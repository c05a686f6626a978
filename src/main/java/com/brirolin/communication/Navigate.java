/*
 * Navigation actions Stop, Pause and Start carried as byte codes 0 to 2.
 */
package com.brirolin.communication;

public enum Navigate {
    Stop(0x00),
    Pause(0x01),
    Start(0x02);

    public byte idx = 0x00;

    private Navigate(int index) {
        this.idx = (byte) index;
    }
}
