/*
 * Lists unhandled orders fetched once in onCreate. initView must run first because it creates the
 * list and adapter that the network callback appends to. A long press on a row dials that order's
 * contact. A boolean intent extra decides whether the top bar offers a way to the main screen.
 */
package com.vellerix.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.widget.WdTopBar;
import com.vellerix.market.R;
import com.vellerix.market.adapter.AdapterOrderNotHandle;
import com.vellerix.market.app.MyUtils;
import com.vellerix.market.bean.BeanOrderUnhandle;
import com.vellerix.market.utils.MyProperUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 说明：未处理订单
 * 
 */
public final class ActOrderNotHandle extends BaseAct {
	public final static String SOURCE = "1";
	/**
	 * Values for the SOURCE boolean extra; a caller that omits the extra is treated as
	 * SOURCE_TOOLS, so no main-screen button is added.
	 */
	public final static boolean SOURCE_AUTO = true;
	public final static boolean SOURCE_TOOLS = false;
	/**说明：标题*/
	@InjectView(id = R.id.aonh_wtb)
	private WdTopBar wtb;
	/**说明：未处理订单列表*/
	@InjectView(id = R.id.onh_lv)
	private ListView lvOrder;
	/**说明：订单列表*/
	private List<BeanOrderUnhandle> orderList;
	/**说明：订单列表适配器*/
	private AdapterOrderNotHandle adapterOrderNotHandle;
	/**说明：每页可查看数*/
	private final int PAGE_SIZE = 50;
	/**说明：页偏置*/
	private int offset = 0;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_not_handle);
		initView();
		getOrderListNew();
	}

	private void initView() {
		
		if (getIntent().getBooleanExtra(SOURCE, SOURCE_TOOLS)) {
			// 如果不是主页面跳转过来，则显示去主页按钮
			wtb.setTextRight(R.string.main, new View.OnClickListener() {
				@Override public void onClick(View v) {
					startActivity(new Intent(ActOrderNotHandle.this, ActMain.class));
				}
			});
		}

		orderList = new ArrayList<>();
		adapterOrderNotHandle = new AdapterOrderNotHandle(this, orderList);
		lvOrder.setAdapter(adapterOrderNotHandle);
		// 长按拨打电话
		lvOrder.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				MyUtils.call(ActOrderNotHandle.this, orderList.get(position).getContact());
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});
	}

	/**
	 * 说明：得到新订单信息
	 */
	private void getOrderListNew() {
		Map<String, Object> params = new HashMap<>();
		params.put("offset", offset * PAGE_SIZE);
		params.put("pageSize", PAGE_SIZE);
		String url = MyProperUtil.getUrl(this, "get_unhandle_order_list");
		new DhNet(url, params).doGet(new NetTask(this) {

			@Override public void doInUI(Response response, Integer transfer) {

				// Only this response code fills the list; other codes leave it unchanged and show
				// no message.
				if (976 == JSONUtil.getInt(response.jSON(), "code")) {
					JSONArray ja = JSONUtil.getJSONArray(response.jSON(), "data");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = JSONUtil.getJSONObjectAt(ja, i);
						BeanOrderUnhandle orderBean = new BeanOrderUnhandle(JSONUtil.getLong(jo, "sbid"),
							JSONUtil.getString(jo, "addr"),
							JSONUtil.getString(jo, "name"),
							JSONUtil.getString(jo, "contact"),
							JSONUtil.getInt(jo, "type"),
							JSONUtil.getInt(jo, "num"),
							new Date(JSONUtil.getLong(jo, "time")));
						orderList.add(orderBean);
						adapterOrderNotHandle.notifyDataSetChanged();
					}
				}
			}
		});
	}
}
