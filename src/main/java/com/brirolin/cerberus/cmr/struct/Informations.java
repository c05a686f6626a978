/*
 * Keeps the in-memory model of one device: identification constants, version arrays, and three
 * tables of Property and RadioProperty entries, where slot i of a table belongs to the enum
 * constant whose idx is i. The constructor fills every table slot it knows and then builds
 * RadioMapping, which runs from channel number to Radio. Callers use the enum-keyed accessors to
 * read or write one entry. To replace a whole table, they call a setAll method, which accepts only
 * an array whose length equals that enum's Length index. Slots the constructor never assigns stay
 * null, and the bulk read, write and clear loops skip them.
 */
package com.brirolin.cerberus.cmr.struct;

import com.brirolin.utility.Log;

/**
 * GA58軟體資訊
 */
public class Informations {

    /**
     * Serves as the log tag when a setAll method rejects an array of the wrong length.
     */
    private static final String TAG = Informations.class.getName();
    /**
     * getUsbID returns this same array rather than a copy, and no setter replaces it.
     */
    private String[] UsbID = {"USB\\\\VID_2A74&PID_4791"};
    /**
     * DeviceID and SourceID have getters only, so they keep these values for the life of the
     * object.
     */
    private byte DeviceID = (byte) 0x91;
    /**
     * MacAddress and SerialNumber are public and nothing in this class writes them after
     * initialization, so any other contents come from outside code.
     */
    public byte[] MacAddress = {0, 0, 0, 0, 0x00, 0x00};
    public byte[] SerialNumber = {0, 0, 0, 0, 0, 0, 0, 0};
    private byte SourceID = (byte) 0x02;
    /**
     * Page is public and also has setPage, so it can change through either path.
     */
    public byte Page = 0x00;
    /**
     * SwVersion is fixed here, while FwVersion starts as zeros and is replaced by setFwVersion,
     * which stores the caller's array reference.
     */
    private int[] SwVersion = {1, 1, 8, 0};
    private int[] FwVersion = {0, 0, 0};
    /**
     * Only the getter and setter touch this flag; nothing inside the class sets it.
     */
    private boolean InCalibrating = false;
    /**
     * Field initializers run before the constructor body, so this array exists by the time the
     * constructor fills its slots. Calling getParamLength here works because it reads only the
     * enum's Length index and no instance state.
     */
    private final Property[] paramData = new Property[getParamLength()];
    /**
     * radios and radioCalibrates are final yet sized and assigned in the constructor, each exactly
     * once, before their slots are written.
     */
    private final RadioProperty[] radios;
    private final RadioProperty[] radioCalibrates;
    /**
     * Index is the channel number: 0 is None, 1 to 4 are the four named channels, and 5 to 19 are
     * R5 to R19. Status entries such as ReceiverFreq or BatteryVoltage have no channel number
     * here.
     */
    public Radio[] RadioMapping = new Radio[20];

