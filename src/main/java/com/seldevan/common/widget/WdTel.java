/*
 * Composite phone widget that inflates its own layout and wires three child views to the phone's
 * dialer and SMS apps. The constructor finds the number text, the call view and the message view,
 * and no click handler exists until one of the setText overloads runs. Both overloads install the
 * same dial handlers on the number text and the call view, and the two-argument one also prefills
 * the SMS body. Long clicks are routed to the number text only.
 */
package com.seldevan.common.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevan.common.R;

/**
 * 此Widget有三个子View：tel - 打电话 - 发短信
 * 
 */
public final class WdTel extends LinearLayout {
	/**
	 * Shows the number and also opens the dialer when tapped.
	 */
	private TextView _tvTel;
	private View _vCall;
	private View _vMsg;
	/**
	 * Kept from the constructor and used later to start the dial and SMS intents.
	 */
	private Context _context;

	public WdTel(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		// With attachToRoot true the inflated views are added under this LinearLayout and inflate
		// returns this widget, so findViewById searches those children.
		View v = LayoutInflater.from(context).inflate(
				R.layout.wg_tel, this, true);
		_tvTel = (TextView) v.findViewById(R.id.wtel_tel);
		_vCall = v.findViewById(R.id.wtel_call);
		_vMsg = v.findViewById(R.id.wtel_msg);
	}
	
	public void hideTel() {
		_tvTel.setVisibility(View.GONE);
	}

	/**
	 * Each call replaces all three listeners, so the last number set wins; the handlers capture
	 * tel, e.g. "12345" dials "tel:12345".
	 */
	public void setText(final String tel) {
		_tvTel.setText(tel);

		// 短信和打电话的操作
		_tvTel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:" + tel);
				Intent call = new Intent();
				// ACTION_DIAL only opens the dialer with the number filled in, and the user still
				// presses call.
				call.setAction(Intent.ACTION_DIAL);
				call.setData(uri);
				_context.startActivity(call);
			}
		});
		_vCall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:" + tel);
				Intent call = new Intent();
				call.setAction(Intent.ACTION_DIAL);
				call.setData(uri);
				_context.startActivity(call);
			}
		});

		_vMsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The smsto scheme with ACTION_SENDTO opens a messaging app addressed to tel.
				Uri uri = Uri.parse("smsto:" + tel);
				Intent msg = new Intent(Intent.ACTION_SENDTO, uri);
				_context.startActivity(msg);
			}
		});
	}
	
	public void setText(final String tel, final CharSequence msg) {
		_tvTel.setText(tel);

		// 短信和打电话的操作
		_tvTel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:" + tel);
				Intent call = new Intent();
				call.setAction(Intent.ACTION_DIAL);
				call.setData(uri);
				_context.startActivity(call);
			}
		});
		_vCall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:" + tel);
				Intent call = new Intent();
				call.setAction(Intent.ACTION_DIAL);
				call.setData(uri);
				_context.startActivity(call);
			}
		});

		_vMsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("smsto:" + tel);
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				// Messaging apps read "sms_body" as the prefilled message text.
				intent.putExtra("sms_body", msg);
				_context.startActivity(intent);
			}
		});
	}


	/**
	 * The listener goes to the number text instead of the widget itself, so long presses elsewhere
	 * in the widget do not reach it.
	 */
	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		_tvTel.setOnLongClickListener(l);
	}

}
