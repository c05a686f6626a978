// Stand-in for the Cerberus CM-R flight controller device (not its firmware): a Robolectric shadow
// that joins an RFCOMM socket to the stand-in device, FlightController.device.
package com.brirolin.standin;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BluetoothSocket.class)
public class ShadowStandInSocket {

    private FlightController.Link link;
    private boolean closed;

    /** The link this socket opened at connect, or null. */
    public FlightController.Link getLink() {
        return link;
    }

    @Implementation
    protected void connect() throws IOException {
        if (closed) throw new IOException("socket closed");
        if (!FlightController.device.poweredOn) {
            throw new IOException("read failed, socket might closed or timeout, read ret: -1");
        }
        if (link == null) link = FlightController.device.open();
    }

    @Implementation
    protected boolean isConnected() {
        return link != null && link.isOpen();
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        return connected().in;
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        return connected().out;
    }

    @Implementation
    protected void close() throws IOException {
        closed = true;
        if (link != null) link.close();
    }

    private FlightController.Link connected() throws IOException {
        if (link == null) throw new IOException("socket not connected");
        return link;
    }
}
