/*
 * Browses a folder tree under sRoot on external storage, lists subfolders and matching files, and
 * runs a load or save through doFileTask when a file is picked. openFile checks the storage state
 * and shows the dialog. newInstance fills the icon map, stores the data type and doWork code, and
 * creates the app's data folder; onCreate then picks the extension filter and title. Clicks
 * handled by onItemClick move the static path and call refreshFileList, which rebuilds the static
 * list behind the ListView. With doWork 2 a new-file button opens CreateFile_Dialog on the current
 * path; in doFileTask, doWork 1 loads and any other value saves.
 */
package com.brirolin.cerberus.cmr.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.brirolin.cerberus.cmr.Global;
import com.brirolin.cerberus.cmr.R;
import com.brirolin.cerberus.cmr.struct.Param;
import com.brirolin.filesystem.DataType;
import com.brirolin.filesystem.FileManager;
import com.brirolin.filesystem.FileRecoveryState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenFile_Dialog extends DialogFragment implements AdapterView.OnItemClickListener {
	
    /**
     * This is computed once at class load from the external storage directory, and onItemClick
     * keeps browsing at or below it.
     */
    public final static String sRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BriroLin";
	public final static String sEmpty = "";
	public final static String SUFFIX_NAME_PARAMETER = ".gcm";
	public final static String sParent = "Back";
	public final static String sFolder = "/";
	
	private final static String rootFolder = "BriroLin";
	private final static String subFolder = "Cerberus CM-R";
	private final static String TAG = OpenFile_Dialog.class.getName();

	/**
	 * Icon ids are keyed by entry kind: sRoot, sParent, sFolder, sEmpty for files without an
	 * extension, and lower-case extensions such as "gcm".
	 */
	private static Map<String, Integer> images = new HashMap<String, Integer>();
	
	private ListView listView = null;
	/**
	 * These static rows each hold "name", "path" and "img". onItemClick indexes them by list
	 * position, so they must match the adapter's data.
	 */
	private static List<Map<String, Object>> list = null;
	/**
	 * Because it is static and newInstance does not reset it, a dialog opened later starts in the
	 * folder the previous one was left in.
	 */
	private static String path = sRoot;

	private static DataType mDataType;
	private static int mDoWork;
	/**
	 * The filter holds ".ext;" entries. onCreate leaves it unchanged for types other than
	 * ParamData; it is null until a ParamData dialog sets it, and null lets every file through.
	 */
	private static String suffix = null;
	private static String title = null;
	
    public static OpenFile_Dialog newInstance(DataType dataType, int doWork) {
        
    	OpenFile_Dialog openFileDialog = new OpenFile_Dialog();
    	
    	images.put(sRoot, R.drawable.file_root);
    	images.put(sParent, R.drawable.file_folder_back);
    	images.put(sFolder, R.drawable.file_folder);
    	images.put(sEmpty, R.drawable.file_root);
    	// The dot is dropped because getSuffix returns extensions without it.
    	images.put(SUFFIX_NAME_PARAMETER.substring(1), android.R.drawable.ic_menu_save);
    	
    	mDoWork = doWork;
    	mDataType = dataType;
    	Bundle args = new Bundle();
    	args.putSerializable("dataType", dataType);
    	args.putInt("doWork", doWork);
    	openFileDialog.setArguments(args);

    	// Creates sRoot and the app subfolder if they are missing; the result of mkdirs is
    	// ignored.
    	File dataFolder = new File(sRoot + "/" + subFolder);
    	dataFolder.mkdirs();
    	
        return openFileDialog;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	mDataType = (DataType) getArguments().getSerializable("dataType");
    	mDoWork = getArguments().getInt("doWork");
    	// The trailing ";" lets refreshFileList match ".ext;" exactly, so a shorter extension such
    	// as ".gc" does not match ".gcm".
    	if (mDataType == DataType.ParamData) {
    		suffix = SUFFIX_NAME_PARAMETER + ";";
    		// 2: save to file
    		if (mDoWork == 2) {
    			title = getResources().getString(R.string.more_save);
    		} else {
    			title = getResources().getString(R.string.more_load);
    		}
    	}
    	super.onCreate(savedInstanceState);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
        listView = new ListView(getActivity());
        listView.setOnItemClickListener(this);
        
        refreshFileList(listView);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.FileDialogStyle);
        
        builder.setTitle(title);
        builder.setView(listView);
        builder.setNegativeButton(getResources().getString(R.string.dialog_btn_cancel), null);
        
        // Only save mode (doWork 2) offers creating a new file in the folder currently shown.
        if (mDoWork == 2) {
        	builder.setPositiveButton(getResources().getString(R.string.more_save_newfile), 
            		new DialogInterface.OnClickListener() {
            
            			public void onClick(DialogInterface dialog, int whichButton) {
            				createFile(path, mDataType, mDoWork);
            			}
            		});
        }
        return builder.create();
    }

    /**
     * The position indexes the static list from the last successful refreshFileList. Picking a
     * file runs the task and closes the dialog without refreshing.
     */
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        String pt = (String) list.get(position).get("path");
        String fn = (String) list.get(position).get("name");
        
        // Root and Back both move up. The Root row's path is sRoot, whose parent is the storage
        // directory, so path resets to sRoot. The Back row's path is the current folder, so sRoot
        // + "/Cerberus CM-R/a" becomes sRoot + "/Cerberus CM-R". Any parent equal to the storage
        // directory is clamped to sRoot.
        if (fn.equals(sRoot) || fn.equals(sParent)) {

        	File fl = new File(pt);
        	String ppt = fl.getParent();
    		Log.d(TAG, "Select: " + ppt);
        	
            if (fl.getPath().equalsIgnoreCase(Environment.getExternalStorageDirectory().getPath())) {        
                path = sRoot;
            } else {
                if (!ppt.equalsIgnoreCase(Environment.getExternalStorageDirectory().getPath())) {
                    path = ppt;
                } else {               
                    path = sRoot;
                }
            }
        } else  {
            File fl = new File(pt);
            if (fl.isFile()) {
            	doFileTask(getActivity(), pt, fn, mDataType, mDoWork);
                dismiss();
                return;
            }
            // A folder row becomes the current folder; an entry that is neither a file nor a
            // folder just refreshes.
            if (fl.isDirectory()) {
            	path = pt;
            }
        }

        refreshFileList(listView);
    }
    
    /**
     * The text after the last dot is returned as is: "Set1.GCM" gives "GCM" and "a.b.gcm" gives
     * "gcm". A name without a dot, or ending in one, gives an empty string.
     */
    private String getSuffix(String filename) {
        int dix = filename.lastIndexOf('.');
        return ((dix < 0) ? sEmpty : filename.substring(dix + 1));
    }

    /**
     * Unknown keys fall back to the folder icon, and the method returns 0 only if neither key is
     * present.
     */
    private int getImageId(String key) {
        int i = 0;
        if (images != null) {
	        if (images.containsKey(key)) i = images.get(key);
	        else if (images.containsKey(sFolder)) i = images.get(sFolder);
        }
        return i;
    }

    /**
     * Returns the number of entries read from the directory, not the rows shown. It returns -1
     * after a toast when listFiles gives null (an unreadable path or not a directory); the list
     * and adapter then stay as they were.
     */
    private int refreshFileList(ListView listView) {
        File[] files = null;
    	try {
        	files = new File(path).listFiles();
        } catch (Exception e) {
        }
    	
    	if (files == null) {
    		Log.e(TAG, "Access File Error!");
    		Toast.makeText(
    				getActivity().getApplicationContext(), 
    				getResources().getString(R.string.home_file_toast_wrongaccess), 
    				Toast.LENGTH_SHORT).show();
    		return -1;
    	}

        if (list != null) {
            list.clear();
        } else {
            list = new ArrayList<Map<String, Object>>(files.length);
        }

        ArrayList<Map<String, Object>> lfolders = new ArrayList<Map<String, Object>>();
        ArrayList<Map<String, Object>> lfiles = new ArrayList<Map<String, Object>>();

        // Outside sRoot, the Root and Back rows come before folders and files.
        if (!path.equals(sRoot)) {
            Map<String, Object> map;
           
            map = new HashMap<String, Object>();
            map.put("name", sRoot);
            map.put("path", sRoot);
            map.put("img", getImageId(sRoot));
            list.add(map);

            map = new HashMap<String, Object>();
            map.put("name", sParent);
            map.put("path", path);
            map.put("img", getImageId(sParent));
            list.add(map);
        }

        for (File file : files) {
            // Folders whose contents cannot be listed are left out.
            if (file.isDirectory() && (file.listFiles() != null)) {
                Map<String, Object> map;
                map = new HashMap<String, Object>();
                map.put("name", file.getName());
                map.put("path", file.getPath());
                map.put("img", getImageId(sFolder));
                lfolders.add(map);
            } else if (file.isFile()) {
            	String sf = getSuffix(file.getName()).toLowerCase();
                // With filter ".gcm;", "Set1.GCM" gives ".gcm;" and is shown. "notes.txt" gives
                // ".txt;", and a name without an extension gives an empty suffix, so both are
                // hidden.
                if (suffix == null || suffix.length() == 0 || (sf.length() > 0 && (suffix.indexOf("." + sf + ";") >= 0))) {
	                Map<String, Object> map;
	                map = new HashMap<String, Object>();
	                map.put("name", file.getName());
	                map.put("path", file.getPath());
	                map.put("img", getImageId(sf));
	                lfiles.add(map);
                }
            }
        }
        // Folders come before files; within each group the order is whatever listFiles returned.
        list.addAll(lfolders);
        list.addAll(lfiles);

        // The keys map in order onto the item layout's image, name and path views.
        String[] from = { "img", "name", "path" };
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), list, R.layout.filedialog_item, from,
            new int[] { R.id.filedialog_item_image, R.id.filedialog_item_name, R.id.filedialog_item_path });

        listView.setAdapter(adapter);
        return files.length;
    }
    
    public static void openFile(Context context, DataType dataType, int doWork) {
    	
    	String state = Environment.getExternalStorageState();
    	// Both mounted and mounted read-only pass; any other state shows a toast and opens
    	// nothing.
    	if (!Environment.MEDIA_MOUNTED.equals(state) && 
    		!Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
    		Toast.makeText(
    				context.getApplicationContext(), 
    				context.getString(R.string.home_file_toast_wrongaccess), 
    				Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
        android.app.DialogFragment df = OpenFile_Dialog.newInstance(dataType, doWork);
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException.
        df.show(((Activity)context).getFragmentManager(), "Open_File_Dialog");
    }
    
    public void createFile(String oldPath, DataType dataType, int doWork) {
    	DialogFragment df = CreateFile_Dialog.newInstance(oldPath, dataType, doWork);
        df.show(getFragmentManager(), "Create_File_Dialog");
    }

    public static void doFileTask(Context context, String path, String fileName, DataType dataType, int doWork) {
    	Log.d(TAG, "File path: " + path + "\nFile name: " + fileName);
		
    	Context applicationContext = context.getApplicationContext();
    	FileManager fileManager = new FileManager(applicationContext);
		// Nothing is read or written unless CheckPermission allows this doWork code.
		if (fileManager.CheckPermission(doWork)) {
			// 1: load from file
			if (doWork == 1) {
		    	byte EncryptedData[] = fileManager.ReadFile(path);
				FileRecoveryState recoveryState = Global.RecoverDatas(dataType, EncryptedData);
				// The format check is a bitwise test on idx, so any state sharing
				// FileFormatFailed's bits counts as a format error and is checked before the
				// version case.
				if ((recoveryState.idx & FileRecoveryState.FileFormatFailed.idx) != 0) {
    	        	Toast.makeText(applicationContext,
    	        		applicationContext.getResources().getString(R.string.more_load_errformat),
    	        		Toast.LENGTH_SHORT).show();
    			} else if (recoveryState == FileRecoveryState.UnSupportedVersion) {
    				Toast.makeText(applicationContext,
    	        		applicationContext.getResources().getString(R.string.more_load_errversion),
    	        		Toast.LENGTH_SHORT).show();
    			} else {
                    // When connected, updateAllParamData runs before askAllParamData. The success
                    // toast and the Param.Length broadcast follow either way.
                    if (Global.Config.getOnConnected()) {
                    	Global.commProcess.updateAllParamData();
                    	Global.commProcess.askAllParamData();
                    }
				
    	        	Toast.makeText(applicationContext,
    	        		applicationContext.getResources().getString(R.string.more_load_success),
    	        		Toast.LENGTH_SHORT).show();
    			
    	        	Intent intent = new Intent(Global.BROADCAST_ACTION_PARAM);
    	        	intent.putExtra("Param", Param.Length);
		
					applicationContext.sendBroadcast(intent);
				}
		    } else {
		    	// In save mode the broadcast goes out before the backup is written, whatever the
		    	// outcome of the write.
		    	if (Global.Config.getOnConnected()) Global.commProcess.askAllParamData();
    	        
		    	Intent intent = new Intent(Global.BROADCAST_ACTION_PARAM);
		        intent.putExtra("Param", Param.Length);

				applicationContext.sendBroadcast(intent);
				
		    	byte EncryptedData[] = Global.BackupDatas(dataType);
				if (fileManager.WriteFile(path, EncryptedData)) {
					Toast.makeText(applicationContext,
						applicationContext.getResources().getString(R.string.more_save_success), 
						Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(applicationContext,
						applicationContext.getResources().getString(R.string.more_save_failed), 
						Toast.LENGTH_SHORT).show();
				}
		    }
		} else {
			Toast.makeText(applicationContext,
				applicationContext.getResources().getString(R.string.home_file_toast_wrongaccess), 
				Toast.LENGTH_SHORT).show();
		}
    }
}
