/*
 * Stand-in for com.mob.tools, the recorder SDK maker's base library (not to be had): the members
 * the recording library calls, written from its callers.
 */
package com.mob.tools.gui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * A horizontally paged view showing the pages of a ViewPagerAdapter (the support library's
 * ViewPager does the paging).
 */
public class MobViewPager extends ViewPager {

    public MobViewPager(Context context) {
        super(context);
    }

    public void setAdapter(final ViewPagerAdapter adapter) {
        adapter.pager = this;
        setAdapter(new PagerAdapter() {
            public int getCount() {
                return adapter.getCount();
            }

            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                View page = adapter.getView(position, null, container);
                container.addView(page);
                return page;
            }

            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
    }

}
