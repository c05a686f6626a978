/*
 * Drives the home screen of a Bluetooth-connected device. The connect button walks the user
 * through enabling Bluetooth, granting coarse location permission and picking a device. A worker
 * thread then opens the link, resets the device out of its boot loader and broadcasts the result,
 * which a one-shot receiver turns into a four-digit password prompt. A correct password leads to
 * InformationVerify, which checks versions, reads radios, calibration values and parameters, marks
 * Global.Config as connected and starts a polling timer. Connection state lives in Global.Config
 * and reaches the buttons through BROADCAST_ACTION_CONFIG, and disconnect resets it when the
 * fragment stops, when the link drops or when the user asks.
 */
package com.brirolin.cerberus.cmr.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brirolin.cerberus.cmr.DeviceListActivity;
import com.brirolin.cerberus.cmr.Global;
import com.brirolin.cerberus.cmr.R;
import com.brirolin.cerberus.cmr.communication.CommunicationProcess;
import com.brirolin.cerberus.cmr.dialog.MyProgressDialog;
import com.brirolin.cerberus.cmr.struct.CallbackNavigator;
import com.brirolin.cerberus.cmr.struct.Param;
import com.brirolin.cerberus.cmr.struct.Radio;
import com.brirolin.cerberus.cmr.view.UnBindDrawablesFragment;
import com.brirolin.communication.BootState;
import com.brirolin.communication.Calibrate;
import com.brirolin.communication.CallbackLoseConnected;
import com.brirolin.communication.Communicator;
import com.brirolin.utility.Log;
import com.brirolin.utility.Utility;
import com.brirolin.view.MyButton;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps the connection objects (communicator, polling timer, connect thread) in fields so that
 * disconnect can tear them down from any path that ends a session; device data itself sits in
 * Global.
 */
public class MenuHome_Fragment extends UnBindDrawablesFragment {
	private final static String TAG = MenuHome_Fragment.class.getName();

	/**
	 * Exact character count a password entry must have; checkEditText rejects any other length,
	 * and a valid entry is parsed as an int, so "0042" becomes 42.
	 */
	public static final int PASSWORD_LENGTH = 4;
	/**
	 * Maximum number of characters the user may type for the device name; DEVICE_NAME_PREFIX is
	 * prepended later and is not counted against it.
	 */
	public static final int DEVICE_NAME_LIMIT = 12;

	/**
	 * Passed to requestPermissions and matched again in onRequestPermissionsResult.
	 */
	private static final int MY_PERMISSIONS_REQUEST_BLUETOOTH = 255;

	/**
	 * Select how checkEditText treats an entry: checked against the device, first field of a
	 * password change, or confirmation field of a change.
	 */
	private static final int PASSWORD_TYPE_CHECK = 0;
	private static final int PASSWORD_TYPE_NEW = 1;
	private static final int PASSWORD_TYPE_CONFIRM = 2;
	
	/**
	 * Message codes for handler; CONNECT_LOSE only toasts, while CONNECT_ERROR also closes out a
	 * failed connect attempt.
	 */
	private static final int CONNECT_LOSE = 0;
	private static final int CONNECT_ERROR = 1;
	
	// Activity request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
	
	/**
	 * Stays null on hardware without Bluetooth; the connect button tests for that before anything
	 * else.
	 */
	private BluetoothAdapter bluetoothAdapter = null;
    private Communicator communicator;
	private MyProgressDialog dlgConnecting = null;
	private MyProgressDialog dlgInGyroCalibrating = null;
	private CallbackNavigator navigatorCallback;
	
	private AlertDialog alertDialog;
	/**
	 * Kept as a field because the confirmation step compares against it; each
	 * showChangePasswordDialog call replaces it with the newly inflated field.
	 */
	private EditText newPasswordText;
	
	private MyButton btnBluetooth;
	private Button btnEditName;
	private Button btnChangePW;
	private Thread thread;
	/**
	 * Daemon timer that polls radio state while connected; InformationVerify cancels and replaces
	 * it, and disconnect cancels it.
	 */
	Timer CommunicatorTimer;
	
