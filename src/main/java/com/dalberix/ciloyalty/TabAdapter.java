/*
 * Supplies a ViewPager with two fragments: the statistics fragment at position 0 and the NFC
 * amount fragment at position 1. Each fragment is wired to the shared DisplayManager, and the
 * amount fragment also gets the launcher. Fragments built in getItem, or handed back by
 * instantiateItem (which may return restored ones), are cached in fields and initialised;
 * getCachedItem returns those cached references without creating any. When instantiateItem
 * delivers the fragment for the pager's current page, its refresh() is called so it takes over the
 * display. initFragments reapplies the wiring to both cached fragments.
 */
package com.dalberix.ciloyalty;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

public class TabAdapter extends FragmentPagerAdapter {

	/**
	 * Shared by both fragments; each init method hands it over.
	 */
	private DisplayManager displayManager;
	private ActivityRecord launcher;
	
	/**
	 * Dereferenced in takeOverIfCurrent, so it has to be non-null before pages are instantiated.
	 */
	private ViewPager viewPager = null;
	
	// Fragment references cached from getItem() and instantiateItem()
    private NfcAmountFragment amountFragment;
    private StatisticsFragment statisticsFragment;
	
	public TabAdapter(FragmentManager fragmentManager, DisplayManager displayManager, ActivityRecord launcher, ViewPager viewPager) {
		super(fragmentManager);

		this.displayManager = displayManager;
		this.launcher = launcher;
        this.viewPager = viewPager;
	}

	@Override
	public int getCount() {
		// Matches the two cases in getItem and getCachedItem; any other position yields null
		// there.
		return 2;
	}

	/**
	 * A null fragment is skipped. refreshView only draws once the fragment has a view.
	 */
	protected void initStatisticsFragment(StatisticsFragment newItem){
		if (newItem != null) {
			newItem.setDisplayManager(displayManager);
			newItem.refreshView();
			
			DebugLog.logDebug("TabAdapter", "Initialized the statistics fragment");
		}
	}

	
	/**
	 * Like initStatisticsFragment, but it also sets the launcher before refreshView runs.
	 */
	protected void initAmountFragment(NfcAmountFragment newItem){
		if (newItem != null) {
			newItem.setDisplayManager(displayManager);
			newItem.setLauncher(launcher);
			newItem.refreshView();
			
			DebugLog.logDebug("TabAdapter", "Initialized the NFC amount fragment");
		}
	}
	

	// Returns the cached fragment for the position without creating one
	public Fragment getCachedItem(int position) {
		DebugLog.logDebug("TabAdapter", "getCachedItem() is told to return the fragment for index " + position);
		
		
		// Either cached field may still be null if the pager has not yet created or restored that
		// page.
		Fragment selectedItem;
		switch (position) {
			case 0: 
				selectedItem = statisticsFragment;
	        	break;
			case 1: 
				selectedItem = amountFragment;
	        	break;
	        default:
	        	selectedItem = null;
		}
		

		DebugLog.logDebug("TabAdapter", "getCachedItem() is returning this fragment : " + selectedItem);
		return selectedItem;
	}
	

	/**
	 * FragmentPagerAdapter calls this only when no fragment exists yet for the position. Each call
	 * builds a new fragment and overwrites the cached field.
	 */
	@Override
	public Fragment getItem(int position) {
		
		DebugLog.logDebug("TabAdapter", "getItem() is told to return the fragment for index " + position);
		
		Fragment selectedItem;
		switch (position) {
			case 0: 
				statisticsFragment = new StatisticsFragment();
				initStatisticsFragment(statisticsFragment);
				selectedItem = statisticsFragment;
	        	break;
			case 1: 
				amountFragment = new NfcAmountFragment();
				initAmountFragment(amountFragment);
				selectedItem = amountFragment;
	        	break;
	        default:
	        	selectedItem = null;
		}
		
		
		DebugLog.logDebug("TabAdapter", "getItem() is returning this fragment : " + selectedItem);
		return selectedItem;
	}

	/**
	 * Wiring is applied to whatever the superclass returns, so restored fragments, which never
	 * pass through getItem, still get the display manager, the launcher and a cache entry.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		// May be a restored fragment rather than one from getItem()
		Object objectReference = super.instantiateItem(container, position);
		
		if (objectReference instanceof StatisticsFragment) {
			DebugLog.logDebug("TabAdapter", "instantiateItem() gets reference to statistics fragment");

			statisticsFragment = ((StatisticsFragment)objectReference);

			initStatisticsFragment(statisticsFragment);
			takeOverIfCurrent(position, statisticsFragment);
			
		} else if (objectReference instanceof NfcAmountFragment) {
			DebugLog.logDebug("TabAdapter", "instantiateItem() gets reference to NFC amount fragment");
			
			amountFragment = ((NfcAmountFragment)objectReference);
			
			initAmountFragment(amountFragment);
			takeOverIfCurrent(position, amountFragment);
		} else {
			DebugLog.logDebug("TabAdapter", "instantiateItem() gets reference to an unrecognized fragment, ignoring it in custom tab adapter");
		}

		return objectReference;
	}



	// Only the fragment on the current page takes over the display resources
	protected void takeOverIfCurrent(int position, BaseRefreshFragment fragment) {
		// If the pager is on page 1 and position 0 is instantiated as its neighbour, only the log
		// below runs.
		if (viewPager.getCurrentItem() == position) {
			DebugLog.logDebug("TabAdapter", "Current fragment determined, taking over resources : " + position + " , " + fragment);

			fragment.refresh();
		} else {
			DebugLog.logDebug("TabAdapter", "Not current fragment");
		}
	}

	/**
	 * Rewires both cached fragments; a cache that is still null is skipped by the init methods.
	 */
	public void initFragments() {
		initStatisticsFragment(statisticsFragment);
		initAmountFragment(amountFragment);
	}
	
}
