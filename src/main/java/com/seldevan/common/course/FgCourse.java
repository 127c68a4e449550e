/*
 * Shows the configured course list in a fragment and lets the user open or copy each entry's video
 * link, next to restart, update, support and about actions. The constructor reads the course array
 * from the config singleton. onCreateView stores the inflater that the list adapter later uses for
 * rows. Both item handlers turn a row position into a link through getUrl. Tapping a row opens the
 * link in a viewer, and a long press copies it to the clipboard and offers to go to the home
 * screen.
 */
package com.seldevan.common.course;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.common.R;
import com.seldevan.common.activity.ActSupport;
import com.seldevan.common.activity.ActUs;
import com.seldevan.common.util.BbgConfigCommon;
import com.seldevan.common.util.MyUtils;
import com.seldevan.common.util.UpdateManager;
import com.seldevan.common.widget.WdTopBar;

/**
 * 这里的课程用直链方式
 */
public final class FgCourse extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_inf = inflater;
		View v = inflater.inflate(R.layout.course_fg, container, false);
		WdTopBar wtb = v.findViewById(R.id.cf_wtb);
		wtb.setTextRight(R.string.restart,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyUtils.restart(getContext());
			}
		});
		
		// Kept in a local variable because both the left top-bar text and the server label reuse
		// it.
		View.OnClickListener clickListenerUpdate = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new UpdateManager(getActivity()).checkNewVersion(true);
			}
		};
		wtb.setTextLeft(R.string.setting_version,clickListenerUpdate);
		
		
		ListView lvCourse = (ListView) v.findViewById(R.id.cf_lv);
		lvCourse.setAdapter(new AdapterCourse());
		
		lvCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Uri uri = Uri.parse(getUrl(position));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		
		lvCourse.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				String url = getUrl(position);
				
				// The link is copied before the dialog appears, so it stays on the clipboard even
				// if the user cancels.
				ClipboardManager cbm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				cbm.setText(url);
				
				new AlertDialog.Builder(getContext())
					.setTitle(R.string.copy_link_video)
					.setMessage(url)
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 回到桌面, 方便粘贴链接
							Intent home = new Intent(Intent.ACTION_MAIN);
							home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							home.addCategory(Intent.CATEGORY_HOME);
							startActivity(home);
						}
					})
					.create().show();
				
				// Returning true consumes the long press, so the item click that opens the link
				// does not also fire.
				return true;
			}
		});
		
		v.findViewById(R.id.cf_tv_support).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getContext(),ActSupport.class));
			}
		});
		v.findViewById(R.id.cf_tv_about_us).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getContext(),ActUs.class));
			}
		});
		
		TextView tvServer = v.findViewById(R.id.cf_tv_server);
		tvServer.setText(BbgConfigCommon.getIns().getServerLabel(getContext()));
		tvServer.setOnClickListener(clickListenerUpdate);
		
		return v;
	}
	
	/**
	 * Entries made by getInsFullPath have no relative path and use their full path.
	 */
	private String getUrl(int position) {
		// Example: a relative path of "a/b.mp4" yields the fixed video host prefix followed by
		// "a/b.mp4", while an entry with a full path gets that path back unchanged.
		BeanCourse course = courses[position];
		if (course.getPath() == null)
			return course.getFullPath();
		return "http://video.store.example/video/" + course.getPath();
	}
	
	/**
	 * Set in onCreateView; the adapter inflates rows with it, so rows can only be built after the
	 * view exists.
	 */
	private LayoutInflater _inf;
	private BeanCourse[] courses;
	
	public FgCourse() {
		// Read once when the fragment is constructed; the adapter and getUrl both index into this
		// array by list position.
		courses = BbgConfigCommon.getIns().getCourse();
	}
	
	
	
	private class AdapterCourse extends BaseAdapter {

		@Override
		public int getCount() {
			return courses.length;
		}

		@Override
		public Object getItem(int position) {
			return courses[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row gets a ViewHolder stored as its tag, and a reused row
			// gets its holder back from that tag.
			if ( v == null ) {
				holder = new ViewHolder();
				v = _inf.inflate(R.layout.course_item, null);
				v.setTag(holder);
				
				holder.tvName = v.findViewById(R.id.ci_tv_name);
				holder.tvDescr = v.findViewById(R.id.ci_tv_descr);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			
			BeanCourse course = courses[position];
			
			holder.tvName.setText(course.getName());
			if ( course.getDescr() == null ) {
				holder.tvDescr.setVisibility(View.GONE);
			} else {
				// Visibility is set back to VISIBLE because a recycled row may have been hidden
				// for an entry without a description.
				holder.tvDescr.setVisibility(View.VISIBLE);
				holder.tvDescr.setText(course.getDescr());
			}
			
			return v;
		}
		
		private class ViewHolder {
			TextView tvName;
			TextView tvDescr;
		}
	}
}
