/*
 * Holds a raw short parameter with its range and default, and maps it to a scaled UI value through
 * zoom and offset.
 */
package com.brirolin.cerberus.cmr.struct;

/*
 * 參數值資料
 */
public class Property {

    private short value;
    public final short defaultValue;
    public final short minValue;
    public final short maxValue;
    public final double zoom;
    public final short offset;

    public Property(short minValue, short maxValue, short defaultValue, double zoom, short offset) {
        value = defaultValue;
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.zoom = zoom;
        this.offset = offset;
    }

    /**
     * Casting narrows each int to short, so values outside the short range wrap.
     */
    public Property(int minValue, int maxValue, int defaultValue, double zoom, int offset) {
        this((short) minValue, (short) maxValue, (short) defaultValue, zoom, (short) offset);
    }

    //<editor-fold defaultstate="collapsed" desc=" Helper ">
    public short getValue() {
        return value;
    }

    public void setValue(short value) {
        this.value = value;
    }

    public double getUIValue() {
        // Example: zoom 10, offset 0, raw 125 gives 12.5.
        return (value - offset) / zoom;
    }

    public void setUIValue(double UIValue) {
        // Inverts getUIValue and rounds to the nearest raw step, without clamping to minValue or
        // maxValue.
        value = (short) Math.round(UIValue * zoom + offset);
    }

    public double getUIMaxValue() {
        // A negative zoom reverses the order, so raw minValue becomes the UI maximum.
        return ((zoom >= 0 ? maxValue : minValue) - offset) / zoom;
    }

    public double getUIMinValue() {
        return ((zoom >= 0 ? minValue : maxValue) - offset) / zoom;
    }

    /**
     * Resets to defaultValue.
     */
    public void Clear() {
        setValue(defaultValue);
    }
    //</editor-fold>
}
