package com.brirolin.cerberus.cmr;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brirolin.cerberus.cmr.fragment.MenuHome_Fragment;
import com.brirolin.standin.FlightController;
import com.brirolin.view.MySeekBar;
import com.brirolin.view.MySpinner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Test helper: a person using the app on a phone, from MainActivity, against the stand-in device. */
public class Phone {
    static {
        System.setErr(new PrintStream(OutputStream.nullOutputStream())); // Robolectric prints every broadcast there
    }

    public final FlightController device = FlightController.reset();
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    /**
     * Clears the static Global configuration and parameter stores first, because static state
     * outlives a single test and would otherwise start the next activity on another page or with
     * the connected flag still set. Bluetooth is switched on in the shadow before setup, so the
     * app finds an enabled adapter when it starts.
     */
    public Phone() {
        Global.Config.setMain_PageNo(0);
        Global.Config.setMenu_PageNo(0);
        Global.Config.setOnConnected(false);
        Global.Config.paramChNumber.clear();
        Global.Informations.clear();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // setup() runs create, start and resume; the idle that follows drains whatever those steps
        // posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** Leaves the app (which disconnects it). */
    public void close() {
        controller.pause().stop().destroy();
    }

    /** The commands the device received, without the radio polls the app sends on its own timer. */
    public List<Integer> commands() {
        // Copies while holding the list's own monitor, so the copy cannot interleave with code
        // that appends under the same lock. Order and duplicates are kept; only the 0x14 entries
        // are dropped.
        synchronized (device.received) {
            return device.received.stream().filter(c -> c != 0x14).collect(Collectors.toList());
        }
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls the condition, idling the main looper between tries and sleeping 10 ms of real time so
     * background threads such as the link can make progress. Throws AssertionError once ten
     * seconds of wall-clock time have passed; a condition that is already true returns after a
     * single idle.
     */
    public void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last idle lets the looper handle whatever the satisfied condition has just set off.
        idle();
    }

    /** Waits the given time while the app runs. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() >= end);
    }

    /**
     * Returns the view with that id inside the first current fragment of the given class. Throws
     * AssertionError when no such fragment is attached, so asserting on a section that was never
     * opened fails at once.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T find(Class<? extends Fragment> page, int id) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) return (T) fragment.getView().findViewById(id);
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    /**
     * Searches the whole activity; returns null when the id is not in its hierarchy.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T find(int id) {
        return (T) activity.findViewById(id);
    }

    public void click(View view) {
        view.performClick();
        idle();
    }

    /**
     * index counts the menu RadioGroup's children from 0; setupSection uses 2.
     */
    public void tab(int index) {
        RadioGroup menu = find(R.id.menu);
        click(menu.getChildAt(index));
    }

    public boolean tabChecked(int index) {
        return ((RadioButton) ((RadioGroup) find(R.id.menu)).getChildAt(index)).isChecked();
    }

    /**
     * Opens the setup tab, then clicks the grid item; position 0 is the first section, so
     * setupSection(0) shows Setup_Fragment1.
     */
    public void setupSection(int position) {
        tab(2);
        GridView grid = find(R.id.gdvSetupMenu);
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    public void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Opens the spinner's popup and taps the item of that value. */
    public void choose(MySpinner spinner, double value) {
        // The popup grid lives in MySpinner's static dialog, which this performClick opens.
        spinner.performClick();
        GridView grid = MySpinner.dialog.findViewById(R.id.spinner_popup_grid);
        for (int i = 0; i < spinner.getItems().size(); i++) {
            // Items are matched by exact double equality, so a value such as 3.42 must equal the
            // item's value exactly. With no match nothing is tapped; with duplicate values every
            // matching index is tapped.
            if (spinner.getItems().get(i).value == value) grid.performItemClick(null, i, i);
        }
        // Uses layout() rather than idle(), so the looper clock advances 50 ms before the caller
        // checks the selection.
        layout();
    }

    /** Taps the radio button of that tag. */
    public void check(RadioGroup group, String tag) {
        click(group.findViewWithTag(tag));
    }

    /** Taps the slider's + or − button: one step, then the value is sent. */
    public void tap(MySeekBar bar, boolean plus) {
        View button = bar.findViewById(plus ? R.id.part_btn_plus : R.id.part_btn_minus);
        TextView value = bar.findViewById(R.id.part_value_topleft);
        String before = value.getText().toString();
        // The press is held until the value text changes. A bar already at its end never changes,
        // so the wait times out after ten seconds.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitUntil(() -> !value.getText().toString().equals(before));
        // The release must come after the changed text, since the value is only sent then.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        layout();
    }

    /** Swipes the pager one page to the left. */
    public void swipeLeft(View pager) {
        long t = SystemClock.uptimeMillis();
        // Starts at 90% of the width, at mid-height. For a 1000 px pager: x = 900, ten moves of 75
        // px spaced 10 ms apart reach 150, and the up event at t+110 lands at x/6 = 150, a 750 px
        // drag.
        float x = pager.getWidth() * 0.9f, y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * x / 12, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x / 6, y, 0));
        // Advances the looper a full second so the scroll started by the release can finish before
        // the caller reads getCurrentItem.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Lets the screen lay itself out (spinners report their selection then). */
    public void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    public AlertDialog alert() {
        // The most recent AlertDialog Robolectric recorded, or null before there is any. It may
        // already be dismissed, which is why pick also checks isShowing.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    public String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Whether the view shows its "setted" state (a lit switch, a marked spinner). */
    public static boolean hasSetted(View view) {
        // Returns true as soon as any entry of the current drawable state equals the custom
        // attribute.
        for (int state : view.getDrawableState()) if (state == R.attr.state_setted) return true;
        return false;
    }

    public Dialog dialog() {
        // Returns the latest dialog of any kind, so the calibration windows, which are plain
        // Dialogs, are found too.
        return ShadowDialog.getLatestDialog();
    }

    public void answer(AlertDialog dialog, int button) {
        // button is one of the AlertDialog.BUTTON_ constants; the idle runs whatever the click
        // handler posted.
        dialog.getButton(button).performClick();
        idle();
    }

    /** Types key by key, so the field's input filters see each key. */
    public void type(EditText field, String text) {
        // Clearing first makes the field hold exactly the given text, whatever it held before.
        field.setText("");
        for (char key : text.toCharArray()) field.append(String.valueOf(key));
    }

    /** Home → Bluetooth → the device list: scans and returns the list after the scan. */
    public ActivityController<DeviceListActivity> openDeviceList() {
        // Granted before the click because the device list scans for devices, and Android puts
        // scanning behind location permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        click(find(MenuHome_Fragment.class, R.id.btnBluetooth));
        // peek leaves the request queued. pick later takes the same request with getNext, so the
        // result goes back under its request code.
        ShadowActivity.IntentForResult request = shadowOf(activity).peekNextStartedActivityForResult();
        // The list is built from the very intent MainActivity started, so it gets the same extras.
        ActivityController<DeviceListActivity> list = Robolectric.buildActivity(DeviceListActivity.class, request.intent).setup();
        idle();
        return list;
    }

    /** Picks the first device of the list and waits for the password question. */
    public void pick(ActivityController<DeviceListActivity> list) {
        pick(list, true);
    }

    /**
     * Pass askedPassword as false when no password dialog is expected after the pick; then nothing
     * is awaited.
     */
    public void pick(ActivityController<DeviceListActivity> list, boolean askedPassword) {
        ListView devices = list.get().findViewById(R.id.lstBluetoothDevice);
        shadowOf(devices).performItemClick(0);
        // This is the request openDeviceList peeked; taking it here supplies the intent
        // receiveResult needs.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Hands the list's result code and data to MainActivity, as Android does when the list
        // finishes.
        shadowOf(activity).receiveResult(request.intent, shadowOf(list.get()).getResultCode(), shadowOf(list.get()).getResultIntent());
        list.pause().stop().destroy();
        // Also looks for the password field, since an earlier alert may still be the latest one.
        if (askedPassword) waitUntil(() -> alert() != null && alert().isShowing() && alert().findViewById(R.id.password) != null);
    }

    /** Types the password into the password question and confirms it. */
    public void password(String password) {
        AlertDialog dialog = alert();
        type(dialog.findViewById(R.id.password), password);
        answer(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    /** The whole connect: Home → Bluetooth → pick the stand-in → password. */
    public void connect(String password) {
        // Does not wait for the connection, so a test can follow up with a wrong password.
        pick(openDeviceList());
        password(password);
    }

    public void connect() {
        // Uses the factory password, then waits for the app's connected flag, so the caller can
        // talk to the device right away.
        connect(String.valueOf(FlightController.FACTORY_PASSWORD));
        waitUntil(Global.Config::getOnConnected);
    }
}
