/*
 * Binds WeChat settlement settings to an organization. The organization is found in BeanMain by
 * walking the position array, and the share fields are hidden when its share mode is SHARE_NO.
 * After the user confirms a dialog, the inputs are checked and sent under "wx" to the "add_money"
 * URL. On success the WeChat pay-method flag is added to the organization and a BeanMoneyWx is
 * stored on it. The screen then finishes with RESULT_OK, which ActCo turns into the bound status.
 */
package com.seldevan.market.co;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.market.cons.PayMethod;
import com.vellerix.market.R;
import com.vellerix.market.app.AppContext;
import com.vellerix.market.app.BeanMain;
import com.vellerix.market.app.MyUtils;
import com.vellerix.market.bean.BeanOrgBase;
import com.vellerix.market.utils.BbgJSONUtil;
import com.vellerix.market.utils.MyProperUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

/**
 * 加入大联盟 设置微信结账方式
 *
 */
public final class ActMoneyWx extends BaseAct {

	/**
	 * Same string as ActCo's company-index key, but here it carries an int array path.
	 */
	static final String INTENT_EXTRA_POSI = "A";

	private BeanCo _org;

	@InjectView(id = R.id.oamw_et_mchid)
	private EditText etMchid;
	@InjectView(id = R.id.oamw_et_wxpay_radio)
	private EditText etWxpayRadio;
	@InjectView(click = "onClickCallBack",id = R.id.oamw_et_wxpay_radio_deadline   )
	private EditText etWxpayRadioDeadline;
	@InjectView(id = R.id.oamw_et_share_radio)
	private EditText etShareRadio;
	@InjectView(id = R.id.oamw_v_share)
	private View vShare;
	
	@InjectView(id = R.id.oamw_tv_share_hint)
	private View tvShareHint;
	
	@InjectView(click = "onClickCallBack",id = R.id.oamw_bt_bind)
	private Button btApply;
	@InjectView(click = "onClickCallBack",id = R.id.oamw_tv_course)
	private TextView tvCourse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.org_act_money_wx);

		// The first index selects from the company list, and each later index descends into the
		// current node's children. The cast below assumes that the node reached is a BeanCo; ActCo
		// passes a single index, so the walk stops at the company.
		int[] posis = getIntent().getIntArrayExtra(INTENT_EXTRA_POSI);
		BeanOrgBase orgTmp = BeanMain.getIns().getListCo().get(posis[0]);
		for(int i=1;i<posis.length;i++){
			orgTmp = orgTmp.getListChild().get(posis[i]);
		}
		_org = (BeanCo) orgTmp;
		
		if (_org.getShare() == BeanCo.SHARE_NO) {// 如果不允许分享
			vShare.setVisibility(View.GONE);
			tvShareHint.setVisibility(View.GONE);
		}
		
		tvCourse.setText("https://course.example/wxpay-guide");
	}

	/**
	 * The bind button only opens the confirm dialog; tapping the course text copies it.
	 */
	public void onClickCallBack(View v){
		switch (v.getId()) {
		case R.id.oamw_bt_bind:
			showDialogAddMoney();
			break;
		case R.id.oamw_tv_course:
			MyUtils.copy(this, tvCourse.getText().toString());
			break;
		default:
			break;
		}
	}
	
	/**
	 * No input is checked until the user confirms, so invalid input is reported only after that.
	 */
	private void showDialogAddMoney(){
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle(R.string.dialog_alert)
		.setMessage(R.string.share_alert)
		.setNeutralButton(R.string.cancel,null)
		.setPositiveButton(R.string.amw_dt_bind, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				rqAddMoney();
			}
		}).create();
		dialog.show();
	}

	private void rqAddMoney() {
		final String mchid = etMchid.getText().toString();
		// The merchant id must have at least 10 characters; it is sent without trimming.
		if (mchid.length() < 10) {
			toast(R.string.ca_t_wx_error);
			return;
		}

		String sWxpayRadio = etWxpayRadio.getText().toString().trim();
		if (sWxpayRadio.length() < 1) {
			toast(R.string.amw_t_wxpay_radio_null);
			return;
		}

		String sDeadline = etWxpayRadioDeadline.getText().toString().trim();
		if (sDeadline.length() < 1) {
			toast(R.string.amw_t_wxpay_radio_deadline_null);
			return;
		}
		// Text containing a dash is parsed with dash separators; any other text is parsed with dot
		// separators.
		SimpleDateFormat format = new SimpleDateFormat(
				sDeadline.contains("-") ? "yyyy-MM-dd":"yyyy.MM.dd");
		
		long deadline;
		try {
			Date dDeadline = format.parse(sDeadline);
			// The parsed value is the start of that day in the device's time zone.
			deadline = dDeadline.getTime();
		} catch (ParseException e) {
			toast(R.string.t_date_error);
			return;
		}
		// 当天有效  0点处为一天终止
		deadline += AppContext.DAY_LENGTH-1;
		// Ratios are sent in hundredths; entering 0.6 gives 60 and 1.25 gives 125. Text that is
		// not a number, e.g. a lone ".", is asked for again.
		final int wxpayRadio;
		try {
			wxpayRadio = Math.round(Float.parseFloat(sWxpayRadio)*100);
		} catch (NumberFormatException e) {
			toast(R.string.amw_t_wxpay_radio_null);
			return;
		}
		
		// The bean is built before the share ratio is known, and the ratio is added only when the
		// share block is visible.
		final BeanMoneyWx moneyWx = new BeanMoneyWx(mchid,wxpayRadio,deadline);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", _org.getId());
		map.put("mchid", mchid);
		map.put("tax", wxpayRadio);
		map.put("deadline", deadline);
		
		// The share block is visible only when the organization's share mode is not SHARE_NO, so
		// the share ratio is validated and sent only then.
		if( vShare.getVisibility()==View.VISIBLE ){
			String sShareRadio = etShareRadio.getText().toString().trim();
			if (sShareRadio.length() < 1) {
				toast(R.string.amw_t_share_radio_null);
				return;
			}
			int shareRadio;
			try {
				shareRadio = Math.round(Float.parseFloat(sShareRadio)*100);
			} catch (NumberFormatException e) {
				toast(R.string.amw_t_share_radio_null);
				return;
			}
			moneyWx.setShareRadio(shareRadio);
			map.put("shareRadio", shareRadio);
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("wx", map);

		String url = MyProperUtil.getUrl(this, "add_money");
		new DhNet(url, MyUtils.packPostData(params))
				.doPost(new NetTask(this) {

					@Override
					public void doInUI(Response response, Integer transfer) {
						// Only success changes the organization. On failure the screen stays open
						// and no message is shown.
						if (BbgJSONUtil.isSuc(response)) {
							// 4: 微信结账方式
							_org.addPayMethod(PayMethod.PAYMETHOD_WECHAT);
							_org.setWx(moneyWx);
							setResult(RESULT_OK);
							finish();
						}
					}
				});
	}
}
