/*
 * Tags data types with a one-byte code; ParamData has code 0x01.
 */
package com.brirolin.filesystem;

public enum DataType {
    ParamData(0x01);

    public byte idx = 0x00;

    private DataType(int index) {
        this.idx = (byte) index;
    }
}
