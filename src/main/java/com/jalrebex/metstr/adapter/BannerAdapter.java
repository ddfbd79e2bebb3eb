/*
 * Supplies an endless carousel of banner images. Any position is folded onto the map list, and the
 * image is loaded by Universal Image Loader into a full-size FIT_XY ImageView. Loading, an empty
 * URL and a failed load all show the same default image, and images are cached in memory and on
 * disk.
 */
package com.jalrebex.metstr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.jalrebex.metstrhd.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页轮播图
 *
 * Each cell is an ImageView (MainActivity casts the gallery's first child to ImageView) showing
 * the map's "imgsurl". The carousel calls setSelection with an ever-growing count, so the
 * adapter reports a practically endless count and wraps positions onto the list.
 */
public class BannerAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, String>> list;
	private DisplayImageOptions options;
	
	public BannerAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		super();
		this.context = context;
		this.list = list;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultimage)
				.showImageForEmptyUri(R.drawable.defaultimage)
				.showImageOnFail(R.drawable.defaultimage)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * 0 while there are no banners, so the gallery stays empty until the list is filled.
	 */
	@Override
	public int getCount() {
		if (list.size() == 0) {
			return 0;
		}
		// Integer.MAX_VALUE lets the index keep growing. position % size maps 2147483646 with 4
		// banners onto banner 2.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// No item or id is exposed, so a click handler needs position % list.size() to find the
		// banner.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (list.size() == 0) {
			return null;
		}
		
		ImageView imageView;
		// Only a recycled ImageView is reused; any other view is replaced by a new one.
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		
		// Position 7 with 3 banners shows banner 1.
		String imgUrl = list.get(position % list.size()).get("imgsurl");
		ImageLoader.getInstance().displayImage(imgUrl, imageView, options);
		
		return imageView;
	}

}
