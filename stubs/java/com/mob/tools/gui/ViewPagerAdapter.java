/*
 * Stand-in for com.mob.tools, the recorder SDK maker's base library (not to be had): the members
 * the recording library calls, written from its callers.
 */
package com.mob.tools.gui;

import android.view.View;
import android.view.ViewGroup;

/**
 * The pages of a MobViewPager; invalidate() makes the pager build them again.
 */
public abstract class ViewPagerAdapter {

    MobViewPager pager;

    public abstract int getCount();

    public abstract View getView(int index, View convertView, ViewGroup parent);

    public void invalidate() {
        if (pager != null) {
            pager.getAdapter().notifyDataSetChanged();
        }
    }

}
