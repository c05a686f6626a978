package com.brirolin.cerberus.cmr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brirolin.cerberus.cmr.fragment.MenuView_Fragment;
import com.brirolin.cerberus.cmr.fragment.Setup_Fragment1;
import com.brirolin.cerberus.cmr.fragment.Setup_Fragment2;
import com.brirolin.cerberus.cmr.fragment.Setup_Fragment3;
import com.brirolin.cerberus.cmr.fragment.Setup_Fragment4;
import com.brirolin.cerberus.cmr.fragment.Setup_Fragment5;
import com.brirolin.cerberus.cmr.fragment.Setup_Fragment6;
import com.brirolin.cerberus.cmr.struct.Param;
import com.brirolin.standin.FlightController;
import com.brirolin.view.MySeekBar;
import com.brirolin.view.MySpinner;
import com.brirolin.view.MyTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Setup sections 1–6 (jobs 9–14), connected to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SetupControlsTest {
    private final Phone phone = new Phone();
    private final FlightController device = phone.device;

    @After
    public void leave() {
        phone.close();
    }

    /**
     * Receiver type 3 shows the satellite panel and is mirrored in the MenuView spinner. The
     * fail-safe button tagged "2" sets mode 2, and the binding button records 0x23 and shows the
     * binding alert.
     */
    @Test
    public void receiverTypeFailsafeAndBinding() {
        phone.connect();
        phone.setupSection(0);
        MySpinner type = phone.find(Setup_Fragment1.class, R.id.spnReceiverType);
        phone.choose(type, 3);
        assertEquals(3, device.params[Param.ReceiverType.idx]);
        // getValue returns a double, hence the zero delta.
        assertEquals(3, ((MySpinner) phone.find(MenuView_Fragment.class, R.id.spnReceiverType)).getValue(), 0);
        assertTrue(phone.find(Setup_Fragment1.class, R.id.satellitePanel).isShown());

        phone.check(phone.find(Setup_Fragment1.class, R.id.rdoFailSafe), "2");
        assertEquals(2, device.params[Param.FailSafeMode.idx]);

        phone.click(phone.find(Setup_Fragment1.class, R.id.btnBinding));
        // received is the raw record with the 0x14 polls included, which does not matter for a
        // contains check.
        assertTrue(device.received.contains(0x23));
        assertEquals(phone.activity.getString(R.string.setup1_binding_alert), phone.message(phone.alert()));
    }

    /**
     * Type 11 hides the satellite panel. Confirming auto mapping leaves ElevatorDir and
     * FlightModeDir at -1, keeps the type at 11, and then shows the finish message.
     */
    @Test
    public void autoMappingReversesElevatorAndFlightMode() {
        phone.connect();
        phone.setupSection(0);
        phone.choose(phone.find(Setup_Fragment1.class, R.id.spnReceiverType), 11);
        assertFalse(phone.find(Setup_Fragment1.class, R.id.satellitePanel).isShown());
        phone.click(phone.find(Setup_Fragment1.class, R.id.btnAutoMapping));
        phone.answer(phone.alert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(-1, device.params[Param.ElevatorDir.idx]);
        assertEquals(-1, device.params[Param.FlightModeDir.idx]);
        assertEquals(11, device.params[Param.ReceiverType.idx]);
        // alert() is fetched again because the latest alert is now the finish message, not the
        // confirmation answered above.
        assertEquals(phone.activity.getString(R.string.setup1_automapping_finish), phone.message(phone.alert()));
    }

    @Test
    public void channelDirectionsAndBars() {
        // Set before connect, so the first readings the app polls already carry them.
        device.radios[FlightController.AILERON] = 200;
        device.radios[9] = -400; // R9
        phone.connect();
        phone.setupSection(1);
        phone.click(phone.find(Setup_Fragment2.class, R.id.tgbAileronDir));
        assertEquals(-1, device.params[Param.AileronDir.idx]);

        phone.choose(phone.find(Setup_Fragment2.class, R.id.spnGimbalCH1Channel), 9);
        assertEquals(9, device.params[Param.GimbalCH1Channel.idx]);
        MySeekBar gimbal = phone.find(Setup_Fragment2.class, R.id.skbGimbalCH1);
        MySeekBar aileron = phone.find(Setup_Fragment2.class, R.id.skbAileron);
        // Waited for, since the gimbal bar only updates some time after the channel change.
        phone.waitUntil(() -> ((TextView) gimbal.findViewById(R.id.part_value_bottomright)).getText().toString().equals("-100"));
        // Both bars here show a quarter of the raw value: aileron 200 as "50", and R9 at -400 as
        // "-100".
        assertEquals("50", ((TextView) aileron.findViewById(R.id.part_value_bottomright)).getText().toString());
    }

    @Test
    public void sharedChannelIsMarkedAndNotSent() {
        phone.connect();
        phone.setupSection(1);
        MySpinner returnHome = phone.find(Setup_Fragment2.class, R.id.spnReturnHomeChannel);
        MySpinner flightMode = phone.find(Setup_Fragment2.class, R.id.spnFlightModeChannel);
        // Cleared after connect, so only commands caused by the choices below are checked.
        device.received.clear();
        phone.choose(returnHome, 5); // the flight mode switch is on 5
        // ReturnHomeChannel keeps 6 because channel 5 is already taken, and neither 0x17 nor 0x16
        // is recorded.
        assertEquals(6, device.params[Param.ReturnHomeChannel.idx]);
        assertFalse(phone.commands().contains(0x17) || phone.commands().contains(0x16));
        // Both spinners that share the channel get the setted state. Choosing the free channel 10
        // is sent and clears both marks.
        assertTrue(Phone.hasSetted(returnHome) && Phone.hasSetted(flightMode));

        phone.choose(returnHome, 10);
        assertEquals(10, device.params[Param.ReturnHomeChannel.idx]);
        assertFalse(Phone.hasSetted(returnHome) || Phone.hasSetted(flightMode));
    }

    /**
     * The calibration window is a plain Dialog, so it is fetched with dialog() rather than
     * alert().
     */
    private Dialog openCalibration() {
        phone.click(phone.find(Setup_Fragment2.class, R.id.btnStickCalibrate));
        return phone.dialog();
    }

    @Test
    public void stickCalibrationShowsTheSpanAndFinishKeepsIt() {
        phone.connect();
        phone.setupSection(1);
        Dialog dialog = openCalibration();
        // After start, the device's calibration slots follow the stick, and each wait below polls
        // for that.
        phone.click(dialog.findViewById(R.id.btnStart));
        device.radios[FlightController.AILERON] = -360;
        phone.waitUntil(() -> device.calibration[1] == -360);
        device.radios[FlightController.AILERON] = 380;
        MySeekBar aileron = dialog.findViewById(R.id.skbAileron);
        SeekBar span = aileron.findViewById(R.id.part_progress);
        // 195 and 10 are the secondary and primary progress the aileron bar shows once -360 and
        // 380 are both recorded. isShown keeps a hidden bar from passing the check.
        phone.waitUntil(() -> span.isShown() && span.getSecondaryProgress() == 195 && span.getProgress() == 10);
        phone.click(dialog.findViewById(R.id.btnFinish));
        assertFalse(dialog.isShowing());
        // Finish keeps what was recorded (slot 0 holds 380) and leaves IN_RADIO_CALIBRATION at 0.
        assertEquals(380, device.calibration[0]);
        assertEquals(0, device.radios[FlightController.IN_RADIO_CALIBRATION]);
    }

    @Test
    public void stickCalibrationCancelRestores() {
        phone.connect();
        phone.setupSection(1);
        Dialog dialog = openCalibration();
        phone.click(dialog.findViewById(R.id.btnStart));
        device.radios[FlightController.RUDDER] = 390;
        // Waiting until slot 6 has changed means the comparison with FACTORY_CALIBRATION after
        // cancel shows a restore, not an array that was never touched.
        phone.waitUntil(() -> device.calibration[6] == 390);
        phone.click(dialog.findViewById(R.id.btnCancel));
        assertFalse(dialog.isShowing());
        assertArrayEquals(FlightController.FACTORY_CALIBRATION, device.calibration);
        assertEquals(0, device.radios[FlightController.IN_RADIO_CALIBRATION]);
    }

    /**
     * Expects exactly the first listed indicator in the setted state and every other one not,
     * waiting on each because the states follow polled readings. For example, lit(page, a, b, c)
     * waits until a is lit and b and c are dark.
     */
    private void lit(Class<? extends android.support.v4.app.Fragment> page, int... switches) {
        for (int i = 0; i < switches.length; i++) {
            MyTextView indicator = phone.find(page, switches[i]);
            boolean expected = i == 0;
            phone.waitUntil(() -> Phone.hasSetted(indicator) == expected);
        }
    }

    @Test
    public void flightModeIsSentAndItsSwitchLit() {
        device.radios[5] = 400; // R5, the flight mode channel
        phone.connect();
        phone.setupSection(2);
        // With R5 at 400, only swFlightMode_3 is lit.
        lit(Setup_Fragment3.class, R.id.swFlightMode_3, R.id.swFlightMode_1, R.id.swFlightMode_2);
        phone.choose(phone.find(Setup_Fragment3.class, R.id.spnFlightMode1), 2);
        assertEquals(2, device.params[Param.FlightMode1.idx]);
    }

    @Test
    public void returnHomeHeadingHeightAndSwitch() {
        device.radios[6] = 400; // R6, the return home channel, reversed below
        // ReturnHomeDir -1 reverses R6, and with 400 the lit switch is swReturnHome_1.
        device.params[Param.ReturnHomeDir.idx] = -1;
        phone.connect();
        phone.setupSection(3);
        lit(Setup_Fragment4.class, R.id.swReturnHome_1, R.id.swReturnHome_2, R.id.swReturnHome_3);
        phone.check(phone.find(Setup_Fragment4.class, R.id.rdoGoHomeHeading), "0");
        assertEquals(0, device.params[Param.GoHomeHeading.idx]);
        phone.tap(phone.find(Setup_Fragment4.class, R.id.skbGoHomeHeight), true);
        // Only checks that one + step leaves the height above 20; the MenuView label then shows it
        // followed by " m".
        assertTrue(device.params[Param.GoHomeHeight.idx] > 20);
        assertEquals(device.params[Param.GoHomeHeight.idx] + " m",
                ((TextView) phone.find(MenuView_Fragment.class, R.id.txvGoHomeHeight)).getText().toString());
    }

    @Test
    public void smartModesAreSentAndTheirSwitchLit() {
        device.radios[7] = 0; // R7, the smart mode channel, in the middle
        phone.connect();
        phone.setupSection(4);
        // A middle reading of 0 lights the second smart mode switch.
        lit(Setup_Fragment5.class, R.id.swSmartMode_2, R.id.swSmartMode_1, R.id.swSmartMode_3);
        phone.choose(phone.find(Setup_Fragment5.class, R.id.spnSmartMode1), 3);
        phone.choose(phone.find(Setup_Fragment5.class, R.id.spnSmartMode2), 4);
        assertEquals(3, device.params[Param.SmartMode1.idx]);
        assertEquals(4, device.params[Param.SmartMode2.idx]);
    }

    @Test
    public void landingGearSwitchFollowsTheDevice() {
        device.radios[8] = -300; // R8, the landing gear channel
        phone.connect();
        phone.setupSection(5);
        lit(Setup_Fragment6.class, R.id.swLandingGear_1, R.id.swLandingGear_2);
        // Changed after the page is open, so the indicators must follow a later reading: -300
        // lights _1 and 300 lights _2.
        device.radios[8] = 300;
        lit(Setup_Fragment6.class, R.id.swLandingGear_2, R.id.swLandingGear_1);
    }
}
