/*
 * Hosts a two-page pager (the menu fragment at index 0, the setup fragment at index 1) that the
 * user cannot swipe, so pages change only through the navigator callbacks. setMainPage stores the
 * page number in Global.Config before switching, and onKeyDown later reads it back to decide what
 * the back key does. Two broadcast receivers, registered in onCreate and unregistered in
 * onDestroy, refresh the mode spinner and the connection icon from Global state. Back steps from
 * setup to menu, then from a menu subpage to menu page 0, then closes.
 */
package com.brirolin.cerberus.cmr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brirolin.cerberus.cmr.fragment.Menu_Fragment;
import com.brirolin.cerberus.cmr.fragment.Setup_Fragment;
import com.brirolin.cerberus.cmr.struct.CallbackNavigator;
import com.brirolin.cerberus.cmr.struct.Radio;
import com.brirolin.view.Item;
import com.brirolin.view.MySpinner;
import com.brirolin.view.PortraitFragmentActivity;
import com.brirolin.view.ViewPager;
import com.brirolin.view.ViewPagerAdapter;

import java.util.ArrayList;

public class MainActivity extends PortraitFragmentActivity implements CallbackNavigator
{
    //************************************* Member Variables / Objects [START] *****************************************

	private static final String TAG = MainActivity.class.getName();
	/**
	 * Array order is the pager index: 0 is the menu fragment and 1 is the setup fragment, and
	 * setMainPage, goMenuPage and goSetupPage rely on it.
	 */
	private Fragment[] fragments;
	private ViewPager mViewPager;
	private Menu_Fragment menu_fragment = new Menu_Fragment();
	private Setup_Fragment setup_fragment = new Setup_Fragment();
	
	private MySpinner spnMode;
	private FrameLayout layoutHeader;
	private ImageView imgStatus;
	
	/**
	 * Ignores the intent's contents; the new mode is read from Global.Informations inside
	 * updateRadioUI.
	 */
	private BroadcastReceiver receiverRadio = new BroadcastReceiver()
    {
		@Override
        public void onReceive(Context context, final Intent intent) 
        {
			updateRadioUI();
			
        }
    };
	/**
	 * Likewise ignores the intent and reads the connection flag from Global.Config.
	 */
	private BroadcastReceiver receiverConfig = new BroadcastReceiver()
    {
		@Override
        public void onReceive(Context context, final Intent intent) 
        {
			updateConfigUI();
        }
    };
    //************************ Member Variables / Objects [END] ****************
	
	 //************************************* Public Methods [START] *****************************************************

    /**
     *---------------------------------------------------------------------------
     * The method that will be called once this Activity is first created.
     * @param	savedInstanceState <b>{@link Bundle}</b>: object that keeps
     *          activity's previous state. Useless in this case.
     * @return	None.
     *---------------------------------------------------------------------------
     */
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        layoutHeader = (FrameLayout) findViewById(R.id.layoutHeader);
        imgStatus = (ImageView) findViewById(R.id.imgStatus);
        
        // Setup Mode spinner.
        ArrayList<Item> lstMode	= new ArrayList<Item>();
        // The first argument is the item's numeric code; codes jump from 3 to 9, so from the fifth
        // item on a list position no longer equals its code.
        lstMode.add(new Item(0d, getResources().getString(R.string.mode_item0)));
        lstMode.add(new Item(1d, getResources().getString(R.string.mode_item1)));
        lstMode.add(new Item(2d, getResources().getString(R.string.mode_item2)));
        lstMode.add(new Item(3d, getResources().getString(R.string.mode_item3)));
        lstMode.add(new Item(9d, getResources().getString(R.string.mode_item9)));
        lstMode.add(new Item(10d, getResources().getString(R.string.mode_item10)));
        lstMode.add(new Item(11d, 	getResources().getString(R.string.mode_item11)));
        
        spnMode = (MySpinner) findViewById(R.id.spnMode);
        spnMode.setItems(lstMode);
        
        fragments = new Fragment[]{menu_fragment, setup_fragment};
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
		
        //Set the pager with an adapter
        mViewPager = (ViewPager) findViewById(R.id.main_pager);
        // With swiping off, the shown page changes only through setMainPage, which keeps
        // Global.Config's page number in step with the pager.
        mViewPager.setScroll(false);
        mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(pagerAdapter);

		// Paired with the unregister calls in onDestroy; registering elsewhere without moving
		// those calls would unbalance them.
		registerReceiver(receiverConfig, new IntentFilter(Global.BROADCAST_ACTION_CONFIG));
		registerReceiver(receiverRadio, new IntentFilter(Global.BROADCAST_ACTION_RADIO));
    }

    public void onDestroy()
    {
    	super.onDestroy();
    	
    	unregisterReceiver(receiverConfig);
    	unregisterReceiver(receiverRadio);
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean consumed;
  
        // Worked cases: on the setup page (main page 1) back goes to page 0; on menu subpage 3 it
        // calls goMenuPage(0); on menu page 0 it calls finish. Back is always reported as
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	Log.d("ga58", "Pressed BACK");

        	if(Global.Config.getMain_PageNo() != 0)
        	{
        		setMainPage(0);
        	}
        	else
        	{
        		if(Global.Config.getMenu_PageNo() != 0)
	            {
	            	goMenuPage(0);
	            }
	            else
	            {
	            	finish();
	            }
        	}
            consumed = true;
        }
        else
        {
            // Every key other than back gets the default handling.
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
	}

    //************************* Public Methods [END] ***************************

    
    
    
	 //************************************* Callback Methods [START] ***************************************************
	@Override
	public void setMainPage(int MainPageNo)
	{
		// Stored before the switch so the back handling reads the page now shown.
		Global.Config.setMain_PageNo(MainPageNo);
		
		mViewPager.setCurrentItem(MainPageNo, false);
	}
	@Override
	public void goMenuPage(int MenuPageNo)
	{
		// Any menu navigation first returns the pager to the menu fragment, even from the setup
		// page.
		setMainPage(0);
		
		menu_fragment.pageNavigate(MenuPageNo);
		
		// The header is hidden only on menu page 0; each other menu page shows it.
		if(MenuPageNo == 0)
		{
			layoutHeader.setVisibility(View.GONE);
		}
		else
		{
			layoutHeader.setVisibility(View.VISIBLE);			
		}
	}

	@Override
	public void goSetupPage(int SetupPageNo)
	{
		// The setup fragment sits at pager index 1, so the pager moves there before the fragment's
		// inner page changes.
		setMainPage(1);
		
		setup_fragment.pageNavigate(SetupPageNo);
	}
	//************************************* Callback Methods [END] *****************************************************
	
    
    
    
    
	//************************************* Private Methods [START] *****************************************************
	private void updateRadioUI()
	{
        // Passes the value stored under Radio.ModeInfo, which is expected to match one of the item
        // codes set up in onCreate.
        spnMode.setCodeAssignSelectionValue(Global.Informations.getRadioUIValue(Radio.ModeInfo));
	}
	
	private void updateConfigUI()
	{
		// Communication Status
		imgStatus.setImageResource(Global.Config.getOnConnected() ? R.drawable.status_connected : R.drawable.status_disconnected);
	}
	//************************************* Private Methods [END] *****************************************************
}
