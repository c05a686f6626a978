/*
 * Adapter for the setup menu grid that only forwards to ImageViewAdapter, so each cell uses the
 * default image-over-text layout.
 */
package com.brirolin.cerberus.cmr.view;

import android.content.Context;

import com.brirolin.view.ImageViewAdapter;
import com.brirolin.view.Item;

import java.util.ArrayList;

/**
 * Setup 選單格: 圖示與標題
 */
public class SetupMenuAdapter extends ImageViewAdapter {

    public SetupMenuAdapter(Context context, ArrayList<Item> list) {
        super(context, list);
    }
}
