/*
 * Overlay that shows one picture at a time from a list and starts hidden. A set overload stores
 * the list, start index and public/private flag, shows the view and loads that picture. A swipe on
 * the image then steps posi through pics with wrap-around, and a tap on the overlay outside the
 * image hides it again. set must run before any swipe, because the touch listener reads pics.
 */
package com.seldevan.common.pic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.seldevan.common.R;
import com.seldevan.common.util.BbgCommon;
import com.seldevan.common.widget.ImageViewBbg;

import java.util.List;

/**
 * 预览
 * 
 */
public final class WdPicPreview extends RelativeLayout {
	/** 图片与目录 */
	private String[] pics, dirs;
	/** 最大位置与当前位置 */
	private int posiMax, posi;
	/** 控件 */
	private ImageViewBbg iv;
	/** 是否发布区图片 */
	private boolean isPub;

	public WdPicPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.pic_wd_preview, this, true);
		iv = (ImageViewBbg) findViewById(R.id.pwp_iv);
		
		OnClickListener click = new OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(View.GONE);
			}
		};
		setOnClickListener(click);
		setVisibility(View.GONE);
		
		iv.setOnTouchListener(new OnTouchListener() {
			private float mPosX;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mPosX = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					// Horizontal travel beyond 120 px counts as a swipe: down at 500 and up at 350
					// gives -150, so the next picture is shown; smaller moves do nothing.
					final float gap = 120;
					float cha = event.getX() - mPosX;
					if (cha < - gap) {
						// 向左滑动，切换到下一张
						if (posi < posiMax) {
							posi ++;
						} else {
							posi = 0;
						}
						previewPic(pics[posi]);
					} else if (cha > gap) {
						// 向右滑动，切换到上一张
						if (posi > 0) {
							posi --;
						} else {
							posi = posiMax;
						}
						previewPic(pics[posi]);
					}
					break;
				}
				// Consuming every event keeps ACTION_UP coming to this listener and stops taps on
				// the image from reaching the overlay's hide-on-click listener.
				return true;
			}
		});
	}

	/**
	 * 预览图片
	 *
	 * @param pic
	 *            图片地址
	 */
	private void previewPic(String pic) {
		if (isPub) {
			iv.setImagePublic(dirs, pic, true);
		} else {
			iv.setImagePrivate(dirs, pic, true);
		}
	}

	/** 设置图片 */
	public void set(String[] dir, String[] pic, int posiBegin, boolean pub) {
		pics = pic;
		// posiBegin must lie in 0..posiMax; an empty array gives posiMax -1.
		posiMax = pic.length - 1;
		isPub = pub;
		dirs = dir;
		posi = posiBegin;
		setVisibility(View.VISIBLE);
		previewPic(pic[posiBegin]);
	}

	public void set(String[] dir, List<String> picList, int posiBegin, boolean pub) {
		int len = picList.size();
		String[] pic = new String[len];
		picList.toArray(pic);
		set(dir, pic, posiBegin, pub);
	}
	
	public void set(String[] dir, String picString, boolean pub) {
		// A null or empty string leaves the view as it is; otherwise the parts from splitting on
		// SPLIT_PICS are shown from index 0.
		if (picString != null && picString.length() > 0) {
			set(dir, picString.split(BbgCommon.SPLIT_PICS), 0, pub);
		}
	}
}
