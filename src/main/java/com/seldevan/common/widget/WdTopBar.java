/*
 * Title bar that inflates a topbar layout and configures it from the WdTopBar styleable
 * attributes. The title comes from wtbTitle, or from the main name in BbgConfigCommon when that
 * attribute is absent. wtbBackVisible, which defaults to true, either hides the back view or, when
 * the context is an Activity, makes it finish that Activity. Callers then set the left and right
 * text, the right image, and click handlers through setters that look up the child view on each
 * call and make it visible. setTag is overridden so any tag also lands on the tb_course view and
 * shows it.
 */
package com.seldevan.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevan.common.R;
import com.seldevan.common.util.BbgConfigCommon;

/**
 * 顶部标题栏
 *
 */
public final class WdTopBar extends LinearLayout {
    private TextView _tvTitle;
    /**
     * Back view; its default listener finishes the hosting Activity, and setOnClickListenerBack
     * replaces that listener.
     */
    private View _ivBack;

    public WdTopBar(final Context context, AttributeSet attrs) {
        super(context, attrs);
        View v = LayoutInflater.from(context)
                .inflate(R.layout.topbar, this, true);

        // Both attributes are read from this TypedArray before it is recycled at the end of the
        // constructor.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.WdTopBar);
        String title = a
                .getString(R.styleable.WdTopBar_wtbTitle);
        _tvTitle = (TextView) v.findViewById(R.id.tb_title);
        if (title != null) {
            _tvTitle.setText(title);
        } else {
            // A null title means wtbTitle was not set in XML.
            _tvTitle.setText(BbgConfigCommon.getIns().getMainName());
        }
        _ivBack = v.findViewById(R.id.tb_back);
        if (a.getBoolean(R.styleable.WdTopBar_wtbBackVisible, true)) {
            // If the context is not an Activity, the back view stays visible but has no click
            // handler until setOnClickListenerBack is called.
            if (context instanceof Activity) {
                _ivBack.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Activity) context).finish();
                    }
                });
            }
        } else {
            _ivBack.setVisibility(View.GONE);
        }

        // After recycle the TypedArray must not be read again.
        a.recycle();
        // A tag already present after inflation is applied here, so the course view reflects it
        // the same way a later setTag call would.
        if (getTag() != null) {
            setCourse(getTag());
        }
    }

    @Override
    public void setTag(Object tag) {
        // Setting the widget's tag also copies it onto the course view and shows that view; even a
        // null tag makes it visible.
        super.setTag(tag);
        setCourse(tag);
    }

    public void setCourse(Object course) {
        // Looked up on each call; the course view carries the same tag object as the bar, and
        // nothing here hides it again.
        View vCourse = findViewById(R.id.tb_course);
        vCourse.setTag(course);
        vCourse.setVisibility(View.VISIBLE);
    }

    public void setText(int resid) {
        _tvTitle.setText(resid);
    }

    public void setText(int resid, OnClickListener l) {
        _tvTitle.setText(resid);
        _tvTitle.setOnClickListener(l);
    }

    public void setText(CharSequence text) {
        _tvTitle.setText(text);
    }

    public CharSequence getTextTitle() {
        return _tvTitle.getText();
    }

    /**
     * The left-text setters reveal tb_tv_left; the overloads without a listener keep whatever
     * listener it already had.
     */
    public void setTextLeft(int resid, OnClickListener l) {
        TextView tv = (TextView) findViewById(R.id.tb_tv_left);
        tv.setText(resid);
        tv.setVisibility(View.VISIBLE);
        tv.setOnClickListener(l);
    }

    public void setTextLeft(int resid) {
        TextView tv = (TextView) findViewById(R.id.tb_tv_left);
        tv.setText(resid);
        tv.setVisibility(View.VISIBLE);
    }

    public void setTextLeft(CharSequence text, OnClickListener l) {
        TextView tv = (TextView) findViewById(R.id.tb_tv_left);
        tv.setText(text);
        tv.setVisibility(View.VISIBLE);
        tv.setOnClickListener(l);
    }

    public void setTextLeft(CharSequence text) {
        TextView tv = (TextView) findViewById(R.id.tb_tv_left);
        tv.setText(text);
        tv.setVisibility(View.VISIBLE);
    }

    /**
     * The right-text setters show tb_tv_right and replace its listener; only setVisibilityRightTv
     * hides it again.
     */
    public void setTextRight(int resid, OnClickListener l) {
        TextView tv = (TextView) findViewById(R.id.tb_tv_right);
        tv.setText(resid);
        tv.setVisibility(View.VISIBLE);
        tv.setOnClickListener(l);
    }

    public void setTextRight(CharSequence text, OnClickListener l) {
        TextView tv = (TextView) findViewById(R.id.tb_tv_right);
        tv.setText(text);
        tv.setVisibility(View.VISIBLE);
        tv.setOnClickListener(l);
    }

    public void setImageRight(int drawable, OnClickListener l) {
        ImageView iv = (ImageView) findViewById(R.id.tb_iv_right);
        // Loads the drawable by resource id, then shows the image with the given listener.
        iv.setImageDrawable(getResources().getDrawable(drawable));
        iv.setVisibility(View.VISIBLE);
        iv.setOnClickListener(l);
    }

    /**
     * Shows the right image and sets its listener without changing the image it already holds.
     */
    public void setOnClickListenerRightIv(OnClickListener l) {
        View v = findViewById(R.id.tb_iv_right);
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(l);
    }

    public void setOnClickListenerRight(OnClickListener l) {
        View v = findViewById(R.id.tb_tv_right);
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(l);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE, and is the only way here to hide a side text after a
     * setter has shown it.
     */
    public void setVisibilityRightTv(int visibility) {
        findViewById(R.id.tb_tv_right).setVisibility(visibility);
    }

    public void setVisibilityLeftTv(int visibility) {
        findViewById(R.id.tb_tv_left).setVisibility(visibility);
    }

    /**
     * Hides the back view even when wtbBackVisible was true.
     */
    public void setGoneBack() {
        _ivBack.setVisibility(View.GONE);
    }

    public void setOnClickListenerTitle(OnClickListener l) {
        _tvTitle.setOnClickListener(l);
    }

    /**
     * Replaces the default finish handler, or supplies the only handler when the context was not
     * an Activity.
     */
    public void setOnClickListenerBack(OnClickListener l) {
        _ivBack.setOnClickListener(l);
    }
}
