/*
 * Shows a four-page menu as a non-swipeable pager driven by a radio group. Checking a radio button
 * reports that button's child index to the hosting activity through CallbackNavigator.goMenuPage.
 * pageNavigate moves the pager, stores the page number in Global.Config and checks the matching
 * button. onAttach must run before any check change, because the listener uses the callback it
 * sets.
 */
package com.brirolin.cerberus.cmr.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brirolin.cerberus.cmr.Global;
import com.brirolin.cerberus.cmr.R;
import com.brirolin.cerberus.cmr.struct.CallbackNavigator;
import com.brirolin.cerberus.cmr.view.UnBindDrawablesFragment;
import com.brirolin.utility.Log;
import com.brirolin.view.ViewPager;
import com.brirolin.view.ViewPagerAdapter;

public class Menu_Fragment extends UnBindDrawablesFragment {
    private final static String TAG = Menu_Fragment.class.getName();

    private CallbackNavigator navigatorCallback;

    /**
     * Index of the page last set by pageNavigate; it starts at 0, the field default.
     */
    private int nowIndex;

    private RadioGroup rdoMenu;
    private ViewPager pgrMenu;

    private View view;

    /**
     * Page order here must match the order of the radio buttons in R.id.menu, since a button's
     * child index is used as the page index.
     */
    private final Fragment[] frmMenu = new Fragment[] {
            new MenuHome_Fragment(),
            new MenuView_Fragment(),
            new MenuSetup_Fragment(),
            new MenuMore_Fragment()
    };

    private RadioButton nowCheckedMenu = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host activity must implement CallbackNavigator; otherwise attaching fails with a
            // ClassCastException naming the context.
            navigatorCallback = (CallbackNavigator) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement CallbackNavigator.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.toConsole(0, TAG, "*****onCreate******");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.menu_fragment, container, false);

        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(getActivity().getSupportFragmentManager(), frmMenu);
        pgrMenu = (ViewPager) view.findViewById(R.id.menu_pager);
        pgrMenu.setScroll(false);
        // A limit of 4 keeps all pages alive once created, so switching tabs does not rebuild
        // them.
        pgrMenu.setOffscreenPageLimit(4);
        pgrMenu.setAdapter(pagerAdapter);
        rdoMenu = (RadioGroup) view.findViewById(R.id.menu);
        rdoMenu.setOnCheckedChangeListener(onCheckedChangeListener);
        // With nowIndex at its default 0, this call does nothing the first time; it only takes
        // effect if nowIndex already holds another page.
        pageNavigate(0);

        return view;
    }

    @Override
    public void onDestroyView() {
        Log.toConsole(1, TAG, "onDestroyView");
        super.onDestroyView();
    }

    public void pageNavigate(int index) {
        // Repeating the current index is ignored, so the config is not rewritten and the button is
        // not re-checked.
        if (index != nowIndex) {
            Log.toConsole(0, TAG, "pageNavigate");
            Global.Config.setMenu_PageNo(index);
            nowIndex = index;

            if (pgrMenu == null) {
                pgrMenu = (ViewPager) view.findViewById(R.id.menu_pager);
            }
            pgrMenu.setCurrentItem(index, false);

            if (rdoMenu != null) {
                rdoMenu = (RadioGroup) view.findViewById(R.id.menu);
            }
            ((RadioButton) rdoMenu.getChildAt(index)).setChecked(true);
        }
    }

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            nowCheckedMenu = (RadioButton) group.findViewById(checkedId);
            // indexOfChild gives the button's position, for example 2 for the third button, which
            // selects the third page.
            navigatorCallback.goMenuPage(group.indexOfChild(nowCheckedMenu));
        }
    };
}
