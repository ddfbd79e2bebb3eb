/*
 * Shows saved journals as grid cells and supports multi-selection. Each bind loads the cover from
 * JOURNAL_IMAGE_BASE_URL plus the journal id and paints the check image from the item's own
 * selected flag, so selection lives in the CollectJournal objects and not in the adapter. The only
 * adapter state is the mode flag, changed by setCheckVisible and read by isShowCheck. A changed
 * item flag shows only after the grid is redrawn.
 */
package com.jalrebex.metstr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrebex.metstr.bean.CollectJournal;
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstrhd.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 收藏的期刊
 *
 * One grid cell per saved journal: cover, name and, while selection mode is on, a check image.
 * setCheckVisible switches the mode like CollectDocAdapter does.
 */
public class CollectJournalAdapter extends BaseAdapter {

	private Context context;
	private List<CollectJournal> list;
	/**
	 * False until setCheckVisible(true) is called. It controls only whether the check is visible;
	 * the check image itself follows each item's flag.
	 */
	private boolean isShowCheck;  //默认不显示
	private DisplayImageOptions options;
	
	public CollectJournalAdapter(Context context, List<CollectJournal> list) {
		super();
		this.context = context;
		this.list = list;
		// An empty URI or a failed load shows journal_no_image. journal_default_image is shown
		// only while loading.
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
		// No item or id is exposed, so a click position must be mapped through the list given to
		// the constructor.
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
		
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LinearLayout.inflate(context, R.layout.collect_journal_grid_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.showName = (TextView) convertView.findViewById(R.id.showName);
			holder.checkImage = (ImageView) convertView.findViewById(R.id.checkImage);
			// ConstVar.gridImageheight1 is set by WelcomeActivity; until then the layout's height
			// stays.
			if (ConstVar.gridImageheight1 > 0) {
				holder.imageView.getLayoutParams().height = ConstVar.gridImageheight1;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (holder != null) {
			holder.showName.setText(list.get(position).getName());
			// For example, id 123 loads JOURNAL_IMAGE_BASE_URL + "123".
			ImageLoader.getInstance().displayImage(ConstVar.JOURNAL_IMAGE_BASE_URL + list.get(position).getId(), holder.imageView, options);
			// Both visibility and image are set on every bind because recycled cells keep
			// earlier state.
			if (isShowCheck) {
				holder.checkImage.setVisibility(View.VISIBLE);
			} else {
				holder.checkImage.setVisibility(View.GONE);
			}
			if (list.get(position).isSelected()) {
				holder.checkImage.setImageResource(R.drawable.check_focused);
			} else {
				holder.checkImage.setImageResource(R.drawable.check_normal);
			}
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		ImageView imageView;
		TextView showName;
		ImageView checkImage;
	}
	
	/**
	 * Leaving selection mode clears every item's selected flag, so the next selection starts
	 * empty. The grid is then redrawn.
	 */
	public void setCheckVisible(boolean isShowCheck) {
		this.isShowCheck = isShowCheck;
		if (!isShowCheck) {  //clear selected tag
			// Loops over the whole list, not only the visible cells, so off-screen items are
			// cleared as well.
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setSelected(false);
			}
		}
		// Redraws when switching in either direction, so turning the mode on shows the checks at
		// once.
		notifyDataSetChanged();
	}
	
	public boolean isShowCheck() {
		return isShowCheck;
	}

}
