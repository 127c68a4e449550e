/*
 * Fragment listing the marketers under the BeanMain main record, 20 at a time, with the list kept
 * in BeanMain so a recreated fragment shows it without fetching. Tapping a row opens
 * ActMarketDetail with that row's position. A scroll listener requests the next page near the end,
 * guarded by loading and hasMore, with offset as the start. When an answer comes back as
 * no-network, a Handler resends the same request after NET_REQUEST_DELAY until netRequestCount
 * reaches NET_REQUEST_MAX_COUNT; then it gives up with a toast and clears loading.
 */
package com.seldevan.market.market;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.seldevan.common.widget.WdTopBar;
import com.vellerix.market.R;
import com.vellerix.market.app.AppContext;
import com.vellerix.market.app.BeanMain;
import com.vellerix.market.utils.BbgJSONUtil;
import com.vellerix.market.utils.MyProperUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;

public final class FgMarketter extends Fragment
{
	@InjectView(id = R.id.bal_wtb)
	private WdTopBar	wtb;
	@InjectView(id = R.id.bal_lv)
	private ListView	lvMarket;

	private Context		mContext;
	private List<BeanMarketChild>	_listMarket;
	private AdapterMarketter		_adapterMarket;
	// 很重要，保存已经加载的列表的项数，也表示当前要加载的偏移量
	private int					offset		= 0;
	private final int			pageSize	= 20;

	/**
	 * Starts false and becomes true only when a page comes back full.
	 */
	private boolean				hasMore		= false;
	// True while a page request is out, so scroll callbacks before its answer send no second one.
	private boolean				loading		= false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Kept for the adapter, intents and toasts.
		mContext = getContext();
		return inflater.inflate(R.layout.base_act_lv, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Injection runs here, after onCreateView has returned the layout, so wtb and lvMarket are
		// set before they are used.
		InjectUtil.inject(this);
		wtb.setText(R.string.title_marketter_list);
		// A null shared list means nothing has been loaded yet, so the first page is fetched;
		// otherwise the stored list is shown as is.
		if (_main.getListMarket() == null)
		{
			getMarketList();
		}
		else
		{
			showMarketList();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (_adapterMarket != null)
		{
			// Rebuilds the rows from current data each time the fragment comes back into view.
			_adapterMarket.notifyDataSetInvalidated();
		}
	}

	private void showMarketList()
	{
		_listMarket = _main.getListMarket();
		_adapterMarket = new AdapterMarketter(mContext, _listMarket);
		lvMarket.setAdapter(_adapterMarket);
		lvMarket.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent it = new Intent(mContext, ActMarketDetail.class);
				// The position is the index into _listMarket, which is the list ActMarketDetail
				// reads back through getListMarket.
				it.putExtra(ActMarketDetail.INTENT_NAME_POSI, position);
				mContext.startActivity(it);
			}
		});
		lvMarket.setOnScrollListener(new MyOnScrollListener());
	}

	private void getMarketList()
	{
		// 调用接口
		loading = true;
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("mid", _main.getId());
		// offset changes only on success, so a retry after no network resends the same page.
		map.put("offset", offset);
		map.put("pageSize", pageSize);
		String url = MyProperUtil.getUrl(mContext, "get_marketter_list");
		new DhNet(url, map).doGet(new NetTask(mContext)
		{
			@Override
			public void doInUI(Response response, Integer transfer)
			{
				loading = false;
				if (BbgJSONUtil.isSuc(response))
				{
					JSONArray ja = BbgJSONUtil.getJSONArray(response.jSON(), "data");
					boolean isNew = _listMarket == null;
					if (isNew)
					{
						_listMarket = new ArrayList<BeanMarketChild>();
						_main.setListMarket(_listMarket);
					}
					for (int i = 0; i < ja.length(); i++)
					{
						// These records have no account or company list until ActMarketDetail
						// loads them.
						_listMarket.add(new BeanMarketChild(BbgJSONUtil.getJSONObjectAt(ja, i)));
					}

					// 向列表中加入元素后，需要检查offset是正常，否则会导致重复加载offset之前的元素
					if (isNew)
					{
						showMarketList();
					}
					else
					{
						_adapterMarket.notifyDataSetChanged();
					}

					// e.g. a full page of 20 after 20 loaded gives offset 40 and hasMore true; a
					// page of 7 ends paging.
					offset += ja.length();
					hasMore = pageSize == ja.length();
				}
			}

			@Override
			public void transfer(Response response, Integer what)
			{
				super.transfer(response, what);
				// A no-network answer schedules message 0 to resend after the delay; any other
				// answer resets the retry count.
				if (what.intValue() == AppContext.CODE_NO_NET)
				{
					mHandler.sendEmptyMessageDelayed(0, AppContext.NET_REQUEST_DELAY);
				}
				else
				{
					netRequestCount = 0;
				}
			}
		});
	}

	private class MyOnScrollListener implements AbsListView.OnScrollListener
	{
		/**
		 * 存储上次滚动监听，判断移动多次，而不是一次 因为ListView的内容不足一页时，也就是屏幕中不能滚出现纵向滚动条时，也会解发滚动监听时间
		 */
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
					getMarketList();
				}
			}
			// 这个判断是为了防止把第一页的内容显示
			// 当ListView的内容不足一页时，显示内容已到结尾，也会解发滚动监听事件
			else if (firstVisibleItem > firstVisibieItemTemp)
			{
				Toast.makeText(mContext, R.string.t_no_more_shop, Toast.LENGTH_SHORT).show();
			}

			firstVisibieItemTemp = firstVisibleItem; // 保存这次的firstVisibleItem
		}
	}

	// ----网络请求帮助类----
	private BeanMain	_main	= BeanMain.getIns();
	/**
	 * Counts retries since the last answer that was not no-network.
	 */
	private int netRequestCount = 0;
	private Handler	mHandler	= new Handler()
							{
								@Override
								public void handleMessage(Message msg)
								{
									super.handleMessage(msg);
									// Incremented before the check: with a maximum of 3, the first
									// two retries are sent and the third no-network answer gives
									// up.
									netRequestCount++;
									if (netRequestCount < AppContext.NET_REQUEST_MAX_COUNT)
									{
										switch (msg.what)
										{
										// 0 is the only message, sent from transfer to repeat
										// getMarketList.
										case 0:
											getMarketList();
											break;
										}
									}
									else
									{
										netRequestCount = 0;
										// Cleared so that a later scroll can try again.
										loading = false;
										Toast.makeText(mContext, com.seldevan.common.R.string.t_no_net, Toast.LENGTH_SHORT).show();
									}
								};
							};
}