    /**
     * Fills paramData first, then creates and fills radios, then radioCalibrates, then
     * RadioMapping. Each radio table is allocated just before its block, because writing a slot
     * before allocation would fail.
     */
    public Informations() {
        //<editor-fold defaultstate="collapsed" desc=" 參數值 ">
        paramData[Param.ReceiverType.idx] = new Property(0x00, 0x08, 0x00, 1, 0);  //編碼器種類
        paramData[Param.FailSafeMode.idx] = new Property(0x01, 0x02, 0x01, 1, 0);
        // Each direction entry has a first argument of 0xffff and a second of 0x01. Read as a
        // signed 16-bit value, which is the type getValue returns, 0xffff is -1, so the two bounds
        // are -1 and 1.
        paramData[Param.AileronDir.idx] = new Property(0xffff, 0x01, 0x01, 1, 0);
        // The stick Min and Max entries share the same first two arguments, 0x2328 and 0x5208,
        // which are 9000 and 21000. They differ only in the third argument: 0x2A94 (10900) for Min
        // entries and 0x4A9C (19100) for Max entries.
        paramData[Param.RadioAilMin.idx] = new Property(0x2328, 0x5208, 0x2A94, 1, 0);
        paramData[Param.RadioAilMax.idx] = new Property(0x2328, 0x5208, 0x4A9C, 1, 0);
        paramData[Param.ElevatorDir.idx] = new Property(0xffff, 0x01, 0x01, 1, 0);
        paramData[Param.RadioEleMin.idx] = new Property(0x2328, 0x5208, 0x2A94, 1, 0);
        paramData[Param.RadioEleMax.idx] = new Property(0x2328, 0x5208, 0x4A9C, 1, 0);
        paramData[Param.ThrottleDir.idx] = new Property(0xffff, 0x01, 0x01, 1, 0);
        paramData[Param.RadioThrMin.idx] = new Property(0x2328, 0x5208, 0x2A94, 1, 0);
        paramData[Param.RadioThrMax.idx] = new Property(0x2328, 0x5208, 0x4A9C, 1, 0);
        paramData[Param.RudderDir.idx] = new Property(0xffff, 0x01, 0x01, 1, 0);
        paramData[Param.RadioRudMin.idx] = new Property(0x2328, 0x5208, 0x2A94, 1, 0);
        paramData[Param.RadioRudMax.idx] = new Property(0x2328, 0x5208, 0x4A9C, 1, 0);
        paramData[Param.FlightModeChannel.idx] = new Property(0x05, 0x12, 0x05, 1, 0);
        paramData[Param.FlightModeDir.idx] = new Property(0xffff, 0x01, 0x01, 1, 0);
        paramData[Param.ReturnHomeChannel.idx] = new Property(0x00, 0x12, 0x06, 1, 0);
        paramData[Param.ReturnHomeDir.idx] = new Property(0xffff, 0x01, 0x01, 1, 0);
        paramData[Param.SmartModeChannel.idx] = new Property(0x00, 0x12, 0x07, 1, 0);
        paramData[Param.SmartModeDir.idx] = new Property(0xffff, 0x01, 0x01, 1, 0);
        paramData[Param.LandingGearChannel.idx] = new Property(0x00, 0x12, 0x08, 1, 0);
        paramData[Param.LandingGearDir.idx] = new Property(0xffff, 0x01, 0x01, 1, 0);
        paramData[Param.GimbalCH1Channel.idx] = new Property(0x00, 0x12, 0x00, 1, 0);
        paramData[Param.GimbalCH2Channel.idx] = new Property(0x00, 0x12, 0x00, 1, 0);
        paramData[Param.GimbalCH3Channel.idx] = new Property(0x00, 0x12, 0x00, 1, 0);
        paramData[Param.GimbalCH4Channel.idx] = new Property(0x00, 0x12, 0x00, 1, 0);
        paramData[Param.GimbalCH5Channel.idx] = new Property(0x05, 0x12, 0x00, 1, 0);
        paramData[Param.GimbalCH6Channel.idx] = new Property(0x00, 0x12, 0x00, 1, 0);
        paramData[Param.GimbalCH7Channel.idx] = new Property(0x00, 0x12, 0x00, 1, 0);
        paramData[Param.GimbalCH8Channel.idx] = new Property(0x00, 0x12, 0x00, 1, 0);
        paramData[Param.GoHomeHeading.idx] = new Property(0x00, 0x01, 0x00, 1, 0);
        // The values here are 0x000a (10), 0x0032 (50) and 0x000a (10), so the default equals the
        // lower bound.
        paramData[Param.GoHomeHeight.idx] = new Property(0x000a, 0x0032, 0x000a, 1, 0);
        paramData[Param.FlightMode1.idx] = new Property(0x01, 0x02, 0x01, 1, 0);
        paramData[Param.SmartMode1.idx] = new Property(0x00, 0x03, 0x01, 1, 0);
        paramData[Param.SmartMode2.idx] = new Property(0x00, 0x03, 0x02, 1, 0);
        paramData[Param.MultiCopterFrame.idx] = new Property(0x00, 0x08, 0x08, 1, 0);
        paramData[Param.BasicAilePGain.idx] = new Property(0x0014, 0x012c, 0x0064, 1, 0);  //Default
        paramData[Param.BasicElevPGain.idx] = new Property(0x0014, 0x012c, 0x0064, 1, 0);
        paramData[Param.BasicRuddPGain.idx] = new Property(0x0014, 0x012c, 0x0064, 1, 0);
        paramData[Param.AttitudeAilePGain.idx] = new Property(0x0014, 0x012c, 0x0064, 1, 0);
        paramData[Param.AttitudeElevPGain.idx] = new Property(0x0014, 0x012c, 0x0064, 1, 0);
        paramData[Param.AttitudeRuddPGain.idx] = new Property(0x0014, 0x012c, 0x0064, 1, 0);
        paramData[Param.AltitudePGain.idx] = new Property(0x0014, 0x012c, 0x0064, 1, 0);
        paramData[Param.BasicAileIGain.idx] = new Property(0x0014, 0x012c, 0x0064, 1, 0);
        paramData[Param.BasicElevIGain.idx] = new Property(0x0014, 0x012c, 0x0064, 1, 0);
        paramData[Param.BasicRuddIGain.idx] = new Property(0x0014, 0x012c, 0x0064, 1, 0);
        paramData[Param.BasicAileDGain.idx] = new Property(0x0000, 0x012c, 0x0064, 1, 0);
        paramData[Param.BasicElevDGain.idx] = new Property(0x0000, 0x012c, 0x0064, 1, 0);
        paramData[Param.BasicRuddDGain.idx] = new Property(0x0000, 0x012c, 0x0000, 1, 0);
        // Every gain-channel entry uses 0x05 to 0x13, which is 5 to 19, the same indices
        // RadioMapping assigns to R5 to R19. Each entry's third argument is 0x13 (19).
        paramData[Param.BasicAilePChannel.idx] = new Property(0x05, 0x13, 0x13, 1, 0);
        paramData[Param.BasicElevPChannel.idx] = new Property(0x05, 0x13, 0x13, 1, 0);
        paramData[Param.BasicRuddPChannel.idx] = new Property(0x05, 0x13, 0x13, 1, 0);
        paramData[Param.AttitudeAilePChannel.idx] = new Property(0x05, 0x13, 0x13, 1, 0);
        paramData[Param.AttitudeElevPChannel.idx] = new Property(0x05, 0x13, 0x13, 1, 0);
        paramData[Param.AttitudeRuddPChannel.idx] = new Property(0x05, 0x13, 0x13, 1, 0);
        paramData[Param.AltitudePChannel.idx] = new Property(0x05, 0x13, 0x13, 1, 0);
        paramData[Param.BasicAileIChannel.idx] = new Property(0x05, 0x13, 0x13, 1, 0);
        paramData[Param.BasicElevIChannel.idx] = new Property(0x05, 0x13, 0x13, 1, 0);
        paramData[Param.BasicRuddIChannel.idx] = new Property(0x05, 0x13, 0x13, 1, 0);
        paramData[Param.BasicAileDChannel.idx] = new Property(0x05, 0x13, 0x13, 1, 0);
        paramData[Param.BasicElevDChannel.idx] = new Property(0x05, 0x13, 0x13, 1, 0);
        paramData[Param.BasicRuddDChannel.idx] = new Property(0x05, 0x13, 0x13, 1, 0);
        // As signed 16-bit values, 0xfed4 is -300 and 0x012c is 300, so each antenna coordinate
        // spans -300 to 300 around a zero default. The Ant2 and Ant3 entries below repeat this.
        paramData[Param.AntX.idx] = new Property(0xfed4, 0x012c, 0x0000, 1, 0);
        paramData[Param.AntY.idx] = new Property(0xfed4, 0x012c, 0x0000, 1, 0);
        paramData[Param.AntZ.idx] = new Property(0xfed4, 0x012c, 0x0000, 1, 0);
        // 0xff4c is -180 as a signed 16-bit value and 0x00b4 is 180, giving a symmetric span
        // around zero.
        paramData[Param.MagneticDeclination.idx] = new Property(0xff4c, 0x00b4, 0x0000, 1, 0);
        paramData[Param.BatteryCell.idx] = new Property(0x03, 0x06, 0x06, 1, 0);
        // 0xfe0c and 0x01f4 are -500 and 500 as signed 16-bit values. The fourth argument, 100,
        // differs from the usual 1 and is shared only with the two voltage-level entries.
        paramData[Param.VoltageOffset.idx] = new Property(0xfe0c, 0x01f4, 0x0000, 100, 0);
        paramData[Param.LPLevel1_Enable.idx] = new Property(0x00, 0x01, 0x00, 1, 0);
        // Both voltage levels span 0x0154 (340) to 0x0172 (370). Level 1 uses 0x016c (364) as its
        // third argument and level 2 uses 0x0168 (360).
        paramData[Param.LPLevel1_Voltage.idx] = new Property(0x0154, 0x0172, 0x016c, 100, 0);
        paramData[Param.LPLevel2_Enable.idx] = new Property(0x00, 0x01, 0x00, 1, 0);
        paramData[Param.LPLevel2_Voltage.idx] = new Property(0x0154, 0x0172, 0x0168, 100, 0);
        paramData[Param.AutoGyroCalibration.idx] = new Property(0x00, 0x01, 0x01, 1, 0);
        paramData[Param.HeightLimitEnable.idx] = new Property(0x00, 0x01, 0x01, 1, 0);
        // The values are 0x0032 (50), 0x02bc (700) and 0x0064 (100).
        paramData[Param.HeightLimit.idx] = new Property(0x0032, 0x02bc, 0x0064, 1, 0);
        paramData[Param.Ant2X.idx] = new Property(0xfed4, 0x012c, 0x0000, 1, 0);
        paramData[Param.Ant2Y.idx] = new Property(0xfed4, 0x012c, 0x0000, 1, 0);
        paramData[Param.Ant2Z.idx] = new Property(0xfed4, 0x012c, 0x0000, 1, 0);
        paramData[Param.Ant3X.idx] = new Property(0xfed4, 0x012c, 0x0000, 1, 0);
        paramData[Param.Ant3Y.idx] = new Property(0xfed4, 0x012c, 0x0000, 1, 0);
        paramData[Param.Ant3Z.idx] = new Property(0xfed4, 0x012c, 0x0000, 1, 0);
        // The tmp7 to tmp10 entries have all three numeric arguments at zero, so they only occupy
        // their slots in the table.
        paramData[Param.tmp7.idx] = new Property(0x0000, 0x0000, 0x0000, 1, 0);
        paramData[Param.tmp8.idx] = new Property(0x0000, 0x0000, 0x0000, 1, 0);
        paramData[Param.tmp9.idx] = new Property(0x0000, 0x0000, 0x0000, 1, 0);
        paramData[Param.tmp10.idx] = new Property(0x0000, 0x0000, 0x0000, 1, 0);
        //</editor-fold>

        radios = new RadioProperty[getRadioLength()];
        //<editor-fold defaultstate="collapsed" desc=" 編碼器通道值 ">
        //                                                   Min     Max   Value(default)          UIzoom  UIoffset
        radios[Radio.None.idx] = new RadioProperty(0x0000, 0x0000, 0x0000, 4, 0); //無
        // As signed 16-bit values, 0xfe70 and 0x0190 are -400 and 400, so each channel spans -400
        // to 400 with default 0 and UIzoom 4.
        radios[Radio.Aileron.idx] = new RadioProperty(0xfe70, 0x0190, 0x0000, 4, 0); //副翼
        // Elevator is the only channel with a negative UIzoom. Both elevator calibration entries
        // below repeat -4 to match it.
        radios[Radio.Elevator.idx] = new RadioProperty(0xfe70, 0x0190, 0x0000, -4, 0); //升降舵
        radios[Radio.Throttle.idx] = new RadioProperty(0xfe70, 0x0190, 0x0000, 4, 0); //油門
        radios[Radio.Rudder.idx] = new RadioProperty(0xfe70, 0x0190, 0x0000, 4, 0); //方向舵
        radios[Radio.R5.idx] = new RadioProperty(0xfe70, 0x0190, 0x0000, 4, 0); //Ch5
        radios[Radio.R6.idx] = new RadioProperty(0xfe70, 0x0190, 0x0000, 4, 0); //Ch6
        radios[Radio.R7.idx] = new RadioProperty(0xfe70, 0x0190, 0x0000, 4, 0); //Ch7
        radios[Radio.R8.idx] = new RadioProperty(0xfe70, 0x0190, 0x0000, 4, 0); //Ch8
        radios[Radio.R9.idx] = new RadioProperty(0xfe70, 0x0190, 0x0000, 4, 0); //Ch9
        radios[Radio.R10.idx] = new RadioProperty(0xfe70, 0x0190, 0x0000, 4, 0); //Ch10
        radios[Radio.R11.idx] = new RadioProperty(0xfe70, 0x0190, 0x0000, 4, 0); //Ch11
        radios[Radio.R12.idx] = new RadioProperty(0xfe70, 0x0190, 0x0000, 4, 0); //Ch12
        radios[Radio.R13.idx] = new RadioProperty(0xfe70, 0x0190, 0x0000, 4, 0); //Ch13
        radios[Radio.R14.idx] = new RadioProperty(0xfe70, 0x0190, 0x0000, 4, 0); //Ch14
        radios[Radio.R15.idx] = new RadioProperty(0xfe70, 0x0190, 0x0000, 4, 0); //Ch15
        radios[Radio.R16.idx] = new RadioProperty(0xfe70, 0x0190, 0x0000, 4, 0); //Ch16
        radios[Radio.R17.idx] = new RadioProperty(0xfe70, 0x0190, 0x0000, 4, 0); //Ch17
        radios[Radio.R18.idx] = new RadioProperty(0xfe70, 0x0190, 0x0000, 4, 0); //Ch18
        radios[Radio.R19.idx] = new RadioProperty(0xfe70, 0x0190, 0x0000, 4, 0); //Ch19
        // The status entries that follow use zoom 1, except BatteryVoltage, whose Max is 0x0a28
        // (2600) with zoom 100.
        radios[Radio.ReceiverFreq.idx] = new RadioProperty(0x0000, 0x00c8, 0x0000, 1, 0);
        radios[Radio.BatteryVoltage.idx] = new RadioProperty(0x0000, 0x0a28, 0x0000, 100, 0);
        radios[Radio.InRadioCalibration.idx] = new RadioProperty(0x0000, 0x0004, 0x0000, 1, 0);
        radios[Radio.InGyroCalibration.idx] = new RadioProperty(0x0000, 0x0004, 0x0000, 1, 0);
        radios[Radio.ModeInfo.idx] = new RadioProperty(0x0000, 0x000b, 0x0000, 1, 0);
        radios[Radio.SensorErrorInfo.idx] = new RadioProperty(0x0000, 0x00ff, 0x0000, 1, 0);
        //</editor-fold>

        radioCalibrates = new RadioProperty[getRadioCalibrateLength()];
        //<editor-fold defaultstate="collapsed" desc=" 編碼器校正值 ">
        //                                                          Min     Max   Value(default)          UIzoom  UIoffset
        radioCalibrates[RadioCalibrate.AileronMaximum.idx] = new RadioProperty(0xfe70, 0x0190, 0x0000, 4, 0);
        // All eight calibration slots reuse the channel range -400 to 400 and default 0; only the
        // elevator pair changes the zoom sign.
        radioCalibrates[RadioCalibrate.AileronMinimum.idx] = new RadioProperty(0xfe70, 0x0190, 0x0000, 4, 0);
        radioCalibrates[RadioCalibrate.ElevatorMaximum.idx] = new RadioProperty(0xfe70, 0x0190, 0x0000, -4, 0);
        radioCalibrates[RadioCalibrate.ElevatorMinimum.idx] = new RadioProperty(0xfe70, 0x0190, 0x0000, -4, 0);
        radioCalibrates[RadioCalibrate.ThrottleMaximum.idx] = new RadioProperty(0xfe70, 0x0190, 0x0000, 4, 0);
        radioCalibrates[RadioCalibrate.ThrottleMinimum.idx] = new RadioProperty(0xfe70, 0x0190, 0x0000, 4, 0);
        radioCalibrates[RadioCalibrate.RudderMaximum.idx] = new RadioProperty(0xfe70, 0x0190, 0x0000, 4, 0);
        radioCalibrates[RadioCalibrate.RudderMinimum.idx] = new RadioProperty(0xfe70, 0x0190, 0x0000, 4, 0);
        //</editor-fold>
        RadioMapping[0] = Radio.None;
        // Each name equals the Radio whose position in this array is its channel number.
        RadioMapping[1] = Radio.Aileron;
        RadioMapping[2] = Radio.Elevator;
        RadioMapping[3] = Radio.Throttle;
        RadioMapping[4] = Radio.Rudder;
        RadioMapping[5] = Radio.R5;
        RadioMapping[6] = Radio.R6;
        RadioMapping[7] = Radio.R7;
        RadioMapping[8] = Radio.R8;
        RadioMapping[9] = Radio.R9;
        RadioMapping[10] = Radio.R10;
        RadioMapping[11] = Radio.R11;
        RadioMapping[12] = Radio.R12;
        RadioMapping[13] = Radio.R13;
        RadioMapping[14] = Radio.R14;
        RadioMapping[15] = Radio.R15;
        RadioMapping[16] = Radio.R16;
        RadioMapping[17] = Radio.R17;
        RadioMapping[18] = Radio.R18;
        RadioMapping[19] = Radio.R19;
    }

