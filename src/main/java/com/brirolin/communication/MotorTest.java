/*
 * Lists motor test actions, each storing its int code as a byte in idx.
 */
package com.brirolin.communication;

public enum MotorTest {
    Start(0x01);

    public byte idx = 0x00;

    private MotorTest(int index) {
        this.idx = (byte) index;
    }

}
