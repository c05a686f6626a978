// Stand-in for the Cerberus CM-R flight controller device (not its firmware): a Robolectric shadow
// whose discovery finds the stand-in device under its current Bluetooth name.
package com.brirolin.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothAdapter.class)
public class ShadowStandInAdapter extends ShadowBluetoothAdapter {

    private int scan;

    /** Starts a scan; its results are broadcast from the main looper (idle it to deliver them). */
    @Implementation
    protected boolean startDiscovery() {
        if (!isEnabled()) return false;
        super.startDiscovery();
        final int thisScan = ++scan;
        new Handler(Looper.getMainLooper()).post(() -> finishScan(thisScan));
        return true;
    }

    @Implementation
    protected boolean cancelDiscovery() {
        scan++;
        return super.cancelDiscovery();
    }

    private void finishScan(int thisScan) {
        if (thisScan != scan || !isDiscovering()) return;
        FlightController device = FlightController.device;
        if (device.poweredOn) {
            BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(FlightController.ADDRESS);
            ((ShadowBluetoothDevice) Shadow.extract(found)).setName(device.name);
            broadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, found)
                    .putExtra(BluetoothDevice.EXTRA_NAME, device.name));
        }
        super.cancelDiscovery();
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    }

    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }
}
