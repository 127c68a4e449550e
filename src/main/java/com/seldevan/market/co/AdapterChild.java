/*
 * Supplies one row per child organization to a ListView, reading straight from the list it was
 * given. Each row shows the name, the type label and a status view. Recycled rows reuse their
 * ViewHolder, so findViewById runs only when a row is first inflated.
 */
package com.seldevan.market.co;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellerix.market.R;
import com.vellerix.market.bean.BeanOrgBase;

import java.util.List;

/**
 * 加入大联盟页面的 联盟商家列表
 * */
public class AdapterChild extends BaseAdapter{
	
	private LayoutInflater _inflater;
	/**
	 * A reference, not a copy, so changes to the caller's list appear after notifyDataSetChanged.
	 */
	private List<? extends BeanOrgBase> _listChild;
	
	public AdapterChild(Context mContext,List<? extends BeanOrgBase> listChild) {
		_inflater = LayoutInflater.from(mContext);
		_listChild = listChild;
	}


	@Override
	public int getCount() {
		return _listChild.size();
	}

	@Override
	public Object getItem(int position) {
		return _listChild.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id; ActCo relies on positions, not on these ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if( convertView==null ){
			holder = new ViewHolder();
			convertView = _inflater.inflate(R.layout.shop_item, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.si_tv_name);
			holder.tvType = (TextView) convertView.findViewById(R.id.si_tv_type);
			holder.vStatus = convertView.findViewById(R.id.si_tv_status);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		BeanOrgBase org = _listChild.get(position);
		holder.tvName.setText(org.getName());
		holder.tvType.setText(org.getTypeNameResId());
		// The status view is hidden only when the status is exactly 2; any other value shows it.
		holder.vStatus.setVisibility(org.getStatus()==2?View.GONE:View.VISIBLE);
		return convertView;
	}
	
	private class ViewHolder{
		TextView tvName;
		TextView tvType;
		View vStatus;
	}

}
