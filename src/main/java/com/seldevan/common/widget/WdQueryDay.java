/*
 * A day-range bar with begin and end fields, each opening a date picker, plus an optional query
 * button that calls a listener when begin is not after end. Days are ints from MyUtils.getDay,
 * which showDialogDayCheck decodes as year*10000 + month*100 + dayOfMonth. The widget also caches
 * query results. mapRs keys them by BeanTimeRangeQuery(begin, end), while a range that begins
 * today goes into a single slot that getQueryRs serves for 100 seconds.
 */
package com.seldevan.common.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.R;
import com.seldevan.common.util.MyUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public final class WdQueryDay extends RelativeLayout{
	private TextView tvBegin, tvEnd, btQuery;
	private int _begin, _end;
	private boolean isQueried = false;	//是否已经点击过查询按钮
	private Context _context;
	private Object rsToday;
	private long timeToday;
	/**
	 * Keys hash on begin only, so ranges that share a begin land in one bucket and equals then
	 * compares end.
	 */
	private Map<BeanTimeRangeQuery, Object> mapRs = new HashMap<BeanTimeRangeQuery, Object>();
	
	public WdQueryDay(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context; 
		View v = LayoutInflater.from(context).inflate(R.layout.wd_query_day, this, true);
		tvBegin = (TextView)v.findViewById(R.id.wqd_et_begin);
		tvEnd = (TextView)v.findViewById(R.id.wqd_et_end);
		btQuery = (TextView)v.findViewById(R.id.wqd_bt_query);
		
		initDate();
		
		tvBegin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogDayCheck(_begin, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						int dayNew = MyUtils.getDay(year, monthOfYear, dayOfMonth);
						if(dayNew!=_begin){
							tvBegin.setText(MyUtils.getDayText(year, monthOfYear, dayOfMonth));		
							_begin = dayNew;
						}
					}
				});
			}
		});
		
		tvEnd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogDayCheck(_end, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						int dayNew = MyUtils.getDay(year, monthOfYear, dayOfMonth);
						if(dayNew!=_end){
							tvEnd.setText(MyUtils.getDayText(year, monthOfYear, dayOfMonth));		
							_end = dayNew;
						}
					}
				});
			}
		});
	}
	
	private void initDate(){
		Calendar cld = Calendar.getInstance();
		// Both ends start at today, so a first query covers a single day.
		_begin = _end = MyUtils.getDay(cld);
		tvBegin.setText(MyUtils.getDayText(cld.get(Calendar.YEAR), cld.get(Calendar.MONTH), cld.get(Calendar.DAY_OF_MONTH)));
		tvEnd.setText(tvBegin.getText());
	}

	public void setOnQueryListener(final OnQueryListener onQueryListener){
		// A null listener leaves the button's visibility and handler as they were.
		if(onQueryListener!=null){
			btQuery.setVisibility(View.VISIBLE);
			btQuery.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(_begin <= _end){
						isQueried = true;
						onQueryListener.query(_begin, _end);
					}else{
						Toast.makeText(_context, R.string.t_time_range_error, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	public void exeQuery(){
		// Runs the handler installed by setOnQueryListener. Without one, callOnClick does nothing.
		btQuery.callOnClick();
	}
	
	public interface OnQueryListener{
		public void query(int begin, int end);
	}
	
	public void saveQueryRs(Object rs){
		// The key comes from the current _begin and _end, not from arguments, so call this while
		// the queried range is still set. A range starting today replaces the single today slot
		// and records the save time.
		if(_begin!=MyUtils.getDay(Calendar.getInstance())){
			mapRs.put(new BeanTimeRangeQuery(), rs);
		}else{
			rsToday = rs;
			timeToday = System.currentTimeMillis();
		}
	}
	
	public Object getQueryRs(int begin, int end){
		// When begin is today, the result is returned only if it was saved less than 100000 ms
		// (100 s) ago. Before any save timeToday is 0, so the gap is large and null is returned.
		return begin != MyUtils.getDay(Calendar.getInstance()) ? mapRs.get(new BeanTimeRangeQuery(begin, end)) :
			(System.currentTimeMillis() - timeToday < 100000 ? rsToday : null);
	}
	
	/**
	 * 保存时用当前的时间范围，不做判定正确性
	 */
	public BeanTimeRangeQuery saveQueryRsCur(Object rs){
		BeanTimeRangeQuery key = new BeanTimeRangeQuery();
		mapRs.put(key, rs);
		return key;
	}
	
	public Map<BeanTimeRangeQuery, Object> getAllRs(){
		// The live map is returned, so changes made by the caller change the cache.
		return mapRs;
	}
	
	public void replaceAllRs(Map<BeanTimeRangeQuery, Object> mapRsNew){
		// The caller's map itself becomes the cache, and null empties the current one.
		if(mapRsNew!=null){
			mapRs = mapRsNew;
		}else{
			mapRs.clear();
		}
	}
	
	/**
	 * 获取当前时间范围的查询结果
	 */
	public Object getQueryRsCur(){
		return mapRs.get(new BeanTimeRangeQuery());
	}
	
	/**标示是否已经查询过*/
	public boolean isQueried(){
		return isQueried;
	}
	
	public void setGoneQuery(){
		btQuery.setVisibility(View.GONE);
	}
	
	private void showDialogDayCheck(int day, DatePickerDialog.OnDateSetListener onDateSetListener){		
		// The middle part goes straight to DatePickerDialog as the month, which that dialog takes
		// as 0 to 11.
		new DatePickerDialog(_context, onDateSetListener, day / 10000,
				(day % 10000) / 100, day % 100).show();
	}
	
	public void setBegin(int day){
		_begin = day;
		// The value is stored without checks. A begin after the end is caught only when the query
		// button is pressed.
		tvBegin.setText(MyUtils.getDayFull(day));
	}
	
	public void setEnd(int day){
		_end = day;
		tvEnd.setText(MyUtils.getDayFull(day));
	}
	
	public int getBegin(){
		return _begin;
	}
	
	public int getEnd(){
		return _end;
	}
	
	public CharSequence getTextBegin(){
		return tvBegin.getText();
	}
	
	public CharSequence getTextEnd(){
		return tvEnd.getText();
	}
	
	/**
	 * An inner class, not a static one, so that the no-argument constructor can copy the enclosing
	 * widget's current _begin and _end.
	 */
	public final class BeanTimeRangeQuery{
		int begin, end;
		
		public BeanTimeRangeQuery(int begin, int end){
			this.begin = begin;
			this.end = end;
		}
		
		private BeanTimeRangeQuery(){
			this.begin = _begin;
			this.end = _end;
		}
		
		@Override
		public int hashCode() {
			return begin;
		}
		
		@Override
		public boolean equals(Object o) {
			if(o instanceof BeanTimeRangeQuery){
				BeanTimeRangeQuery target = (BeanTimeRangeQuery)o;
				return target.begin == this.begin && target.end == this.end;
			}
			return false;
		}
	}
	
	public static class BeanStatRs{
		private int num, total;
		private long idBegin, idEnd;
		
		/**
		 * Reads [num, idBegin, idEnd, total] in that order. On a JSONException, the fields already
		 * read keep their values and the rest stay 0.
		 */
		public BeanStatRs(JSONArray ja){
			try {
				num = ja.getInt(0);
				idBegin = ja.getLong(1);
				idEnd = ja.getLong(2);
				total = ja.getInt(3);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		public BeanStatRs(int num, int total, long idBegin, long idEnd){
			this.num = num;
			this.idBegin = idBegin;
			this.idEnd = idEnd;
			this.total = total;
		}
		
		/**
		 * Adds num and total only; idBegin and idEnd keep this object's values.
		 */
		public void add(BeanStatRs rs){
			this.num += rs.num;
			this.total += rs.total;
		}
		
		public final int getNum(){
			return num;
		}
		
		public final int getTotal(){
			return total;
		}
		
		public final long getIdBegin(){
			return idBegin;
		}
		
		public final long getIdEnd(){
			return idEnd;
		}
	}

}
