/*
 * Shows journals as grid cells, each with a cover and a name; a cell is inflated once and rebound
 * on every getView. Covers load through Universal Image Loader with memory and disk caching.
 * journal_default_image shows while loading, and journal_no_image for an empty URI or a failed
 * load. The cover height is forced once, when a cell is created, from ConstVar.gridImageheight if
 * that value is positive.
 */
package com.jalrebex.metstr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrebex.metstr.bean.JournalBean;
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstrhd.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 期刊列表
 *
 * One grid cell per journal: its cover, loaded from JOURNAL_IMAGE_BASE_URL plus the journal id,
 * and its name. The cells take no clicks, so the GridView's item clicks reach the caller.
 */
public class JournalAdapter extends BaseAdapter {

	private Context context;
	private List<JournalBean> list;
	private DisplayImageOptions options;
	
	public JournalAdapter(Context context, List<JournalBean> list) {
		super();
		this.context = context;
		this.list = list;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.journal_default_image)
				.showImageForEmptyUri(R.drawable.journal_no_image)
				.showImageOnFail(R.drawable.journal_no_image)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// No item or id is exposed, so a click position has to be resolved against the list given
		// to the constructor.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (list.size() == 0) {
			// Not reached through the grid when the list is empty, since getCount is then 0.
			return null;
		}
		
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LinearLayout.inflate(context, R.layout.journal_grid_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.showName = (TextView) convertView.findViewById(R.id.showName);
			// ConstVar.gridImageheight is set by WelcomeActivity; until then the layout's height
			// stays.
			if (ConstVar.gridImageheight > 0) {
				// Set only on new cells. Recycled cells keep the height they got when created, so
				// a later change of the value affects new cells only.
				holder.imageView.getLayoutParams().height = ConstVar.gridImageheight;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (holder != null) {
			holder.showName.setText(list.get(position).getName());
			// For example, id 42 loads the cover at JOURNAL_IMAGE_BASE_URL + "42".
			ImageLoader.getInstance().displayImage(ConstVar.JOURNAL_IMAGE_BASE_URL + list.get(position).getId(), holder.imageView, options);
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		ImageView imageView;
		TextView showName;
	}

}
