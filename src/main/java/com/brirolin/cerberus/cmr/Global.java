/*
 * Holds app-wide shared state and helpers that connect the stored device data to the custom UI
 * widgets and to backup files. Each setXxx method reads the widget's source string and resolves it
 * to a Param, Radio or RadioCalibrate constant with valueOf. It then reads the value or property
 * from the shared Informations object and pushes it into the widget. Backups are built as a 4-byte
 * header (device ID, two software-version bytes, data type index) followed by the parameter
 * values. Encode adds a length prefix and a SHA-1 check value, and RecoverDatas reverses this and
 * checks each header field before writing values back into Informations.
 */
package com.brirolin.cerberus.cmr;

import com.brirolin.cerberus.cmr.communication.CommunicationProcess;
import com.brirolin.cerberus.cmr.struct.Configuration;
import com.brirolin.cerberus.cmr.struct.Informations;
import com.brirolin.cerberus.cmr.struct.Param;
import com.brirolin.cerberus.cmr.struct.Property;
import com.brirolin.cerberus.cmr.struct.Radio;
import com.brirolin.cerberus.cmr.struct.RadioCalibrate;
import com.brirolin.cerberus.cmr.struct.RadioProperty;
import com.brirolin.filesystem.DataType;
import com.brirolin.filesystem.FileRecoveryState;
import com.brirolin.utility.BitConverter;
import com.brirolin.utility.Log;
import com.brirolin.view.MyRadioGroup;
import com.brirolin.view.MySeekBar;
import com.brirolin.view.MySpinner;
import com.brirolin.view.MyTextView;
import com.brirolin.view.MyToggleButton;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;

public class Global 
{		
	private static final String TAG = Global.class.getName();

	public static final String DATA_TYPE 	= "data_type";	
    /**
     * Mutable static connection state, shared by every class that reads or assigns it.
     */
    public static String connectedAddress	= null; 
    public static CommunicationProcess commProcess = null;

    // Constants	
	public static final String BROADCAST_ACTION_COMM   	= "com.brirolin.cerberus.cmr.comm";
	public static final String BROADCAST_ACTION_PARAM   = "com.brirolin.cerberus.cmr.param";
	public static final String BROADCAST_ACTION_CONFIG  = "com.brirolin.cerberus.cmr.config";
	public static final String BROADCAST_ACTION_RADIO  	= "com.brirolin.cerberus.cmr.radio";
	
	public static final String FRAGMENT_INDEX 		= "index";
	public static final String TYPE_INFO_INDEX 		= "type_info_index";
	
	public static final int DEFAULT_VALUE 		    = -1;
	public static final int SCROLL_DELAY 			= 1000;
	public static final int HANDLER_MESSAGE_SCROLL_CHANGED 		= 1;
	/**
	 * Twice SCROLL_DELAY, which is 2000 ms.
	 */
	public static final int SCROLL_CHANGED_DELAY_MILLIS	   	= SCROLL_DELAY * 2;
	public static final int HANDLER_MESSAGE_INITIAL_SCROLL_X 	= 2;
	public static final int INITIAL_SCROLL_X_DELAY_MILLIS 		= 50;
	 
	// Data
	public static final Informations Informations 	= new Informations();
	public static final Configuration Config		= new Configuration();
		
	/**
	 * One formatter shared by the text-view setters. Each caller sets its own fraction-digit limit
	 * right before formatting, because the last setting stays in effect.
	 */
	private static NumberFormat nf = NumberFormat.getInstance();


    public static void setParamTextView(MyTextView textView)
    {
    	double value = Informations.getParamDataUIValue(Param.valueOf(textView.getSource()));
    	// For example, a value of 3.14159 with 2 decimal places and unit "V" shows as "3.14V".
    	nf.setMaximumFractionDigits(textView.getDecimalPlaces());
    	textView.setText(nf.format(value) + textView.getUnit());        
    }

