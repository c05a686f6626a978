/*
 * Runs request/reply exchanges with a device over the shared Communicator. Each method sends one
 * Command, sometimes with a payload built by BitConverter, and then checks the reply's length and,
 * for most commands, whether its single byte equals Response.Accept.idx. Identity, radio,
 * calibration and parameter values read back are stored in Global.Informations, and parameter
 * writes take their values from there. backupParamData and recoverParamData use the private encode
 * and decode to wrap the raw parameter block with a length prefix and a SHA-1 digest. After a
 * successful restore, all parameters are read back again.
 */
package com.brirolin.cerberus.cmr.communication;

import android.content.Context;
import android.content.Intent;

import com.brirolin.cerberus.cmr.Global;
import com.brirolin.cerberus.cmr.struct.Param;
import com.brirolin.communication.BootState;
import com.brirolin.communication.Calibrate;
import com.brirolin.communication.Command;
import com.brirolin.communication.Communicator;
import com.brirolin.communication.MotorTest;
import com.brirolin.communication.Response;
import com.brirolin.utility.BitConverter;
import com.brirolin.utility.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommunicationProcess {
    private static final String TAG = CommunicationProcess.class.getName();
    /**
     * Every exchange goes through this channel. SendReset closes it when the device accepts.
     */
    private Communicator comm;
    /**
     * Used only to send the parameter broadcast in askAllParamData.
     */
    private Context context;

    public CommunicationProcess(Context context, Communicator comm) {
        this.context = context;
        this.comm = comm;
    }

    /**
     * Only a reply of exactly one byte is parsed; a null or wrong-length reply maps to
     * BootState.NULL.
     */
    public BootState AskBootState() {
        final byte[] rData = comm.CMD(Command.AskBootState);

        return (rData != null && rData.length == 1) ? BootState.parse(rData[0]) : BootState.NULL;
    }

    public boolean AskVersion() {
        final byte[] rData = comm.CMD(Command.AskAppVersion);
        boolean rBool = true;

        if (rData != null && rData.length == 4) {
            // The first two version parts widen signed bytes, so a byte such as 0x80 becomes -128.
            // The third part comes from BitConverter.toShort over the same array.
            Global.Informations.setFwVersion(new int[]{rData[3], rData[2], BitConverter.toShort(rData)});
        } else {
            rBool = false;
        }

        return rBool;
    }

    /**
     * Returns a tri-state result: null when the reply is missing or not one byte, false when the
     * device rejects, true when it accepts.
     */
    public Boolean SendReset(BootState bootState) {
        final byte[] tData = new byte[]{bootState.idx};
        final byte[] rData = comm.CMD(Command.SendReset, tData);


        Boolean rBool = null;

        if (rData != null && rData.length == 1) {

            if (rData[0] == Response.Accept.idx) {
                rBool = true;
                // The link is closed only on acceptance, so a true result leaves comm closed for
                // any later call on this instance.
                comm.close();
            } else {
                rBool = false;
                Log.toConsole(3, TAG, "Failed for Reset To " + bootState + "; at Brirolin.GA58.CommunicationProcess.SendReset");
            }
        }

        return rBool;
    }


    public boolean askBluetoothMAC() {
        final byte[] rData = comm.CMD(Command.AskBluetoothMAC);

        boolean r = true;
        if (rData != null && rData.length == 6) {
            // The reply is stored in reverse order: a reply of 01 02 03 04 05 06 is stored as 06
            // 05 04 03 02 01.
            Global.Informations.MacAddress = new byte[]{rData[5], rData[4], rData[3], rData[2], rData[1], rData[0]};
        } else
            r = false;

        return r;
    }

    public boolean askSerialNumber() {
        final byte[] rData = comm.CMD(Command.AskSerialNumber);

        boolean r = true;

        if (rData != null && rData.length == 8) {
            // Unlike the MAC, the serial number keeps the reply's byte order.
            Global.Informations.SerialNumber = new byte[]{rData[0], rData[1], rData[2], rData[3], rData[4], rData[5], rData[6], rData[7]};
        } else
            r = false;

        return r;
    }

    public boolean setBinarySize(int size) {
        final byte[] tData = BitConverter.getBytes(size);
        final byte[] rData = comm.CMD(Command.SetBinarySize, tData);

        boolean r = true;

        // This check only logs a bad length. The next check sets the result, so a bad reply
        // produces two log lines.
        if (rData == null || rData.length != 1)
            Log.toConsole(3, TAG, "Return Data Length Failed : " + (rData == null ? 0 : rData.length) + " ; at Brirolin.GA58.CommunicationProcess.AskPacketSize");

        if (rData == null || rData.length != 1 || rData[0] != Response.Accept.idx) {
            Log.toConsole(3, TAG, "Failed to set Binary Size; at Brirolin.GA58.CommunicationProcess.SetBinarySize");
            r = false;
        }

        return r;
    }

    /**
     * Returns 0 when the reply is missing or not two bytes, so a device-reported size of 0 cannot
     * be told apart from a failure.
     */
    public short askPacketSize() {
        final byte[] rData = comm.CMD(Command.AskPacketSize);
        if (rData == null || rData.length != 2) {
            Log.toConsole(3, TAG, "Return Data Length Failed : " + (rData == null ? 0 : rData.length) + " ; at Brirolin.GA58.CommunicationProcess.AskPacketSize");
            return 0;
        }
        return BitConverter.toShort(rData);
    }

    /**
     * Resends the same slice of tdata up to three times, but only while the device answers with a
     * non-accept byte. For example, reject, reject, accept returns true on the third send, while
     * three rejects return false and log once.
     */
    public boolean sendBinary(byte[] tdata, int offset, int count) {
        final int maxRetry = 3;
        boolean r = true;

        for (int i = 0; i < maxRetry; i++) {
            final byte[] rData = comm.CMD(Command.SendBinary, tdata, offset, count);

            // A missing or wrong-length reply ends the retries at once, without trying again.
            if (rData == null || rData.length != 1) {
                Log.toConsole(3, TAG, "Return Data Length Failed : " + (rData == null ? 0 : rData.length) + " ; at Brirolin.GA58.CommunicationProcess.SendBinary");
                r = false;
                return r;
            }

            if (rData[0] == Response.Accept.idx) {
                r = true;
                break;
            } else
                r = false;
        }

        if (!r) Log.toConsole(3, TAG, "Failed to send firmware birary data; at Brirolin.GA58.CommunicationProcess.SendBinary");

        return r;
    }

    /**
     * Returns null when the reply is missing or not one byte; otherwise returns whether that byte
     * equals Accept.
     */
    public Boolean AskParameterError() {
        final byte[] data = comm.CMD(Command.AskParameterError);

        Boolean r = null;

        if (data != null && data.length == 1) {
            if (data[0] == Response.Accept.idx)
                r = true;
            else
                r = false;
        }

        return r;
    }

    /**
     * Uses the same tri-state convention as SendReset: null for no usable reply, false for a
     * rejection, true for acceptance.
     */
    public Boolean sendFactoryReset() {
        final byte[] rData = comm.CMD(Command.SendFactoryReset);

        Boolean b = null;

        if (rData != null && rData.length == 1) {

            if (rData[0] == Response.Accept.idx)
                b = true;
            else {
                b = false;
                Log.toConsole(3, TAG, "Failed for Factory Reset; at Brirolin.CommunicationProcess.sendReset");
            }
        }

        return b;
    }

    public Boolean setBluetoothName(String name) {
        byte[] tData;

        try {
            // Java requires every platform to support US-ASCII, so the catch that returns null is
            // not expected to run.
            tData = name.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        final byte[] rData = comm.CMD(Command.setBluetoothName, tData);
        Boolean r = null;
        if (rData != null && rData.length == 1) {
            if (rData[0] == Response.Accept.idx)
                r = true;
            else {
                r = false;
                Log.toConsole(3, TAG, "Failed To SetBluetoothName : " + name + "; at Brirolin.CommunicationProcess.SetBluetoothName");
            }
        }


        return r;
    }

    /**
     * The int is encoded with BitConverter.getBytes before sending. The byte[] overload below
     * sends the caller's bytes unchanged.
     */
    public Boolean setPassword(int password) {
        final byte[] tData = BitConverter.getBytes(password);
        final byte[] rData = comm.CMD(Command.SetPassword, tData);

        Boolean r = null;
        if (rData != null && rData.length == 1) {
            if (rData[0] == Response.Accept.idx)
                r = true;
            else {
                r = false;
                Log.toConsole(3, TAG, "Failed To SetPassword; at Brirolin.CommunicationProcess.SetPassword");
            }
        }


        return r;
    }

    public Boolean setPassword(byte[] password) {
        final byte[] rData = comm.CMD(Command.SetPassword, password);

        Boolean r = null;
        if (rData != null && rData.length == 1) {
            if (rData[0] == Response.Accept.idx)
                r = true;
            else {
                r = false;
                Log.toConsole(3, TAG, "Failed To SetPassword : " + password + "; at Brirolin.CommunicationProcess.SetPassword");
            }
        }


        return r;
    }

    /**
     * Uses the same tri-state result as setPassword: null when no one-byte reply arrives.
     */
    public Boolean checkPassword(int password) {
        final byte[] tData = BitConverter.getBytes(password);
        final byte[] rData = comm.CMD(Command.CheckPassword, tData);

        Boolean r = null;
        if (rData != null && rData.length == 1) {
            if (rData[0] == Response.Accept.idx)
                r = true;
            else {
                r = false;
                Log.toConsole(3, TAG, "Failed To CheckPassword; at Brirolin.CommunicationProcess.CheckPassword");
            }
        }
        return r;
    }

    public Boolean checkPassword(byte[] password) {
        final byte[] rData = comm.CMD(Command.CheckPassword, password);

        Boolean r = null;
        if (rData != null && rData.length == 1) {
            if (rData[0] == Response.Accept.idx)
                r = true;
            else {
                r = false;
                Log.toConsole(3, TAG, "Failed To CheckPassword : " + password + "; at Brirolin.CommunicationProcess.CheckPassword");
            }
        }


        return r;
    }

    public boolean askRadios() {
        // The payload is two bytes: the source ID and then the current Page from
        // Global.Informations.
        final byte[] rData = comm.CMD(Command.AskRadio, new byte[]{Global.Informations.getSourceID(), Global.Informations.Page});

        boolean r = false;
        if (rData != null) {
            // The reply is read as shorts and must contain exactly getRadioLength values. The log
            // reports the byte length, not the short count.
            final short[] sData = BitConverter.toShorts(rData);

            if (sData.length != Global.Informations.getRadioLength())
                Log.toConsole(3, TAG, "Return Data Length Failed : " + rData.length + " ; at Brirolin.CommunicationProcess.askRadios");
            else
                r = Global.Informations.setAllRadioValue(sData);
        }

        // A null reply returns false without logging. On success, the result is whatever
        // setAllRadioValue returns.
        return r;
    }

    // Packs the data as [4-byte length][data][SHA-1 of the data followed by 'F']
    private byte[] encode(byte[] SourceData) {
        // The layout is length, data, digest. For example, 3 data bytes give 4 + 3 + 20 = 27
        // bytes, since a SHA-1 digest is 20 bytes.
        byte[] DataLength = BitConverter.getBytes(SourceData.length);
        byte[] temp = new byte[SourceData.length + 1];
        System.arraycopy(SourceData, 0, temp, 0, SourceData.length);
        // The trailing 'F' is part of the hashed input only and is not stored in the output.
        temp[temp.length - 1] = 'F';

        MessageDigest sha = null;
        try {
            sha = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        byte[] SHAcode = sha.digest(temp);

        byte[] EncryptedData = new byte[DataLength.length + SourceData.length + SHAcode.length];

        System.arraycopy(DataLength, 0, EncryptedData, 0, 4);
        System.arraycopy(SourceData, 0, EncryptedData, 0 + 4, SourceData.length);
        System.arraycopy(SHAcode, 0, EncryptedData, SourceData.length + 4, SHAcode.length);

        return EncryptedData;
    }

    // Unpacks data made by encode; returns null if the stored hash does not match
    private byte[] decode(byte[] EncryptedData) {
        // The data length comes from the first four bytes. Whatever follows length + 4 is treated
        // as the digest.
        int DataLength = BitConverter.toInt(EncryptedData);

        byte[] RecoveryData = new byte[DataLength];
        System.arraycopy(EncryptedData, 4, RecoveryData, 0, RecoveryData.length);

        // Extra or missing trailing bytes change this length, so the size comparison below rejects
        // the input.
        byte[] SHAcode = new byte[EncryptedData.length - DataLength - 4];
        System.arraycopy(EncryptedData, RecoveryData.length + 4, SHAcode, 0, SHAcode.length);

        // Rebuilds the same data-plus-'F' input that encode hashed, so an unchanged block
        // reproduces the stored digest.
        byte[] _temp = new byte[RecoveryData.length + 1];
        System.arraycopy(RecoveryData, 0, _temp, 0, RecoveryData.length);
        _temp[_temp.length - 1] = 'F';

        MessageDigest sha = null;
        try {
            sha = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        byte[] _SHAcode = sha.digest(_temp);

        // Any difference in length or in a single byte returns null, which recoverParamData treats
        // as failure.
        if (SHAcode.length == _SHAcode.length) {
            for (int i = 0; i < SHAcode.length; i++)
                if (SHAcode[i] != _SHAcode[i]) return null;
        } else return null;

        return RecoveryData;
    }

    public boolean askAllParamData() {
        final byte[] rData = comm.CMD(Command.AskParameters);
        boolean r = false;

        if (rData != null) {
            // The reply must hold exactly getParamLength shorts; a null reply returns false with
            // no log.
            final short[] sData = BitConverter.toShorts(rData);
            if (sData.length != Global.Informations.getParamLength())
                Log.toConsole(3, TAG, "Return Data Length Failed : " + rData.length + " ; at Brirolin.CommunicationProcess.AskParameters");
            else {
                // The broadcast carries Param.Length under the "Param" key. It is sent before the
                // values are stored and whether or not setAllParamDataValue then succeeds.
                Intent intent = new Intent(Global.BROADCAST_ACTION_PARAM);
                intent.putExtra("Param", Param.Length);
                context.sendBroadcast(intent);
                r = Global.Informations.setAllParamDataValue(BitConverter.toShorts(rData));
            }
        }

        return r;
    }

    public boolean updateAllParamData() {
        // Sends every parameter value currently held in Global.Informations. Those values must be
        // up to date before this call.
        final short[] data = Global.Informations.getAllParamDataValue();
        final byte[] tData = BitConverter.getBytes(data);
        final byte[] rData = comm.CMD(Command.UpdateParameters, tData);
        boolean r = false;

        // A null reply returns false silently. A wrong length or a non-accept byte returns false
        // and is logged, with the device's code shown for a rejection.
        if (rData != null) {
            if (rData.length != 1)
                Log.toConsole(3, TAG, "Return Data Length Failed : " + rData.length + " ; at Brirolin.CommunicationProcess.UpdateParameters");

            else if (rData[0] == Response.Accept.idx) r = true;
            else
                Log.toConsole(3, TAG, "Error code = " + rData[0] + ". at Brirolin.CommunicationProcess.UpdateParameters");
        }

        return r;
    }

    public boolean updateParamData(Param param) {
        // The payload is two shorts, the parameter index followed by its value from
        // Global.Informations, so the new value must be stored there first.
        short[] tData = new short[]{(short) param.idx, Global.Informations.getParamDataValue(param)};
        byte[] rData = comm.CMD(Command.UpdateParameter, BitConverter.getBytes(tData));
        boolean r = false;

        if (rData != null) {
            if (rData.length != 1)
                Log.toConsole(3, TAG, "Return Data Length Failed : " + rData.length + " ; at Brirolin.CommunicationProcess.UpdateParameter");
            else if (rData[0] == Response.Accept.idx) r = true;
            else
                Log.toConsole(3, TAG, "Error code = " + rData[0] + "; at Brirolin.CommunicationProcess.UpdateParameter");
        }

        return r;
    }

    public byte[] backupParamData() {
        byte[] Data = comm.CMD(Command.AskParameters);
        // The raw AskParameters reply is wrapped as it is, with no length check against
        // getParamLength.
        return (Data == null) ? null : encode(Data);
    }

    public boolean recoverParamData(byte[] EncryptedData) {
        // If the digest does not match, nothing is sent and false is returned.
        final byte[] Data = decode(EncryptedData);
        if (Data == null) return false;
        final byte[] rData = comm.CMD(Command.UpdateParameters, Data);

        // After the device accepts the write, all parameters are read back so Global.Informations
        // matches the device. The result then depends on that read.
        if (rData == null || rData.length != 1 || rData[0] != Response.Accept.idx) return false;
        else
            return askAllParamData();
    }

    /**
     * Returns null when the reply is missing or not one byte, false on a rejection, and true on
     * acceptance.
     */
    public Boolean sendBinding() {
        final byte[] rData = comm.CMD(Command.SendBinding);

        Boolean r = null;
        if (rData != null && rData.length == 1) {
            if (rData[0] == Response.Accept.idx)
                r = true;
            else {
                r = false;
                Log.toConsole(3, TAG, "Failed To sendBinding ; at Brirolin.CommunicationProcess.sendBinding");
            }
        }

        return r;
    }


    /**
     * Uses the same tri-state result as sendBinding, logging only when the device rejects.
     */
    public Boolean sendCustomFailSafe() {
        final byte[] rData = comm.CMD(Command.SendCustomFailSafe);

        Boolean r = null;
        if (rData != null && rData.length == 1) {
            if (rData[0] == Response.Accept.idx)
                r = true;
            else {
                r = false;
                Log.toConsole(3, TAG, "Failed To sendCustomFailSafe ; at Brirolin.CommunicationProcess.sendCustomFailSafe");
            }
        }

        return r;
    }

    /**
     * Sends the calibration state's idx as one byte. A missing or wrong-length reply returns false
     * without logging.
     */
    public boolean sendRadioCalibrate(Calibrate CalibrateState) {
        final byte[] tData = {CalibrateState.idx};
        final byte[] rData = comm.CMD(Command.SendRadioCalibrate, tData);

        boolean r = false;
        if (rData != null && rData.length == 1) {
            if (rData[0] == Response.Accept.idx)
                r = true;
            else {
                r = false;
                Log.toConsole(3, TAG, "Failed to " + CalibrateState + " Calibrate; at Brirolin.CommunicationProcess.sendRadioCalibrate");
            }
        }

        return r;
    }

    public boolean askCalibrateValue() {
        final byte[] rData = comm.CMD(Command.AskCalibrateValue);
        boolean r = false;

        if (rData != null) {
            // As in askRadios, the reply is read as shorts and must contain exactly
            // getRadioCalibrateLength values before SetAllCalibrateValue stores them.
            final short[] sData = BitConverter.toShorts(rData);
            if (sData.length != Global.Informations.getRadioCalibrateLength()) {
                Log.toConsole(3, TAG, "Return Data Length Failed : " + rData.length + " ; at Brirolin.CommunicationProcess.askCalibrateValue");
            } else
                r = Global.Informations.SetAllCalibrateValue(sData);
        }

        return r;
    }

    public boolean sendMotorTest(MotorTest motorTestState, byte motorNo) {
        // The payload is the test state's idx followed by the motor number.
        final byte[] tData = new byte[]{motorTestState.idx, motorNo};
        final byte[] rData = comm.CMD(Command.SendMotorTest, tData);
        boolean r = true;

        // Starts from true but falls to false for a missing or wrong-length reply as well as for a
        // rejection. Only a rejection is logged.
        if (rData != null && rData.length == 1) {
            if (rData[0] != Response.Accept.idx) {
                r = false;
                Log.toConsole(3, TAG, "Failed to SendMotorTest; at Brirolin.cerberus.cmr.CommunicationProcess.sendMotorTest");
            }
        } else
            r = false;

        return r;
    }

    public boolean sendVoltageCalibrate(float voltage) {
        // The voltage is sent as the bytes of a one-element float array produced by BitConverter.
        final byte[] tData = BitConverter.getBytes(new float[]{voltage});
        final byte[] rData = comm.CMD(Command.SendVoltageCalibrate, tData);
        boolean r = true;

        if (rData != null && rData.length == 1) {
            if (rData[0] != Response.Accept.idx) {
                r = false;
                Log.toConsole(3, TAG, "Failed to SendVoltageCalibrate; at Brirolin.cerberus.cmr.CommunicationProcess.sendVoltageCalibrate");
            }
        } else
            r = false;

        return r;
    }

    /**
     * Sends the gyro calibration state as one byte and returns true only for a one-byte Accept
     * reply.
     */
    public boolean sendGyroCalibrate(Calibrate calibrate) {
        final byte[] tData = new byte[]{calibrate.idx};
        final byte[] rData = comm.CMD(Command.SendGyroCalibrate, tData);
        boolean r = true;

        if (rData != null && rData.length == 1) {
            if (rData[0] != Response.Accept.idx) {
                r = false;
                Log.toConsole(3, TAG, "Failed to SendGyroCalibrate; at Brirolin.cerberus.cmr.CommunicationProcess.sendGyroCalibrate");
            }
        } else
            r = false;

        return r;

    }
}
