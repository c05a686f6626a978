/*
 * Robolectric tests of the first screen and of navigation, which uses two pagers. main_pager shows
 * the menu at item 0 and the setup screen at item 1, and menu_pager holds the tab pages. The
 * header row is hidden on home tab 0 and visible on other tabs. Back steps out one level at a
 * time: from a setup section to the menu, from a non-home tab to home, and from home it finishes
 * the activity.
 */
package com.brirolin.cerberus.cmr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.brirolin.cerberus.cmr.fragment.MenuHome_Fragment;
import com.brirolin.cerberus.cmr.fragment.MenuMore_Fragment;
import com.brirolin.cerberus.cmr.fragment.MenuView_Fragment;
import com.brirolin.cerberus.cmr.fragment.Setup_Fragment;
import com.brirolin.view.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 (start) and 2 (navigate). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Phone phone = new Phone();

    @After
    public void leave() {
        phone.close();
    }

    @Test
    public void startShowsHomeWithHeaderHidden() {
        assertTrue(phone.tabChecked(0));
        assertEquals(0, ((ViewPager) phone.find(R.id.menu_pager)).getCurrentItem());
        assertEquals(View.GONE, phone.find(R.id.layoutHeader).getVisibility());
        assertEquals("Connect", ((TextView) phone.find(MenuHome_Fragment.class, R.id.btnBluetooth)).getText().toString());
        assertEquals(false, phone.find(MenuHome_Fragment.class, R.id.btnEditName).isEnabled());
    }

    @Test
    public void tabsSetupSectionsAndBackNavigate() {
        ViewPager main = phone.find(R.id.main_pager), menu = phone.find(R.id.menu_pager);
        phone.tab(1);
        assertEquals(1, menu.getCurrentItem());
        assertEquals(View.VISIBLE, phone.find(R.id.layoutHeader).getVisibility());
        assertTrue(phone.find(MenuView_Fragment.class, R.id.spnReceiverType).isShown());
        phone.tab(3);
        assertTrue(phone.find(MenuMore_Fragment.class, R.id.btnAbout).isShown());

        // Setup sections count from 0 in the pager but from 1 in their titles: section 3 shows
        // setup4_title and section 9 shows setup10_title.
        phone.setupSection(3);
        assertEquals(1, main.getCurrentItem());
        assertEquals(phone.activity.getString(R.string.setup4_title),
                ((TextView) phone.find(Setup_Fragment.class, R.id.txt_setup_section)).getText().toString());
        assertEquals(3, ((ViewPager) phone.find(Setup_Fragment.class, R.id.setup_pager)).getCurrentItem());
        phone.click(phone.find(Setup_Fragment.class, R.id.btn_back));
        assertEquals(0, main.getCurrentItem());

        phone.setupSection(9);
        assertEquals(phone.activity.getString(R.string.setup10_title),
                ((TextView) phone.find(Setup_Fragment.class, R.id.txt_setup_section)).getText().toString());
        // The first back only leaves setup, with the menu pager expected at item 2. The second
        // back returns to home tab 0 with the header hidden, and the third finishes the activity.
        phone.back();
        assertEquals(0, main.getCurrentItem());
        assertEquals(2, menu.getCurrentItem());
        phone.back();
        assertTrue(phone.tabChecked(0));
        assertEquals(0, menu.getCurrentItem());
        assertEquals(View.GONE, phone.find(R.id.layoutHeader).getVisibility());
        phone.back();
        assertTrue(phone.activity.isFinishing());
    }
}
