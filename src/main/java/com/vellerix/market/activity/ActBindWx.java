/*
 * Shows whether the current user has a bound account and, if not, shows the authorization link to
 * bind one. onCreate asks the server for the binding. A success shows the account nickname, and
 * any other reply fills in the link built from the user id. After the user has copied the link and
 * the screen has been paused, each resume repeats the query so that a binding made elsewhere
 * appears.
 */
package com.vellerix.market.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seldevan.common.activity.BaseAct;
import com.vellerix.market.R;
import com.vellerix.market.app.BeanMain;
import com.vellerix.market.app.MyUtils;
import com.vellerix.market.utils.BbgJSONUtil;
import com.vellerix.market.utils.MyProperUtil;

import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

public final class ActBindWx extends BaseAct {
	/**说明：进入画面时，复制链接标志位*/
	private boolean isCopyed;
	/**说明：暂停画面标志位*/
	private boolean isPaused;

	/**说明：复制链接*/
	@InjectView(click = "onClickCallBack", id = R.id.fa_bt_copy)
	private TextView tvCopy;
	/**说明：绑定链接*/
	@InjectView(id = R.id.fa_tv_link)
	private TextView tvLink;
	/**说明：绑定账号容器*/
	@InjectView(id = R.id.fa_v_account)
	private View vAccount;
	/**说明：绑定指引容器*/
	@InjectView(id = R.id.fa_v_bind)
	private View vBind;
	/**说明：账户名*/
	@InjectView(id = R.id.fa_tv_account)
	private TextView tvAccount;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finance_act);
		rqGetReceiver();
	}

	private void initView() {
		// 绑定链接
		StringBuilder sbLink = new StringBuilder("https://open.weixin.qq.com/connect/oauth2/authorize"
		 + "?appid=YOUR_WX_APP_ID&redirect_uri=http://shop.market.example/app/business/wx_client_authority_success?sid=0@@@5@@@");
		// The user id goes into the redirect query, between the fixed sid prefix and the remaining
		// OAuth parameters.
		sbLink.append(BeanMain.getIns().getUid())
		.append("&response_type=code&scope=snsapi_userinfo&state=smIAfMJ7yN9S&component_appid=YOUR_WX_COMPONENT_APP_ID#wechat_redirect");
		tvLink.setText(sbLink);
	}

	@Override protected void onResume() {
		super.onResume();
		// On the first resume, right after onCreate, both flags are false, so the query from
		// onCreate is not repeated.
		if (isCopyed) {
			// 如果复制过链接，那么根据是否绑定过微信公众号，显示相应画面
			if (isPaused) {
				rqGetReceiver();
			}
		}
	}

	@Override protected void onPause() {
		super.onPause();
		isPaused = true;
	}

	/** 复制链接 */
	public void onClickCallBack(View v) {
		MyUtils.copy(this, tvLink.getText().toString());
		// This turns on the re-query in onResume; nothing here clears it again for the life of the
		// screen.
		isCopyed = true;
	}

	/** 得到公众号绑定信息 */
	private void rqGetReceiver() {
		Map<String, Object> map = new HashMap<>();
		map.put("uid", BeanMain.getIns().getUid());
		String url = MyProperUtil.getUrl(this, "get_wx_receiver");
		new DhNet(url, map).doGet(new NetTask(this) {
			@Override public void doInUI(Response response, Integer transfer) {
				if (BbgJSONUtil.isSuc(response)) { // 如果得到数据显示绑定账号
					vBind.setVisibility(View.GONE);
					vAccount.setVisibility(View.VISIBLE);
					JSONObject jo = BbgJSONUtil.getJSONObject(response.jSON(), "data");
					tvAccount.setText(BbgJSONUtil.getString(jo, "nickname"));
				} else {
					initView();
				}
			}
		});
	}
}
