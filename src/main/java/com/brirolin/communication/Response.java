/*
 * Denial and Accept replies encoded as byte codes 0 and 1 in idx.
 */
package com.brirolin.communication;

public enum Response {
    Denial(0x00),
    Accept(0x01);

    public byte idx = 0x00;

    private Response(int index) {
        this.idx = (byte) index;
    }
}
