/*
 * List adapter for market staff rows, each showing a name and a phone number from the backing
 * list. Inflated rows are reused through a view holder kept in each row's tag.
 */
package com.seldevan.market.market;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellerix.market.R;

import java.util.List;

/**
 * 市场人员列表: 姓名与电话
 */
public final class AdapterMarketter extends BaseAdapter
{
	private LayoutInflater			_inflater;
	private List<BeanMarketChild>	_list;

	public AdapterMarketter(Context mContext, List<BeanMarketChild> list)
	{
		_inflater = LayoutInflater.from(mContext);
		_list = list;
	}

	@Override
	public int getCount()
	{
		return _list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return _list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row position doubles as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// A new row is inflated only when no recycled view is given. Its text views are looked up
		// once and kept in the tag, so reused rows skip findViewById.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = _inflater.inflate(R.layout.market_item, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.mi_tv_name);
			holder.tvTel = (TextView) convertView.findViewById(R.id.mi_tv_tel);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Both texts are set on every call, so a recycled row never keeps another person's values.
		BeanMarketChild market = _list.get(position);
		holder.tvName.setText(market.getName());
		holder.tvTel.setText(market.getTel());
		return convertView;
	}

	private class ViewHolder
	{
		TextView	tvName;
		TextView	tvTel;
	}
}
