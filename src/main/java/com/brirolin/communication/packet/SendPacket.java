/*
 * Builds one outgoing frame: header, ID, command, a 16-bit little-endian count, count bytes copied
 * from data starting at index, and a final checksum byte. The checksum starts at
 * Communicator.Checksum and adds every earlier byte with byte wraparound.
 */
package com.brirolin.communication.packet;

import com.brirolin.communication.Command;
import com.brirolin.communication.Communicator;

/**
 * 傳送封包: Header, ID, Command, Length(2, little-endian), Data, Checksum
 */
public class SendPacket {
    private final byte[] packet;

    public SendPacket(byte id, Command command, byte[] data, int index, int count) {
        // Six framing bytes surround the data, so a count of 3 gives a 9-byte packet.
        packet = new byte[count + 6];
        packet[0] = Communicator.Header;
        packet[1] = id;
        packet[2] = command.idx;
        packet[3] = (byte) count;
        packet[4] = (byte) (count >> 8);
        System.arraycopy(data, index, packet, 5, count);

        byte checksum = Communicator.Checksum;
        for (int i = 0; i < packet.length - 1; i++) checksum += packet[i];
        packet[packet.length - 1] = checksum;
    }

    public byte[] getPacket() {
        return packet;
    }

    @Override
    public String toString() {
        return hex(packet);
    }

    /**
     * Produces space-separated uppercase two-digit hex; for example, {1, -1} gives "01 FF".
     * ReturnPacket.toString uses it too.
     */
    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X ", b));
        return sb.toString().trim();
    }
}
