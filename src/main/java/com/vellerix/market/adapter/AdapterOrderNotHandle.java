/*
 * Binds a list of pending orders (BeanOrderUnhandle) to rows of item_order_not_handle, reusing
 * each inflated row through a ViewHolder stored in its tag. A row shows the order number, a shop
 * type that the bean resolves from Resources, the name, the contact, and the time formatted by
 * MyUtils.getFormatDate. Rows are display only: no listeners or network calls are set here, and
 * the list is the caller's own, read by reference.
 */
package com.vellerix.market.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellerix.market.R;
import com.vellerix.market.app.MyUtils;
import com.vellerix.market.bean.BeanOrderUnhandle;

import java.util.List;

/**
 * 待处理订单
 */
public class AdapterOrderNotHandle extends BaseAdapter {
	private List<BeanOrderUnhandle> orderList;
	private Context mContext;
	private Resources mResources;
	/**
	 * 
	 * @param mContext
	 * @param orderList
	 */
	public AdapterOrderNotHandle(Context mContext,List<BeanOrderUnhandle> orderList) {
		this.mContext = mContext;
		this.orderList = orderList;
		// Resources are fetched once here, so getView can pass them to getShopType for each row
		// without looking them up again.
		this.mResources = mContext.getResources();
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position in orderList.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated and has its children looked up; a recycled row gets its
		// holder back from the tag.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_order_not_handle, null);
			holder = new ViewHolder();
			holder.tvNum = (TextView) convertView.findViewById(R.id.ionh_tv_num);
			holder.tvType = (TextView) convertView.findViewById(R.id.ionh_tv_type);
			holder.tvName = (TextView) convertView.findViewById(R.id.ionh_tv_name);
			holder.tvContact = (TextView) convertView.findViewById(R.id.ionh_tv_contact);
			holder.tvTime = (TextView) convertView.findViewById(R.id.ionh_tv_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final BeanOrderUnhandle order = orderList.get(position);
		// Appending "" turns the number into a String, so setText shows the value itself rather
		// than reading an int as a string resource id.
		holder.tvNum.setText(order.getNum() + "");
		holder.tvType.setText(order.getShopType(mResources));
		holder.tvName.setText(order.getName());
		holder.tvContact.setText(order.getContact());
		// The stored time is passed through MyUtils.getFormatDate instead of being shown as it is.
		holder.tvTime.setText(MyUtils.getFormatDate(order.getTime()));
		return convertView;
	}
	
	private class ViewHolder{
		TextView tvNum;
		TextView tvType;
		TextView tvName;
		TextView tvContact;
		TextView tvTime;
	}
	
}
