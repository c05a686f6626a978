/*
 * Robolectric tests of renaming and changing the password from the Home page, of the values shown
 * on the View page, and of the About dialog. Each test has its own Phone and device object.
 * Helpers open a Home-page dialog by its button (open), fill and confirm the password dialog
 * (changePassword), read View-page text (text), and open About from tab 3 (about). Checks look at
 * the device's fields, the views and the latest toast.
 */
package com.brirolin.cerberus.cmr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolin.cerberus.cmr.fragment.MenuHome_Fragment;
import com.brirolin.cerberus.cmr.fragment.MenuMore_Fragment;
import com.brirolin.cerberus.cmr.fragment.MenuView_Fragment;
import com.brirolin.cerberus.cmr.struct.Param;
import com.brirolin.standin.FlightController;
import com.brirolin.view.MySpinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 (rename), 6 (change password), 8 (View page) and 24 (about), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Phone phone = new Phone();
    private final FlightController device = phone.device;

    @After
    public void leave() {
        phone.close();
    }

    private String text(int id) {
        return ((TextView) phone.find(MenuView_Fragment.class, id)).getText().toString();
    }

    /**
     * Returns phone.alert(), which is taken to be the dialog the click just opened.
     */
    private AlertDialog open(int button) {
        phone.click(phone.find(MenuHome_Fragment.class, button));
        return phone.alert();
    }

    @Test
    public void renameKeepsLettersDigitsSpacesAndShowsOnNextScan() {
        phone.connect();
        AlertDialog dialog = open(R.id.btnEditName);
        EditText name = dialog.findViewById(R.id.et_new_name);
        // From "My-Drone 7_abcdefgh" the hyphen and underscore are dropped and the space is kept.
        // Input then stops at 12 characters, leaving "MyDrone 7abc". The device stores it behind
        // the CMR- prefix, and the next scan lists it under that name.
        phone.type(name, "My-Drone 7_abcdefgh");
        assertEquals("MyDrone 7abc", name.getText().toString());
        phone.answer(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("CMR-MyDrone 7abc", device.name);

        // Tapping Bluetooth while connected disconnects, so the device list can be opened again.
        phone.click(phone.find(MenuHome_Fragment.class, R.id.btnBluetooth));
        ListView devices = phone.openDeviceList().get().findViewById(R.id.lstBluetoothDevice);
        assertEquals("CMR-MyDrone 7abc", devices.getAdapter().getItem(0));
    }

    @Test
    public void emptyNameIsAskedAgain() {
        phone.connect();
        AlertDialog dialog = open(R.id.btnEditName);
        // Confirming with nothing typed shows the no-input toast and a new dialog in place of the
        // old one, and the device keeps its factory name.
        phone.answer(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(phone.activity.getString(R.string.home_editname_noinput), ShadowToast.getTextOfLatestToast());
        assertTrue(phone.alert() != dialog && phone.alert().isShowing());
        assertEquals(FlightController.FACTORY_NAME, device.name);
    }

    private void changePassword(String password, String confirm) {
        AlertDialog dialog = open(R.id.btnChangePW);
        phone.type(dialog.findViewById(R.id.new_password), password);
        phone.type(dialog.findViewById(R.id.confirm_password), confirm);
        phone.answer(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void changedPasswordIsTheOneTheDeviceAccepts() {
        phone.connect();
        changePassword("5678", "5678");
        assertEquals(5678, device.password);

        // After 5678 is stored, 1234 must be rejected with the invalid toast and 5678 must
        // connect, which shows the new password reached the device.
        phone.click(phone.find(MenuHome_Fragment.class, R.id.btnBluetooth));
        phone.connect("1234");
        phone.waitUntil(() -> phone.activity.getString(R.string.home_password_invalid).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Global.Config.getOnConnected());
        phone.connect("5678");
        phone.waitUntil(Global.Config::getOnConnected);
    }

    @Test
    public void mismatchOrWrongLengthIsAskedAgain() {
        phone.connect();
        // 5678 against 5679 gives the mismatch toast and reopens the password dialog. After
        // cancelling it, the three-digit 567 gives the overflow toast. Neither attempt changes
        // device.password.
        changePassword("5678", "5679");
        assertEquals(phone.activity.getString(R.string.home_changepw_missmatch), ShadowToast.getTextOfLatestToast());
        assertTrue(phone.alert().findViewById(R.id.new_password) != null && phone.alert().isShowing());
        phone.answer(phone.alert(), AlertDialog.BUTTON_NEGATIVE);
        changePassword("567", "567");
        assertEquals(phone.activity.getString(R.string.home_changepw_overflow), ShadowToast.getTextOfLatestToast());
        assertTrue(phone.alert().isShowing());
        assertEquals(FlightController.FACTORY_PASSWORD, device.password);
    }

    @Test
    public void viewPageShowsTheDeviceParameters() {
        device.params[Param.ReceiverType.idx] = 3;
        device.params[Param.FailSafeMode.idx] = 2;
        device.params[Param.AntY.idx] = -35;
        device.params[Param.MagneticDeclination.idx] = -4;
        device.params[Param.MultiCopterFrame.idx] = 6;
        device.params[Param.LPLevel2_Enable.idx] = 0;
        device.params[Param.BasicAilePChannel.idx] = 5;
        // Applying the formula in the comment, (−200 + 800) / 8 = 75; the awaited "90" therefore
        // matches a gain of 120.
        device.radios[5] = -200; // R5: total = (−200 + 800) / 8 × gain / 100
        phone.connect();
        phone.tab(1);
        phone.waitUntil(() -> text(R.id.txvBasicAilePGain).equals("90"));

        assertEquals(3, ((MySpinner) phone.find(MenuView_Fragment.class, R.id.spnReceiverType)).getValue(), 0);
        assertEquals(View.VISIBLE, phone.find(MenuView_Fragment.class, R.id.layoutFailSafe).getVisibility());
        assertEquals(2, ((MySpinner) phone.find(MenuView_Fragment.class, R.id.spnFailSafeMode)).getValue(), 0);
        assertEquals(6, ((MySpinner) phone.find(MenuView_Fragment.class, R.id.spnMultiCopterFrame)).getValue(), 0);
        // BatteryCell 4 and the 3.65 V and 16.2 V texts come from values this test does not set,
        // so they follow the device's factory parameters and radios.
        assertEquals(4, ((MySpinner) phone.find(MenuView_Fragment.class, R.id.spnBatteryCell)).getValue(), 0);
        assertEquals("20 m", text(R.id.txvGoHomeHeight));
        assertEquals("-35", text(R.id.txvAntY));
        assertEquals("-4", text(R.id.txvMagneticDeclination));
        assertTrue(phone.find(MenuView_Fragment.class, R.id.txvLPLevel1_Voltage).isShown());
        assertEquals("3.65 V", text(R.id.txvLPLevel1_Voltage));
        // LPLevel2_Enable was set to 0, so the level-2 Off label shows and its voltage row is
        // hidden.
        assertTrue(phone.find(MenuView_Fragment.class, R.id.txvLPLevel2_Off).isShown());
        assertFalse(phone.find(MenuView_Fragment.class, R.id.txvLPLevel2_Voltage).isShown());
        assertEquals("16.2 V", text(R.id.txvBatteryVoltage));

        device.params[Param.ReceiverType.idx] = 0; // SBUS: no failsafe row
        // The changed ReceiverType is checked only after a disconnect and a fresh connect.
        phone.click(phone.find(MenuHome_Fragment.class, R.id.btnBluetooth));
        phone.connect();
        phone.tab(1);
        assertEquals(View.GONE, phone.find(MenuView_Fragment.class, R.id.layoutFailSafe).getVisibility());
    }

    private Dialog about() {
        phone.tab(3);
        phone.click(phone.find(MenuMore_Fragment.class, R.id.btnAbout));
        return phone.dialog();
    }

    @Test
    public void aboutShowsFirmwareAndSerialOnlyWhenConnected() {
        // Before connecting, only the app's version is filled and the firmware and serial rows are
        // hidden.
        Dialog dialog = about();
        assertEquals("1.1.8", ((TextView) dialog.findViewById(R.id.txtSWVersion)).getText().toString());
        assertFalse(dialog.findViewById(R.id.layoutFW).isShown());
        assertFalse(dialog.findViewById(R.id.layoutSN).isShown());
        dialog.dismiss();

        // Build 9 shows as the third part of the firmware version, "1.1.9", and the serial row
        // appears only once connected.
        device.build = 9;
        phone.connect();
        dialog = about();
        assertEquals("1.1.9", ((TextView) dialog.findViewById(R.id.txtFWVersion)).getText().toString());
        assertEquals("434D-5215-0721-2A11", ((TextView) dialog.findViewById(R.id.txtSerialNumber)).getText().toString());
        assertTrue(dialog.findViewById(R.id.layoutSN).isShown());
    }
}
