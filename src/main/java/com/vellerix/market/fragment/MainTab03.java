/*
 * Tab fragment, marked deprecated, that shows a pending refund amount and lets the user process
 * refunds. Once the activity is created it injects views and fetches the refund total with a GET,
 * and a positive total is shown after a currency prefix. Tapping the refund row sends a second
 * request that canClickRefunding guards. On success the row is hidden and the server's message is
 * toasted. The other row opens the unhandled-order screen.
 */
package com.vellerix.market.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.vellerix.market.R;
import com.vellerix.market.activity.ActOrderNotHandle;
import com.vellerix.market.app.BeanMain;
import com.vellerix.market.app.MyUtils;
import com.vellerix.market.utils.BbgJSONUtil;
import com.vellerix.market.utils.MyProperUtil;

import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

@Deprecated
public final class MainTab03 extends Fragment {

	private Context mContext;
	@InjectView(click = "onClickCallBack", id = R.id.mb3_lv_refunding)
	private View vRefunding;
	@InjectView(click = "onClickCallBack", id = R.id.mb3_lv_unhandle_order)
	private View vUnHandlerOrder;

	// 是否可以点击退款
	private boolean canClickRefunding = true;

	// 未处理退款
	@InjectView(id = R.id.mt3_tv_refunding)
	private TextView tvRefunding;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mContext is cached before any request starts, because both network callbacks and the
		// click handler use it.
		mContext = getContext();
		InjectUtil.inject(MainTab03.this);
		initView();
		// The request is sent after injection, so tvRefunding is already bound when the reply
		// arrives.
		rqGetRefunding();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_tab_03, container, false);
	}

	private void initView() {
	}

	public void onClickCallBack(View v) {
		switch (v.getId()) {
		case R.id.mb3_lv_unhandle_order:
			Intent intent = new Intent(mContext, ActOrderNotHandle.class);
			intent.putExtra(ActOrderNotHandle.SOURCE, ActOrderNotHandle.SOURCE_TOOLS);
			mContext.startActivity(intent);
			break;
		case R.id.mb3_lv_refunding:
			// The flag is cleared before the request and set again only on a failed reply. A
			// double tap therefore sends one request, and after a success the row stays disabled
			// as well as hidden.
			if (canClickRefunding) {
				canClickRefunding = false;
				rqHandleRefunding();
			}
			break;
		default:
			break;
		}
	}

	private void rqGetRefunding() {
		Map<String, Object> map = new HashMap<String, Object>();
		String url = MyProperUtil.getUrl(mContext, "get_order_list_refunding");
		final DhNet dhNet = new DhNet(url, map);
		dhNet.doGet(new NetTask(mContext) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				Log.i("MainTab03", "response = " + response.jSON().toString());
				// Only a reply that passes checkCode with 930 updates the view; any other reply
				// leaves the text unchanged.
				if (BbgJSONUtil.checkCode(response, 930)) {
					int data = BbgJSONUtil.getInt(response.jSON(), "data", 0);
					Log.i("MainTab03", "data = " + data);
					// A zero or missing amount keeps the layout's default text. For example, data
					// 1500 shows the money string followed by MyUtils.getRealValue(1500).
					if (data > 0) {
						StringBuilder sb = new StringBuilder();
						sb.append(mContext.getResources().getString(
								R.string.money));
						sb.append(MyUtils.getRealValue(data));
						tvRefunding.setText(sb);
					}
				}
			}
		});
	}

	private void rqHandleRefunding() {
		Map<String, Object> map = new HashMap<String, Object>();
		// The current user id from BeanMain is sent as the editor parameter.
		map.put("editor", BeanMain.getIns().getUid());
		String url = MyProperUtil.getUrl(mContext, "handle_refunding");
		DhNet dhNet = new DhNet(url, map);
		dhNet.doGet(true, new NetTask(mContext) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				if (BbgJSONUtil.checkCode(response, 931)) {
					vRefunding.setVisibility(View.GONE);
					Toast.makeText(
							mContext,
							BbgJSONUtil.getString(response.jSON(), "message"),
							Toast.LENGTH_SHORT).show();
				} else {
					// Setting the flag back here lets the user retry after an error. The dialog
					// shows the reply's data field as its message.
					canClickRefunding = true;
					showDialogRefundingError(BbgJSONUtil.getString(
							response.jSON(), "data"));
				}
			}
		});

	}

	private void showDialogRefundingError(String message) {
		new AlertDialog.Builder(mContext).setTitle(R.string.mt3_dt_refunding)
				.setMessage(message).create().show();
	}
}