	/**
	 * Shows the gyro calibration outcome reported by CommunicatorTimerTask: what 0 means finished
	 * and 1 means failed. The task runs on a Timer thread, so the alert is built here on the
	 * handler's looper instead.
	 */
	private Handler mHandlerMessage = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				alertDialog = new AlertDialog.Builder(getActivity())
					    .setIcon(android.R.drawable.ic_dialog_info)
					    .setTitle(getString(R.string.more_gyro_title))
					    .setMessage(getResources().getString(R.string.more_gyro_manual_alert_finish))
					    .setPositiveButton(getString(R.string.more_gyro_manual_alert_ok), null)
					    .setCancelable(false)
					    .create();
				alertDialog.show();
				break;
			case 1:
				alertDialog = new AlertDialog.Builder(getActivity())
					    .setIcon(android.R.drawable.ic_dialog_info)
					    .setTitle(getString(R.string.more_gyro_title))
					    .setMessage(getResources().getString(R.string.more_gyro_manual_alert_failed))
					    .setPositiveButton(getString(R.string.more_gyro_manual_alert_ok), null)
					    .setCancelable(false)
					    .create();
				alertDialog.show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that creates the fragment; the connect thread and password thread reach UI work through it.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONNECT_LOSE:
				Utility.toastLong(getActivity(), getString(R.string.home_connect_lose));
				break;
			case CONNECT_ERROR:
				// A failed open never sends BROADCAST_ACTION_COMM, so receiverComm would not
				// unregister itself; it is removed here together with the connecting dialog.
				getActivity().unregisterReceiver(receiverComm);
				dlgConnecting.dismiss();
				Utility.toastShort(getActivity(), getString(R.string.home_connect_error));
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The host activity must act as navigator; disconnect asks it for page 0.
		try {
			navigatorCallback = (CallbackNavigator) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString()
					+ "must implement CallbackNavigator.");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.toConsole(0, TAG, "*****onCreate******");
		super.onCreate(savedInstanceState);
		