    /**
     * Callers receive this object's own array, so editing it changes what later calls return.
     */
    public String[] getUsbID() {
        return UsbID;
    }

    public byte getDeviceID() {
        return DeviceID;
    }

    public byte getSourceID() {
        return SourceID;
    }

    public byte getPage() {
        return Page;
    }

    public void setPage(byte Page) {
        this.Page = Page;
    }

    /**
     * Returns this object's own array, so edits by a caller persist here.
     */
    public int[] getSwVersion() {
        return SwVersion;
    }

    public int[] getFwVersion() {
        return FwVersion;
    }

    public void setFwVersion(int[] FwVersion) {
        this.FwVersion = FwVersion;
    }

    public boolean getInCalibrating() {
        return InCalibrating;
    }

    public void setInCalibrating(boolean InCalibrating) {
        this.InCalibrating = InCalibrating;
    }

    //<editor-fold defaultstate="collapsed" desc=" Helper ">
    public int getParamLength() {
        return Param.Length.idx;
    }

    public int getRadioLength() {
        return Radio.Length.idx;
    }

    public int getRadioCalibrateLength() {
        return RadioCalibrate.Length.idx;
    }

    /**
     * The Param's slot must have been filled by the constructor, because a null slot throws
     * NullPointerException here and in the other single-entry accessors.
     */
    public short getParamDataValue(Param param) {
        return paramData[param.idx].getValue();
    }

