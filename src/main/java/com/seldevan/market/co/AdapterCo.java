package com.seldevan.market.co;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellerix.market.R;

import java.util.List;

/**
 * 公司列表, 行样式同子机构列表
 */
public final class AdapterCo extends BaseAdapter {
	private LayoutInflater _inflater;
	private List<BeanCo> _listCo;

	public AdapterCo(Context mContext, List<BeanCo> listCo) {
		_inflater = LayoutInflater.from(mContext);
		_listCo = listCo;
	}

	@Override
	public int getCount() {
		return _listCo.size();
	}

	@Override
	public Object getItem(int position) {
		return _listCo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = _inflater.inflate(R.layout.shop_item, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.si_tv_name);
			holder.tvType = (TextView) convertView.findViewById(R.id.si_tv_type);
			holder.vStatus = convertView.findViewById(R.id.si_tv_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BeanCo co = _listCo.get(position);
		holder.tvName.setText(co.getName());
		holder.tvType.setText(co.getTypeNameResId());
		holder.vStatus.setVisibility(co.getStatus() == 2 ? View.GONE : View.VISIBLE);
		return convertView;
	}

	private class ViewHolder {
		TextView tvName;
		TextView tvType;
		View vStatus;
	}
}
