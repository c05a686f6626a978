/*
 * Adapter that shows an ArrayList of Item as cells, each inflated from a layout holding an image
 * view and a text view. Rows are recycled through a ViewHolder stored as the view's tag, so
 * findViewById runs only when a cell is first inflated. A subclass can pass another layout with
 * the same item_image and item_text_view ids, and can override getImage to choose the drawable.
 */
package com.brirolin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolin.R;

import java.util.ArrayList;

/*
 * 選項格: Item.image 在上, Item.text 在下
 */
public class ImageViewAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final ArrayList<Item> list;
	private final int layout;

	public ImageViewAdapter(Context context, ArrayList<Item> list) {
		this(context, list, R.layout.image_view_item);
	}

	protected ImageViewAdapter(Context context, ArrayList<Item> list, int layout) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item ID.
		return position;
	}

	protected int getImage(Item item) {
		return item.image;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.item_image);
			holder.textView = (TextView) convertView.findViewById(R.id.item_text_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Item item = list.get(position);
		holder.imageView.setImageResource(getImage(item));
		holder.textView.setText(item.text);
		// Value records which position this recycled row last showed.
		holder.Value = position;
		return convertView;
	}
}
