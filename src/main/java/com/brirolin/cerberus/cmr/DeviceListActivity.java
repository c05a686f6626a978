/*
 * Lets the user pick a nearby Bluetooth device and returns its address to the calling activity.
 * Discovery starts as soon as the screen opens, and again when the scan button is pressed. A
 * broadcast receiver collects found devices and updates the list. The visible list and the
 * newDevices list are filled in step, so a list position also indexes the matching device. Only
 * devices whose names begin with one of the accepted prefixes are shown, and each address appears
 * once.
 */
package com.brirolin.cerberus.cmr;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirolin.utility.Log;
import com.brirolin.utility.Utility;

import java.util.ArrayList;

public class DeviceListActivity extends Activity implements View.OnClickListener
{	
	/**
	 * Result extra key under which the chosen device's MAC address is returned.
	 */
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private static final String TAG = DeviceListActivity.class.getName();
	
	public static final String DEVICE_NAME_PREFIX = "CMR-";
	public static final String DEVICE_NAME_DEFAULT = "Cerberus CM-R";
	
	/**
	 * Name prefixes accepted by isSameDevice; a device is listed if its name starts with any
	 * entry.
	 */
	private static final String[] DEVICE_NAME_PREFIX_LIST = {DEVICE_NAME_DEFAULT, DEVICE_NAME_PREFIX};
	
	private ArrayAdapter<String> mBluetoothDeviceArrayAdapter;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Devices in the same order as the rows of mBluetoothDeviceArrayAdapter, so a clicked row's
     * position selects the device here. The "no devices" placeholder row has no entry.
     */
    private ArrayList<BluetoothDevice> newDevices = new ArrayList<BluetoothDevice>();
   
    private TextView title;
    private ProgressBar progress;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {        
        super.onCreate(savedInstanceState);                

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_bluetooth_device);
        
        // Keeps the dialog-style window open when the user touches outside it.
        setFinishOnTouchOutside(false);
        
        // Set the cancel result first, so leaving without choosing a device reports
        // RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);

        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.home_device_title);
        
        Button scanButton = (Button) findViewById(R.id.button_scan);
        progress = (ProgressBar) findViewById(R.id.progress);
        
        scanButton.setOnClickListener(this);

        mBluetoothDeviceArrayAdapter      = new ArrayAdapter<String>(this, R.layout.bluetooth_device_item);
        ListView lstBluetoothDevice = (ListView) findViewById(R.id.lstBluetoothDevice);
        lstBluetoothDevice.setAdapter(mBluetoothDeviceArrayAdapter);
        lstBluetoothDevice.setOnItemClickListener(mDeviceClickListener);

        // One receiver handles both events: each found device, and the end of the scan, which
        // resets the title and shows the scan button.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(mReceiver, filter);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
       
        doDiscovery();
    }
    
    protected void onStop() 
    {
    	super.onStop();    	
    	Utility.doFinishActivity(this);
    }

    @Override
    protected void onDestroy() 
    {
        super.onDestroy();

        // Make sure we're not doing discovery anymore
        if (mBluetoothAdapter != null) 
        {
            // Discovery is system-wide and keeps running after the activity is gone unless it is
            // cancelled here.
            mBluetoothAdapter.cancelDiscovery();
        }

        // Unregister broadcast listeners
        this.unregisterReceiver(mReceiver);
    }

    @Override
	public void onClick(View v) 
    {
		// The rows and newDevices are cleared together to keep positions aligned before a new scan
		// refills them.
		mBluetoothDeviceArrayAdapter.clear();
		newDevices.clear();
		doDiscovery();
		// Hides the scan button so it can't be pressed again mid-scan; the discovery-finished
		// broadcast makes it visible again.
		v.setVisibility(View.INVISIBLE);
	}

    private void doDiscovery() 
    {
        Log.toConsole(1, TAG, "doDiscovery()");
        
        progress.setVisibility(View.VISIBLE);
        title.setText(R.string.home_device_title_scanning);
        
        // A scan already running is cancelled first, so startDiscovery begins a fresh scan.
        if (mBluetoothAdapter.isDiscovering()) 
        {
            mBluetoothAdapter.cancelDiscovery();
        }
        
        mBluetoothAdapter.startDiscovery();
    }

    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() 
    {
        public void onItemClick(AdapterView<?> av, View v, int position, long id) 
        {            
            // Discovery is stopped before returning, since it competes with a later connection for
            // the radio.
            mBluetoothAdapter.cancelDiscovery();
            
            String info = ((TextView) v).getText().toString();
	        // The placeholder row added when nothing was found has no device behind it, so clicks
	        // on it do nothing and the activity stays open.
	        if (!info.equals(getResources().getText(R.string.home_device_nofound).toString())) 
	        {	            
	        	BluetoothDevice device = newDevices.get(position);   	        
	        	Intent intent = new Intent();
	
		        intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());        

		        setResult(Activity.RESULT_OK, intent);
		        finish();
	        }
        }
    };
    
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) 
            {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);                
                
                String address = device.getAddress();
                
                boolean deviceRepeatFlag = false;
                
                // Linear search by address, so a device reported more than once during a scan is
                // listed only once.
                for (BluetoothDevice foundDevice : newDevices)
                {
                	if(foundDevice.getAddress().equals(address))
                	{
                		deviceRepeatFlag = true;
                		break;
                	}
                }
                
                // Devices with a null name or a name outside the accepted prefixes are ignored.
                if(deviceRepeatFlag == false && isSameDevice(device.getName()))
                {
	                mBluetoothDeviceArrayAdapter.add(getDisplayDeviceName(device));

	                newDevices.add(device);
                }
                
            } 
            else 
            {
                if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) 
                {                	
                	progress.setVisibility(View.INVISIBLE);
                	title.setText(R.string.home_device_title_choose);
                                        
                    // An empty list gets a single placeholder row, which the click listener
                    // recognises by its text.
                    if (mBluetoothDeviceArrayAdapter.getCount() == 0) 
                    {
                        String noDevices = getResources().getText(R.string.home_device_nofound).toString();
                        mBluetoothDeviceArrayAdapter.add(noDevices);
                    }
                    
                    findViewById(R.id.button_scan).setVisibility(View.VISIBLE);
                }
            }
        }
    };
        
    private String getDisplayDeviceName(BluetoothDevice device) 
    {
    	return device.getName();
    }
    
    private boolean isSameDevice(String deviceName) 
    {
    	boolean isSame = false;

    	// A null name, which a device can report before its name is known, is never accepted.
    	if(deviceName != null) 
    	{	
	    	for(String strFilter: DEVICE_NAME_PREFIX_LIST)
	    	{
	    		// Names shorter than a prefix can't match it. For example, "CMR-07" fails the
	    		// first prefix and matches "CMR-", while "CM" matches neither and returns false.
	    		if(deviceName.length() >= strFilter.length()) 
	    		{
		    		String preName = deviceName.substring(0, strFilter.length());
		    		if(preName.equals(strFilter))
		    		{
		    			isSame = true;
		    			break;
		    		}
	    		}
	    	}
    	} 
    	
    	return isSame;

    }    
}
