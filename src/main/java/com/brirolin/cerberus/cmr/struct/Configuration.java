/*
 * Holds UI-side session state: a connection flag, the main, menu and setup page numbers, and a map
 * from each Param to the MySpinner that edits it. Everything starts empty, false or zero and
 * changes only through the setters, or for the map, through the public field directly.
 */
package com.brirolin.cerberus.cmr.struct;

import com.brirolin.view.MySpinner;

import java.util.HashMap;
import java.util.Map;

/**
 * 設定
 *
 */
public class Configuration {

    public Map<Param, MySpinner> paramChNumber = new HashMap<Param, MySpinner>();
    private boolean OnConnected = false;

    /* PageNo */
    private float Main_PageNo = 0; /* Main page no */
    private float Menu_PageNo = 0; /* Menu page no */
    private float Setup_PageNo = 0; /* Setup page no */

    public Configuration() {
    }

    public boolean getOnConnected() {
        return OnConnected;
    }

    public void setOnConnected(boolean OnConnected) {
        this.OnConnected = OnConnected;
    }

    public float getMain_PageNo() {
        return Main_PageNo;
    }

    public void setMain_PageNo(float Main_PageNo) {
        this.Main_PageNo = Main_PageNo;
    }

    public float getMenu_PageNo() {
        return Menu_PageNo;
    }

    public void setMenu_PageNo(float Menu_PageNo) {
        this.Menu_PageNo = Menu_PageNo;
    }

    public float getSetup_PageNo() {
        return Setup_PageNo;
    }

    public void setSetup_PageNo(float Setup_PageNo) {
        this.Setup_PageNo = Setup_PageNo;
    }
}
