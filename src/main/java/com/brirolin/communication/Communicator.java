/*
 * Manages one Bluetooth RFCOMM link to a remote device and runs synchronous request/response
 * exchanges over it. open must succeed before any CMD call, because it creates the socket and the
 * buffered streams that sending and receiving use. Each CMD builds a SendPacket, drains stale
 * input and writes the packet. It then feeds incoming bytes one at a time into a ReturnPacket
 * until Add returns false, retrying on format errors or timeouts. An IOException during an
 * exchange is reported as a lost connection to the callback given to open.
 */
package com.brirolin.communication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.brirolin.communication.packet.PacketFormatException;
import com.brirolin.communication.packet.ReturnPacket;
import com.brirolin.communication.packet.SendPacket;
import com.brirolin.utility.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

public class Communicator {

    public static final byte Header = 0x3F;
    /**
     * This field is not final and is shared by all instances, so the CMD overloads without an id
     * argument address whatever it holds at call time.
     */
    public static byte DeviceID = (byte) 0x91;
    public static final byte Checksum = 0x47;
    private static final String TAG = Communicator.class.getName();

    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothAdapter bluetoothAdapter = null;
    private CallbackLoseConnected callbackLoseConnected = null;
    private BluetoothDevice device = null;
    private BluetoothSocket btSocket = null;
    private BufferedOutputStream outStream = null;
    private BufferedInputStream inStream = null;

    public Communicator(BluetoothAdapter adapter, String address) {
        // This only resolves the device from its address; no connection is made until open.
        device = adapter.getRemoteDevice(address);
    }

    public boolean open(CallbackLoseConnected callback) {
        // error starts true, so every early return of !error yields false; the result becomes true
        // only after both streams are created.
        boolean error = true;
        callbackLoseConnected = callback;

        try {
            btSocket = device.createInsecureRfcommSocketToServiceRecord(MY_UUID);
            btSocket.connect();
            Log.toConsole(0, TAG, "ON RESUME: BT connection established, data transfer link open. (used createInsecureRfcommSocketToServiceRecord)");

        } catch (IOException e1) {
            try {
                // When the insecure socket fails to connect, the partly made socket is closed and
                // a secure RFCOMM socket to the same UUID is tried once.
                Log.toConsole(0, TAG, "createInsecureRfcommSocketToServiceRecord happended exception : " + e1.getMessage());
                if (btSocket != null) btSocket.close();
                btSocket = device.createRfcommSocketToServiceRecord(MY_UUID);
                btSocket.connect();
                Log.toConsole(0, TAG, "ON RESUME: BT connection established, data transfer link open. (used createRfcommSocketToServiceRecord)");

            } catch (IOException e2) {
                try {
                    Log.toConsole(0, TAG, "createRfcommSocketToServiceRecord happended exception : " + e2.getMessage());
                    if (btSocket != null) btSocket.close();
                    return !error;
                } catch (IOException e3) {
                    Log.toConsole(3, TAG, "ON RESUME: Unable to close socket during connection failure. " + e3.getMessage());
                    return !error;
                }
            }
        }

        try {
            outStream = new BufferedOutputStream(btSocket.getOutputStream());
            inStream = new BufferedInputStream(btSocket.getInputStream());

            error = false;

        } catch (IOException e) {
            Log.toConsole(3, TAG, "ON RESUME: Output stream creation failed." + e.getMessage());
            // Streams could not be obtained from the connected socket, so the link is closed and
            // open reports failure.
            close();
        }

        return !error;
    }

    public void close() {
        Log.toConsole(0, TAG, "***** 關閉藍芽 *****");
        try {
            outStream = null;
            inStream = null;
            btSocket.close();
        } catch (IOException e) {
            Log.toConsole(3, TAG, "關閉藍芽失敗 " + e.getMessage());
        }
    }

    public byte[] CMD(Command command) {
        return CMD(DeviceID, command, new byte[0], 0, 0);
    }

