/*
 * Hosts the call-log pages in a ViewPager with tab buttons and a delete button. The pages depend
 * on SIPProvider's config: the all-calls page is always added, and the VoIP and call-through pages
 * only when both VOIP and CALLTHROUGH are set, giving either one page or three. Tab clicks move
 * the pager, and the delete button toggles edit mode on the fragment shown on the current page.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ActivityHelper;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import java.util.ArrayList;

public class CallLogActivity extends FragmentActivity implements View.OnClickListener{

	private ViewPager viewPager;
	private android.support.v4.app.FragmentPagerAdapter pagerAdapter;
	private android.widget.Button deleteButton;
	
	CallLogListFragment voipFragment = null;
	CallThroughLogFragment callThroughFragment = null;
	CallLogFragment allFragment = null;
	
	TextView allTab;
	TextView voipTab;
	TextView callThroughTab;
	
	ArrayList fragments = new ArrayList();
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tab positions follow the order in which onCreate adds pages: 0 all, 1 VoIP, 2
		// call-through.
		case R.id.all_tab:
			viewPager.setCurrentItem(0);
			break;

		case R.id.voip_call_tab:
			viewPager.setCurrentItem(1);
			break;
			
		case R.id.access_number_tab:
			viewPager.setCurrentItem(2);
			break;
	
		case R.id.delete_call_log:
			// Page 0 maps to allFragment, which onCreate always creates; pages 1 and 2 exist only
			// in the three-page setup.
			int pageId =viewPager.getCurrentItem();
			if(pageId == 0)
			{
				if(allFragment != null)
					allFragment.toggleEditMode();
				else
					voipFragment.toggleEditMode();
			}
			else if(pageId == 1)
				voipFragment.toggleEditMode();
			else
				callThroughFragment.toggleEditMode();
			break;

		default:
			break;
		}
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.calllog_activity_layout);
		
		allTab = (TextView)findViewById(R.id.all_tab);
		voipTab = (TextView)findViewById(R.id.voip_call_tab);
		callThroughTab = (TextView)findViewById(R.id.access_number_tab);
		
		deleteButton =(Button) findViewById(R.id.delete_call_log);
		deleteButton.setOnClickListener(this);
		
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		
		allFragment = new CallLogFragment();
		fragments.add(allFragment);
		if(SIPProvider.getConfig().VOIP && SIPProvider.getConfig().CALLTHROUGH)
		{
			voipFragment = new CallLogListFragment();
			fragments.add(voipFragment);
		}
		if(SIPProvider.getConfig().VOIP && SIPProvider.getConfig().CALLTHROUGH)
		{
			callThroughFragment = new CallThroughLogFragment();
			fragments.add(callThroughFragment);
		}
		
		pagerAdapter = new CallLogPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		
		// With a single page the plain history title is shown; with three pages the tab strip is
		// shown, with the all tab styled as selected.
		if(fragments.size() == 1)
		{
			findViewById(R.id.call_history).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.calllog_tabs).setVisibility(View.VISIBLE);
			allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
			allTab.setTextColor(getResources().getColor(R.color.white));
		}
		// The tab strip is hidden unless both flags are set, so the page-change listener and tabs
		// only appear in the three-page setup.
		if(SIPProvider.getConfig().VOIP && SIPProvider.getConfig().CALLTHROUGH)
			viewPager.addOnPageChangeListener(new CallLogTabPageListener(this));
		else
			findViewById(R.id.calllog_tabs).setVisibility(View.GONE);
		
	}
	
	/**
	 * Back is handed to the parent RootActivity and reported as consumed, so this activity must
	 * run under a RootActivity parent or the cast fails. Other keys return false without calling
	 * super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			((RootActivity) getParent()).handleBackPressed();
			consumed = true;
			break;
		}
		default:
			break;
		}
		return consumed;
	}
	
	@Override
	protected void onResume() {
		ActivityHelper.activityResumed();
		super.onResume();
	}
}
