/*
 * A text view labelled with a course string that opens a video whose number comes from the view's
 * tag. A long press instead copies that video's URL to the clipboard and shows it in a dialog. The
 * dialog's confirm button sends the user to the home screen.
 */
package com.seldevan.common.widget;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.seldevan.common.R;
import com.seldevan.common.util.BbgConfigCommon;

public final class WdCourse extends TextView {

	public WdCourse(final Context context, AttributeSet attrs) {
		super(context, attrs);
		setText(R.string.course);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BbgConfigCommon.getIns().openVideo(context, getTagValue());
			}
		});
		
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				//返回 true 只调用 LongClick  返回 false 同时调用 LongClick 和 Click
				String url = BbgConfigCommon.getIns().getVideoUrl(getTagValue());
				ClipboardManager cbm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
				cbm.setText(url);
				new AlertDialog.Builder(context)
				.setTitle(R.string.copy_link_video)
				.setMessage(url)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {	
						// The home intent leaves the app for the launcher while the copied link
						// stays on the clipboard.
						Intent home = new Intent(Intent.ACTION_MAIN);
						home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						home.addCategory(Intent.CATEGORY_HOME);
						context.startActivity(home);
					}
				}).create().show();
				return true;
			}
		});
	}
	
	/**
	 * String tags are parsed as decimal ("12" gives 12) and throw NumberFormatException if not
	 * numeric. Integer and Byte tags are used as they are, and any other tag, including null,
	 * gives 0.
	 */
	private int getTagValue(){
		Object obj = getTag();
		if(obj instanceof String){
			return Integer.parseInt((String)obj);
		}else if(obj instanceof Integer){
			return (Integer)obj;
		}else if(obj instanceof Byte){
			return (Byte)obj;
		}
		return 0;
	}
}
