/*
 * Toast with an optional beep. show() displays it and, when sound is on, plays a raw sound
 * resource through one MediaPlayer created on first use and reused after that. makeText builds the
 * toast from a layout with a screen-wide minimum width and places it at the top, offset down by
 * the header height.
 */
package com.jalrebex.metstr.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrebex.metstrhd.R;

public class NewToast extends Toast {
	private MediaPlayer mPlayer;
	private Context context;
	private boolean isSound;

	public NewToast(Context context) {
		this(context, false);
	}

	/**
	 * isSound can still be changed with setIsSound before show() is called.
	 */
	public NewToast(Context context, boolean isSound) {
		super(context);
		this.context = context;
		this.isSound = isSound;
	}

	@Override
	public void show() {
		super.show();
		if (isSound) {
			// Created once per toast; later show() calls start the same player again.
			if (mPlayer == null) {
				mPlayer = MediaPlayer.create(context, R.raw.beep);
			}
			mPlayer.start();
		}
	}

	public void setIsSound(boolean isSound) {
		this.isSound = isSound;
	}

	public static NewToast makeText(Context context, CharSequence text,
			boolean isSound) {
		NewToast result = new NewToast(context, isSound);
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//获取屏幕宽高
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
		View v = inflate.inflate(R.layout.new_toast, null);
		//设置Toast宽度为屏幕宽度
		v.setMinimumWidth(dm.widthPixels);
		TextView tv = (TextView) v.findViewById(R.id.new_toast_message);
		tv.setText(text);
		result.setView(v);
		result.setDuration(600);
		//设置Toast显示在头部下方
		result.setGravity(Gravity.TOP, 0, (int) context.getResources().getDimension(R.dimen.head_height));
		return result;
	}
}
