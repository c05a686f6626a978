/*
 * Asks the user for a new file name and passes the resulting path to OpenFile_Dialog.doFileTask,
 * or returns to the file browser on cancel. newInstance stores the parent folder, data type and
 * doWork code in static fields and in the fragment arguments. onCreate reloads the statics from
 * the arguments and picks the extension to append. Because the fields are static, any later call
 * to newInstance overwrites the values that every instance reads. Both button listeners write the
 * dialog's private mShowing flag through reflection: false when the name is empty, true otherwise.
 */
package com.brirolin.cerberus.cmr.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.brirolin.cerberus.cmr.R;
import com.brirolin.filesystem.DataType;
import com.brirolin.utility.Log;

import java.lang.reflect.Field;

public class CreateFile_Dialog extends DialogFragment {
	
	private static final boolean D = false;
	private static final String TAG = CreateFile_Dialog.class.getName();
	
	private EditText inputName = null;
	private View inputView;
	
	/**
	 * These are static and shared by every instance. newInstance and onCreate both overwrite them,
	 * and the button listeners read them when clicked.
	 */
	private static String mOldPath = null;
	private static DataType mDataType;
	private static int mDoWork;
	private static String suffix = null;
	private static String title = null;
	
	public static CreateFile_Dialog newInstance(String oldPath, DataType dataType, int doWork) {
		CreateFile_Dialog createFileDialog = new CreateFile_Dialog();
		mOldPath = oldPath;
		mDoWork = doWork;
		mDataType = dataType;
		Bundle args = new Bundle();
		args.putString("oldPath", oldPath);
		args.putSerializable("dataType", dataType);
		args.putInt("doWork", doWork);
		createFileDialog.setArguments(args);
		return createFileDialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The statics are reread from the arguments, which the framework restores when it
		// re-creates the fragment.
		mOldPath = getArguments().getString("oldPath");
		mDataType = (DataType) getArguments().getSerializable("dataType");
		mDoWork = getArguments().getInt("doWork");
		// Only ParamData gets an extension (".gcm"); every other type appends nothing to the typed
		// name.
		switch(mDataType) {
			case ParamData: suffix = OpenFile_Dialog.SUFFIX_NAME_PARAMETER; break;
			default: suffix = OpenFile_Dialog.sEmpty; break;
		}
		title = getResources().getString(R.string.more_save_newfile);
		super.onCreate(savedInstanceState);
	}
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		inputView = getActivity().getLayoutInflater().inflate(R.layout.filedialog_text_input, null);
		inputName = (EditText) inputView.findViewById(R.id.filedialog_input_name);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog);
		
		builder.setTitle(title);
		builder.setView(inputView);
        builder.setNegativeButton(getResources().getString(R.string.dialog_btn_cancel), 
        		new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int whichButton) {
        				try {
        					// Free to close dialog after an empty name kept it open
        					Field field = dialog.getClass().getSuperclass().getDeclaredField( "mShowing" );
        					field.setAccessible(true);
        					field.set(dialog, true);
        				} catch (Exception e) {
        					e.printStackTrace();
        				}
        				// Cancel reopens the file browser with the same data type and doWork code.
        				OpenFile_Dialog.openFile(getActivity(), mDataType, mDoWork);
        			}
        		});
        builder.setPositiveButton(getResources().getString(R.string.dialog_btn_confirmed), 
        		new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int whichButton) {
        				Log.toConsole(0, TAG, "New Path: " + mOldPath + "/" + inputName.getText().toString() + suffix);
        				String fileName = inputName.getText().toString();
        				// An empty name only sets mShowing to false, so no file task runs.
        				if (fileName.isEmpty()) {
    						// ERROR, do not close dialog
    						try {
    				            Field field = dialog.getClass().getSuperclass().getDeclaredField( "mShowing" );
    				            field.setAccessible(true);
    				            field.set(dialog, false);
    				        } catch (Exception e) {
    				            e.printStackTrace();
    				        }
    					} else {
    						// Example: folder "/x/BriroLin", input "set1" and ParamData give the
    						// name "set1.gcm" and the path "/x/BriroLin/set1.gcm".
    						fileName = inputName.getText().toString() + suffix;
    						String path = mOldPath + "/" + fileName;
    						OpenFile_Dialog.doFileTask(getActivity(), path, fileName, mDataType, mDoWork);
    						try {
	    						// Free to close dialog
				    	        Field field = dialog.getClass().getSuperclass().getDeclaredField( "mShowing" );
	    				        field.setAccessible(true);
	    				        field.set(dialog, true);
    				        } catch (Exception e) {
    				            e.printStackTrace();
    				        }
    					}
        			}        			
        		});
		
		return builder.create();
	}
}
