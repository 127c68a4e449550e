/*
 * Shows one company, picked from BeanMain's company list by the index in the intent. When the
 * company has no account yet, it first loads the detail with a GET to "get_org". Showing the
 * detail fills in the account, the contact, the WeChat bind status and the list of child
 * organizations, and creating the adapter also unlocks the buttons that open other screens. Those
 * screens receive position arrays that lead back to this company or its children, and their OK
 * results update the WeChat status or refresh the child list.
 */
package com.seldevan.market.co;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.market.chain.ActChainInfo;
import com.seldevan.market.chain.ActOpenChain;
import com.seldevan.market.cons.OrgType;
import com.seldevan.market.cons.PayMethod;
import com.seldevan.market.cour.ActCourInfo;
import com.seldevan.market.cour.ActOpenCour;
import com.seldevan.market.mall.ActMallInfo;
import com.seldevan.market.mall.ActOpenMall;
import com.vellerix.market.R;
import com.vellerix.market.app.BeanMain;
import com.vellerix.market.app.MyUtils;
import com.vellerix.market.bean.BeanOrgBase;
import com.vellerix.market.shop.ActOpenShop;
import com.vellerix.market.shop.ActShopInfo;
import com.vellerix.market.utils.BbgJSONUtil;
import com.vellerix.market.utils.MyProperUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

public final class ActCo extends BaseAct{
	
	/**
	 * Extra key for the index into BeanMain's company list; 0 is used when it is missing.
	 */
	static final String INTENT_NAME_POSI = "A";
	
	private final int RQ_CODE_WX = 0;
	/**
	 * The four "open" screens all share this request code, so an OK from any of them refreshes the
	 * child list.
	 */
	private final int RQ_CODE_OPEN_SHOP = 1;
	private int _posiCo;
	private BeanCo _co;
	
	@InjectView(id = R.id.ca_wtb)
	private WdTopBar wtb;
	
	@InjectView(id = R.id.ca_tv_time)
	private TextView tvTime;
	@InjectView(click = "onClickCallBack",id = R.id.ca_tv_tel )
	private TextView tvTel;
	@InjectView(id = R.id.ca_tv_account)
	private TextView tvAccount;
	@InjectView(id = R.id.ca_tv_name)
	private TextView tvCapName;
	@InjectView(id = R.id.ca_tv_wx_status)
	private TextView tvWxStatus;
	@InjectView(click = "onClickCallBack",id = R.id.ca_tv_wx_open )
	private TextView tvWxOpen;
	
	@InjectView(click = "onClickCallBack",id = R.id.ca_tv_open_shop)
	private TextView tvOpenShop;
	@InjectView(click = "onClickCallBack",id = R.id.ca_tv_open_chain)
	private TextView tvOpenChain;
	@InjectView(click = "onClickCallBack",id = R.id.ca_tv_open_mall)
	private TextView tvOpenMall;
	@InjectView(click = "onClickCallBack",id = R.id.ca_tv_open_cour)
	private TextView tvOpenCour;
	
