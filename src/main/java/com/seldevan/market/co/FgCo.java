/*
 * Shows a paged list of items that is kept in the shared BeanMain singleton, so other screens can
 * read the same list. When the activity is created, the fragment reuses a list BeanMain already
 * holds, or else requests the first page. The response creates the list, stores it in BeanMain and
 * builds the adapter through showCoList; later pages are appended in place. The scroll listener
 * asks for the next page near the bottom while hasMore is set and no request is out. Tapping a row
 * opens ActCo with that row's position.
 */
package com.seldevan.market.co;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.WdTopBar;
import com.vellerix.market.R;
import com.vellerix.market.app.BeanMain;
import com.vellerix.market.app.NetUrlBbg;
import com.vellerix.market.utils.BbgJSONUtil;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FgCo extends Fragment{
	@InjectView(id = R.id.bal_wtb) private WdTopBar wtb;
	@InjectView(id = R.id.bal_lv) private ListView lvCo;
	private AdapterCo _adapterCo;
	private Context mContext;
	private List<BeanCo> _listCo;
	/**
	 * Index of the next item to request; it grows by the size of each page received, e.g. 0, then
	 * 20, then 27 after a short page of 7.
	 */
	private int offset = 0;
	private final int pageSize = 20;
	private boolean hasMore = false;
	// True while a page request is out, so scroll callbacks before its answer send no second one.
	private boolean loading = false;
	private BeanMain _main = BeanMain.getIns();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getContext();
		return inflater.inflate(R.layout.base_act_lv, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		InjectUtil.inject(this);
		wtb.setText(R.string.title_finance_list);
		// A list loaded earlier and held in BeanMain is shown without a network request.
		if(_main.getListCo() == null){
			getCoList();
		}else{
			showCoList();
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows from the current list data each time the fragment returns to the
		// foreground.
		if(_adapterCo!=null)_adapterCo.notifyDataSetInvalidated();
	}
	
	private void showCoList() {
		_listCo = _main.getListCo();
		_adapterCo = new AdapterCo(mContext, _listCo);
		lvCo.setAdapter(_adapterCo);
		lvCo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext,ActCo.class);
				// The position indexes the shared list in BeanMain, the same list the adapter
				// shows.
				intent.putExtra(ActCo.INTENT_NAME_POSI, position);
				mContext.startActivity(intent);
			}
		});
		lvCo.setOnScrollListener(new MyOnScrollListener());
	}
	
	private class MyOnScrollListener implements AbsListView.OnScrollListener {
		/**
		 * Starts at 1, so the first callback at the top (index 0) never counts as scrolling down.
		 */
		private int firstVisibieItemTemp = 1;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if(hasMore){
				// Fires when fewer than 3 rows remain below the visible ones; e.g. with 20 total,
				// 8 visible and first index 10, 20-8-10 = 2, so the next page is requested.
				if (!loading && totalItemCount - visibleItemCount - firstVisibleItem < 3) {
					getCoList();
				}
			}else{
				// With no more pages, the toast appears only when the first visible index grew
				// since the last callback, that is, while scrolling down.
				if(firstVisibleItem > firstVisibieItemTemp){
					Toast.makeText(mContext, R.string.t_no_more_shop, Toast.LENGTH_SHORT).show();
				}
			}
			firstVisibieItemTemp = firstVisibleItem;
		}
	}

	private void getCoList() {
		loading = true;
		NetBbg.getBbgUi(new NetBbg.GetBbg() {
			@Override
			public StringBuilder urlPathAndData() {
				// Builds a query with mid, offset and pageSize, e.g. offset 20 gives
				// ...?mid=<id>&offset=20&pageSize=20.
				StringBuilder path = new StringBuilder(NetUrlBbg.CO_GET_LIST);
				path.append("?").append("mid").append("=").append(_main.getId())
				.append("&").append("offset").append("=").append(offset)
				.append("&").append("pageSize").append("=").append(pageSize);
				return path;
			}

			@Override
			public void response(JSONObject jo) {
				// Cleared before the success check, so a failed answer does not block later page
				// requests.
				loading = false;
				if (NetBbg.isSuc(jo)) {
					JSONArray ja = BbgJSONUtil.getJSONArray(jo, "data");
					// A null list means this is the first page; the new list is put in BeanMain
					// before showCoList reads it back from there.
					boolean isFirst = _listCo == null;
					if(isFirst){
						_listCo = new ArrayList<BeanCo>();
						_main.setListCo(_listCo);
					}
					for (int i = 0; i < ja.length(); i++) {
						_listCo.add(new BeanCo(BbgJSONUtil.getJSONObjectAt(ja, i)));
					}
					if(isFirst){
						showCoList();
					}else{
						_adapterCo.notifyDataSetChanged();
					}
					offset += ja.length();
					// Only a full page of 20 implies there may be more; a shorter page ends
					// paging.
					hasMore = pageSize == ja.length();
				}
			}
		});
	}
}
