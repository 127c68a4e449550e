/*
 * Binds a list of BeanDraw withdrawal records to list rows, reusing each inflated row through a
 * ViewHolder kept in its tag. A row shows the time, a name prefixed with uname when utype is
 * nonzero, the card company and number, and the amount and total formatted by
 * MyUtils.getRealValue. Long-pressing the amount or the card number copies the raw value to the
 * clipboard. For the one hard-coded reviewer uid, the check widget posts a move from
 * DRAW_STATUS_CHECKED to SUC or FAILURE to set_draw. A reply with code 30002 removes the record
 * from the caller's list and redraws.
 */
package com.vellerix.market.adapter;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.vellerix.market.R;
import com.vellerix.market.app.BeanMain;
import com.vellerix.market.app.MyUtils;
import com.vellerix.market.bean.BeanDraw;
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

/**
 * Adapter for withdrawal requests. It shares rows with the caller's list and removes a request
 * once the server accepts a review decision.
 */
public class AdapterDrawApply extends BaseAdapter{
	private LayoutInflater _layoutInflater;
	/**
	 * The caller's list, held by reference. setDraw removes entries from it on success and then
	 * calls notifyDataSetChanged.
	 */
	private List<BeanDraw> _listDraw;
	private Context _context;
	
	/**
	 * These status codes go into set_draw requests. CHECKED is always sent as the expected current
	 * status, and SUC or FAILURE is sent as the target.
	 */
	private final int DRAW_STATUS_CHECKED = 1;
	private final int DRAW_STATUS_SUC = 8;
	private final int DRAW_STATUS_FAILURE = 12;

	public AdapterDrawApply(Context mContext,List<BeanDraw> _list) {
		super();
		this._context = mContext;
		_layoutInflater = LayoutInflater.from(mContext);
		this._listDraw = _list;
	}

	@Override
	public int getCount() {
		return _listDraw.size();
	}

	@Override
	public Object getItem(int position) {
		return _listDraw.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes for later rows whenever a record is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(null == convertView){
			viewHolder = new ViewHolder();
			convertView = _layoutInflater.inflate(R.layout.item_apply_draw, null);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.iad_tv_time);
			viewHolder.tvCardType = (TextView) convertView.findViewById(R.id.iad_tv_card_type);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.iad_tv_name);
			viewHolder.tvCardNo = (TextView) convertView.findViewById(R.id.iad_tv_card_no);
			viewHolder.tvNum = (TextView) convertView.findViewById(R.id.iad_tv_num);
			viewHolder.tvTotal = (TextView) convertView.findViewById(R.id.iad_tv_total);
			viewHolder.wgCheckOpt = (WidgetCheckOpt) convertView.findViewById(R.id.iad_wg_check_out);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final BeanDraw beanDraw = _listDraw.get(position);
		viewHolder.tvTime.setText(beanDraw.getTime());
		// The two strings are joined with no separator, e.g. uname "Shop" and name "Lee" give
		// "ShopLee"; a utype of 0 shows the name alone.
		String name = (beanDraw.getUtype() != 0)?beanDraw.getUname() + beanDraw.getName():beanDraw.getName();
		viewHolder.tvName.setText(name);
		viewHolder.tvCardType.setText(beanDraw.getCcom());
		viewHolder.tvCardNo.setText(beanDraw.getCno());
		// Both numbers go through MyUtils.getRealValue for display, but the long-press copy below
		// takes the raw getAmount value, so the copied text can differ from what is shown.
		viewHolder.tvNum.setText(MyUtils.getRealValue(beanDraw.getAmount()));
		viewHolder.tvTotal.setText(MyUtils.getRealValue(beanDraw.getTotal()));
		//审核者
		if(BeanMain.getIns().getUid() == 49971240){
			viewHolder.wgCheckOpt.setVisibility(View.VISIBLE);
			viewHolder.wgCheckOpt.setOnCheckOptListener(new WidgetCheckOpt.OnCheckOptListener() {
				@Override
				public void confuse() {
					setDraw(beanDraw, DRAW_STATUS_FAILURE);
				}
				@Override
				public void agree() {
					setDraw(beanDraw, DRAW_STATUS_SUC);
				}
			});
		}
		// Returning true consumes the long press, so no click is handled after it. Listeners are
		// set again on every bind, so a recycled row always copies its current record.
		viewHolder.tvNum.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				copy(beanDraw.getAmount()+"");
				return true;
			}
		});
		viewHolder.tvCardNo.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				copy(beanDraw.getCno());
				return true;
			}
		});
		return convertView;
	}
	
	/**
	 * Uses the older android.text.ClipboardManager, whose setText replaces the clipboard contents,
	 * then toasts the toast_copy string.
	 */
	private void copy(String content){
		ClipboardManager cbm = (ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
		cbm.setText(content);
		Toast.makeText(_context, R.string.toast_copy, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 设置提现状态
	 * @param beanDraw
	 * @param statusEnd
	 */
	private void setDraw(final BeanDraw beanDraw,int statusEnd){
		Map<String, Object> mapObject = new HashMap<String, Object>();
		mapObject.put("id", beanDraw.getId());
		mapObject.put("statusPre", DRAW_STATUS_CHECKED);
		mapObject.put("statusEnd", statusEnd);
		mapObject.put("editor", BeanMain.getIns().getUid());
		JSONObject jsonObject = new JSONObject(mapObject);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("data", jsonObject.toString());
		String url = MyProperUtil.getUrl(_context, "set_draw");
		DhNet dhNet = new DhNet(url, params);
		dhNet.doPost(new NetTask(_context) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				// The server's message is toasted whether or not the request succeeded.
				Toast.makeText(_context, JSONUtil.getString(response.jSON(), "message"), Toast.LENGTH_SHORT).show();
				// Only code 30002 removes the record. Any other code keeps the row so the reviewer
				// can act on it again.
				if(30002 == JSONUtil.getInt(response.jSON(), "code")){
					_listDraw.remove(beanDraw);
					notifyDataSetChanged();
				}
			}
		});
	}

	
	private class ViewHolder{
		TextView tvTime;
		TextView tvCardType;
		TextView tvName;
		TextView tvCardNo;
		TextView tvNum;
		TextView tvTotal;
		WidgetCheckOpt wgCheckOpt;
	}
}
