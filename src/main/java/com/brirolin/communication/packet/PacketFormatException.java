/*
 * Error that ReturnPacket.Add raises when a received byte does not fit the expected packet layout;
 * the message names the field and the byte.
 */
package com.brirolin.communication.packet;

import com.brirolin.communication.CommunicateException;

public class PacketFormatException extends CommunicateException {
    public PacketFormatException() {
        super();
    }

    public PacketFormatException(String message) {
        super(message);
    }
}
