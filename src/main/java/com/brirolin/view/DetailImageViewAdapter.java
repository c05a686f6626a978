/*
 * Gives ImageViewAdapter the detail_image_view_item row layout and makes each row's image come
 * from the item's detailImage field.
 */
package com.brirolin.view;

import android.content.Context;

import com.brirolin.R;

import java.util.ArrayList;

/*
 * 選項列: Item.detailImage 與 Item.text
 */
public class DetailImageViewAdapter extends ImageViewAdapter {

	public DetailImageViewAdapter(Context context, ArrayList<Item> list) {
		super(context, list, R.layout.detail_image_view_item);
	}

	@Override
	protected int getImage(Item item) {
		return item.detailImage;
	}
}
