/*
 * Keeps the action bar's navigation item in step with the pager page. It also refreshes the newly
 * shown fragment when the adapter has it cached, and closes the options menu.
 */
package com.dalberix.ciloyalty;

import android.support.v4.view.ViewPager;

/**
 * Launcher page change listener. 
 */
class LauncherPageChangeListener implements ViewPager.OnPageChangeListener {
	final ActivityRecord launcher;

	LauncherPageChangeListener(ActivityRecord launcher) {
		super();
		this.launcher = launcher;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		DebugLog.logDebug("LoyaltyLauncher", "onPageSelected() executes with position " + position);
		launcher.actionBar.setSelectedNavigationItem(position);
		
		// The cast requires the cached page to be a BaseRefreshFragment; a null item skips the
		// refresh.
		BaseRefreshFragment current = (BaseRefreshFragment) launcher.pagerAdapter.getCachedItem(position);	// allow refresh fragment 
		if (current != null) { 
			current.refresh();
		}
		launcher.closeOptionsMenu();
	}

	@Override
	public void onPageScrollStateChanged(int state) {}
	
}
