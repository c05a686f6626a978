/*
 * Lists radio channel slots and status items, and each constant's idx holds its ordinal for use as
 * an index.
 */
package com.brirolin.cerberus.cmr.struct;

public enum Radio {
    None,
    Aileron,
    Elevator,
    Throttle,
    Rudder,
    R5,
    R6,
    R7,
    R8,
    R9,
    R10,
    R11,
    R12,
    R13,
    R14,
    R15,
    R16,
    R17,
    R18,
    R19,
    ReceiverFreq,
    BatteryVoltage,
    InRadioCalibration,
    InGyroCalibration,
    ModeInfo,
    SensorErrorInfo,
    /**
     * Length has ordinal 26, which is the number of constants before it.
     */
    Length;

    public int idx = ordinal();
}
