/*
 * Robolectric tests that drive connecting, disconnecting and live telemetry through the Phone
 * helper. Phone owns the activity and a FlightController whose fields each test sets to shape the
 * device's answers. Results are read from the UI, from Global.Config and Global.Informations, from
 * ShadowToast, and from device.received, the list of command codes the device got. Conditions that
 * depend on the device's replies are awaited with phone.waitUntil rather than asserted right after
 * the action.
 */
package com.brirolin.cerberus.cmr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolin.cerberus.cmr.fragment.MenuHome_Fragment;
import com.brirolin.cerberus.cmr.fragment.MenuView_Fragment;
import com.brirolin.cerberus.cmr.struct.Param;
import com.brirolin.standin.FlightController;
import com.brirolin.view.MySpinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Jobs 3 (connect), 4 (disconnect) and 7 (live telemetry), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    /**
     * JUnit builds a new test instance for every test method, so each test gets its own Phone,
     * device and activity.
     */
    private final Phone phone = new Phone();
    private final FlightController device = phone.device;

    @After
    public void leave() {
        phone.close();
    }

    private TextView bluetoothButton() {
        return phone.find(MenuHome_Fragment.class, R.id.btnBluetooth);
    }

    /**
     * Walks the whole connect path. The scan list must hold exactly one entry, the device under
     * its factory name. Picking it and entering 1234 must connect, after which ReceiverType 2,
     * GoHomeHeight 20 and major firmware 1 must appear both in Global.Informations and on the View
     * page.
     */
    @Test
    public void connectReadsTheDevice() {
        ActivityController<DeviceListActivity> list = phone.openDeviceList();
        ListView devices = list.get().findViewById(R.id.lstBluetoothDevice);
        assertEquals(1, devices.getCount());
        assertEquals(FlightController.FACTORY_NAME, devices.getAdapter().getItem(0));
        phone.pick(list);
        phone.password("1234");
        phone.waitUntil(Global.Config::getOnConnected);

        assertEquals("Disconnect", bluetoothButton().getText().toString());
        assertTrue(phone.find(MenuHome_Fragment.class, R.id.btnChangePW).isEnabled());
        assertEquals(2, Global.Informations.getParamDataValue(Param.ReceiverType));
        assertEquals(20, Global.Informations.getParamDataValue(Param.GoHomeHeight));
        assertEquals(1, Global.Informations.getFwVersion()[0]);
        MySpinner receiver = phone.find(MenuView_Fragment.class, R.id.spnReceiverType);
        // The third argument makes this a comparison of doubles with zero tolerance.
        assertEquals(2, receiver.getValue(), 0);
        assertEquals("20 m", ((TextView) phone.find(MenuView_Fragment.class, R.id.txvGoHomeHeight)).getText().toString());
    }

    @Test
    public void scanListsOnlyTheDevicesOfThisApp() {
        // Renaming the device so that it is no longer listed makes the list's first item the
        // not-found message.
        device.name = "Other drone";
        ListView devices = phone.openDeviceList().get().findViewById(R.id.lstBluetoothDevice);
        assertEquals(phone.activity.getString(R.string.home_device_nofound), devices.getAdapter().getItem(0));
    }

    @Test
    public void bluetoothOffAsksToEnableIt() {
        // With the shadow adapter reported as off, tapping Connect must start the
        // ACTION_REQUEST_ENABLE activity.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        phone.click(bluetoothButton());
        Intent request = shadowOf(phone.activity).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
    }

    @Test
    public void withoutLocationPermissionAsksForIt() {
        // This test grants nothing, so the first permission the Bluetooth button requests must be
        // ACCESS_COARSE_LOCATION.
        phone.click(bluetoothButton());
        assertEquals(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(phone.activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void wrongPasswordDisconnects() {
        phone.connect("4321");
        // The invalid-password toast only appears after the device answers, which is why it is
        // awaited; the button must then read Connect again.
        phone.waitUntil(() -> phone.activity.getString(R.string.home_password_invalid).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Global.Config.getOnConnected());
        assertEquals("Connect", bluetoothButton().getText().toString());
    }

    @Test
    public void passwordOfOtherLengthIsAskedAgain() {
        phone.connect("12");
        // The overflow toast is asserted without waiting, so a two-digit entry is refused at once;
        // a new password dialog then accepts 1234 and connects.
        assertEquals(phone.activity.getString(R.string.home_changepw_overflow), ShadowToast.getTextOfLatestToast());
        AlertDialog again = phone.alert();
        assertTrue(again.isShowing());
        phone.password("1234");
        phone.waitUntil(Global.Config::getOnConnected);
    }

    @Test
    public void otherFirmwareIsNotSupported() {
        // A minor version of 2 makes the app refuse the firmware: the test expects no connection
        // and no 0x15 in device.received.
        device.minor = 2;
        phone.connect("1234");
        phone.waitUntil(() -> "不支援版本".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Global.Config.getOnConnected());
        assertFalse(device.received.contains(0x15)); // no AskParameters
    }

    @Test
    public void damagedParametersOfferFactoryReset() {
        device.parametersDamaged = true;
        // Setting 45 first means that reading 20 after the reset proves the value came from the
        // factory reset and not from the damaged parameters.
        device.params[Param.GoHomeHeight.idx] = 45;
        phone.connect("1234");
        phone.waitUntil(() -> phone.alert().findViewById(android.R.id.message) != null);
        assertFalse(Global.Config.getOnConnected());
        AlertDialog offer = phone.alert();
        assertEquals(phone.activity.getString(R.string.error_parameter), phone.message(offer));
        phone.answer(offer, AlertDialog.BUTTON_POSITIVE);
        phone.waitUntil(Global.Config::getOnConnected);
        assertFalse(device.parametersDamaged);
        assertEquals(20, Global.Informations.getParamDataValue(Param.GoHomeHeight));
        // Over 3000 ms, one timer polling at most every 150 ms sends at most 3000 / 150 = 20
        // commands with code 0x14. The bound of 30 allows slack but fails if a second timer
        // doubles the rate to about 40.
        int polls = polls(); // the radios are polled by one timer only: at most every 150 ms
        phone.run(3000);
        assertTrue(polls() - polls < 30);
    }

    private int polls() {
        // Locks the same list the device appends to, so counting does not race with its writes.
        synchronized (device.received) {
            return Collections.frequency(device.received, 0x14);
        }
    }

    @Test
    public void passwordIsCheckedWhileTheScreenStaysResponsive() throws Exception {
        phone.pick(phone.openDeviceList());
        CountDownLatch holding = new CountDownLatch(1), tapped = new CountDownLatch(1);
        boolean[] answeredAfterTheTap = new boolean[1];
        // This thread holds the device's monitor until the tap or until 5 s pass, and records
        // whether await ended because of the tap. If entering the password blocked on the device,
        // tapped would never count down while the monitor is held, await would time out, and the
        // result would be false.
        Thread busyDevice = new Thread(() -> {
            synchronized (device) { // the device answers nothing until the password was tapped
                holding.countDown();
                try {
                    answeredAfterTheTap[0] = tapped.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        busyDevice.start();
        // Ensures the busy thread owns the device's lock before the password is entered.
        holding.await();
        phone.password("1234");
        tapped.countDown();
        // Thread.join makes the other thread's write to answeredAfterTheTap visible here.
        busyDevice.join();
        assertTrue(answeredAfterTheTap[0]);
        phone.waitUntil(Global.Config::getOnConnected);
    }

    @Test
    public void deviceThatCannotBeReachedGivesConnectError() {
        ActivityController<DeviceListActivity> list = phone.openDeviceList();
        // The list is opened while the device is on, so it is listed; it is then powered off
        // before the pick, which must end in the connect-error toast.
        device.poweredOn = false;
        phone.pick(list, false);
        phone.waitUntil(() -> phone.activity.getString(R.string.home_connect_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Global.Config.getOnConnected());
    }

    @Test
    public void disconnectButtonGoesBackToDefaults() {
        phone.connect();
        // Leaving for tab 1 and coming back through the menu checks that disconnecting also resets
        // the tab selection to 0. The View page must return to defaults: ReceiverType 0 and 10 m,
        // instead of the 2 and 20 m read while connected.
        phone.tab(1);
        phone.click(phone.find(R.id.menu).findViewById(R.id.menu_home));
        phone.click(bluetoothButton());
        assertFalse(Global.Config.getOnConnected());
        assertTrue(phone.tabChecked(0));
        assertEquals("Connect", bluetoothButton().getText().toString());
        assertFalse(phone.find(MenuHome_Fragment.class, R.id.btnEditName).isEnabled());
        assertEquals(0, Global.Informations.getParamDataValue(Param.ReceiverType));
        assertEquals("10 m", ((TextView) phone.find(MenuView_Fragment.class, R.id.txvGoHomeHeight)).getText().toString());
    }

    @Test
    public void droppedLinkDisconnectsWithToast() {
        phone.connect();
        phone.tab(3);
        // The link drops while tab 3 is showing, so the app must return to tab 0 by itself, along
        // with the lost-connection toast.
        device.linkDropped = true;
        phone.waitUntil(() -> !Global.Config.getOnConnected());
        assertEquals(phone.activity.getString(R.string.home_connect_lose), ShadowToast.getTextOfLatestToast());
        assertTrue(phone.tabChecked(0));
        assertEquals("Connect", bluetoothButton().getText().toString());
    }

    @Test
    public void radiosArePolledLive() {
        phone.connect();
        phone.tab(1);
        MySpinner mode = phone.find(R.id.spnMode);
        // Both radio values change only after connecting, so seeing them requires the live poll.
        // 1234 must show as "12.34 V", which is hundredths of a volt.
        device.radios[FlightController.MODE_INFO] = 9;
        device.radios[FlightController.BATTERY_VOLTAGE] = 1234;
        TextView voltage = phone.find(MenuView_Fragment.class, R.id.txvBatteryVoltage);
        phone.waitUntil(() -> mode.getValue() == 9 && voltage.getText().toString().equals("12.34 V"));
        assertEquals(View.VISIBLE, phone.find(R.id.layoutHeader).getVisibility());
    }
}
