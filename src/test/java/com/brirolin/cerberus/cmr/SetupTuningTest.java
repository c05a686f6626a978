package com.brirolin.cerberus.cmr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.brirolin.cerberus.cmr.fragment.MenuView_Fragment;
import com.brirolin.cerberus.cmr.fragment.Setup_Fragment10;
import com.brirolin.cerberus.cmr.fragment.Setup_Fragment7;
import com.brirolin.cerberus.cmr.fragment.Setup_Fragment7_0;
import com.brirolin.cerberus.cmr.fragment.Setup_Fragment7_1;
import com.brirolin.cerberus.cmr.fragment.Setup_Fragment8;
import com.brirolin.cerberus.cmr.fragment.Setup_Fragment9;
import com.brirolin.cerberus.cmr.fragment.Setup_Fragment9_0;
import com.brirolin.cerberus.cmr.fragment.Setup_Fragment9_1;
import com.brirolin.cerberus.cmr.struct.Param;
import com.brirolin.standin.FlightController;
import com.brirolin.view.MySpinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Setup sections 7–10 (jobs 15–18), connected to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SetupTuningTest {
    private final Phone phone = new Phone();
    private final FlightController device = phone.device;

    @After
    public void leave() {
        phone.close();
    }

    /**
     * Reads a TextView's text on the given page; find throws if that page is not attached.
     */
    private String text(Class<? extends android.support.v4.app.Fragment> page, int id) {
        return ((TextView) phone.find(page, id)).getText().toString();
    }

    @Test
    public void basicGainsChannelsTotalsAndReset() {
        device.radios[10] = 400; // R10
        phone.connect();
        phone.setupSection(6);
        // One + step leaves 121, which the page's gain label also shows.
        phone.tap(phone.find(Setup_Fragment7_0.class, R.id.skbBasicAilePGain), true);
        assertEquals(121, device.params[Param.BasicAilePGain.idx]);
        assertEquals("121", text(Setup_Fragment7_0.class, R.id.txvBasicAilePGain));

        phone.choose(phone.find(Setup_Fragment7_0.class, R.id.spnBasicAilePChannel), 10);
        assertEquals(10, device.params[Param.BasicAilePChannel.idx]);
        // Waited for because these labels change only as readings arrive. With R10 at 400 the
        // channel label reads "200" and the total reads "242", which the MenuView gain label
        // repeats.
        phone.waitUntil(() -> text(Setup_Fragment7_0.class, R.id.txvBasicAilePTotal).equals("242"));
        assertEquals("200", text(Setup_Fragment7_0.class, R.id.txvBasicAilePChannel));
        assertEquals("242", text(MenuView_Fragment.class, R.id.txvBasicAilePGain));

        MySpinner elevator = phone.find(Setup_Fragment7_0.class, R.id.spnBasicElevPChannel);
        // Channel 5 is taken, so the choice is only marked and BasicElevPChannel keeps 19.
        phone.choose(elevator, 5); // the flight mode switch is on 5
        assertTrue(Phone.hasSetted(elevator));
        assertEquals(19, device.params[Param.BasicElevPChannel.idx]);
        // Choosing 19 again puts the spinner back on its stored channel before the reset.
        phone.choose(elevator, 19);

        phone.click(phone.find(Setup_Fragment7_0.class, R.id.btnReset));
        // The reset reaches beyond the basic page: AilePGain and AttitudeAilePGain go back to 100
        // and RuddDGain to 0.
        phone.answer(phone.alert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(100, device.params[Param.BasicAilePGain.idx]);
        assertEquals(0, device.params[Param.BasicRuddDGain.idx]);
        assertEquals(100, device.params[Param.AttitudeAilePGain.idx]);
        assertEquals(phone.activity.getString(R.string.setup7_basic_resume_finish), phone.message(phone.alert()));
    }

    @Test
    public void attitudePageAfterSwipe() {
        // Set before connect so the app reads 150; one − step then gives 149, and the reset gives
        // 100.
        device.params[Param.AltitudePGain.idx] = 150;
        phone.connect();
        phone.setupSection(6);
        com.brirolin.view.ViewPager pager = phone.find(Setup_Fragment7.class, R.id.setup7_pager);
        phone.swipeLeft(pager);
        // Index 1 is the second page, where Setup_Fragment7_1 lives; find needs that fragment
        // attached.
        assertEquals(1, pager.getCurrentItem());
        phone.tap(phone.find(Setup_Fragment7_1.class, R.id.skbAltitudePGain), false);
        assertEquals(149, device.params[Param.AltitudePGain.idx]);
        phone.click(phone.find(Setup_Fragment7_1.class, R.id.btnReset));
        phone.answer(phone.alert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(100, device.params[Param.AltitudePGain.idx]);
    }

    @Test
    public void frameShowsItsMotorsAndConfirmedTestIsSent() {
        phone.connect();
        phone.setupSection(7);
        MySpinner frame = phone.find(Setup_Fragment8.class, R.id.spnMultiCopterFrame);
        // Frame 0 hides M5, frame 2 shows M6 but not M7, and frame 6 shows M8.
        phone.choose(frame, 0);
        assertEquals(0, device.params[Param.MultiCopterFrame.idx]);
        assertFalse(phone.find(Setup_Fragment8.class, R.id.btnMotorTest_M5).isShown());
        phone.choose(frame, 2);
        assertTrue(phone.find(Setup_Fragment8.class, R.id.btnMotorTest_M6).isShown());
        assertFalse(phone.find(Setup_Fragment8.class, R.id.btnMotorTest_M7).isShown());
        phone.choose(frame, 6);
        assertTrue(phone.find(Setup_Fragment8.class, R.id.btnMotorTest_M8).isShown());

        phone.click(phone.find(Setup_Fragment8.class, R.id.btnMotorTest_M3));
        phone.answer(phone.alert(), AlertDialog.BUTTON_POSITIVE);
        // lastMotorTest holds the motor number of the last confirmed test; the auto test leaves 0.
        assertEquals(3, device.lastMotorTest);
        phone.click(phone.find(Setup_Fragment8.class, R.id.btnMotorTest_Auto));
        phone.answer(phone.alert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, device.lastMotorTest);
        // Cleared so that only what follows is checked: declining must record no 0x1E.
        device.received.clear();
        phone.click(phone.find(Setup_Fragment8.class, R.id.btnMotorTest_M8));
        phone.answer(phone.alert(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(phone.commands().contains(0x1E));
    }

    @Test
    public void antennaOffsetsAndDeclination() {
        phone.connect();
        phone.setupSection(8);
        // One + step leaves Ant3Z at 1.
        phone.tap(phone.find(Setup_Fragment9_0.class, R.id.skbAnt3Z), true);
        assertEquals(1, device.params[Param.Ant3Z.idx]);
        // The declination bar is on the pager's second page; one − step there gives -5, which
        // MenuView shows as "-5".
        phone.swipeLeft(phone.find(Setup_Fragment9.class, R.id.setup9_pager));
        phone.tap(phone.find(Setup_Fragment9_1.class, R.id.skbMagneticDeclination), false);
        assertEquals(-5, device.params[Param.MagneticDeclination.idx]);
        assertEquals("-5", text(MenuView_Fragment.class, R.id.txvMagneticDeclination));
    }

    @Test
    public void batteryCellsAndLowPowerLevels() {
        phone.connect();
        phone.setupSection(9);
        phone.choose(phone.find(Setup_Fragment10.class, R.id.spnBatteryCell), 6);
        phone.check(phone.find(Setup_Fragment10.class, R.id.rdoLPLevel1_Enable), "0");
        // 3.42 must equal the item's double exactly for choose to tap it; the device stores the
        // value in hundredths, as 342.
        phone.choose(phone.find(Setup_Fragment10.class, R.id.spnLPLevel2_Voltage), 3.42);
        assertEquals(6, device.params[Param.BatteryCell.idx]);
        assertEquals(0, device.params[Param.LPLevel1_Enable.idx]);
        assertEquals(342, device.params[Param.LPLevel2_Voltage.idx]);
        // Level 1 disabled (tag "0") makes the MenuView off label visible, and level 2 shows as
        // "3.42 V".
        assertTrue(phone.find(MenuView_Fragment.class, R.id.txvLPLevel1_Off).getVisibility() == View.VISIBLE);
        assertEquals("3.42 V", text(MenuView_Fragment.class, R.id.txvLPLevel2_Voltage));
    }

    /**
     * Opens the calibration dialog, types the voltage key by key so the field's filters apply, and
     * presses start; the dialog is returned so the caller can check it or stop it.
     */
    private Dialog calibrate(String volts) {
        phone.click(phone.find(Setup_Fragment10.class, R.id.btnCalibrate));
        Dialog dialog = phone.dialog();
        phone.type(dialog.findViewById(R.id.txtPDBVoltage), volts);
        phone.click(dialog.findViewById(R.id.btnCalibrateStart));
        return dialog;
    }

    @Test
    public void voltageCalibration() {
        phone.connect();
        phone.setupSection(9);
        // Non-numeric input keeps the dialog open and records no 0x21; stop closes it before the
        // next attempt.
        Dialog dialog = calibrate("abc");
        assertTrue(dialog.isShowing());
        assertFalse(device.received.contains(0x21));
        phone.click(dialog.findViewById(R.id.btnCalibrateStop));

        calibrate("12.6");
        // 12.6 V is accepted and shown once it is read back.
        phone.waitUntil(() -> text(Setup_Fragment10.class, R.id.txvBatteryVoltage).equals("12.6 V"));

        calibrate("30");
        assertEquals(phone.activity.getString(R.string.setup10_calibrate_fail), phone.message(phone.alert()));
        // 30 V is refused with the failure message, and BATTERY_VOLTAGE stays at 1260, the 12.6 V
        // set before, in hundredths.
        assertEquals(1260, device.radios[FlightController.BATTERY_VOLTAGE]);
    }
}
