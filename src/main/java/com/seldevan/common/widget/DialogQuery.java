/*
 * Opens an alert dialog with two date fields and reports the picked range to a listener as epoch
 * milliseconds. Each field opens a date picker that writes timeBegin or timeEnd, and the confirm
 * button reads both; 0 in either means no date was picked. Confirm rejects an end before the begin
 * with a toast and keeps the dialog open. Otherwise it calls the listener and closes.
 */
package com.seldevan.common.widget;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.seldevan.common.R;

import java.util.Calendar;

public final class DialogQuery {
	private Context _context;
	private long timeBegin, timeEnd;
	private EditText etBegin, etEnd;
	

	public DialogQuery(Context mContext, int resTitle, OnQueryListener listener) {
		this(mContext, mContext.getString(resTitle), listener);
	}
	
	public DialogQuery(final Context mContext, CharSequence title, final OnQueryListener listener) {
		_context = mContext;
		View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_query, null);  
        etBegin = (EditText)v.findViewById(R.id.dq_et_begin);
        etEnd = (EditText)v.findViewById(R.id.dq_et_end);
        
        etBegin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDate(true);
			}
		});
        etEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDate(false);
			}
		});
        
        // The confirm button gets a null listener here and its real one after show(), because the
        // button exists only once the dialog is shown. Setting the button's own listener keeps the
        // dialog open when the range is refused.
        final AlertDialog dg = new AlertDialog.Builder(mContext).setTitle(title).setView(v)    
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, null).create();
        
        dg.show();  
        dg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An unpicked end (0) skips the check, so a begin alone, or no dates at all, still
				// reaches the listener.
				if(timeEnd > 0 && timeEnd < timeBegin){
					Toast.makeText(mContext, R.string.time_range_illegal, Toast.LENGTH_SHORT).show();  
				}else{
					listener.query(timeBegin, timeEnd);
					dg.dismiss();
				}
			}
		});
	}
	
	private void getDate(final boolean isBegin) {
		final Calendar  calendar = Calendar.getInstance();
		long initTime = isBegin ? timeBegin : timeEnd;
		if(initTime > 0){
			calendar.setTimeInMillis(initTime);
		}
		new DatePickerDialog(_context, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						StringBuilder date = new StringBuilder();  
						// The picker's month is 0-based, so month index 2 is shown as 3.
						date.append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth);
						
						if(isBegin){
							calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
							calendar.set(Calendar.MILLISECOND, 0);
							timeBegin = calendar.getTimeInMillis();
							etBegin.setText(date.toString());
						}else{
							etEnd.setText(date.toString());
							calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
							calendar.set(Calendar.MILLISECOND, 0);
							// 86399999 is one day in milliseconds minus one, so the end is the
							// last millisecond of the picked day and the range covers that whole
							// day.
							timeEnd = calendar.getTimeInMillis() + 86399999l;
						}
					}
				}, 
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),	//月份为 0 ~ 11
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	public interface OnQueryListener{
		public void query(long begin, long end);
	}

}
