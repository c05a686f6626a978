// Stand-in for the Cerberus CM-R flight controller device (not its firmware): it keeps the
// device's state and answers the app's request frames from that state.
package com.brirolin.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FlightController {

    public static final String ADDRESS = "00:15:83:91:00:01";
    public static final String FACTORY_NAME = "CMR-Cerberus";
    public static final int FACTORY_PASSWORD = 1234;

    public static final int HEADER = 0x3F, ID = 0x91, CHECKSUM = 0x47, ACCEPT = 1, DENIAL = 0;
    public static final int PARAMS = 85, RADIOS = 26;
    /** Indices into {@link #radios} (the app's Radio order). */
    public static final int AILERON = 1, ELEVATOR = 2, THROTTLE = 3, RUDDER = 4, BATTERY_VOLTAGE = 21,
            IN_RADIO_CALIBRATION = 22, IN_GYRO_CALIBRATION = 23, MODE_INFO = 24;
    /** AskRadio polls that report InGyroCalibration 1 before it reports 3 (finished). */
    public static final int GYRO_POLLS = 3;

    /** Factory parameters, in the app's Param order. */
    public static final short[] FACTORY_PARAMS = {
        2, 1,                                       // ReceiverType DSM2, FailSafeMode
        1, 11000, 19000, 1, 11000, 19000,           // aileron, elevator: dir, min, max
        1, 11000, 19000, -1, 11000, 19000,          // throttle, rudder: dir, min, max
        5, 1, 6, 1, 7, 1, 8, 1,                     // flight mode, return home, smart mode, landing gear: channel, dir
        0, 0, 0, 0, 0, 0, 0, 0,                     // gimbal CH1..CH8 channels
        1, 20, 1, 1, 2, 1,                          // GoHomeHeading, GoHomeHeight, FlightMode1, SmartMode1/2, frame
        120, 120, 100, 100, 100, 100, 100,          // P gains: basic ail/ele/rud, attitude ail/ele/rud, altitude
        100, 100, 100, 100, 100, 0,                 // I gains, D gains
        19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, // gain channels
        12, -8, 25, -4,                             // AntX/Y/Z, MagneticDeclination
        4, 0, 1, 365, 1, 350,                       // BatteryCell, VoltageOffset, low power level 1/2: on, volts*100
        1, 1, 120,                                  // AutoGyroCalibration, HeightLimitEnable, HeightLimit
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0                // Ant2, Ant3, tmp7..tmp10
    };
    /** Factory stick calibration, in the app's RadioCalibrate order (maximum, minimum per stick). */
    public static final short[] FACTORY_CALIBRATION = {302, -298, 305, -301, 296, -303, 299, -300};

    public static volatile FlightController device = new FlightController();

    public static FlightController reset() {
        device = new FlightController();
        return device;
    }

    public short[] params = FACTORY_PARAMS.clone();
    public short[] radios = new short[RADIOS];
    public short[] calibration = FACTORY_CALIBRATION.clone();
    public int password = FACTORY_PASSWORD;
    public String name = FACTORY_NAME;
    public byte[] serialNumber = {0x43, 0x4D, 0x52, 0x15, 0x07, 0x21, 0x2A, 0x11};
    public int major = 1, minor = 1, build = 8;
    public boolean parametersDamaged;
    public volatile boolean poweredOn = true;
    public volatile boolean linkDropped;
    public int lastMotorTest = -1;
    public final List<Integer> received = Collections.synchronizedList(new ArrayList<>());
    private short[] calibrationBefore;
    private int gyroPolls;

    public FlightController() {
        radios[BATTERY_VOLTAGE] = 1620;
        radios[MODE_INFO] = 1;
    }

    /** A new link to this device: the streams of one connected socket. */
    public Link open() {
        return new Link(this);
    }

    /** Answers one whole frame; null when it gets no reply (wrong header, ID or checksum). */
    public synchronized byte[] answer(byte[] frame) {
        int n = frame.length - 6, sum = CHECKSUM;
        for (int i = 0; i < frame.length - 1; i++) sum += frame[i];
        if (n < 0 || frame[0] != HEADER || frame[1] != (byte) ID || (byte) sum != frame[frame.length - 1]
                || ((frame[3] & 0xFF) | (frame[4] & 0xFF) << 8) != n) return null;
        int command = frame[2] & 0xFF;
        received.add(command);
        ByteBuffer in = ByteBuffer.wrap(frame, 5, n).slice().order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer out = ByteBuffer.allocate(2 * PARAMS).order(ByteOrder.LITTLE_ENDIAN);
        boolean ok = true;
        switch (command) {
            case 0x00: out.put((byte) 1); break;                                   // AskBootState: Application
            case 0x05: case 0x23: break;                                           // SendReset, SendBinding
            case 0x08: out.putShort((short) build).put((byte) minor).put((byte) major); break;
            case 0x09: if (ok = n == 4) password = in.getInt(); break;             // SetPassword
            case 0x0A: ok = n == 4 && in.getInt() == password; break;              // CheckPassword
            case 0x0D: out.put(serialNumber); break;
            case 0x14: pollRadios(); for (short r : radios) out.putShort(r); break;
            case 0x15: for (short p : params) out.putShort(p); break;
            case 0x16: if (ok = n == 2 * PARAMS) in.asShortBuffer().get(params); break;
            case 0x17: {                                                           // UpdateParameter
                int index = n == 4 ? in.getShort() : -1;
                if (ok = index >= 0 && index < PARAMS) params[index] = in.getShort();
                break;
            }
            case 0x18: params = FACTORY_PARAMS.clone(); parametersDamaged = false; break;
            case 0x1B: ok = n == 1 && radioCalibrate(in.get()); break;
            case 0x1C: widenCalibration(); for (short c : calibration) out.putShort(c); break;
            case 0x1E: if (ok = n == 2 && in.get() == 1) lastMotorTest = in.get() & 0xFF; break;
            case 0x1F: ok = n == 1 && gyroCalibrate(in.get()); break;
            case 0x21: {                                                           // SendVoltageCalibrate
                float volts = n == 4 ? in.getFloat() : Float.NaN;
                if (ok = volts > 0 && volts <= 26) radios[BATTERY_VOLTAGE] = (short) Math.round(volts * 100);
                break;
            }
            case 0x26: if (ok = n > 0) name = new String(frame, 5, n, StandardCharsets.US_ASCII); break;
            case 0x27: ok = parametersDamaged; break;                              // AskParameterError
            default: ok = false;
        }
        if (out.position() == 0) out.put((byte) (ok ? ACCEPT : DENIAL));
        return frame(command, Arrays.copyOf(out.array(), out.position()));
    }

    /** A frame as the device sends it: header, ID, command, N (LE), data, checksum. */
    public static byte[] frame(int command, byte[] data) {
        byte[] f = new byte[data.length + 6];
        f[0] = HEADER;
        f[1] = (byte) ID;
        f[2] = (byte) command;
        f[3] = (byte) data.length;
        f[4] = (byte) (data.length >> 8);
        System.arraycopy(data, 0, f, 5, data.length);
        int sum = CHECKSUM;
        for (int i = 0; i < f.length - 1; i++) sum += f[i];
        f[f.length - 1] = (byte) sum;
        return f;
    }

    private void pollRadios() {
        short gyro = radios[IN_GYRO_CALIBRATION];
        if (gyro == 3 || gyro == 4) radios[IN_GYRO_CALIBRATION] = 0;       // "finished" is reported once
        else if (gyro == 1 && gyroPolls-- <= 0) radios[IN_GYRO_CALIBRATION] = 3;
        widenCalibration();
    }

    private boolean gyroCalibrate(byte state) {
        if (state == 1) gyroPolls = GYRO_POLLS;
        else if (state != 2) return false;
        radios[IN_GYRO_CALIBRATION] = (short) (state == 1 ? 1 : 0);
        return true;
    }

    private boolean radioCalibrate(byte state) {
        if (state == 1) {
            if (radios[IN_RADIO_CALIBRATION] != 1) calibrationBefore = calibration.clone();
            radios[IN_RADIO_CALIBRATION] = 1;
            widenCalibration();
        } else if (state == 2 || state == 3) {
            if (state == 2 && calibrationBefore != null) calibration = calibrationBefore;
            calibrationBefore = null;
            radios[IN_RADIO_CALIBRATION] = 0;
        } else {
            return false;
        }
        return true;
    }

    private void widenCalibration() {
        if (radios[IN_RADIO_CALIBRATION] != 1) return;
        for (int stick = 0; stick < 4; stick++) {
            short value = radios[AILERON + stick];
            calibration[2 * stick] = (short) Math.max(calibration[2 * stick], value);
            calibration[2 * stick + 1] = (short) Math.min(calibration[2 * stick + 1], value);
        }
    }

    /**
     * The streams of one socket. Written bytes are gathered into a frame; a whole frame is answered
     * at once and the reply is queued for reading. No threads of its own.
     */
    public static class Link {
        public final FlightController device;
        public final InputStream in = new In();
        public final OutputStream out = new Out();
        private final ArrayDeque<Byte> replies = new ArrayDeque<>();
        private final java.io.ByteArrayOutputStream frame = new java.io.ByteArrayOutputStream();
        private boolean closed;

        Link(FlightController device) {
            this.device = device;
        }

        public synchronized boolean isOpen() {
            return !closed;
        }

        public synchronized void close() {
            closed = true;
            notifyAll();
        }

        private void check() throws IOException {
            if (device.linkDropped || !device.poweredOn) throw new IOException("bt socket closed, read return: -1");
        }

        private synchronized void write(int b) throws IOException {
            check();
            if (closed) throw new IOException("socket closed");
            if (frame.size() == 0 && b != HEADER) return;                    // cannot start a frame
            frame.write(b);
            byte[] f = frame.toByteArray();
            if (f.length < 5 || f.length < 6 + ((f[3] & 0xFF) | (f[4] & 0xFF) << 8)) return;
            frame.reset();
            byte[] reply = device.answer(f);
            if (reply != null) for (byte r : reply) replies.add(r);
            notifyAll();
        }

        private synchronized int read(byte[] b, int off, int len) throws IOException {
            check();
            while (replies.isEmpty() && !closed) {
                try {
                    wait(50);
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
                check();
            }
            if (replies.isEmpty()) return -1;
            int count = Math.min(len, replies.size());
            for (int i = 0; i < count; i++) b[off + i] = replies.poll();
            return count;
        }

        private synchronized int available() throws IOException {
            check();
            return replies.size();
        }

        private class In extends InputStream {
            @Override
            public int read() throws IOException {
                byte[] b = new byte[1];
                return Link.this.read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // A zero length returns 0 here without checking b, off or len, unlike
                // InputStream.read, which throws on a null array or bounds outside it.
                return len == 0 ? 0 : Link.this.read(b, off, len);
            }

            @Override
            public int available() throws IOException {
                return Link.this.available();
            }

            @Override
            public void close() {
                Link.this.close();
            }
        }

        private class Out extends OutputStream {
            @Override
            public void write(int b) throws IOException {
                Link.this.write(b & 0xFF);
            }

            @Override
            public void close() {
                Link.this.close();
            }
        }
    }
}
