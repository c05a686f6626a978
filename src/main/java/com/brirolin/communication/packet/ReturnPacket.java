/*
 * Rebuilds one reply packet from bytes fed one at a time. It checks the header, ID and command,
 * reads a little-endian 16-bit length, collects that many data bytes, and then compares a running
 * checksum. Add returns true while more bytes are expected and false once the checksum byte
 * matches; any mismatch throws PacketFormatException.
 */
package com.brirolin.communication.packet;

import com.brirolin.communication.Command;
import com.brirolin.communication.Communicator;

/**
 * 接收封包: 逐 byte 加入並檢查格式
 */
public class ReturnPacket {
    private final byte id;
    private final Command command;
    private byte[] data = new byte[0];
    private int size = 0;
    private int length = 0;
    private byte checksum = Communicator.Checksum;

    public ReturnPacket(byte id, Command command) {
        this.id = id;
        this.command = command;
    }

    /**
     * @return true 時還有 byte 要收, false 時封包已完整
     */
    public boolean Add(byte b) throws PacketFormatException {
        // position is the zero-based index of b within the packet, and size counts every byte seen
        // so far.
        int position = size++;

        if (position == 0 && b != Communicator.Header) {
            throw new PacketFormatException("Header Error: " + b);
        } else if (position == 1 && b != id) {
            throw new PacketFormatException("ID Error: " + b);
        } else if (position == 2 && b != command.idx) {
            throw new PacketFormatException("Command Error: " + b);
        } else if (position == 3) {
            // Masking with 0xFF stops sign extension of bytes above 127. For example, bytes 0x10
            // then 0x01 give length 0x0110 = 272.
            length = b & 0xFF;
        } else if (position == 4) {
            length |= (b & 0xFF) << 8;
            data = new byte[length];
        } else if (position > 4 && position < length + 5) {
            data[position - 5] = b;
        } else if (position == length + 5) {
            if (b != checksum) throw new PacketFormatException("Checksum Error: " + b);
            return false;
        }

        // Every byte before the checksum is added here, including header, ID, command and length,
        // which matches how SendPacket computes it.
        checksum += b;
        return true;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return command + " [" + SendPacket.hex(data) + "]";
    }
}