		// Null when the device has no Bluetooth hardware.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, 
			ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.menu_home_fragment, container, false);
        
		btnBluetooth = (MyButton)view.findViewById(R.id.btnBluetooth);
		btnBluetooth.setOnClickListener(onBluetoothClickListener);
		
		btnEditName = (Button)view.findViewById(R.id.btnEditName);
		btnEditName.setOnClickListener(onEditNameClickListener);
		
		btnChangePW = (Button)view.findViewById(R.id.btnChangePW);
		btnChangePW.setOnClickListener(onChangePWClickListener);
		
		// Both progress dialogs are created once per view and reused; connectDevice and
		// CommunicatorTimerTask show them, onPause dismisses them.
		dlgConnecting = new MyProgressDialog();
		dlgConnecting.setStyle(ProgressDialog.STYLE_HORIZONTAL, R.style.NonCancelableDialogStyle);
		dlgConnecting.setCancelable(false);
		dlgConnecting.setText(getResources().getString(R.string.home_connecting));
		
		dlgInGyroCalibrating = new MyProgressDialog();
		dlgInGyroCalibrating.setStyle(ProgressDialog.STYLE_HORIZONTAL, R.style.NonCancelableDialogStyle);
		dlgInGyroCalibrating.setCancelable(false);
		dlgInGyroCalibrating.setText(getResources().getString(R.string.more_gyro_manual_calibrating));
		
		// Sets the buttons from Global.Config right away, so a recreated view reflects a session
		// that is already open.
		updateConfigUI();
		
		// Paired with unregisterReceiver in onDestroyView; every config broadcast, including those
		// from disconnect and InformationVerify, reruns updateConfigUI.
		getActivity().registerReceiver(
				receiverConfig,
				new IntentFilter(Global.BROADCAST_ACTION_CONFIG));
		
		return view;
    }
	
	@Override
	public void onDestroyView() {
		Log.toConsole(0, TAG, "onDestroyView");

		getActivity().unregisterReceiver(receiverConfig);
		
		super.onDestroyView();
	}
	
    @Override
	public void onPause() {
		Log.toConsole(0, TAG, "onPause");
		if(alertDialog != null) {
			alertDialog.dismiss();
		}
		dlgConnecting.dismiss();
		dlgInGyroCalibrating.dismiss();
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.toConsole(0, TAG, "onStop");
		// Stopping the fragment always ends the session: the link is closed and the shared
		// connection state reset.
		disconnect();		
		super.onStop();
	}

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_CONNECT_DEVICE:            // DeviceListActivity return with a device to connect
            if (resultCode == Activity.RESULT_OK) {
                // Get the device MAC address
            	String address = data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
            	try {
					// Opens the link asynchronously; the InterruptedException in its signature is
					// only logged.
					connectDevice(address);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
            break;
        case REQUEST_ENABLE_BT:     // When the request to enable Bluetooth returns
        	if (resultCode == Activity.RESULT_OK) {
        		// Bluetooth is now enabled, so set up a session
        		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					// Device discovery needs coarse location; when it is missing, the device list
					// is opened from onRequestPermissionsResult once the user grants it.
					requestPermissions(
							new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
					        MY_PERMISSIONS_REQUEST_BLUETOOTH);
        		}
        		else {
			    	Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
		    		startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
        		}
            } else {
                // User did not enable Bluetooth or an error occurred
                Utility.toastShort(getActivity(), getString(R.string.toast_message_bt_not_enabled_leaving));
            }
        	break;
        }
    }
    
    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.toConsole(0, TAG, "********* onRequestPermissionsResult **********");
		switch (requestCode) {
        case MY_PERMISSIONS_REQUEST_BLUETOOTH:
        	Log.toConsole(0, TAG, "********* MY_PERMISSIONS_REQUEST_BLUETOOTH **********");
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
    	    	// Same device-list launch the connect button uses when permission is already held;
    	    	// its result returns through onActivityResult as REQUEST_CONNECT_DEVICE.
    	    	Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
    	    	startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
            }
            else {
				Utility.toastLong(getActivity(), "No permission for bluetooth.");
            }
            break;
        }
	}
    
	private void disconnect() {
		// Navigation and clearing of device information happen only if a session was actually
		// established, but the flag, timer and communicator are reset in every case, so a
		// half-finished attempt is torn down too.
		if(Global.Config.getOnConnected()) {
			navigatorCallback.goMenuPage(0);
			Global.Informations.clear();
		}
		Global.Config.setOnConnected(false);
		
		if (CommunicatorTimer != null) {
			CommunicatorTimer.cancel();
		}
		
		if (communicator != null) {
	    	communicator.close();
		}
	    // This broadcast comes back to receiverConfig, which disables the name and password
	    // buttons and closes any open dialog; the next one goes to BROADCAST_ACTION_PARAM
	    // listeners with Param.Length as its Param extra.
	    Intent intent = new Intent(Global.BROADCAST_ACTION_CONFIG);
		getActivity().sendBroadcast(intent);
		
		intent = new Intent(Global.BROADCAST_ACTION_PARAM);
		intent.putExtra("Param", Param.Length);
		getActivity().sendBroadcast(intent);
	}
    
    /**
     * Shows the non-cancelable connecting dialog, builds a Communicator for the chosen address and
     * opens it on a worker thread, since opening and the boot-state handshake block.
     */
    private void connectDevice(String address) throws InterruptedException {
    	// Attempt to connect to the device
    	dlgConnecting.show(getFragmentManager(), TAG);
    	communicator = new Communicator(bluetoothAdapter, address);
    	final Activity activity = getActivity();
    	
    	thread = new Thread() {
    		public void run() {
    	        // callbackLoseConnected is handed to the link here, so a later drop runs
    	        // disconnect.
    	        if(communicator.open(callbackLoseConnected)) {
    			    Global.commProcess = new CommunicationProcess(activity, communicator);
    			    BootState bootState;
    			    boolean resetFlag;
    			    Intent intent = new Intent(Global.BROADCAST_ACTION_COMM);
    			    // reset the device into the application while it reports the boot loader
    			    
    			    for (bootState = Global.commProcess.AskBootState(); bootState == BootState.BootLoader; bootState = Global.commProcess.AskBootState()) {
    			    	// Each pass asks the device to restart into its application, then waits 3
    			    	// s before querying the boot state again; if the reset request fails, COMM
    			    	// is set false and the loop exits with bootState still BootLoader.
    			    	resetFlag = Global.commProcess.SendReset(BootState.Application);
        			    if (!resetFlag) {
        			    	intent.putExtra("COMM", false);
        			    	break;
        			    }
        			    try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
    			    }
    			    
    			    // COMM becomes true only when the device ends in Application; if the first
    			    // answer is any state other than BootLoader or Application, no extra is put
    			    // and receiverComm reads its default false.
    			    if (bootState == BootState.Application) {
    			    	intent.putExtra("COMM", true);
			    	}
    			    // Sent after every successful open whatever the outcome, so receiverComm hears
    			    // back once and unregisters.
    			    activity.sendBroadcast(intent);
    			    
    	        }
    	        else {
    	        	Log.toConsole(3, TAG, "有裝置卻無法開啟");
    				// This path sends no COMM broadcast; CONNECT_ERROR unregisters receiverComm
    				// and dismisses the dialog instead.
    				handler.sendEmptyMessage(CONNECT_ERROR);
    	        }
    		}
    	};
    	// Registered before the thread starts, so the result broadcast cannot arrive before the
    	// receiver is listening.
    	getActivity().registerReceiver(
				receiverComm,
				new IntentFilter(Global.BROADCAST_ACTION_COMM));
    	thread.start();
    }
    
    /**
     * One-shot: it unregisters on its first result, so each connectDevice call registers it again.
     */
    private BroadcastReceiver receiverComm = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			getActivity().unregisterReceiver(receiverComm);
			dlgConnecting.dismiss();
			if (intent.getBooleanExtra("COMM", false)) {
				showCheckPasswordDialog();
			}
			else {
				Utility.toastShort(getActivity(), "System Error.");
			}
		}
	};
    
    /**
     * Both steps go through handlers, so disconnect and the toast run on the handlers' looper
     * thread rather than on whichever thread the Communicator calls from.
     */
    CallbackLoseConnected callbackLoseConnected = new CallbackLoseConnected() {
		
		@Override
		public void loseConnected() {
			handlerLoseConnected.sendEmptyMessage(0);
			handler.sendEmptyMessage(CONNECT_LOSE);
		}
	};
    
    private Handler handlerLoseConnected = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.toConsole(0, TAG, "loseConnected");
			disconnect();
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Hears BROADCAST_ACTION_CONFIG from any sender, including this fragment's own disconnect and
	 * InformationVerify.
	 */
	private BroadcastReceiver receiverConfig = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			updateConfigUI();
		}
	};
    
	/**
	 * Three-way result: null if the version query fails, false if the first two elements of the
	 * software and firmware versions in Global.Informations differ, true otherwise. Example:
	 * software {1,2,…} against firmware {1,3,…} gives false; elements after the second are not
	 * compared.
	 */
	public Boolean checkFWVersion()
	{
		if(!Global.commProcess.AskVersion()) {
			return null;
		}
		
		if (Global.Informations.getSwVersion()[0] != Global.Informations.getFwVersion()[0] || Global.Informations.getSwVersion()[1] != Global.Informations.getFwVersion()[1]) {
			Log.toConsole(2, TAG, "版本不符");
			return false;
		}
		return true;
	}
	
	/**
	 * Shared builder for the three input dialogs: not cancelable, confirm and cancel buttons, soft
	 * keyboard shown. The result replaces alertDialog, which onPause, updateConfigUI and the
	 * keyboard-action paths dismiss; a null negative listener just closes the dialog.
	 */
	private void createAlertDialog(
			int titleId, 
			View view, 
			DialogInterface.OnClickListener dialogPositiveOnClickListener, 
			DialogInterface.OnClickListener dialogNegativeOnClickListener) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(titleId);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setView(view);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.dialog_btn_confirmed, dialogPositiveOnClickListener);
		builder.setNegativeButton(R.string.dialog_btn_cancel, dialogNegativeOnClickListener);
		
		alertDialog = builder.create();

		//show soft keyboard
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		alertDialog.show();
	}
	
	private void showCheckPasswordDialog() {
		
		View passwordDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirm_password, null);
		final EditText passwordText = (EditText) passwordDialogView.findViewById(R.id.password);
		
		passwordText.setText("");
		// Keyboard Done dismisses the dialog inside checkEditText, while the OK button closes it
		// by itself and so passes false.
		passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                	checkEditText(PASSWORD_TYPE_CHECK, passwordText, true);
                }
                return false;
            }
        });
		
		DialogInterface.OnClickListener positiveOnClickListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkEditText(PASSWORD_TYPE_CHECK, passwordText, false);
			}
		};
		
		// Cancelling the password prompt drops the link that was just opened.
		DialogInterface.OnClickListener negativeOnClickListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				disconnect();
			}
		};
		
		createAlertDialog(R.string.home_password_title, passwordDialogView, positiveOnClickListener, negativeOnClickListener);
	}
	
	private void showChangeDeviceNameDialog() {
		View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_change_device_name, null);
        
        TextView prefix = (TextView)dialogView.findViewById(R.id.tv_prefix);
        prefix.setText(DeviceListActivity.DEVICE_NAME_PREFIX);
        
        final EditText newName = (EditText)dialogView.findViewById(R.id.et_new_name);
        
        newName.setText("");
		newName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	// soft keyboard actions come without a key event
            	if (event == null) {
            		return true;
            	}
            	switch(event.getKeyCode()) {
            	case KeyEvent.KEYCODE_ENTER:
            		alertDialog.dismiss();
            		sendNewName(newName.getText().toString());
            		break;
            	default:
            		break;
            	}
            	return true;
            }
        });
        
        // LengthFilter caps input at DEVICE_NAME_LIMIT characters, and the second filter rejects
        // any inserted chunk holding anything other than letters, digits or spaces. Returning
        // source keeps the insertion and returning "" drops the whole chunk, so pasting "ab-c"
        // inserts nothing, while deletions (empty source) pass.
        newName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(DEVICE_NAME_LIMIT), new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            	return (source.equals("") || source.toString().matches("[a-zA-Z0-9 ]+")) ? source : "";
            }
        }});
        
		DialogInterface.OnClickListener positiveOnClickListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendNewName(newName.getText().toString());
			}
		};

		createAlertDialog(R.string.home_editname_title, dialogView, positiveOnClickListener, null);
	}
	
	/**
	 * An empty name sends nothing: the user gets a toast and the dialog reopens. Otherwise the
	 * prefix is prepended, so "Alpha" goes out as DEVICE_NAME_PREFIX + "Alpha".
	 */
	private void sendNewName(String newName) {
		if(newName.length() > 0) {
			Global.commProcess.setBluetoothName(DeviceListActivity.DEVICE_NAME_PREFIX + newName);
		}
		else {
			Utility.toastShort(getActivity(), getString(R.string.home_editname_noinput));
			showChangeDeviceNameDialog();
		}
	}
	
	private void showChangePasswordDialog() {
		
		View passwordDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_change_password, null);
		newPasswordText = (EditText) passwordDialogView.findViewById(R.id.new_password);
		final EditText confirmPasswordText = (EditText) passwordDialogView.findViewById(R.id.confirm_password);
		
		// Next on the new-password field only checks its length; Done on the confirmation field or
		// OK runs the full comparison and write.
		newPasswordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                	checkEditText(PASSWORD_TYPE_NEW, newPasswordText, false);
                }
                return false;
            }
        });
		
		confirmPasswordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                	checkEditText(PASSWORD_TYPE_CONFIRM, confirmPasswordText, true);
                }
                return false;
            }
        });
		
		DialogInterface.OnClickListener positiveOnClickListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkEditText(PASSWORD_TYPE_CONFIRM, confirmPasswordText, true);
			}
		};
		
		createAlertDialog(R.string.home_changepw_title, passwordDialogView, positiveOnClickListener, null);
	}
	
	/**
	 * Runs off the UI thread, started from the password thread or a factory-reset thread, so UI
	 * steps are posted to handler; each failure path ends in handlerLoseConnected, which
	 * disconnects.
	 */
	private void InformationVerify() {

		Boolean sameVersion;
		
		sameVersion = checkFWVersion();
		if (sameVersion == null) {
			handlerLoseConnected.sendEmptyMessage(0);
		}
		else if (sameVersion == false) {
			//版本不符
			handler.post(new Runnable() {
				public void run() {
					Utility.toastShort(getActivity(), "不支援版本");
				}
			});
			handlerLoseConnected.sendEmptyMessage(0);
		}
		else {
			// Only when both radios and calibration values are read does it announce calibration
			// and start polling, 100 ms after start and then every 150 ms; any earlier timer is
			// cancelled first so a rerun after factory reset does not stack timers.
			if(Global.commProcess.askRadios() && Global.commProcess.askCalibrateValue()) {
				
				Intent intent = new Intent(Global.BROADCAST_ACTION_RADIO);
				intent.putExtra("InCalibrating", true);
				getActivity().sendBroadcast(intent);
				
				if (CommunicatorTimer != null) CommunicatorTimer.cancel();
				CommunicatorTimer = new Timer(true);
				CommunicatorTimer.schedule(new CommunicatorTimerTask(), 100, 150);
			}

			// A parameter error offers a factory reset instead of completing the connection; after
			// the reset InformationVerify runs again on a new thread and repeats every check.
			// Boolean.TRUE.equals treats a null answer like false.
			if (Boolean.TRUE.equals(Global.commProcess.AskParameterError())) {
				
				DialogInterface.OnClickListener positiveOnClickListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread() {
							public void run() {
								Global.commProcess.sendFactoryReset();
								InformationVerify();
							}
						}.start();
					}
				};
				
				handler.post(new Runnable() {
					public void run() {
						alertDialog = new AlertDialog.Builder(getActivity())
								    .setIcon(android.R.drawable.ic_dialog_info)
								    .setTitle(getString(R.string.more_gyro_title))
								    .setMessage(getResources().getString(R.string.error_parameter))
								    .setPositiveButton(getString(R.string.more_reset), positiveOnClickListener)
								    .setCancelable(false)
								    .create();
						alertDialog.show();
					}
				});
			}
			else if(Global.commProcess.askAllParamData()) {
				Global.commProcess.askSerialNumber();
				Global.Config.setOnConnected(true);
		        Intent intent = new Intent(Global.BROADCAST_ACTION_CONFIG);
				getActivity().sendBroadcast(intent);
			}
			else {
				handlerLoseConnected.sendEmptyMessage(0);
			}
			
		}
	}
	
	/**
	 * Handles one entry for all three password types. From a keyboard action the dialog is
	 * dismissed here, since only button clicks close it automatically. Any length other than
	 * PASSWORD_LENGTH toasts, then clears the new-password field or reopens the dialog for the
	 * other two types.
	 */
	private void checkEditText(int checkType, EditText passwordText, boolean isOnEditorAction) {
		String password = passwordText.getText().toString();
		if (isOnEditorAction) {
			alertDialog.dismiss();
		}
		
		if(password.length() == PASSWORD_LENGTH) {
			int passwordInt = Integer.parseInt(password);
			switch (checkType) {
			case PASSWORD_TYPE_NEW:
				break;
			case PASSWORD_TYPE_CONFIRM:
				// The confirm type rereads the new-password field; a mismatch or a wrong-length
				// new password reopens the whole change dialog.
				if(newPasswordText.getText().toString().length() == PASSWORD_LENGTH) {
					if(password.equals(newPasswordText.getText().toString())) {
						Global.commProcess.setPassword(passwordInt);
					}
					else {
						Utility.toastLong(getActivity(), getString(R.string.home_changepw_missmatch));
						showChangePasswordDialog();
					}
				}
				else {
					Utility.toastShort(getActivity(), getString(R.string.home_changepw_overflow));
					showChangePasswordDialog();
				}
				break;
			case PASSWORD_TYPE_CHECK:
				// the device's round trips run off the UI thread
				new Thread() {
					public void run() {
						// Only a TRUE reply proceeds to verification; false or null disconnects
						// and toasts.
						if(Boolean.TRUE.equals(Global.commProcess.checkPassword(passwordInt))) {
							InformationVerify();
						}
						else {
							handlerLoseConnected.sendEmptyMessage(0);
							handler.post(new Runnable() {
								public void run() {
									Utility.toastShort(getActivity(), getString(R.string.home_password_invalid));
								}
							});
						}
					}
				}.start();
				break;
			}
		}
		else {
			Utility.toastShort(getActivity(), getString(R.string.home_changepw_overflow));
			switch (checkType) {
			case PASSWORD_TYPE_NEW:
				newPasswordText.setText("");
				break;
			case PASSWORD_TYPE_CONFIRM:
				showChangePasswordDialog();
				break;
			case PASSWORD_TYPE_CHECK:
				showCheckPasswordDialog();
				break;
			}
		}
	}
	
    /**
     * Depends only on Global.Config; runs on view creation and on each config broadcast. While
     * disconnected the name and password buttons are disabled and drawn at 25% opacity.
     */
    private void updateConfigUI() {

        boolean onConnected = Global.Config.getOnConnected();
            
		btnBluetooth.setOnSetted(onConnected);
    	btnBluetooth.setText(onConnected ? getString(R.string.home_disconnect)
    			       					 : getString(R.string.home_connect));
    	
    	btnEditName.setEnabled(onConnected);
    	btnEditName.setAlpha(onConnected ? 1f : 0.25f);
    	
    	btnChangePW.setEnabled(onConnected);
    	btnChangePW.setAlpha(onConnected ? 1f : 0.25f);

        // Any change of connection state closes whatever dialog is open, such as a pending name or
        // password prompt.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

	private View.OnClickListener onBluetoothClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
	    	// Checked in order: no adapter, adapter off (enable request, continued in
	    	// onActivityResult), already connected (disconnect), otherwise permission check then
	    	// device list.
	    	if(bluetoothAdapter == null) {
				Utility.toastLong(getActivity(), "Bluetooth function is not supported.");  
	    	} else if(!bluetoothAdapter.isEnabled()) {
    	        // Ask the user to enable Bluetooth
    	    	Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    	        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
	    	} else if (Global.Config.getOnConnected()) {
	    		// Terminate the session
	    		disconnect();
	    	} else {
        		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(
							new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
					        MY_PERMISSIONS_REQUEST_BLUETOOTH);
        		} else {
			    	Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
		    		startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
        		}
	    	}
		}
	};
	
	private View.OnClickListener onEditNameClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showChangeDeviceNameDialog();
    	}
	};
	
	private View.OnClickListener onChangePWClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showChangePasswordDialog();
    	}
	};
	
	/**
	 * On each tick it refreshes radio values, shows the gyro dialog while gyro calibration reports
	 * Start and hides it otherwise, passes Finish and Error to mHandlerMessage for an alert,
	 * rereads calibration values while radio calibration is running, then broadcasts
	 * InCalibrating.
	 */
	public class CommunicatorTimerTask extends TimerTask {

		public void run() {
	    	boolean inCalibrating;

	    	Global.commProcess.askRadios();
	    	short gyroCalibrating = Global.Informations.getRadioValue(Radio.InGyroCalibration);
	       	if(gyroCalibrating == Calibrate.Start.idx && !dlgInGyroCalibrating.isShowing()) {
	       		dlgInGyroCalibrating.show(getFragmentManager(), TAG);
	       	} else if (gyroCalibrating != Calibrate.Start.idx) {
	       		dlgInGyroCalibrating.dismiss();
	       	}
	       	if (gyroCalibrating == Calibrate.Finish.idx) {
	           	mHandlerMessage.sendEmptyMessage(0);
			}
	       	else if(gyroCalibrating == Calibrate.Error.idx) {
	           	mHandlerMessage.sendEmptyMessage(1);
			}
			inCalibrating = false;
			// Only the Start value counts as in progress; Finish, Error or any other value sends
			// InCalibrating false.
			if(Global.Informations.getRadioValue(Radio.InRadioCalibration) == Calibrate.Start.idx) {
				inCalibrating = true;
			}
	   	    if(inCalibrating) {
	   	    	Global.commProcess.askCalibrateValue();
	   	    }
	   	    Intent intent = new Intent(Global.BROADCAST_ACTION_RADIO);
	   		intent.putExtra("InCalibrating", inCalibrating);
	   		getActivity().sendBroadcast(intent);
		}
	}
}