    public static void setParamRadioGroup(MyRadioGroup radioGroup)
    {
    	// The parameter's UI value is passed directly as the radio group's check argument.
    	radioGroup.check(Informations.getParamDataUIValue(Param.valueOf(radioGroup.getSource())));   	
    }
    
    public static void setParamSeekBar(MySeekBar seekBar)
    {
    	Property ppt = Informations.getParamDataProperty(Param.valueOf(seekBar.getSource()));
    	
    	seekBar.setMaxValue(ppt.getUIMaxValue());
    	seekBar.setMinValue(ppt.getUIMinValue());
    	seekBar.setValue(ppt.getUIValue());
	}
    
    public static void setParamSpinner(MySpinner spinner)
    {
    	spinner.setCodeAssignSelectionValue(Informations.getParamDataUIValue(Param.valueOf(spinner.getSource())));
	}
    
    public static void setParamToggleButton(MyToggleButton toggleButton)
    {   	
    	toggleButton.setValue(Informations.getParamDataUIValue(Param.valueOf(toggleButton.getSource())));
	}
    
    public static void setRadioSeekBar(MySeekBar seekBar)
    {
    	RadioProperty rppt = Informations.getRadioProperty(Radio.valueOf(seekBar.getSource()));
    	
    	seekBar.setMaxValue(rppt.getUIMaxValue());
    	seekBar.setMinValue(rppt.getUIMinValue());
    	seekBar.setValue(rppt.getUIValue());	    	
    }
    
    public static void setRadioMappingSeekBar(MySeekBar seekBar)
    {
    	// The "<source>Channel" parameter gives an index into RadioMapping, which selects the
    	// radio whose value drives this bar.
    	Radio radio = Global.Informations.RadioMapping[Global.Informations.getParamDataValue(Param.valueOf(seekBar.getSource() + "Channel"))];
    	RadioProperty rppt = Global.Informations.getRadioProperty(radio);
    	
    	if(seekBar.hasDirection())
    		seekBar.setValue(rppt.getUIValue() * Global.Informations.getParamDataUIValue(Param.valueOf(seekBar.getSource() + "Dir")));	
    	else
    		seekBar.setValue(rppt.getUIValue());
    }
    
    public static void setRadioCalibrateSeekBar(MySeekBar seekBar)
    {
    	String source = seekBar.getSource();
    	Property ppt = Global.Informations.getParamDataProperty(Param.valueOf(source + "Dir"));
    	RadioProperty rppt = Global.Informations.getRadioProperty(Radio.valueOf(source));
    	RadioProperty Min_ppt = Global.Informations.getCalibrateValueProperty(RadioCalibrate.valueOf(source + "Minimum"));
    	RadioProperty Max_ppt = Global.Informations.getCalibrateValueProperty(RadioCalibrate.valueOf(source + "Maximum"));

    	seekBar.setMaxValue(rppt.getUIMaxValue());
    	seekBar.setMinValue(rppt.getUIMinValue());
    	seekBar.setValue(rppt.getUIValue());
    	
    	// The sign of zoom times direction decides which calibration bound becomes the selection
    	// start. For example, min 10, max 90 and direction -1 with positive zoom give start -90
    	// and end -10.
    	if(rppt.zoom * ppt.getUIValue() > 0d)
    	{
    	   	seekBar.setSelectionStart(Min_ppt.getUIValue() * ppt.getUIValue());
    	   	seekBar.setSelectionEnd(Max_ppt.getUIValue() * ppt.getUIValue());
    	}
    	else
    	{
    	   	seekBar.setSelectionStart(Max_ppt.getUIValue() * ppt.getUIValue());
    	   	seekBar.setSelectionEnd(Min_ppt.getUIValue() * ppt.getUIValue());    		
    	}
    }
    /**
     * Marks the view as set when the mapped channel's value, sign-adjusted by direction if the
     * view has one, lies in (minValue, maxValue]. For example, with range 0 to 1, value 0 is not
     * set and value 1 is.
     */
    public static void setRadioSwitch(MyTextView myTextView)
    {
    	double minValue = myTextView.getMinValue();
    	double maxValue = myTextView.getMaxValue();
    	
    	Radio radio = Global.Informations.RadioMapping[Global.Informations.getParamDataValue(Param.valueOf(myTextView.getSource() + "Channel"))];
		double value = Global.Informations.getRadioUIValue(radio);
		
		if(myTextView.hasDirection()) 
			value *= Global.Informations.getParamDataUIValue(Param.valueOf(myTextView.getSource() + "Dir"));

		// Logs the range and value to the console for the "ReturnHome" source only.
		if(myTextView.getSource().equals("ReturnHome"))	Log.toConsole(0, TAG, minValue + " \t" + value + " \t" + maxValue);
		
    	if(minValue < value && value <= maxValue)
    	{
    		myTextView.setSetted(true);
    	}
    	else
    	{
    		myTextView.setSetted(false);
    	}
    }
    