    public double getParamDataUIValue(Param param) {
        return paramData[param.idx].getUIValue();
    }

    public void setParamDataValue(Param param, short value) {
        paramData[param.idx].setValue(value);
    }

    public void setParamDataUIValue(Param param, double value) {
        paramData[param.idx].setUIValue(value);
    }

    /**
     * Builds a fresh array each call and writes 0 for null slots. Passing the result back to
     * setAllParamDataValue therefore leaves null slots as they were, and the zeros are ignored.
     */
    public short[] getAllParamDataValue() {
        short[] values = new short[getParamLength()];
        for (int i = 0; i < getParamLength(); i += 1) {
            if (paramData[i] == null) {
                values[i] = 0;
            } else {
                values[i] = paramData[i].getValue();
            }
        }
        return values;
    }

    /**
     * If the lengths differ, the method logs at level 3 and returns false without writing
     * anything. Otherwise it copies values[i] into each non-null slot i and returns true. For
     * example, an array one shorter than Param.Length.idx is rejected whole, not partly applied.
     */
    public boolean setAllParamDataValue(short[] values) {
        boolean boolResult = false;
        if (values.length != getParamLength()) {
            Log.toConsole(3, TAG, "Brirolin.GA58.Struct.Information.setAllParamDataValue：資料長度錯誤");
        } else {
            for (int i = 0; i < getParamLength(); i += 1) {
                if (paramData[i] != null) {
                    paramData[i].setValue(values[i]);
                }
            }
            boolResult = true;
        }
        return boolResult;
    }