    public byte[] CMD(byte id, Command command) {
        return CMD(id, command, new byte[0], 0, 0);
    }

    public byte[] CMD(Command command, byte[] tData) {
        return CMD(DeviceID, command, tData, 0, tData.length);
    }

    public byte[] CMD(byte id, Command command, byte[] tData) {
        return CMD(id, command, tData, 0, tData.length);
    }

    public byte[] CMD(Command command, byte[] tData, int index, int count) {
        return CMD(DeviceID, command, tData, index, count);
    }

    /**
     * Synchronized so that concurrent callers cannot interleave packets on the shared streams.
     * index and count select the slice of tData placed in the packet. Returns the reply's data, or
     * null on an IOException, on any other exception, or after every attempt fails.
     */
    public synchronized byte[] CMD(byte id, Command command, byte[] tData, int index, int count) {

        byte[] data = null;

        // Up to three attempts; format errors and timeouts are retried
        for (int i = 0; i < 3; i++) {
            try {
                SendPacket sendPacket = new SendPacket(id, command, tData, index, count);
                Log.toConsole(1, TAG, "傳送 " + command + " >> " + sendPacket);
                SendThroughSerialPort(sendPacket);

                ReturnPacket receivePacket = ReceiveThroughSerialPort(id, command);
                Log.toConsole(1, TAG, "回應 " + command + " >> " + receivePacket);
                Log.toConsole(1, TAG, "-------------------------------------------------------------------");

                data = receivePacket.getData();
                break;
            } catch (java.io.IOException ex) {
                Log.toConsole(3, TAG, "傳送詢問: " + command + " 時，返回IOException: " + ex.getMessage());
                // An I/O failure is treated as a lost link, so no retry is made; the loss is
                // reported and null is returned.
                callbackLoseConnected.loseConnected();
                break;
            } catch (PacketFormatException ex) {
                Log.toConsole(3, TAG, "傳送詢問: " + command + " 時，返回PacketFormatException: " + ex.getMessage());
                if (i == 2) break;
            } catch (TimeoutException ex) {
                Log.toConsole(3, TAG, "傳送詢問: " + command + " 時，返回TimeoutException: " + ex.getMessage());
                if (i == 2) break;
            } catch (Exception ex) {
                Log.toConsole(3, TAG, "傳送詢問: " + command + " 時，返回 Exception: " + ex.getMessage());
                for (StackTraceElement s : ex.getStackTrace()) {
                    Log.toConsole(3, TAG, s.toString());
                }
                break;
            }
        }

        return data;
    }




    private void DiscardBuffer() {
    }

    private void SendThroughSerialPort(SendPacket sendPacket) throws IOException {
        // Unread bytes are read and discarded first, so the reply parser sees only bytes that
        // arrive after this request.
        while (inStream.available() != 0) {
            inStream.read();
        }

        byte[] buff = sendPacket.getPacket();


        outStream.write(buff, 0, buff.length);
        outStream.flush();
    }

    private ReturnPacket ReceiveThroughSerialPort(byte id, Command command) throws IOException, PacketFormatException, TimeoutException, InterruptedException {

        ReturnPacket returnPacket = new ReturnPacket(id, command);



        // size starts at -1 and rises before each wait, so it equals the number of bytes already
        // received when a timeout is logged.
        int size = -1;
        do {
            size++;
            int sleepCount = 0;

            while (inStream.available() == 0) {
                // The wait is per byte: sleeps 1 to 5 of 50 ms run while no data arrives, and the
                // sixth empty check throws. A gap of about 250 ms between bytes therefore fails
                // the attempt, even when earlier bytes have arrived.
                if (++sleepCount < 6) {
                    Thread.sleep(50);
                } else {
                    Log.toConsole(0, TAG, "接收逾時 : 已收到 " + size + "個 byte.");
                    throw new TimeoutException("接收逾時");
                }
            }
        } while (returnPacket.Add((byte) inStream.read()));




        return returnPacket;
    }

}
