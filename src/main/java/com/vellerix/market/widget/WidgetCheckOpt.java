/*
 * Compound view that inflates a layout with agree and confuse buttons and routes both clicks
 * through one shared handler, which picks the listener callback by view id.
 */
package com.vellerix.market.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.vellerix.market.R;

public final class WidgetCheckOpt extends LinearLayout {

	private OnCheckOptListener _onCheckOptListener;
	private OnClickListener _onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks that arrive before a listener is set are dropped.
			if(_onCheckOptListener != null){
				switch (v.getId()) {
					case R.id.confuse:
						_onCheckOptListener.confuse();
						break;
					case R.id.agree:
						_onCheckOptListener.agree();
						break;
				}
			}
		}
	};

	public WidgetCheckOpt(Context context, AttributeSet attrs) {
		super(context, attrs);
		
        // Inflating into this view must come first, or the lookups below return null.
        LayoutInflater.from(context).inflate(R.layout.widget_check_opt, this, true);  

        findViewById(R.id.agree).setOnClickListener(_onClickListener);
		findViewById(R.id.confuse).setOnClickListener(_onClickListener);
    }

	public void setOnCheckOptListener(OnCheckOptListener onCheckOptListener){
		_onCheckOptListener = onCheckOptListener;
	}
	public interface OnCheckOptListener{
		void agree();
		void confuse();
	}
	
}
