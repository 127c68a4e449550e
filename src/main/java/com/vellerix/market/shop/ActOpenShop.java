/*
 * Lets the user register a new shop under an organization picked by an index path from the intent,
 * then posts the details to the "add_org" endpoint. onCreate resolves the target organization and
 * its top-level company, initView wires the form's visibility rules, and getPosition starts
 * location updates that fill the longitude and latitude fields. Pressing apply runs addOrg, which
 * validates the form in order, stopping at the first failure with a toast, then builds a request
 * map with a nested "shop" map. On success the new ShopBean is added to the parent organization
 * and the activity finishes with RESULT_OK; no-network responses are retried through mHandler.
 */
package com.vellerix.market.shop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.MyUtils;
import com.seldevan.market.co.BeanCo;
import com.seldevan.market.cons.OrgType;
import com.vellerix.market.R;
import com.vellerix.market.app.AppContext;
import com.vellerix.market.app.BeanMain;
import com.vellerix.market.bean.BeanOrgBase;
import com.vellerix.market.utils.BbgJSONUtil;
import com.vellerix.market.utils.MyProperUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

public final class ActOpenShop extends BaseAct {
	@InjectView(id=R.id.aosi_et_tel)
	private EditText etTel;

	@InjectView(id=R.id.aosi_v_account)
	private View vAccount;
	@InjectView(id=R.id.aosi_v_cap)
	private View vCap;
	@InjectView(id=R.id.aosi_et_account)
	private EditText etAccount;
	@InjectView(id=R.id.aosi_et_name)
	private EditText etName;

	@InjectView(id=R.id.aosi_et_shop_name)
	private EditText etShopName;
	@InjectView(id=R.id.aosi_sp_type)
	private Spinner spType;
	@InjectView(id=R.id.aosi_v_pupil)
	private View vPupil;
	@InjectView(id=R.id.aosi_et_clas)
	private EditText etPupilClas;
	@InjectView(id=R.id.aosi_rb_pupil3)
	private RadioButton rbPupil3;
	@InjectView(id=R.id.aosi_rb_pupil6)
	private RadioButton rbPupil6;
	@InjectView(id=R.id.aosi_et_addr)
	private EditText etAddr;
	@InjectView(id=R.id.act_open_shop_info_longitude)
	private TextView tvLongitude;
	@InjectView(id=R.id.act_open_shop_info_latitude)
	private TextView tvLatitude;

	@InjectView(id=R.id.aosi_rb_main)
	private RadioButton rbMain;
	@InjectView(id=R.id.aosi_rg_main)
	private View vMain;

	@InjectView(id=R.id.aosi_v_mode)
	private View vMode;
	@InjectView(id=R.id.aosi_rb_mode_shop)
	private RadioButton rbShop;
	@InjectView(id=R.id.aosi_rb_mode_store)
	private RadioButton rbStore;

	@InjectView(id=R.id.aosi_v_order_type)
	private View vOrderType;
	@InjectView(id=R.id.aosi_v_cour_method)
	private View vCourMethod;
	@InjectView(id=R.id.aosi_rb_new)
	private RadioButton rbNew;
	@InjectView(id=R.id.arn_cb_inshop)
	private CheckBox cbInshop;
	@InjectView(id=R.id.arn_cb_taken)
	private CheckBox cbTaken;
	@InjectView(id=R.id.arn_cb_online)
	private CheckBox cbOnline;
	@InjectView(id=R.id.arn_rb_cour_mode_immediate)
	private RadioButton rbCourModeImmediate;
	@InjectView(id=R.id.arn_rb_cour_mode_team)
	private RadioButton rbCourModeTeam;

	@InjectView(click="onClickCallBack", id=R.id.act_open_shop_info_apply)
	private Button btApply;

	private InputMethodManager imm;

	/**
	 * Each POSI_TYPE_* value is a position in the type spinner; getShopType turns positions into
	 * ShopType codes, and getShopMode treats every position from POSI_TYPE_AGENT_BUY upward alike.
	 */
	private final int ORG_TYPE = OrgType.ORG_TYPE_SHOP;
	private final int POSI_TYPE_RETAILER = 0;
	private final int POSI_TYPE_CATER = 1;
	private final int POSI_TYPE_FRESH = 2;
	private final int POSI_TYPE_WATER = 3;
	private final int POSI_TYPE_WHOLESALER = 4;
	private final int POSI_TYPE_PUPIL = 5;
	private final int POSI_TYPE_AGENT_BUY = 6;
	private final int POSI_TYPE_AGENT_WORK = 7;//代办(打杂)

