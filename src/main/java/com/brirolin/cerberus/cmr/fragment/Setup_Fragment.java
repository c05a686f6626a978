/*
 * Hosts ten setup page fragments in a pager, with a text view above it that shows the current
 * page's section title. The host context must implement CallbackNavigator, and the back button
 * asks it to show main page 0. Page changes come from outside callers through pageNavigate. It
 * records the index in Global.Config, updates the title and jumps the pager. strSetupSection and
 * frmSetup are matched by index, so a new page needs an entry in both.
 */
package com.brirolin.cerberus.cmr.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brirolin.cerberus.cmr.Global;
import com.brirolin.cerberus.cmr.R;
import com.brirolin.cerberus.cmr.struct.CallbackNavigator;
import com.brirolin.cerberus.cmr.view.UnBindDrawablesFragment;
import com.brirolin.utility.Log;
import com.brirolin.view.ViewPager;
import com.brirolin.view.ViewPagerAdapter;

public class Setup_Fragment extends UnBindDrawablesFragment {
    private final static String TAG = Setup_Fragment.class.getName();

    private CallbackNavigator navigatorCallback;

    private int nowIndex;
    private String[] strSetupSection;

    private ImageButton btnBack;
    private TextView txtSetupSection;
    private ViewPager pgrSetup;

    /**
     * Created once per Setup_Fragment instance; the order here must match the titles in
     * strSetupSection.
     */
    private final Fragment[] frmSetup = new Fragment[]{
            new Setup_Fragment1(),
            new Setup_Fragment2(),
            new Setup_Fragment3(),
            new Setup_Fragment4(),
            new Setup_Fragment5(),
            new Setup_Fragment6(),
            new Setup_Fragment7(),
            new Setup_Fragment8(),
            new Setup_Fragment9(),
            new Setup_Fragment10()
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails at attach time if the host is missing CallbackNavigator, instead of later when the
        // back button is pressed.
        try {
            navigatorCallback = (CallbackNavigator) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement CallbackNavigator.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.toConsole(0, TAG, "*****onCreate******");
        super.onCreate(savedInstanceState);

        strSetupSection = new String[]{
                getActivity().getString(R.string.setup1_title),
                getActivity().getString(R.string.setup2_title),
                getActivity().getString(R.string.setup3_title),
                getActivity().getString(R.string.setup4_title),
                getActivity().getString(R.string.setup5_title),
                getActivity().getString(R.string.setup6_title),
                getActivity().getString(R.string.setup7_title),
                getActivity().getString(R.string.setup8_title),
                getActivity().getString(R.string.setup9_title),
                getActivity().getString(R.string.setup10_title)
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_fragment, container, false);

        // Back button
        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(onClickListener);

        txtSetupSection = (TextView) view.findViewById(R.id.txt_setup_section);
        txtSetupSection.setText(strSetupSection[0]);
        // Each new view starts on page 0. nowIndex tracks the shown page so that pageNavigate
        // skips requests for the page already displayed.
        nowIndex = 0;

        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(getActivity().getSupportFragmentManager(), frmSetup);
        pgrSetup = (ViewPager) view.findViewById(R.id.setup_pager);
        pgrSetup.setScroll(false);
        pgrSetup.setAdapter(pagerAdapter);
        // A limit of 10 asks the pager to keep all ten setup pages alive instead of rebuilding
        // pages far from the current one.
        pgrSetup.setOffscreenPageLimit(10);
        pgrSetup.addOnPageChangeListener(new SetupPageChangeListener());

        return view;
    }

    /**
     * index must be 0–9. A larger value still updates Global.Config and nowIndex before the title
     * array throws. Calling this before onCreateView fails because txtSetupSection is still null.
     */
    public void pageNavigate(int index) {
        if (index != nowIndex) {
            Log.toConsole(0, TAG, "pageNavigate");
            Global.Config.setSetup_PageNo(index);
            nowIndex = index;

            txtSetupSection.setText(strSetupSection[index]);
            // Passing false jumps straight to the page without a smooth-scroll animation.
            pgrSetup.setCurrentItem(index, false);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            navigatorCallback.setMainPage(0);
        }
    };

    /**
     * All three callbacks are empty. Title and index changes happen only in pageNavigate, not
     * through pager events.
     */
    public class SetupPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