    public static void setRadioSwitch(double minValue,  MyTextView myTextView, double maxValue)
    {
    }
    
    public static void setRadioTextView(MyTextView textView)
    {
    	double value = Informations.getRadioUIValue(Radio.valueOf(textView.getSource()));

    	// Radio values always show at most two fraction digits, whatever the view's own decimal
    	// setting.
    	nf.setMaximumFractionDigits(2);
    	textView.setText(nf.format(value) + textView.getUnit());
    }
    
    /**
     * Produces a 4-byte length prefix, then the data, then the SHA-1 digest of the data with one
     * 'F' byte appended. For 10 data bytes the output is 4 + 10 + 20 = 34 bytes. It returns null
     * if SHA-1 is unavailable.
     */
    private static byte[] Encode(byte[] Data)
    {
		byte[] DataLength = BitConverter.getBytes(Data.length);

    	byte[] temp = new byte[Data.length + 1];
    	
    	System.arraycopy(Data, 0, temp, 0, Data.length);
    	temp[temp.length - 1] = 'F';

    	MessageDigest messageDigest;
    	
    	try 
    	{
    		messageDigest = MessageDigest.getInstance("SHA-1");
    	} 
    	catch (NoSuchAlgorithmException Exception) 
    	{
    		Log.toConsole(3, TAG, Exception.toString());
    		return null;
    	}
    	
       	messageDigest.update(temp);
       	byte[] SHAcode = messageDigest.digest();
       	
       	byte[] bs = new byte[DataLength.length + Data.length + SHAcode.length];
      	
       	// Only four bytes of the BitConverter result are copied, and the data offset of 4 depends
       	// on that.
       	System.arraycopy(DataLength, 0, bs, 0, 4);
       	System.arraycopy(Data, 0, bs, 4, Data.length);
       	System.arraycopy(SHAcode, 0, bs, Data.length + 4, SHAcode.length);

       	return bs;
    }

