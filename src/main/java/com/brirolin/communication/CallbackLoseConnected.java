/*
 * Callback type with one no-argument void method, loseConnected, for implementers to define.
 */
package com.brirolin.communication;

public interface CallbackLoseConnected {
    void loseConnected();
}
