/*
 * Shows one of two server-side application lists in a single list view, chosen by an int intent
 * extra. onCreate reads the type, and initView passes it to the draw or card setup. Each setup
 * builds its own list and adapter, binds them to the list view, and sends one GET for the first 20
 * entries. The response callback fills the list that setup created and refreshes its adapter, so
 * the request must be sent only after that setup. An unknown or missing type leaves the screen
 * with no adapter and no request.
 */
package com.vellerix.market.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.widget.WdTopBar;
import com.vellerix.market.R;
import com.vellerix.market.adapter.AdapterApplyCard;
import com.vellerix.market.adapter.AdapterDrawApply;
import com.vellerix.market.bean.BeanCard;
import com.vellerix.market.bean.BeanDraw;
import com.vellerix.market.utils.MyProperUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @deprecated
 */
@Deprecated
public final class ActApplyCheck extends BaseAct {
	public final static int TYPE_DRAW = 1;
	public final static int TYPE_CARD = 2;
	/**
	 * Intent extra key whose int value must be TYPE_DRAW or TYPE_CARD; a missing extra reads as
	 * -1.
	 */
	public final static String INTENT_EXTRA_TYPE = "a";
	@InjectView(id = R.id.aac_wtb)
	private WdTopBar wtb;
	@InjectView(id = R.id.aac_lv)
	private ListView _lv;
	@InjectView(id = R.id.aac_tv_alert)
	private TextView _tvAlert;
	/**
	 * Only the list matching _type is created and the other stays null, so each callback must
	 * touch only its own list and adapter.
	 */
	private List<BeanDraw> _listDraw;
	private List<BeanCard> _listCard;
	private AdapterDrawApply _adapterDrawApply;
	private AdapterApplyCard _adapterApplyCard;
	private int _type;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_apply_check);
		InjectUtil.inject(this);
		_type = getIntent().getIntExtra(INTENT_EXTRA_TYPE, -1);
		initView();
	}

	private void initView() {
		// Any value other than the two constants matches no case, so nothing is bound and nothing
		// is requested.
		switch (_type) {
		case TYPE_DRAW:
			initViewForDraw();
			break;
		case TYPE_CARD:
			initViewForCard();
			break;
		}
	}

	private void initViewForDraw() {
		wtb.setText(R.string.title_draw_apply);
		_listDraw = new ArrayList<>();
		_adapterDrawApply = new AdapterDrawApply(this, _listDraw);
		_lv.setAdapter(_adapterDrawApply);
		rqDrawApplyList();
	}

	private void initViewForCard() {
		wtb.setText(R.string.title_card_apply);
		_listCard = new ArrayList<>();
		_adapterApplyCard = new AdapterApplyCard(this, _listCard);
		_lv.setAdapter(_adapterApplyCard);
		rqCardApplyList();
	}

	// 卷提现列表
	private void rqDrawApplyList() {
		Map<String, Object> params = new HashMap<>();
		// Only page 0 with size 20 is ever requested here, so no more than 20 entries are shown.
		params.put("page", 0);
		params.put("size", 20);
		String url = MyProperUtil.getUrl(this, "draw_apply_list");
		new DhNet(url, params).doGet(new NetTask(this) {
			@Override public void doInUI(Response response, Integer transfer) {
				// Items are read only when the response code equals this value; any other code
				// leaves the list empty and the alert hidden.
				if (30000 == JSONUtil.getInt(response.jSON(), "code")) {
					JSONArray array = JSONUtil.getJSONArray(response.jSON(), "data");
					// An empty data array shows the alert text instead of the list and skips the
					// adapter refresh.
					if (array.length() < 1) {
						_tvAlert.setVisibility(View.VISIBLE);
						return;
					}
					for (int i = 0; i < array.length(); i++) {
						JSONObject jo = JSONUtil.getJSONObjectAt(array, i);
						_listDraw.add(new BeanDraw(JSONUtil.getLong(jo, "id"),
							JSONUtil.getInt(jo, "amount"),
							JSONUtil.getString(jo, "cno"),
							JSONUtil.getInt(jo, "ctype"),
							JSONUtil.getString(jo, "ccom"),
							JSONUtil.getString(jo, "cname"),
							JSONUtil.getInt(jo, "total"),
							JSONUtil.getString(jo, "uname"),
							JSONUtil.getInt(jo, "utype"),
							JSONUtil.getString(jo, "ucontact"),
							JSONUtil.getString(jo, "time")));
					}
					_adapterDrawApply.notifyDataSetChanged();
				}
			}
		});
	}

	// 名片解析列表
	private void rqCardApplyList() {
		Map<String, Object> params = new HashMap<>();
		params.put("page", 0);
		params.put("size", 20);
		String url = MyProperUtil.getUrl(this, "parse_card_apply_list");
		new DhNet(url, params).doGet(new NetTask(this) {
			@Override public void doInUI(Response response, Integer transfer) {
				// The card list has its own success code, different from the draw list's, and
				// handles an empty array the same way.
				if (30004 == JSONUtil.getInt(response.jSON(), "code")) {
					JSONArray array = JSONUtil.getJSONArray(response.jSON(), "data");
					if (array.length() < 1) {
						_tvAlert.setVisibility(View.VISIBLE);
						return;
					}
					for (int i = 0; i < array.length(); i++) {
						JSONObject jo = JSONUtil.getJSONObjectAt(array, i);
						_listCard.add(new BeanCard(
							JSONUtil.getLong(jo, "id"),
							JSONUtil.getString(jo, "no"),
							JSONUtil.getInt(jo, "type"),
							JSONUtil.getString(jo, "company"),
							JSONUtil.getString(jo, "name"),
							JSONUtil.getString(jo, "uname"),
							JSONUtil.getInt(jo, "utype"),
							JSONUtil.getString(jo, "ucontact"),
							JSONUtil.getString(jo, "time")));
					}
					_adapterApplyCard.notifyDataSetChanged();
				}
			}
		});
	}
}
