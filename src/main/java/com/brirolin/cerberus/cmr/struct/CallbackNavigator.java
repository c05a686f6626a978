/*
 * Declares three page-switch callbacks that an implementer receives, each taking an int page
 * number.
 */
package com.brirolin.cerberus.cmr.struct;

/**
 *  Page navigation callbacks
 *
 */
public interface CallbackNavigator {

    public void setMainPage(int page);

    public void goMenuPage(int page);

    public void goSetupPage(int page);
}
