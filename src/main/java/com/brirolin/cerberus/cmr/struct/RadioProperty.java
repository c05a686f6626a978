/*
 * Holds one parameter's raw short value with its bounds and default. It converts raw units to
 * display units by subtracting offset and then dividing by zoom. Clear restores the default that
 * was given at construction.
 */
package com.brirolin.cerberus.cmr.struct;

public class RadioProperty {
    public final short minValue;
    public final short maxValue;
    public final short defaultValue;
    public final double zoom;
    public final short offset;
    private short value;


    public RadioProperty(int MinValue, int MaxValue, int DefaultValue, double Zoom, int Offset
    ) {
        // The int arguments are narrowed to short, so values outside the short range wrap around.
        this((short) MinValue, (short) MaxValue, (short) DefaultValue, Zoom, (short) Offset);
    }

    public RadioProperty(short MinValue, short MaxValue, short DefaultValue, double Zoom, short Offset
    ) {
        this.value = DefaultValue;
        this.defaultValue = DefaultValue;
        this.minValue = MinValue;
        this.maxValue = MaxValue;
        this.zoom = Zoom;
        this.offset = Offset;
    }

    public short getValue() {
        return value;
    }

    public void setValue(short value) {
        this.value = value;
    }

    public double getUIValue() {
        // A raw value of 0 maps to display 0 whatever the offset is; otherwise value 30 with
        // offset 10 and zoom 2 gives (30 - 10) / 2 = 10.0.
        return (value == 0) ? 0 : (value - offset) / zoom;
    }

    public double getUIMaxValue() {
        // A negative zoom reverses the order, so the raw minimum gives the larger display value;
        // this is why the bounds are swapped here and in getUIMinValue.
        return (((zoom >= 0) ? maxValue : minValue) - offset) / zoom;
    }

    public double getUIMinValue() {
        return (((zoom >= 0) ? minValue : maxValue) - offset) / zoom;
    }

    public void Clear() {
        this.setValue(defaultValue);
    }
}
