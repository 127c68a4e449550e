/*
 * Binds a list of BeanCard records to list rows, reusing each inflated row through a ViewHolder
 * kept in the row's tag. Each row shows the card's time, company, name and number, and its uname
 * unless utype is 1. When the signed-in uid from BeanMain equals one hard-coded value, the row's
 * WidgetCheckOpt gets listeners that post a status change for that card. A reply whose code is
 * 30006 removes the card from the list the caller passed in and redraws the rows.
 */
package com.vellerix.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.vellerix.market.R;
import com.vellerix.market.app.BeanMain;
import com.vellerix.market.bean.BeanCard;
import com.vellerix.market.utils.MyProperUtil;
import com.vellerix.market.widget.WidgetCheckOpt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

public class AdapterApplyCard extends BaseAdapter{
	private LayoutInflater _layoutInflater;
	/**
	 * This is the caller's own list, not a copy. getView reads it and rqSetCardStatus shrinks it
	 * in place, so any change to it must be followed by notifyDataSetChanged.
	 */
	private List<BeanCard> _listCard;
	private Context _context;

	public AdapterApplyCard(Context mContext,List<BeanCard> _list) {
		super();
		this._context = mContext;
		_layoutInflater = LayoutInflater.from(mContext);
		this._listCard = _list;
	}

	@Override
	public int getCount() {
		return _listCard.size();
	}

	@Override
	public Object getItem(int position) {
		return _listCard.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so the ids of later rows shift down by one when a card is
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Children are looked up only once, when a row is first inflated; a recycled row brings
		// its holder back through getTag.
		if(null == convertView){
			viewHolder = new ViewHolder();
			convertView = _layoutInflater.inflate(R.layout.item_apply_card, null);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.iac_tv_time);
			viewHolder.tvCardType = (TextView) convertView.findViewById(R.id.iac_tv_card_type);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.iac_tv_name);
			viewHolder.tvCardNo = (TextView) convertView.findViewById(R.id.iac_tv_card_no);
			viewHolder.tvOrganization = (TextView) convertView.findViewById(R.id.iac_tv_organization);
			viewHolder.tvIdNo = (TextView) convertView.findViewById(R.id.iac_tv_id_no);
			viewHolder.wgCheckOpt = (WidgetCheckOpt) convertView.findViewById(R.id.iac_wg_check_out);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Final so that the check listeners below can capture the card shown in this row.
		final BeanCard beanCard = _listCard.get(position);
		viewHolder.tvTime.setText(beanCard.getTime());
		// A utype of 1 shows no organization.
		if(1 != beanCard.getUtype()){
			viewHolder.tvOrganization.setText(beanCard.getUname());
		}else{
			viewHolder.tvOrganization.setText("");
		}
		viewHolder.tvName.setText(beanCard.getName());
		viewHolder.tvCardType.setText(beanCard.getCompany());
		viewHolder.tvCardNo.setText(beanCard.getNo());

		//审核者
		if(BeanMain.getIns().getUid() == 49971240){
			viewHolder.wgCheckOpt.setVisibility(View.VISIBLE);
			viewHolder.wgCheckOpt.setOnCheckOptListener(new WidgetCheckOpt.OnCheckOptListener() {
				@Override
				public void confuse() {
					// confuse sends status 3 and agree sends status 2; both use 0 as the expected
					// previous status.
					rqSetCardStatus(beanCard, 3);
				}
				@Override
				public void agree() {
					rqSetCardStatus(beanCard, 2);
				}
			});
		}
		return convertView;
	}
	
	private class ViewHolder{
		TextView tvTime;
		TextView tvOrganization;
		TextView tvCardType;
		TextView tvName;
		TextView tvCardNo;
		TextView tvIdNo;
		WidgetCheckOpt wgCheckOpt;
	}
	
	
	/**
	 * Builds JSON {id, statusPre: 0, statusEnd, editor: current uid}, sends it as the single form
	 * field "data", and posts it to the set_card_status URL that MyProperUtil resolves. For
	 * example, agreeing on card id 7 sends statusEnd 2 for that id.
	 */
	private void rqSetCardStatus(final BeanCard beanCard,int statusEnd){
		Map<String, Object> mapObject = new HashMap<String, Object>();
		mapObject.put("id", beanCard.getId());
		mapObject.put("statusPre", 0);
		mapObject.put("statusEnd", statusEnd);
		mapObject.put("editor", BeanMain.getIns().getUid());
		JSONObject jsonObject = new JSONObject(mapObject);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("data", jsonObject.toString());
		String url = MyProperUtil.getUrl(_context, "set_card_status");
		DhNet dhNet = new DhNet(url, params);
		dhNet.doPost(new NetTask(_context) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				// The server's message is toasted whatever code comes back.
				Toast.makeText(_context, JSONUtil.getString(response.jSON(), "message"), Toast.LENGTH_SHORT).show();
				// Only code 30006 removes the card. Any other code leaves the row in place so the
				// action can be tried again.
				if(30006 == JSONUtil.getInt(response.jSON(), "code")){
					_listCard.remove(beanCard);
					notifyDataSetChanged();
				}
			}
		});
	}
}