	@InjectView(id = R.id.ca_lv)
	private ListView lvChild;
	/**
	 * AdapterChild keeps this same list object rather than a copy, so notifyDataSetChanged shows
	 * whatever the list holds at that moment. _adapterChild stays null until showDetail runs, and
	 * onClickCallBack uses that as its "detail shown" check.
	 */
	private List<BeanOrgBase> _listChild;
	private AdapterChild _adapterChild;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.co_act);
		
		_posiCo = getIntent().getIntExtra(INTENT_NAME_POSI, 0);
		_co = BeanMain.getIns().getListCo().get(_posiCo);
		
		initView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed child screens change nothing here.
		if(resultCode!=RESULT_OK){
			return;
		}
		switch (requestCode) {
		case RQ_CODE_WX:
			showAsBind(tvWxOpen, tvWxStatus, true);
			break;
		case RQ_CODE_OPEN_SHOP:
			// Falls through into default, which only breaks.
			_adapterChild.notifyDataSetChanged();
		default:
			break;
		}
	}
	
	private void initView() {
		wtb.setText(_co.getName());
		
		tvTel.setText(_co.getTel());
		tvTime.setText( MyUtils.getFormatDate(new Date(_co.getTime())));
		
		// A null account is taken to mean the detail has not been loaded yet, so it is fetched;
		// otherwise the detail already in the bean is shown directly.
		if( _co.getAccount()==null){
			rqGetCo();
		}else{
			showDetail();
		}
	}

	public void onClickCallBack(View v){
		// The screens opened from here read the company's detail (its children, its share mode),
		// so they start only once this screen has shown it.
		if(_adapterChild==null && v.getId()!=R.id.ca_tv_tel){
			return;
		}
		switch (v.getId()) {
		case R.id.ca_tv_tel:
			MyUtils.dial(this, _co.getTel());
			break;
		case R.id.ca_tv_wx_open:{
			Intent intent = new Intent(this,ActMoneyWx.class);
			// The position array is read by the opened screen as a path: the first element picks
			// the company, and any further elements descend into children. Here it has one
			// element, so the target is this company itself.
			intent.putExtra(ActMoneyWx.INTENT_EXTRA_POSI,new int[]{_posiCo});
			startActivityForResult(intent,RQ_CODE_WX);
			break;
			}
		case R.id.ca_tv_open_shop:{
			Intent intent = new Intent(this,ActOpenShop.class);
			intent.putExtra(ActOpenShop.INTENT_EXTRA_POSI,new int[]{_posiCo});
			startActivityForResult(intent,RQ_CODE_OPEN_SHOP);
			break;
			}
		case R.id.ca_tv_open_chain:{
			Intent intent = new Intent(this,ActOpenChain.class);
			intent.putExtra(ActOpenChain.INTENT_EXTRA_POSI,new int[]{_posiCo});
			startActivityForResult(intent,RQ_CODE_OPEN_SHOP);
			break;
			}
		case R.id.ca_tv_open_mall:{
			Intent intent = new Intent(this,ActOpenMall.class);
			intent.putExtra(ActOpenMall.INTENT_EXTRA_POSI,new int[]{_posiCo});
			startActivityForResult(intent,RQ_CODE_OPEN_SHOP);
			break;
			}
		case R.id.ca_tv_open_cour:{
			Intent intent = new Intent(this,ActOpenCour.class);
			intent.putExtra(ActOpenCour.INTENT_EXTRA_POSI,new int[]{_posiCo});
			startActivityForResult(intent,RQ_CODE_OPEN_SHOP);
			break;
			}
		default:
			break;
		}
	}
	
	
	
	/**
	 * If the server does not report success, nothing is shown and _adapterChild stays null. Only
	 * the phone tap then does anything.
	 */
	private void rqGetCo() {
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("id", _co.getId());
		
		String url = MyProperUtil.getUrl(this, "get_org");
		new DhNet(url, map)
		.doGet(
				new NetTask(this) {

					@Override
					public void doInUI(Response response, Integer transfer) {
						if (BbgJSONUtil.isSuc(response)) {
							JSONObject jo = BbgJSONUtil.getJSONObject(response.jSON(),"data");
							_co.setDetail(jo);
							showDetail();
						}
					}
				});
	}
	
	private void showDetail() {
		tvAccount.setText(_co.getAccount());
		tvCapName.setText(_co.getCap());
		// 4: 微信结账方式
		showAsBind(tvWxOpen, tvWxStatus, MyUtils.and(_co.getPayMethod(), PayMethod.PAYMETHOD_WECHAT));
		
		_listChild = _co.getListChild();
		_adapterChild = new AdapterChild(this,_listChild);
		lvChild.setAdapter(_adapterChild);
		lvChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				// The child's type selects the info screen. The pair {company index, child index}
				// lets that screen find the same child through BeanMain. Unknown types are
				// ignored.
				switch (_listChild.get(position).getType()) {
				case OrgType.ORG_TYPE_SHOP:{
						Intent intent = new Intent(ActCo.this,ActShopInfo.class);
					intent.putExtra(ActShopInfo.INTENT_NAME_POSI,new int[]{_posiCo,position});
						startActivity(intent);
					}	
					break;
				case OrgType.ORG_TYPE_MALL:{
					Intent intent = new Intent(ActCo.this,ActMallInfo.class);
					intent.putExtra(ActMallInfo.INTENT_NAME_POSI,new int[]{_posiCo,position});
					startActivity(intent);
					}	
					break;
				case OrgType.ORG_TYPE_CHAIN:{
					Intent intent = new Intent(ActCo.this,ActChainInfo.class);
					intent.putExtra(ActChainInfo.INTENT_NAME_POSI,new int[]{_posiCo,position});
					startActivity(intent);
					}	
					break;
				case OrgType.ORG_TYPE_COUR:{
					Intent intent = new Intent(ActCo.this,ActCourInfo.class);
					intent.putExtra(ActCourInfo.INTENT_NAME_POSI,new int[]{_posiCo,position});
					startActivity(intent);
					}	
					break;
				default:
					break;
				}
			}
		});
		lvChild.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press, so the item click does not fire as well.
				MyUtils.call(ActCo.this, _listChild.get(position).getTel());
				return true;
			}
		});
		
		tvAccount.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				copyAccount();
				return true;
			}

		});
	}
	
	/**
	 * The dialog has only a copy button. It copies whatever text tvAccount currently shows.
	 */
	private void copyAccount(){
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setPositiveButton(R.string.copy_account, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MyUtils.copy(ActCo.this, tvAccount.getText().toString());
			}
		})
		.create();
		
		dialog.show();
	}

	/**
	 * When bound, the status text changes and the title view is hidden. When unbound, only the
	 * text is set, and a title hidden earlier is never made visible again.
	 */
	private void showAsBind(TextView tvTitle,TextView tvStatus,boolean isBind){
		if( isBind ){
			tvStatus.setText(R.string.status_bind);
			tvTitle.setVisibility(View.GONE);
		}else{
			tvStatus.setText(R.string.status_unbind);
		}
	}

}
