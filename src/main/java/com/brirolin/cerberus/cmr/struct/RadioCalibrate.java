/*
 * Names eight stick-limit slots whose idx equals ordinal, so Length's idx is 8, the count before
 * it.
 */
package com.brirolin.cerberus.cmr.struct;

public enum RadioCalibrate {
    AileronMaximum,
    AileronMinimum,
    ElevatorMaximum,
    ElevatorMinimum,
    ThrottleMaximum,
    ThrottleMinimum,
    RudderMaximum,
    RudderMinimum,
    Length;

    public int idx = ordinal();
}
