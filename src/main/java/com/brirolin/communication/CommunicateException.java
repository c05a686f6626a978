/*
 * Checked exception for communication failures; the no-argument form uses a fixed packet-format
 * message.
 */
package com.brirolin.communication;

public class CommunicateException extends Exception {
    public CommunicateException() {
        super("Packet IsNot Format.");
    }

    public CommunicateException(String message) {
        super(message);
    }

    /**
     * Keeps the given exception as the cause.
     */
    public CommunicateException(String message, Exception ex) {
        super(message, ex);
    }
}