	private final int POSI_TYPE_BGYPSL = 8;//变干洗衣
	private final int POSI_TYPE_FILLING_STATION = 9;//加油站
	private final int POSI_TYPE_LEND = 10;//借贷

	/**
	 * Stays true until the spinner listener reports a selection; while true, addOrg asks the user
	 * to confirm the preselected catering type instead of submitting.
	 */
	private boolean isTypeUnClicked = true;
	/**经度*/
	private double longitude;
	/**纬度*/
	private double latitude;
	private double altitude;
	/**
	 * The extra is an int array path: the first entry indexes BeanMain's company list and each
	 * later entry indexes the child list of the previous node.
	 */
	public static final String INTENT_EXTRA_POSI = "A";
	/**
	 * The node the shop is added under; _orgTop is the root company of the same path.
	 */
	private BeanOrgBase _org;
	private BeanCo _orgTop;

	private Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_open_shop_info);

		resources = getResources();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		int[] posis = getIntent().getIntArrayExtra(INTENT_EXTRA_POSI);
		// Example: a path {2, 0, 3} takes the third company, then its first child, then that
		// child's fourth child as _org, while _orgTop stays the third company.
		BeanOrgBase orgTmp = BeanMain.getIns().getListCo().get(posis[0]);
		_orgTop = (BeanCo) orgTmp;
		for (int i=1; i<posis.length; i++) {
			orgTmp = orgTmp.getListChild().get(posis[i]);
		}
		_org = orgTmp;

		initView();
		getPosition();
	}

	private void initView() {
		// When allowed, the main-account radio starts checked with the parent's account appended
		// to its label, which hides the separate account and contact-name fields.
		if (canUseMainAccount()) {
			rbMain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					int visibility = isChecked ? View.GONE : View.VISIBLE;
					vAccount.setVisibility(visibility);
					vCap.setVisibility(visibility);
				}
			});

			rbMain.setChecked(true);
			rbMain.append(_org.getAccount());
		}
		else {
			vMain.setVisibility(View.GONE);
		}

		// Position 1 is POSI_TYPE_CATER, which is the type named in the confirmation dialog when
		// no selection has been reported.
		spType.setSelection(1, false);
		cbOnline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The immediate/team courier choices matter only for online orders, so they are
				// shown only while the online box is checked.
				vCourMethod.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				isTypeUnClicked = false;
			}
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				isTypeUnClicked = false;
				// Pupil shops show the class field instead of mode and order type; BGYPSL and LEND
				// positions hide all three, and getCourMethod then supplies a default.
				switch (position) {
				case POSI_TYPE_PUPIL://学生
					vMode.setVisibility(View.GONE);
					vOrderType.setVisibility(View.GONE);
					vPupil.setVisibility(View.VISIBLE);
					break;
				case POSI_TYPE_BGYPSL://变干洗衣
				case POSI_TYPE_LEND://借贷
					vMode.setVisibility(View.GONE);
					vOrderType.setVisibility(View.GONE);
					vPupil.setVisibility(View.GONE);
					break;
				default:
					vMode.setVisibility(View.VISIBLE);
					vOrderType.setVisibility(View.VISIBLE);
					vPupil.setVisibility(View.GONE);
					break;
				}
			}
		});
	}

	/**
	 * 遍历机构下已有的子节点与相应的账号,若有一账号是普通账号, 则该机构的主账号不能被再次使用.
	 */
	private boolean canUseMainAccount() {
		// Returns false as soon as any direct child of _org has the shop org type; an empty child
		// list leaves it true.
		boolean canUse = true;
		for (BeanOrgBase org : _org.getListChild()) {
			if (org.getType() == ORG_TYPE) {
				canUse = false;
				break;
			}
		}
		return canUse;
	}

	public void onClickCallBack(View v) {
		switch (v.getId()) {
		case R.id.act_open_shop_info_apply:
			addOrg();
			break;
		default:
			break;
		}
	}

	/**
	 * Each check returns early with a toast: account at least 6 characters and a non-empty name,
	 * unless the main account is used, then shop name, an 11-character phone, the type, and
	 * finally class or mode and courier method.
	 */
	private void addOrg() {
		//收键盘
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

		//账号/登录名
		String account, name;
		if (rbMain.isChecked()) {
			account = _org.getAccount();
			name = _org.getCap();
		}
		else {
			account = MyUtils.getTextTelAndAccountInput(etAccount);
			if (account.length() < 6) {
				toast(R.string.t_account_error);
				return;
			}
			name = etName.getText().toString().trim();
			if (name.length() == 0) {
				toast(R.string.asoi_t_cap_name_null);
				return;
			}
		}
		//商铺名称
		String sname = etShopName.getText().toString().trim();
		if (sname.length() == 0) {//未输入商铺名称时
			toast(R.string.t_shop_name_null);
			return;
		}
		//手机号
		String tel = MyUtils.getTextTelAndAccountInput(etTel);
		if (tel.length() != 11) {
			toast(R.string.t_tel_error);
			return;
		}

		//商铺类型
		if (isTypeUnClicked) {
			showDialogTypeUnChecked();
			return;
		}
		//商铺类型
		int shopType = getShopType();
		// Built before the type-specific checks and filled as they pass, so only a fully validated
		// bean reaches _org.addChild after the server returns its id.
		final ShopBean shop = new ShopBean(account, name, sname, tel, shopType);

		Map<String, Object> map = new HashMap<String, Object>();
		final Map<String, Object> mapShop = new HashMap<String, Object>();
		map.put("shop", mapShop);



		// TYPE_PUPIL is the code getShopType returns for the pupil position. The class text is
		// parsed as a decimal int.
		if (shopType == ShopType.TYPE_PUPIL) {//学生
			String clas = etPupilClas.getText().toString().trim();
			if (clas.length() == 0) {
				com.vellerix.market.app.MyUtils.showToastNull(this, R.string.pupil_clas_num);
				return;
			}
			int clasNum = Integer.parseInt(clas);
			mapShop.put("clas", clasNum);
			shop.setClasNum(clasNum);
		}
		else {
			//模式
			short mode = getShopMode();
			// A negative mode means neither mode radio is checked for a type that needs one; see
			// getShopMode.
			if (mode < 0) {
				toast(R.string.asoi_t_mode_null);
				return;
			}

			//配送方式
			int courMethod = getCourMethod();
			// getCourMethod has already shown its own toast when it returns -1.
			if (courMethod < 0)
				return;

			mapShop.put("mode", mode);
			mapShop.put("courMethod", courMethod);
			shop.setCt(mode, courMethod);
		}

		map.put("account", account);
		map.put("name", name);
		map.put("tel", tel);
		map.put("orgName", sname);
		map.put("type", ORG_TYPE);
		// The outer "fid" is the immediate parent's id, while the nested shop "fid" is the
		// top-level company's id.
		map.put("fid", _org.getId());

		mapShop.put("type", shopType);
		String addr = etAddr.getText().toString().trim();
		mapShop.put("addr", addr);
		shop.setAddr(addr);
		// These hold whatever savePosition last stored, or 0.0 if no location was obtained.
		mapShop.put("lng", longitude);
		mapShop.put("lat", latitude);
		mapShop.put("fid", this._orgTop.getId());

		// The button stays disabled while the request runs and is enabled again only on a failed
		// response; a success finishes the activity.
		btApply.setClickable(false);
		String url = MyProperUtil.getUrl(this, "add_org");
		DhNet net = new DhNet(url, com.vellerix.market.app.MyUtils.packPostData(map));
		net.doPostInDialog(resources.getString(R.string.dialog_network_apply), new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (BbgJSONUtil.isSuc(response)) {
					JSONObject jo = BbgJSONUtil.getJSONObject(response.jSON(), "data");
					shop.setId(BbgJSONUtil.getLong(jo, "id"));
					_org.addChild(shop);
					ActOpenShop.this.toast(R.string.asoi_t_add_suc);
					setResult(RESULT_OK);
					finish();
				} else {
					btApply.setClickable(true);
					Toast.makeText(ActOpenShop.this, BbgJSONUtil.getString(response.jSON(), "msg"), Toast.LENGTH_SHORT).show();
				}
			}
			// On CODE_NO_NET a retry is scheduled through mHandler after NET_REQUEST_DELAY; any
			// other code resets the retry counter so a later failure gets the full number of
			// retries.
			@Override
			public void transfer(Response response, Integer what) {
				super.transfer(response, what);
				switch (what) {
				case AppContext.CODE_NO_NET://网络超时, 稍后重试
					mHandler.sendEmptyMessageDelayed(MSG_NET_REQUEST_AGAIN_ADD_ORG, AppContext.NET_REQUEST_DELAY);
					break;
				default:
					netRequestCount = 0;
					break;
				}
			}
		});
	}

	/**
	 * Position 0 and any position not listed fall through to TYPE_RETAILER.
	 */
	private int getShopType() {
		int shopType = ShopType.TYPE_RETAILER;
		switch (spType.getSelectedItemPosition()) {
		case POSI_TYPE_CATER://餐饮类
			shopType = ShopType.TYPE_CATER;
			break;
		case POSI_TYPE_FRESH:
			shopType = ShopType.TYPE_FRESH;
			break;
		case POSI_TYPE_WATER:
			shopType = ShopType.TYPE_WATER;
			break;
		case POSI_TYPE_WHOLESALER:
			shopType = ShopType.TYPE_WHOLESALER;
			break;
		case POSI_TYPE_PUPIL:
			shopType = ShopType.TYPE_PUPIL;
			break;
		case POSI_TYPE_AGENT_BUY:
			shopType = ShopType.TYPE_AGENT_BUYER;
			break;
		case POSI_TYPE_AGENT_WORK:
			shopType = ShopType.TYPE_AGENT_WORK;
			break;

		case POSI_TYPE_BGYPSL:
			shopType = ShopType.TYPE_BGYPSL;
			break;
		case POSI_TYPE_FILLING_STATION:
			shopType = ShopType.TYPE_FILLING_STATION;
			break;
		case POSI_TYPE_LEND:
			shopType = ShopType.TYPE_LEND;
			break;
		default:
			break;
		}
		return shopType;
	}

	private short getShopMode() {
		short mode;
		// Positions 6 to 10 always get MODE_SELF whatever the radios say; for example, filling
		// station (9) with the store radio checked still yields MODE_SELF.
		if (spType.getSelectedItemPosition() >= POSI_TYPE_AGENT_BUY || rbShop.isChecked())
			mode = ShopMode.MODE_SELF;
		else {
			if (rbStore.isChecked())
				mode = ShopMode.MODE_STORE;
			else
				mode = -1;
		}
		return mode;
	}

	private void showDialogTypeUnChecked() {
		StringBuilder sbMsg = new StringBuilder(getResources().getString(R.string.asoi_dm_type_null));
		sbMsg.append(getResources().getString(R.string.shop_type_cater));
		new AlertDialog.Builder(this)
		.setTitle(R.string.dialog_alert)
		.setMessage(sbMsg)
		.setNegativeButton(R.string.cancel, null)
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isTypeUnClicked = false;
				addOrg();
			}
		})
		.create()
		.show();
	}

	/**
	 * Builds a bit set of order options; example: in-shop and online with immediate courier
	 * checked gives RESERVE_INSHOP | SELF.
	 */
	private int getCourMethod() {
		int method;
		if (vOrderType.getVisibility() == View.VISIBLE) {//所在组件可见
			method = 0;
			if (cbInshop.isChecked())
				method |= CourMethod.RESERVE_INSHOP;
			if (cbTaken.isChecked())
				method |= CourMethod.RESERVE_TAKEN;
			// Online without a chosen courier mode fails at once with its own toast, before the
			// empty-set check below.
			if (cbOnline.isChecked()) {
				if (rbCourModeImmediate.isChecked())
					method |= CourMethod.SELF;
				else if (rbCourModeTeam.isChecked())
					method |= CourMethod.TEAM;
				else {
					toast(R.string.asoi_t_cour_method_null);
					return -1;
				}
			}
			// No option checked at all is rejected with -1.
			if (method == 0) {
				toast(R.string.asoi_t_order_type_null);
				method = -1;
			}
		}
		else {//所在组件不可见, 则给默认值
			// Reached for the BGYPSL and LEND positions, whose order-type area is hidden; BGYPSL
			// defaults to RESERVE_TAKEN and LEND to 0.
			switch (spType.getSelectedItemPosition()) {
			case POSI_TYPE_BGYPSL://变干洗衣
				method = CourMethod.RESERVE_TAKEN;
				break;
			default:
				method = 0;
				break;
			}
		}
		return method;
	}



	private LocationManager locationManager;
	private String locationProvider;
	/**
	 * GPS is preferred over the network provider; with neither enabled no listener is registered
	 * and the coordinates stay 0.0.
	 */
	private void getPosition() {
		//1,获得位置管理者对象
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		//2,获得位置的提供器
		List<String> providers = locationManager.getProviders(true);
		if (providers.contains(LocationManager.GPS_PROVIDER)) //GPS卫星定位
			locationProvider = LocationManager.GPS_PROVIDER;
		else if (providers.contains(LocationManager.NETWORK_PROVIDER))// 网络位置提供器
			locationProvider = LocationManager.NETWORK_PROVIDER;
		else {
			Toast.makeText(this, "没有可用的位置提供器", Toast.LENGTH_SHORT).show();
			return;
		}


		// The last known fix, if any, fills the fields at once so a submit before the first update
		// still has coordinates.
		Location location = locationManager.getLastKnownLocation(locationProvider);//获得最新的位置信息;参数是位置提供器
		if (location!=null) {
			savePosition(location);//保存位置信息
		}


		/*3,监听位置的改变:
		 * 第一个参数是使用的位置提供器
		 * 第二个参数是监听位置的改变的时间间隔,单位是毫秒
		 * 第三个参数是位置改变的最小距离(单位米):位置移动的距离大于这个参数,这会执行监听方法:locationListener
		 * 第四个参数是位置监听器:locationListener
		*/
		locationManager.requestLocationUpdates(locationProvider, 3000, 1, locationListener);
	}

	/**
	 * Stores the coordinates that addOrg sends as "lng" and "lat" and shows them in the two text
	 * views.
	 */
	private void savePosition(Location location) {
		longitude = location.getLongitude();//获得经度
		latitude = location.getLatitude();//获得纬度
		altitude = location.getAltitude();//获得海拔

		tvLongitude.setText(longitude + "");
		tvLatitude.setText(latitude + "");
	};

	LocationListener locationListener = new LocationListener() {

		//位置发生改变
		@Override
		public void onLocationChanged(Location location) {
			savePosition(location);//保存坐标位置
		}
		//Provider被disable时触发此函数
		@Override
		public void onProviderDisabled(String provider) {
		}
		//Provider被enable时触发此函数
		@Override
		public void onProviderEnabled(String provider) {
		}
		//Provider的状态在可用、临时不可用和无服务三个状态之间切换时触发此函数
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};


	private static final int MSG_NET_REQUEST_AGAIN_ADD_ORG = 2;
	private static final int MSG_CANNOT_BE_EMPTY = 3;
	private int netRequestCount = 0;
	/**
	 * Each message raises netRequestCount; while it stays below NET_REQUEST_MAX_COUNT a retry
	 * message reruns addOrg, which reads the form again and reposts. The count starts at 0, so
	 * with a maximum of 3 there are two retries, and the third failure resets the count and shows
	 * the no-network toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			netRequestCount ++;
			if (netRequestCount < AppContext.NET_REQUEST_MAX_COUNT) {
				switch (msg.what) {
				case MSG_NET_REQUEST_AGAIN_ADD_ORG:
					addOrg();
					break;
				case MSG_CANNOT_BE_EMPTY:
					etAccount.requestFocus();
					break;
				}
			}
			else {
				netRequestCount = 0;
				toast(R.string.t_no_net);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Removing the listener stops location callbacks from reaching savePosition after the
		// activity is destroyed.
		super.onDestroy();
		if (locationManager != null) {
			//移除监听器
			locationManager.removeUpdates(locationListener);
		}
	}
}