    /**
     * Reverses Encode and returns the data only if the stored digest matches one recomputed the
     * same way. Otherwise it returns null. For 34 input bytes with a length field of 10, it reads
     * data from offsets 4 to 13 and treats the last 20 bytes as the digest.
     */
    private static byte[] Decode(byte[] EncryptedData)
    {
    	if(EncryptedData == null || EncryptedData.length < 4)
    		return null;
    	
    	int DataLength = BitConverter.toInt(EncryptedData);
    	
    	// Rejects a negative length or one that runs past the buffer, so the copies below stay
    	// within bounds.
    	if(DataLength < 0 || DataLength > EncryptedData.length - 4)
    		return null;
    	
		byte[] Data  = new byte[DataLength];

    	System.arraycopy(EncryptedData, 4, Data, 0, DataLength);
    	
    	byte[] SHAcode = new byte[EncryptedData.length - DataLength - 4];
    	
    	System.arraycopy(EncryptedData, Data.length + 4, SHAcode, 0, SHAcode.length);

    	// The trailing 'F' must match Encode exactly, or no digest would ever match.
    	byte[] temp = new byte[Data.length + 1];
    	
    	System.arraycopy(Data, 0, temp, 0, Data.length);
    	temp[temp.length - 1] = 'F';
    	
    	MessageDigest messageDigest;
    	
    	try 
    	{
    		messageDigest = MessageDigest.getInstance("SHA-1");
    	} 
    	catch (NoSuchAlgorithmException Exception) 
    	{
    		Log.toConsole(3, TAG, Exception.toString());
    		return null;
    	}
    	
    	messageDigest.update(temp);
    	
    	byte[] _SHAcode = messageDigest.digest();

    	// A digest of the wrong length, for example one shortened by truncation, fails just like a
    	// byte mismatch.
    	if(SHAcode.length == _SHAcode.length)
    	{
    		for(int i = 0; i < SHAcode.length; i++)
    		{
    			if(SHAcode[i] != _SHAcode[i])
    				return null;
    		}
    	}
    	else
    	{
    		return null;
    	}
    	
    	return Data;
    }
    
    /**
     * Only ParamData is supported. Any other data type returns null, and so does a failed Encode.
     */
    public static byte[] BackupDatas(DataType dataType)
    {	
    		byte[] bs = null;
    	
    		if(dataType == DataType.ParamData)
    		{    			
    			byte[] SourceData = BitConverter.getBytes(Global.Informations.getAllParamDataValue());
    	    	byte[] Data = new byte[SourceData.length + 4];
    	    	
    	    	Data[0] = Global.Informations.getDeviceID();
    	    	// Software-version parts are cast to byte, so only their low 8 bits are stored and
    	    	// later compared.
    	    	Data[1] = (byte)Global.Informations.getSwVersion()[0];
    	    	Data[2] = (byte)Global.Informations.getSwVersion()[1];
    	    	Data[3] = dataType.idx;
    	    	
    	    	System.arraycopy(SourceData, 0, Data, 4, SourceData.length);
    	    	
    	    	bs = Encode(Data);
    		}
    		
        	return bs;
    }

    /**
     * Checks run in order: digest and format, device ID, software version, then data type. The
     * first failure decides the returned state.
     */
    public static FileRecoveryState RecoverDatas(DataType dataType, byte[] EncryptedData)
    {
    	FileRecoveryState state = null;	
    	
    	byte[] Data = Decode(EncryptedData);
    	
    	if(Data == null || Data.length < 4)
    	{
    		state = FileRecoveryState.FileFormatFailed;
    	}
    	else
    	{
    		if(Data[0] != Informations.getDeviceID())
    		{
    			state = FileRecoveryState.UnSupportedDevice;
    		}
    		else if(Data[1] != (byte)Global.Informations.getSwVersion()[0] || Data[2] != (byte)Global.Informations.getSwVersion()[1])
    		{
    			state = FileRecoveryState.UnSupportedVersion;
    		}
    		else if(Data[3] != dataType.idx)
    		{
    			state = FileRecoveryState.DataTypeFailed;
    		}
    		else
    		{
    			byte[] RecoveryData = new byte[Data.length - 4];
    			System.arraycopy(Data, 4, RecoveryData, 0, Data.length - 4);
    			
    			if(dataType == DataType.ParamData)
    			{  
        			// The payload after the 4-byte header is read as shorts. If Informations
        			// rejects it, the result is a format failure.
        			state = Global.Informations.setAllParamDataValue(BitConverter.toShorts(RecoveryData)) ? FileRecoveryState.RecoverySuccess : FileRecoveryState.FileFormatFailed;
    			}
    			else
    			{
    	    		state = FileRecoveryState.DataTypeFailed;
    			}
    		}
    	}
    	
    	return state;
    }    
}
