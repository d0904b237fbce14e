/*
 * Activity with no code of its own, whose content is the layout_test layout named in its
 * annotation.
 */
package com.gartafen.quan.activity;

import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseActivity;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.layout_test)
public class TestActivity extends BaseActivity {

}
