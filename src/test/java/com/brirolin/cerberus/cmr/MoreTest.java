/*
 * Robolectric tests of the More tab: gyro calibration, the height-limit switch and slider dialog,
 * saving and loading parameter files, and factory reset. Before each test, more points shadow
 * external storage at the parent of OpenFile_Dialog.sRoot, empties the app's folder and opens tab
 * 3. File tests move through the app's file dialog by finding its ListView in the dialog window
 * and clicking rows by their "name" entry. Saved bytes are split by helpers that follow the file
 * layout: a little-endian length, the data, then a 20-byte SHA-1. In the data, a 4-byte header is
 * followed by one little-endian short per parameter index.
 */
package com.brirolin.cerberus.cmr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brirolin.cerberus.cmr.dialog.OpenFile_Dialog;
import com.brirolin.cerberus.cmr.fragment.MenuMore_Fragment;
import com.brirolin.cerberus.cmr.struct.Param;
import com.brirolin.standin.FlightController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

/** Jobs 19 (gyro), 20 (height limit), 21 (save), 22 (load) and 23 (factory reset), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
    /**
     * Inside the data, the height value sits at byte 4 + 2 × HEIGHT. Inside a whole file it sits
     * at 8 + 2 × HEIGHT, the extra 4 bytes being the length prefix.
     */
    private static final int HEIGHT = Param.HeightLimit.idx;
    private static final String FOLDER = "Cerberus CM-R";

    private final Phone phone = new Phone();
    private final FlightController device = phone.device;

    @Before
    public void more() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the same storage in every test, as on a phone (the app keeps its folder's path from the first)
        ShadowEnvironment.setExternalStorageDirectory(new File(OpenFile_Dialog.sRoot).getParentFile().toPath());
        // listFiles returns null when the folder does not exist yet, so nothing is deleted then;
        // otherwise every saved file is removed and each test starts with an empty folder.
        File[] saved = new File(OpenFile_Dialog.sRoot, FOLDER).listFiles();
        if (saved != null) for (File file : saved) file.delete();
        phone.tab(3);
    }

    @After
    public void leave() {
        phone.close();
    }

    private <T extends View> T view(int id) {
        return phone.find(MenuMore_Fragment.class, id);
    }

    /** Clicks the Off (0) or On (1) choice of a radio group. */
    private void choose(int group, int choice) {
        phone.click(((RadioGroup) view(group)).getChildAt(choice));
    }

    private String string(int id) {
        return phone.activity.getString(id);
    }

    private void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Depth-first search of the view tree that returns the first ListView it meets, or null if
     * there is none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = listIn(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    /** The row of the file dialog that shows this name, or -1. */
    private int row(String name) {
        ListView list = listIn(phone.alert().getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            // Each row item is a Map, and its "name" entry must match exactly.
            if (name.equals(((Map<?, ?>) list.getItemAtPosition(i)).get("name"))) return i;
        }
        return -1;
    }

    private void tapRow(String name) {
        int row = row(name);
        assertTrue("no row " + name, row >= 0);
        shadowOf(listIn(phone.alert().getWindow().getDecorView())).performItemClick(row);
        phone.idle();
    }

    /** Save or Load → the file dialog (it opens where it was left) → root → the app's folder. */
    private AlertDialog fileDialog(int button) {
        phone.click(view(button));
        // The root row is tapped only when it is listed, so the helper works wherever the dialog
        // reopens; FOLDER must then be one of the rows, or tapRow fails.
        if (row(OpenFile_Dialog.sRoot) >= 0) tapRow(OpenFile_Dialog.sRoot);
        tapRow(FOLDER);
        return phone.alert();
    }

    /** Save → folder → New file: the name question. */
    private AlertDialog newFile() {
        // The positive button of the folder dialog starts a new file, and the name question it
        // opens is returned.
        phone.answer(fileDialog(R.id.btnSave), AlertDialog.BUTTON_POSITIVE);
        return phone.alert();
    }

    private void saveAs(String name) {
        AlertDialog question = newFile();
        phone.type(question.findViewById(R.id.filedialog_input_name), name);
        phone.answer(question, AlertDialog.BUTTON_POSITIVE);
    }

    private static File file(String name) {
        return new File(OpenFile_Dialog.sRoot + "/" + FOLDER, name);
    }

    /** Load → the file: what the app then says. */
    private String load(String name) {
        fileDialog(R.id.btnLoad);
        ShadowToast.reset();
        tapRow(name);
        return ShadowToast.getTextOfLatestToast();
    }

    private String height() {
        return ((TextView) view(R.id.txvHeightLimit)).getText().toString();
    }

    /** Packs data as the app's files do: length (LE), data, SHA-1 of data + 'F'. */
    private static byte[] pack(byte[] data) throws Exception {
        // For 10 data bytes the buffer is 10 + 24 = 34 bytes: 4 for the length, 10 of data and 20
        // of SHA-1.
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        sha.update(data);
        sha.update((byte) 'F');
        return ByteBuffer.allocate(data.length + 24).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(data.length).put(data).put(sha.digest()).array();
    }

    private static byte[] data(byte[] file) {
        // Reads the length at offset 0 and copies that many bytes starting at 4, which drops both
        // the length prefix and the trailing digest.
        return Arrays.copyOfRange(file, 4, 4 + ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN).getInt());
    }

    private static short[] params(byte[] data) {
        // Skips the 4-byte header; because (length − 4) / 2 rounds down, an odd byte left at the
        // end is ignored.
        short[] params = new short[(data.length - 4) / 2];
        ByteBuffer.wrap(data, 4, data.length - 4).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(params);
        return params;
    }

    private static void setHeight(byte[] data, int height) {
        // Writes into the data only, not into a packed file, so pack must run afterwards to give
        // it a matching hash.
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).putShort(4 + 2 * HEIGHT, (short) height);
    }

    @Test
    public void gyroAutoOffAllowsManualCalibrationThatTheDeviceReports() {
        phone.connect();
        // Manual Start is disabled while automatic calibration is on. Choosing Off sends 0 to the
        // device and enables the button.
        assertFalse(view(R.id.btnStartCalibrate).isEnabled());
        choose(R.id.rdoAutoGyroCalibration, 0);
        assertEquals(0, device.params[Param.AutoGyroCalibration.idx]);
        assertTrue(view(R.id.btnStartCalibrate).isEnabled());

        phone.click(view(R.id.btnStartCalibrate));
        phone.answer(phone.alert(), AlertDialog.BUTTON_POSITIVE);
        // Command code 0x1F must reach the device when the confirmation is accepted. The progress
        // dialog then shows the calibrating text until the finished alert appears.
        assertTrue(device.received.contains(0x1F));
        phone.waitUntil(() -> phone.dialog() != null && phone.dialog().isShowing()
                && phone.dialog().findViewById(R.id.progress_text) != null);
        assertEquals(string(R.string.more_gyro_manual_calibrating),
                ((TextView) phone.dialog().findViewById(R.id.progress_text)).getText().toString());
        String finished = string(R.string.more_gyro_manual_alert_finish);
        phone.waitUntil(() -> phone.alert().isShowing() && finished.equals(shadowOf(phone.alert()).getMessage().toString()));
        // The extra 600 ms checks that exactly one finished alert was ever shown and that no
        // progress dialog is left showing.
        phone.run(600);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && finished.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count());
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d.findViewById(R.id.progress_text) != null));
    }

    @Test
    public void heightLimitSwitchAndDialogSliderAreSent() {
        phone.connect();
        // Off sends 0 and disables the height text; On sends 1, re-enables it and shows 120 m.
        choose(R.id.rdoHeightLimitEnable, 0);
        assertEquals(0, device.params[Param.HeightLimitEnable.idx]);
        assertFalse(view(R.id.txvHeightLimit).isEnabled());
        choose(R.id.rdoHeightLimitEnable, 1);
        assertEquals(1, device.params[Param.HeightLimitEnable.idx]);
        assertTrue(view(R.id.txvHeightLimit).isEnabled());
        assertEquals("120 m", height());

        phone.click(view(R.id.txvHeightLimit));
        Dialog dialog = phone.dialog();
        View plus = dialog.findViewById(R.id.part_btn_plus);
        TextView value = dialog.findViewById(R.id.part_value_bottomright);
        long now = SystemClock.uptimeMillis();
        // Plus is held until the dialog reads 121 and then released; after idling, the device must
        // hold 121 and the page must show "121 m".
        plus.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        phone.waitUntil(() -> value.getText().toString().equals("121"));
        plus.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 0, 0, 0));
        phone.idle();
        assertEquals(121, device.params[HEIGHT]);
        assertEquals("121 m", height());
    }

    @Test
    public void heightSliderStopsAtItsLimitAndWithATouchThatIsTakenAway() {
        // With the value at the top of its range, holding plus for 600 ms must leave it at 700,
        // and 700 is what the device keeps.
        device.params[HEIGHT] = 700; // the highest limit
        phone.connect();
        phone.click(view(R.id.txvHeightLimit));
        Dialog dialog = phone.dialog();
        View plus = dialog.findViewById(R.id.part_btn_plus), minus = dialog.findViewById(R.id.part_btn_minus);
        TextView value = dialog.findViewById(R.id.part_value_bottomright);
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        phone.run(600);
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, 0, 0, 0));
        phone.idle();
        assertEquals("700", value.getText().toString());
        assertEquals(700, device.params[HEIGHT]);

        // Minus is held until the value moves, then the touch is cancelled instead of released.
        // Once a repeat already under way has landed, the value must not change over another 600
        // ms, so a cancel stops repeating just as a release does.
        minus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        phone.waitUntil(() -> !value.getText().toString().equals("700"));
        minus.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        phone.run(300); // a repeat already under way lands
        String left = value.getText().toString();
        phone.run(600);
        assertEquals(left, value.getText().toString());
    }

    @Test
    public void saveWritesTheDeviceParametersIntoANamedFile() throws Exception {
        phone.connect();
        device.params[HEIGHT] = 300;
        // Without storage permission, the save ends with the wrong-access toast and no file is
        // written.
        saveAs("quad");
        assertEquals(string(R.string.home_file_toast_wrongaccess), ShadowToast.getTextOfLatestToast());
        assertFalse(file("quad.gcm").exists());

        grantStorage();
        AlertDialog question = newFile();
        // Confirming with no name typed keeps the question attached, that is, still on screen;
        // cancelling detaches it and returns to the folder.
        phone.answer(question, AlertDialog.BUTTON_POSITIVE);
        assertTrue(question.getWindow().getDecorView().isAttachedToWindow());
        phone.answer(question, AlertDialog.BUTTON_NEGATIVE); // cancel: back to the folder
        assertFalse(question.getWindow().getDecorView().isAttachedToWindow());
        phone.answer(phone.alert(), AlertDialog.BUTTON_POSITIVE);
        question = phone.alert();
        phone.type(question.findViewById(R.id.filedialog_input_name), "quad");
        // Typing "quad" produces quad.gcm. Its data starts with the header bytes 0x91, 1, 1, 1 and
        // then holds exactly the device's parameters, including the 300 set before saving, which
        // the page also shows.
        phone.answer(question, AlertDialog.BUTTON_POSITIVE);
        assertFalse(question.getWindow().getDecorView().isAttachedToWindow());
        assertEquals(string(R.string.more_save_success), ShadowToast.getTextOfLatestToast());
        byte[] data = data(Files.readAllBytes(file("quad.gcm").toPath()));
        assertArrayEquals(new byte[] {(byte) 0x91, 1, 1, 1}, Arrays.copyOf(data, 4));
        assertArrayEquals(device.params, params(data));
        assertEquals("300 m", height());
    }

    @Test
    public void loadRestoresTheFileAndSendsItToTheDevice() {
        grantStorage();
        phone.connect();
        // The file is saved from the factory values. The device's height is then changed to 300
        // and its received list cleared. After the load, the device must be back at
        // FACTORY_PARAMS, phone.commands() must list 0x16 then 0x15, and the page must show 120 m.
        saveAs("quad");
        device.params[HEIGHT] = 300;
        device.received.clear();
        assertEquals(string(R.string.more_load_success), load("quad.gcm"));
        assertArrayEquals(FlightController.FACTORY_PARAMS, device.params);
        assertEquals(Arrays.asList(0x16, 0x15), phone.commands());
        assertEquals("120 m", height());
    }

    @Test
    public void loadRejectsDamagedForeignShortAndOtherVersionFiles() throws Exception {
        grantStorage();
        saveAs("quad");
        byte[] saved = Files.readAllBytes(file("quad.gcm").toPath());
        // Each file differs from the saved one in a single way. damaged.gcm changes the height at
        // file offset 8 + 2 × HEIGHT and keeps the old hash. other.gcm and old.gcm are repacked
        // with valid hashes, the first with data byte 0 changed and the second with data byte 2
        // changed. short.gcm drops the last two bytes, one short.
        byte[] damaged = saved.clone(); // the height changed, the hash not
        ByteBuffer.wrap(damaged).order(ByteOrder.LITTLE_ENDIAN).putShort(8 + 2 * HEIGHT, (short) 300);
        Files.write(file("damaged.gcm").toPath(), damaged);
        byte[] other = data(saved);
        setHeight(other, 300);
        other[0] = 0x58; // another device's ID
        Files.write(file("other.gcm").toPath(), pack(other));
        byte[] old = data(saved);
        setHeight(old, 300);
        old[2] = 0; // software 1.0
        Files.write(file("old.gcm").toPath(), pack(old));
        Files.write(file("short.gcm").toPath(), pack(Arrays.copyOf(data(saved), data(saved).length - 2))); // a value missing

        // Only old.gcm gives the version error; the others give the format error. The page ends at
        // 100 m rather than 300 m, so no altered height was applied.
        assertEquals(string(R.string.more_load_errformat), load("damaged.gcm"));
        assertEquals(string(R.string.more_load_errformat), load("other.gcm"));
        assertEquals(string(R.string.more_load_errversion), load("old.gcm"));
        assertEquals(string(R.string.more_load_errformat), load("short.gcm"));
        assertEquals("100 m", height());
    }

    @Test
    public void factoryResetResetsTheDeviceAndRereadsIt() {
        device.params[HEIGHT] = 300;
        phone.connect();
        assertEquals("300 m", height());
        // Clearing received keeps the connect's own commands out of the check. Confirming the
        // reset must send 0x18 then 0x15, leave the device at FACTORY_PARAMS and show 120 m in
        // place of 300 m, with the success toast.
        device.received.clear();
        phone.click(view(R.id.btnReset));
        phone.answer(phone.alert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(0x18, 0x15), phone.commands());
        assertArrayEquals(FlightController.FACTORY_PARAMS, device.params);
        assertEquals("120 m", height());
        assertEquals(string(R.string.more_reset_success), ShadowToast.getTextOfLatestToast());
    }
}
