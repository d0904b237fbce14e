/*
 * Pager adapter over a fixed array of views: each page is the view at its position, added to the
 * container when instantiated, removed when destroyed, and matched to its page object by identity.
 */
package com.gartafen.quan.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class ViewPagerAdapter extends PagerAdapter {
	private View[] viewPages;
	
	public ViewPagerAdapter(View[] viewPages) {
		this.viewPages = viewPages;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(viewPages[position]);
	}
	
	@Override
	public int getCount() {
		// A null array yields zero pages rather than an exception.
		return viewPages == null ? 0 : viewPages.length;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewPages[position];
		container.addView(view, 0);
		return view;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
