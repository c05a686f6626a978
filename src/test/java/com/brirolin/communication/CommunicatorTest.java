package com.brirolin.communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.brirolin.cerberus.cmr.Global;
import com.brirolin.cerberus.cmr.communication.CommunicationProcess;
import com.brirolin.cerberus.cmr.struct.Param;
import com.brirolin.communication.packet.PacketFormatException;
import com.brirolin.communication.packet.ReturnPacket;
import com.brirolin.communication.packet.SendPacket;
import com.brirolin.standin.FlightController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The frames of the link: what ReturnPacket refuses, Communicator giving up on a device that does not answer, and a parameter backup restored. */
@RunWith(RobolectricTestRunner.class)
public class CommunicatorTest {

    /**
     * Feeds the frame one byte at a time, and the PacketFormatException may come at any byte.
     * fail() throws an AssertionError, which this catch does not take, so a frame accepted in full
     * fails the test.
     */
    private static void refused(byte[] frame) {
        ReturnPacket packet = new ReturnPacket(Communicator.DeviceID, Command.AskAppVersion);
        try {
            for (byte b : frame) packet.Add(b);
            fail("accepted a bad frame");
        } catch (PacketFormatException expected) {
        }
    }

    @Test
    public void replyIsReadAndBadFramesAreRefused() throws Exception {
        byte[] reply = FlightController.frame(Command.AskAppVersion.idx, new byte[]{8, 0, 1, 1});
        ReturnPacket packet = new ReturnPacket(Communicator.DeviceID, Command.AskAppVersion);
        // Add returns true while the frame is incomplete and false on its last byte, so the final
        // byte is checked on its own.
        for (int i = 0; i < reply.length - 1; i++) assertTrue(packet.Add(reply[i]));
        assertFalse(packet.Add(reply[reply.length - 1]));
        assertArrayEquals(new byte[]{8, 0, 1, 1}, packet.getData());

        // Each copy has one byte incremented, which wraps 0x7F to -128 and still differs from the
        // original.
        for (int index : new int[]{0, 1, 2, reply.length - 1}) { // header, ID, command, checksum
            byte[] bad = reply.clone();
            bad[index]++;
            refused(bad);
        }
    }

    @Test
    public void requestFrameMatchesTheProtocol() {
        byte[] data = {9, 1, 2, 3, 4};
        // Offset 1 and length 4 take {1, 2, 3, 4}, skipping the leading 9.
        byte[] frame = new SendPacket(Communicator.DeviceID, Command.CheckPassword, data, 1, 4).getPacket();
        assertArrayEquals(FlightController.frame(Command.CheckPassword.idx, new byte[]{1, 2, 3, 4}), frame);
    }

    @Test
    public void unansweredRequestGivesNoData() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        FlightController device = FlightController.reset();
        Communicator comm = new Communicator(BluetoothAdapter.getDefaultAdapter(), FlightController.ADDRESS);
        assertTrue(comm.open(() -> fail("link lost")));
        byte id = Communicator.DeviceID;
        try {
            Communicator.DeviceID = (byte) 0x92; // the device answers no foreign ID
            assertNull(comm.CMD(Command.AskBootState));
            Communicator.DeviceID = id;
            assertArrayEquals(new byte[]{1}, comm.CMD(Command.AskBootState));
            // Only the answered request was recorded, as 0x00; the foreign-ID request left no
            // entry.
            assertArrayEquals(new Object[]{0x00}, device.received.toArray());
            Communicator.DeviceID = (byte) 0x92;
            CommunicationProcess process = new CommunicationProcess(RuntimeEnvironment.getApplication(), comm);
            // With the foreign ID again, the process layer reports the failure as false and a
            // packet size of 0.
            assertFalse(process.setBinarySize(1024));
            assertEquals(0, process.askPacketSize());
        } finally {
            Communicator.DeviceID = id;
            comm.close();
        }
    }

    @Test
    public void backupIsRestoredAndAnAlteredOneRefused() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        FlightController device = FlightController.reset();
        Communicator comm = new Communicator(BluetoothAdapter.getDefaultAdapter(), FlightController.ADDRESS);
        assertTrue(comm.open(() -> fail("link lost")));
        CommunicationProcess process = new CommunicationProcess(RuntimeEnvironment.getApplication(), comm);
        try {
            // The backup is taken from factory values; changing the height afterwards gives the
            // restore something to undo.
            byte[] backup = process.backupParamData();
            device.params[Param.HeightLimit.idx] = 300;
            assertTrue(process.recoverParamData(backup));
            assertArrayEquals(FlightController.FACTORY_PARAMS, device.params);
            // Recovering also reads the parameters back into Global.Informations.
            assertEquals(120, Global.Informations.getParamDataValue(Param.HeightLimit)); // read back

            byte[] altered = backup.clone(); // the height changed, the hash not
            // Offset 4 + 2 × idx treats the backup as four leading bytes followed by two per
            // parameter; writing 44 there alters the height entry without touching the hash.
            altered[4 + 2 * Param.HeightLimit.idx] = 44;
            assertFalse(process.recoverParamData(altered));
            // A refused backup leaves the device's parameters untouched.
            assertArrayEquals(FlightController.FACTORY_PARAMS, device.params);
        } finally {
            comm.close();
        }
    }
}
