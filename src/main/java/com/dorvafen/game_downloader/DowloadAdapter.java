/*
 * Feeds a Gallery an endless strip of ten fixed drawables: the count is Integer.MAX_VALUE and each
 * position maps to its index modulo ten, so the images repeat in order.
 */
package com.dorvafen.game_downloader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.sysatia.dexzq.R;

public class DowloadAdapter extends BaseAdapter {

	private Context mContenxt;
	private int[] resIds = { R.drawable.glb1, R.drawable.glb2,
			R.drawable.glb3, R.drawable.glb4, R.drawable.glb5,R.drawable.glb6, R.drawable.glb7,
			R.drawable.glb8, R.drawable.glb9, R.drawable.glb10};

	public DowloadAdapter(Context context) {
		mContenxt = context;
	}

	@Override
	public int getCount() {

		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {

		// Position 23, for example, gives index 3, the fourth drawable.
		return resIds[position%resIds.length];
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressLint("InlinedApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Builds a new ImageView on each call, centred with 20 pixels of padding above and below.
		ImageView imageView = new ImageView(mContenxt);
		imageView.setImageResource(resIds[position%resIds.length]);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,
				Gallery.LayoutParams.WRAP_CONTENT));
		imageView.setPadding(0,20,0,20);
		return imageView;
	}

}
