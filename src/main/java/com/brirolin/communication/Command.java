/*
 * Maps each protocol command to a one-byte code in idx, set by narrowing the int constructor
 * argument.
 */
package com.brirolin.communication;

public enum Command {

    AskBootState(0x00),
    AskBLVersion(0x01),
    SetBinarySize(0x02),
    AskPacketSize(0x03),
    SendBinary(0x04),
    SendReset(0x05),

    /**
     * Codes are not contiguous, so a code cannot be found by ordinal and must be matched against
     * idx.
     */
    AskAppVersion(0x08),
    SetPassword(0x09),
    CheckPassword(0x0A),
    AskBluetoothMAC(0x0C),
    AskSerialNumber(0x0D),
    CheckUpdateKey(0x0E),
    AskRadio(0x14),
    AskParameters(0x15),
    UpdateParameters(0x16),
    UpdateParameter(0x17),
    SendFactoryReset(0x18),
    SendRadioCalibrate(0x1B),
    AskCalibrateValue(0x1C),
    SendMotorTest(0x1E),
    SendGyroCalibrate(0x1F),
    SendVoltageCalibrate(0x21),
    SendBinding(0x23),
    SendCustomFailSafe(0x25),
    setBluetoothName(0x26),
    AskParameterError(0x27),
    SetMissionItemSize(0x5A),
    UploadMissionItem(0x5B),
    AskMissionItemSize(0x5C),
    DownloadMissionItem(0x5D),
    AskFlightInfo(0x5E),
    SendNavigate(0x5F),

    /**
     * Codes from 0x80 upward become negative after the byte cast, so 0xB8 stores -72, and raw
     * bytes must be compared as bytes too.
     */
    SendPowerOn(0xB8),
    SendPowerOff(0xB9),
    SendMagCalibrate(0xBA),
    SendGimbalGyroCalibrate(0xBB),
    SendAutoTune(0xBC),
    /**
     * The comma before the semicolon is legal and adds no constant.
     */
    SendLevelCalibrate(0xCA),;

    public byte idx = 0x00;

    Command(int index) {
        this.idx = (byte) index;
    }
}