    public Property getParamDataProperty(Param param) {
        return paramData[param.idx];
    }

    /**
     * These Radio accessors index radios by radio.idx, following the same null and range rules as
     * the Param accessors.
     */
    public short getRadioValue(Radio radio) {
        return radios[radio.idx].getValue();
    }

    public double getRadioUIValue(Radio radio) {
        return radios[radio.idx].getUIValue();
    }

    /**
     * Uses the same length check and null-skipping copy as setAllParamDataValue, applied to the
     * radios table.
     */
    public boolean setAllRadioValue(short[] values) {
        boolean boolResult = false;
        if (values.length != getRadioLength()) {
            Log.toConsole(3, TAG, "Brirolin.GA58.Struct.Information.setAllRadioValue：資料長度錯誤");
        } else {
            for (int i = 0; i < getRadioLength(); i += 1) {
                if (radios[i] != null) {
                    radios[i].setValue(values[i]);
                }
            }
            boolResult = true;
        }
        return boolResult;
    }

    public RadioProperty getRadioProperty(Radio radio) {
        return radios[radio.idx];
    }

    /**
     * These accessors read radioCalibrates by idx, so a RadioCalibrate constant with no
     * constructor entry hits a null slot.
     */
    public short getCalibrateValue(RadioCalibrate radioCalibrate) {
        return radioCalibrates[radioCalibrate.idx].getValue();
    }

