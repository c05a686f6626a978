/*
 * Shows the setup menu as a grid of ten icon-and-title cells and hands each tap to the host
 * activity. onAttach stores the activity as a CallbackNavigator, onCreate builds the entry list
 * from string and drawable resources, and onCreateView binds that list to the grid through
 * SetupMenuAdapter. This order matters, since the adapter reads the list that onCreate must
 * already have filled and the click listener uses the callback saved at attach time.
 */
package com.brirolin.cerberus.cmr.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.brirolin.cerberus.cmr.R;
import com.brirolin.cerberus.cmr.struct.CallbackNavigator;
import com.brirolin.cerberus.cmr.view.SetupMenuAdapter;
import com.brirolin.cerberus.cmr.view.UnBindDrawablesFragment;
import com.brirolin.utility.Log;
import com.brirolin.view.Item;
import com.brirolin.view.MyGridView;

import java.util.ArrayList;

public class MenuSetup_Fragment extends UnBindDrawablesFragment
{
    private static final String TAG = MenuSetup_Fragment.class.getName();
    private ArrayList<Item> listSetupMenu;
    private MyGridView gdvSetupMenu;
    private CallbackNavigator navigatorCallback;
    
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try 
        {
            // The host activity must implement CallbackNavigator, or the cast fails here.
            navigatorCallback = (CallbackNavigator)this.getActivity();
        } 
        catch (ClassCastException e) 
        {
            // Rethrows the failed cast with a message naming the activity, so the crash log shows
            // which host is missing the interface.
            throw new ClassCastException(getActivity().toString() + "must implement CallbackNavigator.");
        }        
    }

    //*********************************************************************************************
    //  Life Cycle
    //*********************************************************************************************    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.toConsole(0, TAG, "*****onCreate******");
        super.onCreate(savedInstanceState);        
        // Builds the list once per fragment instance, so the grid gets the same entries each time
        // its view is recreated.
        this.init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.menu_setup_fragment, container, false);
        this.gdvSetupMenu = (MyGridView)v.findViewById(R.id.gdvSetupMenu);
        // Relies on init having run in onCreate; otherwise the adapter would get a null list.
        SetupMenuAdapter adapters = new SetupMenuAdapter(v.getContext(), this.listSetupMenu);        
        this.gdvSetupMenu.setAdapter(adapters);
        this.gdvSetupMenu.setOnItemClickListener(this.onItemClickListener);
        return v;
    }
    
    //*********************************************************************************************
    //  Function 
    //*********************************************************************************************    
    public void init()
    {
        // Calls getResources, so this must only run while the fragment is attached to its
        // activity. The first Item argument counts up from 0.0 to 9.0 in step with each entry's
        // place in the list.
        this.listSetupMenu = new ArrayList<Item>();
        this.listSetupMenu.add(new Item(0.0, getResources().getString(R.string.setup1_title), R.drawable.setup_menu_receiver));
        this.listSetupMenu.add(new Item(1.0, getResources().getString(R.string.setup2_title), R.drawable.setup_menu_channel));
        this.listSetupMenu.add(new Item(2.0, getResources().getString(R.string.setup3_title), R.drawable.setup_menu_flightmode));
        this.listSetupMenu.add(new Item(3.0, getResources().getString(R.string.setup4_title), R.drawable.setup_menu_rtl));
        this.listSetupMenu.add(new Item(4.0, getResources().getString(R.string.setup5_title), R.drawable.setup_menu_acm));
        this.listSetupMenu.add(new Item(5.0, getResources().getString(R.string.setup6_title), R.drawable.setup_menu_gear));
        this.listSetupMenu.add(new Item(6.0, getResources().getString(R.string.setup7_title), R.drawable.setup_menu_gain));
        this.listSetupMenu.add(new Item(7.0, getResources().getString(R.string.setup8_title), R.drawable.setup_menu_aircraft));
        this.listSetupMenu.add(new Item(8.0, getResources().getString(R.string.setup9_title), R.drawable.setup_menu_gps));
        this.listSetupMenu.add(new Item(9.0, getResources().getString(R.string.setup10_title), R.drawable.setup_menu_battery));
    }

    //*********************************************************************************************
    //  OnClick
    //*********************************************************************************************    
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Forwards the tapped cell's grid position, for example 2 for the third cell, to the
            // host activity stored in onAttach.
            navigatorCallback.goSetupPage(position); //activate SetupPage
        }
    };
}
