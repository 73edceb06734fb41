/*
 * Shows a four-page welcome guide in a ViewPager with a circle indicator; each page is a
 * GuideFragment built from its own layout. The pager, adapter and indicator fields are inherited
 * and assigned here. The activity is listed in ActivityStack between onCreate and onDestroy, and
 * analytics calls run only when GlobalVar.useUmeng is set.
 */
package com.sytavan.kt;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.GlobalVar;
import com.sysatix.hremote.views.ActivityStack;
import com.sysatix.hremote.views.RemoteSampleActivity;
import com.sysatix.hremote.views.remote.PannelPagerAdapter;
import com.yaokongqikfx.ll.R;

import java.util.ArrayList;

public class RemoteStartWelcome extends RemoteSampleActivity{

	private ArrayList<Fragment> pages;
	private void setupPager(){
		pages = new ArrayList<Fragment>();
		pages.add(GuideFragment.newInstance(R.layout.director1));
		pages.add(GuideFragment.newInstance(R.layout.director2));
		pages.add(GuideFragment.newInstance(R.layout.director3));
		pages.add(GuideFragment.newInstance(R.layout.director4));

		pagerAdapter = new PannelPagerAdapter(getSupportFragmentManager(), pages);
		// The page count follows the list size, 4 here, so adding a page to the list needs no
		// other change.
		pagerAdapter.setPageCount(pages.size());
		viewPager = (ViewPager) findViewById(R.id.pager);
		// Keeps one neighbouring page alive on each side of the visible one.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(pagerAdapter);

		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
		indicator.setCurrentItem(0);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_start_welcome);
		if (ContextWrap.getSettings().screenPORTRAIT == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		ActivityStack.getInstance().activities.add(this);
		// Runs after setContentView, because setupPager looks up the pager and indicator views.
		setupPager();

	}

	@Override
	public void onPause() {
		super.onPause();
		if(GlobalVar.useUmeng) {
			MobclickAgent.onPause(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(GlobalVar.useUmeng) {
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance().activities.remove(this);
	}

}
