/*
 * Sets up the phone book as a ViewPager of tab pages. Contacts come first, a subscribed numbers
 * page appears only when SIPProvider.getInstance().IM is true, and favourites come last, so there
 * are two or three pages. Tapping a tab label moves the pager, and a TabPageChangeListener built
 * with this fragment receives page changes. On layouts that also hold a details fragment,
 * onTabSelected clears the list selection on either the contacts page or the favourites page.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import java.util.ArrayList;

public class PhoneBookFrargment extends Fragment implements View.OnClickListener, OnContactClickedListener
{
	private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    
	TextView allTab;
	TextView subscribedNumbersTab;
	TextView favouritesTab;
	View rootView;
	
	private FavoriteListFragment favouritesFragment;
    private SubscribedNumbersFragment subscribedFragment;
    private ContactListFragment contactsFragment;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		rootView = inflater.inflate(R.layout.phonebook_main, container, false);
		// Initialization
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // The order of this list is the page order. The tab click indexes in onClick and the
        // last-page lookup in onTabSelected depend on it.
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        
        contactsFragment = new ContactListFragment();
        favouritesFragment = new FavoriteListFragment();
        allTab = (TextView)rootView.findViewById(R.id.all_tab);
    	subscribedNumbersTab = (TextView)rootView.findViewById(R.id.subscribed_numbers_tab);
    	favouritesTab = (TextView)rootView.findViewById(R.id.favourites_tab);
        
        fragments.add(contactsFragment);
        // Without IM, the subscribed tab is hidden, so only two pages exist and favourites sits at
        // index 1.
        if(SIPProvider.getInstance().IM)
        {
        	subscribedFragment = new SubscribedNumbersFragment();
        	fragments.add(subscribedFragment);
        }
        else
        	subscribedNumbersTab.setVisibility(View.GONE);
        
        fragments.add(favouritesFragment);
        pagerAdapter = new TabPagerAdapter(this, fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        allTab.setOnClickListener(this);
    	subscribedNumbersTab.setOnClickListener(this);
    	favouritesTab.setOnClickListener(this);
        
        viewPager.clearOnPageChangeListeners();
    	
        // The first tab is styled as selected by hand so that it matches setCurrentItem(0) above.
        allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
        allTab.setTextColor(getResources().getColor(R.color.white));
        
        viewPager.addOnPageChangeListener(new TabPageChangeListener(this));
		
		return rootView;
	}
	
	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * A details fragment in the layout marks the two-pane layout. Only there is a list selection
	 * cleared; on a single-pane layout this method does nothing.
	 */
	@Override
	public final void onTabSelected(int tabId) 
	{
		ShowDetailsFragment showDetailsFragment = (ShowDetailsFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);
		boolean isTablet = showDetailsFragment != null;
		
		if(isTablet)
		{
			// tabId and page index differ: tab 1 looks up the last page and tab 2 looks up page 0.
			if (tabId == 1)
			{
				Log.d("Jdoe", "From Contact View");
				// getCount() - 1 points at the favourites page whether there are two pages or
				// three.
				FavoriteListFragment listFrag = (FavoriteListFragment)pagerAdapter.instantiateItem(viewPager, pagerAdapter.getCount() - 1);
				listFrag.clearSelection();
			}
			else if (tabId == 2)
			{
				Log.d("Jdoe", "From Show Fav");
				ContactListFragment listFragment = (ContactListFragment)pagerAdapter.instantiateItem(viewPager, 0);
				listFragment.clearSelection();
			}
		}
	}

	@Override
	public void onClick(View view) 
	{
	    int id = view.getId();
	    Log.v("Tab id", "" + view.getId());
	    
	    switch (id)
	    {
	    	case R.id.all_tab:
	    		viewPager.setCurrentItem(0);
	            break;
	            
	    	case R.id.subscribed_numbers_tab:
	    		viewPager.setCurrentItem(1);
	    		break;
	    		
	    	case R.id.favourites_tab:
	    		// With two pages, index 2 is past the end. ViewPager clamps it to the last page,
	    		// index 1, which is favourites, so this tab still lands on the right page.
	    		viewPager.setCurrentItem(2);
	            break;
	    }
	}
}
