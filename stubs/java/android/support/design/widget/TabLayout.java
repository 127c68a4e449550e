/*
 * Stand-in for the design library's TabLayout: a row of tabs made from a PagerAdapter's titles;
 * a tab tapped selects the page of a ViewPager.
 */
package android.support.design.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabLayout extends LinearLayout {
    public static final int GRAVITY_FILL = 0;

    private int tabGravity = GRAVITY_FILL;
    private ViewPager viewPager;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabsFromPagerAdapter(PagerAdapter adapter) {
        removeAllViews();
        setGravity(tabGravity == GRAVITY_FILL ? Gravity.NO_GRAVITY : Gravity.CENTER_HORIZONTAL);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(16, 16, 16, 16);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
            addView(tab, tabGravity == GRAVITY_FILL ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setTabGravity(int gravity) {
        tabGravity = gravity;
    }

    /**
     * Unlike the design library, which keeps listening for page changes, this stub marks the
     * current page only once, so a later setCurrentItem call elsewhere leaves the selected tab
     * unchanged.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        setTabsFromPagerAdapter(viewPager.getAdapter());
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
