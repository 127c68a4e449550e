/*
 * Shows each saved account as a row with its main name and account. The name is coloured blue_dark
 * for the account whose widloc matched the main account when the adapter was built, and text_def
 * for every other account. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.seldevan.common.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldevan.common.R;
import com.seldevan.common.util.BbgConfigCommon;

import java.util.List;

public final class AdapterAccount extends BaseAdapter {
	private LayoutInflater _inflater;
	private List<BeanAccount> _list;
	/**
	 * Read once in the constructor, so a different current account is only highlighted after the
	 * adapter is rebuilt.
	 */
	private long _widloc;
	private int _cCur, _cUnchecked;

	public AdapterAccount(Context mContext, List<BeanAccount> list) {
		_inflater = LayoutInflater.from(mContext);
		_list = list;
		_widloc=BbgConfigCommon.getIns().getMainDO().getWidloc();
		_cCur = mContext.getResources().getColor(R.color.blue_dark);
		_cUnchecked = mContext.getResources().getColor(R.color.text_def);
	}

	@Override
	public int getCount() {
		return _list.size();
	}

	@Override
	public BeanAccount getItem(int position) {
		return _list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids shift when an entry is removed from the list.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated and has its two TextViews looked up. A recycled row takes its
		// holder back from the tag.
		if(convertView == null){
			holder = new ViewHolder();

			convertView = _inflater.inflate(R.layout.adapter_account, null);

			holder.tvName = (TextView) convertView.findViewById(R.id.account_tv_name);
			holder.tvAccount = (TextView) convertView.findViewById(R.id.account_tv_account);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		BeanAccount bean=_list.get(position);
		holder.tvName.setText(bean.getMainName());
		holder.tvAccount.setText(bean.getAccount());

		holder.tvName.setTextColor(bean.getWidloc() != _widloc ? _cUnchecked : _cCur);

		return convertView;
	}

	private class ViewHolder{
		TextView tvName;
		TextView tvAccount;
	}
}
