/*
 * Maps boot-state bytes to constants, and parse looks up a constant by scanning values() for a
 * matching idx.
 */
package com.brirolin.communication;

public enum BootState {
    BootLoader(0),
    Application(1),
    NULL(2);

    public byte idx = (byte) 0;

    private BootState(int index) {
        this.idx = (byte) index;
    }

    /**
     * Returns Java null, not the NULL constant, for any byte other than 0, 1 or 2.
     */
    public static BootState parse(byte index) {

        for (BootState command : BootState.values()) {
            if (command.idx == index) {
                return command;
            }
        }

        return null;
    }
}
