/*
 * Builds a titled grid section. The constructor inflates its layout and finds the title and the
 * grid. setData sets the title, installs an adapter over the given list and attaches the caller's
 * click listeners. The adapter reads the shared _items field, so setData has to run before the
 * grid asks for its rows.
 */
package com.seldevan.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevan.common.R;

import java.util.List;

public final class WdMainItem extends LinearLayout {
	private TextView tvTitle;
	private GridView gv;
	private LayoutInflater _inf;
	private AdapterItem _adapter;
	private List<MainItem> _items;
	
	public WdMainItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		_inf = LayoutInflater.from(context);
		// With attachToRoot set to true, the inflated views become children of this layout.
		View v = _inf.inflate(R.layout.wd_main_item, this, true);
		tvTitle = (TextView)v.findViewById(R.id.wmi_tv_title);
		gv = (GridView)v.findViewById(R.id.wmi_gv);
	}
	
	public void setData(int resTitle, List<MainItem> items, 
			AdapterView.OnItemClickListener itemClickListener, AdapterView.OnItemLongClickListener itemLongClickListener){
		tvTitle.setText(resTitle);
		_items = items;
		_adapter = new AdapterItem();
		gv.setAdapter(_adapter);
		gv.setOnItemClickListener(itemClickListener);
		gv.setOnItemLongClickListener(itemLongClickListener);
	}
	
	private class AdapterItem extends BaseAdapter{

		@Override
		public int getCount() {
			return _items.size();
		}

		@Override
		public Object getItem(int position) {
			return _items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			TextView tv;
			// Recycled cells keep their TextView in the tag, so findViewById runs only when a cell
			// is first inflated.
			if(v == null){
				v = _inf.inflate(R.layout.item_main, null);
				tv = (TextView)v.findViewById(R.id.im_tv_name);
				v.setTag(tv);
			}else{
				tv = (TextView)v.getTag();
			}
			// getName returns an int that goes to setText(int), so it must be a string resource
			// id.
			tv.setText(_items.get(position).getName());
			return v;
		}
		
	}
	
	/**
	 * One grid entry: a string resource id used as its label, plus the offenUse flag, both fixed
	 * at construction.
	 */
	public static class MainItem{
		private int name;
		private boolean offenUse;
		
		public MainItem(int name, boolean offenUse){
			this.name = name;
			this.offenUse = offenUse;
		}
		
		public final int getName(){
			return name;
		}
		
		public final boolean isOffenUse(){
			return offenUse;
		}
	} 

}