    public double getCalibrateUIValue(RadioCalibrate radioCalibrate) {
        return radioCalibrates[radioCalibrate.idx].getUIValue();
    }

    /**
     * Uses the same length check and null-skipping copy, applied to the calibration table sized by
     * RadioCalibrate.Length.idx.
     */
    public boolean SetAllCalibrateValue(short[] values) {
        boolean boolResult = false;
        if (values.length != getRadioCalibrateLength()) {
            Log.toConsole(3, TAG, "Brirolin.GA58.Struct.Information.SetAllCalibrateValue：資料長度錯誤");
        } else {
            for (int i = 0; i < getRadioCalibrateLength(); i += 1) {
                if (radioCalibrates[i] != null) {
                    radioCalibrates[i].setValue(values[i]);
                }
            }
            boolResult = true;
        }
        return boolResult;
    }

    public RadioProperty getCalibrateValueProperty(RadioCalibrate radioCalibrate) {
        return radioCalibrates[radioCalibrate.idx];
    }

    /**
     * Resets only paramData entries and leaves radios and calibrations as they are.
     */
    public void clearParamDatas() {
        for (Property paramData1 : paramData) {
            if (paramData1 != null) {
                paramData1.Clear();
            }
        }
    }

    /**
     * Resets paramData and radios but not radioCalibrates, and leaves identification fields, Page,
     * versions and InCalibrating unchanged.
     */
    public void clear() {
        for (Property paramData1 : paramData) {
            if (paramData1 != null) {
                paramData1.Clear();
            }
        }
        for (RadioProperty radio1 : radios) {
            if (radio1 != null) {
                radio1.Clear();
            }
        }
    }
    //</editor-fold>
}
