/*
 * Shows one marketer taken from BeanMain's shared list, by the position passed under
 * INTENT_NAME_POSI, and the list of companies under it. Account and time are fetched only when the
 * record lacks them. The company list is loaded 20 at a time and stored on the record, so
 * reopening the screen reuses it. A scroll listener asks for the next page when the view nears the
 * end; loading and hasMore keep it from sending duplicate requests or asking past the end, and
 * offset, the number of items loaded, is sent as the next page's start. Tapping the phone dials, a
 * long press calls, and a long press on the account offers to copy it.
 */
package com.seldevan.market.market;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.market.co.AdapterCo;
import com.seldevan.market.co.BeanCo;
import com.vellerix.market.R;
import com.vellerix.market.app.BeanMain;
import com.vellerix.market.app.MyUtils;
import com.vellerix.market.app.NetUrlBbg;
import com.vellerix.market.utils.BbgJSONUtil;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActMarketDetail extends BaseAct
{
	/**
	 * FgMarketter puts the tapped list position under this key.
	 */
	static final String			INTENT_NAME_POSI	= "A";

	@InjectView(id = R.id.mad_wtb)
	private WdTopBar	wtb;
	@InjectView(id = R.id.mad_tv_account)
	private TextView	tvAccount;
	@InjectView(id = R.id.mad_tv_time)
	private TextView	tvTime;
	@InjectView(id = R.id.mad_tv_tel)
	private TextView	tvTel;
	@InjectView(id = R.id.mad_lv)
	private ListView	lvCo;

	private BeanMarketChild	_marketChild;
	private List<BeanCo>	_listCo;
	private AdapterCo		_adapterCo;
	// 很重要，保存已经加载的列表的项数，也表示当前要加载的偏移量
	private int				offset		= 0;
	/**
	 * Also used to decide hasMore: a page shorter than this is taken as the last.
	 */
	private final int		pageSize	= 20;

	/**
	 * Starts true so that, while the first page is loading, scrolling near the end can still
	 * trigger a load once loading clears.
	 */
	private boolean			hasMore		= true;
	// True while a page request is out, so scroll callbacks before its answer send no second one.
	private boolean			loading		= false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_act_detail);
		// The index goes into the same list FgMarketter shows, so details and companies loaded
		// here are stored on the shared record; a missing extra gives position 0.
		final BeanMarketChild marketChild = BeanMain.getIns().getListMarket().get(getIntent().getIntExtra(INTENT_NAME_POSI, 0)); // 获取跳转过来的记录号
		_marketChild = marketChild;
		// Records built from the list JSON have no account, so their details are fetched; records
		// created by ActAddMarket already carry it.
		if (marketChild.getAccount() == null)
		{
			rqGetDetail();
		}
		else
		{
			showDetail();
		}
		// listCo is null for records built from list JSON; records added on ActAddMarket start
		// with an empty list, which gives hasMore false and no request.
		if (marketChild.getListCo() == null)
		{
			rqGetCoList();
		}
		else
		{
			// A cached list that is not a whole number of full pages means the last request already
			// reached the end, so scrolling will not ask for more.
			hasMore = marketChild.getListCo().size() > 0 && marketChild.getListCo().size() % pageSize == 0;
			// Paging resumes after the cached items: with 40 cached, hasMore is true and the next
			// request asks offset=40; with 35 cached, hasMore is false.
			offset = marketChild.getListCo().size();
			showCoList();
		}
		wtb.setText(marketChild.getName());
		tvTel.setText(marketChild.getTel());
		// A tap hands the number to MyUtils.dial and a long press to MyUtils.call.
		tvTel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				MyUtils.dial(ActMarketDetail.this, marketChild.getTel());
			}
		});
		tvTel.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				MyUtils.call(ActMarketDetail.this, marketChild.getTel());
				return true;
			}
		});
	}

	private void rqGetDetail()
	{
		// Details are applied only on success; on failure account stays null, so the next opening
		// of this screen asks again.
		NetBbg.getBbgUi(new NetBbg.GetBbg()
		{
			@Override
			public void response(JSONObject jo)
			{
				if (NetBbg.isSuc(jo))
				{
					// Stored on the shared record so later visits take the showDetail path
					// directly.
					_marketChild.setDetail(BbgJSONUtil.getJSONObject(jo, "data"));
					showDetail();
				}
			}

			@Override
			public StringBuilder urlPathAndData()
			{
				return new StringBuilder(NetUrlBbg.MARKETTER_GET_DETAIL).append("?mid=").append(_marketChild.getId());
			}
		});
	}

	private void showDetail()
	{
		tvAccount.setText(_marketChild.getAccount());
		// time is 0 when the answer had none.
		tvTime.setText(MyUtils.getFormatDate(_marketChild.getTime()));
		tvAccount.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View view)
			{
				copyAccount();
				return true;
			}
		});
	}

	private void rqGetCoList()
	{
		// Set before sending and cleared as soon as any answer arrives, whether or not it
		// succeeded.
		loading = true;
		NetBbg.getBbgUi(new NetBbg.GetBbg()
		{
			@Override
			public void response(JSONObject jo)
			{
				loading = false;
				if (NetBbg.isSuc(jo))
				{
					JSONArray ja = BbgJSONUtil.getJSONArray(jo, "data");
					// The first page creates the list and attaches it to the record; later pages
					// append to that same list object.
					boolean isNew = _listCo == null;
					if (isNew)
					{
						_listCo = new ArrayList<BeanCo>();
						_marketChild.setListCo(_listCo);
					}
					for (int i = 0; i < ja.length(); i++)
					{
						_listCo.add(new BeanCo(BbgJSONUtil.getJSONObjectAt(ja, i)));
					}
					// A full page of 20 means more may follow; 13 items mark the end.
					hasMore = pageSize == ja.length();

					// 向列表中加入元素后，需要检查offset是正常，否则会导致重复加载offset之前的元素
					if (isNew)
					{
						showCoList();
					}
					else
					{
						_adapterCo.notifyDataSetChanged();
					}
					// Advanced only after the items are added, e.g. from 20 to 40, so the next URL
					// starts after what is shown.
					offset += ja.length();

				}
			}

			@Override
			public StringBuilder urlPathAndData()
			{
				// Built when the request is made, so it reads the offset current at that moment.
				return new StringBuilder(NetUrlBbg.CO_GET_LIST).append("?mid=").append(_marketChild.getId()).append("&offset=").append(offset).append("&pageSize=").append(pageSize);
			}
		});
	}

	private void showCoList()
	{
		// On the cached path this is where _listCo is first set; later pages append to it.
		_listCo = _marketChild.getListCo();
		_adapterCo = new AdapterCo(this, _listCo);
		lvCo.setAdapter(_adapterCo);
		lvCo.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			// 存储上次滚动监听，判断移动多次，而不是一次
			// 因为ListView的内容不足一页时，也就是屏幕中不能滚出现纵向滚动条时，也会解发滚动监听时间
			private int	firstVisibieItemTemp	= 1;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				if (hasMore)
				{
					// 当要显示的内容快完了，就要去加载新的内容
					if (!loading && totalItemCount - visibleItemCount - firstVisibleItem < 3)
					{
						rqGetCoList();
					}
				}
				// 这个判断是为了防止把第一页的内容显示
				// 当ListView的内容不足一页时，显示内容已到结尾，也会解发滚动监听事件
				else if (firstVisibleItem > firstVisibieItemTemp)
				{
					// Shown only when the first visible row moved down since the last callback,
					// which means a real scroll toward the end.
					Toast.makeText(ActMarketDetail.this, R.string.t_no_more_shop, Toast.LENGTH_SHORT).show();
				}

				firstVisibieItemTemp = firstVisibleItem; // 保存这次的firstVisibleItem
			}
		});
	}

	private void copyAccount()
	{
		// A dialog with one button that copies the account text currently shown.
		new AlertDialog.Builder(ActMarketDetail.this).setPositiveButton(R.string.copy_account, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				MyUtils.copy(ActMarketDetail.this, tvAccount.getText().toString());
			}
		}).create().show();
	}
}
