/*
 * Hosts the phone book list and, on demand, a contact detail fragment. Back presses this activity
 * does not handle go to a parent activity that must be a RootActivity. When the layout has a
 * fragment_container, the activity adds PhoneBookFrargment itself and later swaps the details in
 * over it. Without a container, it hides the title and expects the details fragment to be part of
 * the layout. Back first closes a visible options panel, then pops the details, and only then goes
 * to the parent.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

public class PhoneBookContainerActivity extends FragmentActivity
										 implements OnContactSelectedListener
{
	private PhoneBookFrargment contactFragment;
	
	/**
	 * When no details fragment is in the layout, a new one replaces the list in fragment_container
	 * under the tag "showDetailsFragment", which the back handlers look up later.
	 */
	@Override
	public final void showDetails(Bundle savedInstanceState)
	{
		ShowDetailsFragment showDetailsFragment = (ShowDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);
		
		if (showDetailsFragment != null)
		{
			// The details fragment is already in the layout: update its content
	        showDetailsFragment.showContact(savedInstanceState);
		}
		else
		{
			ShowDetailsFragment newFragment = new ShowDetailsFragment();
			newFragment.setArguments(savedInstanceState);
			
			android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// Show the details fragment in fragment_container
			transaction.replace(R.id.fragment_container, newFragment, "showDetailsFragment");
			// The back stack entry lets super.onBackPressed pop the details and bring the list
			// back.
			transaction.addToBackStack(null);
	
			transaction.commit(); 
		}
	}
	
	/**
	 * Makes the same checks as onBackPressed but never hands off to the parent, so nothing happens
	 * when no details are showing or the options panel is absent.
	 */
	public final void handleBackNavigation()
	{
		ShowDetailsFragment showDetailsFragment = (ShowDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);
		boolean isShowdetails = showDetailsFragment != null || getSupportFragmentManager().findFragmentByTag("showDetailsFragment") != null;

        if(isShowdetails)
        {
        	View hiddenPanel = findViewById(R.id.show_options_layout);
    		ListView numberList = (ListView)findViewById(R.id.phoneno);
    		if(hiddenPanel != null)
    		{
    			if (hiddenPanel.getVisibility()==View.VISIBLE) 
    			{
    				hiddenPanel.setVisibility(View.GONE);
    				numberList.setClickable(true);
    				return;
    			}
            
            	super.onBackPressed();
    		}
        }
	}
	
	public final void returnToDialer()
	{
		((RootActivity)getParent()).returnToDialer();
	}
	
	@Override
	public void onBackPressed()
	{
		ShowDetailsFragment showDetailsFragment = (ShowDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);
		// Details count as showing when they are part of the layout or were added by showDetails
		// under its tag.
		boolean isShowdetails = showDetailsFragment != null || getSupportFragmentManager().findFragmentByTag("showDetailsFragment") != null;

        if(isShowdetails)
        {
        	View hiddenPanel = findViewById(R.id.show_options_layout);
    		ListView numberList = (ListView)findViewById(R.id.phoneno);
    		// When the panel is missing, the code falls through to the parent handler below.
    		if(hiddenPanel != null)
    		{
    			if (hiddenPanel.getVisibility()==View.VISIBLE) 
    			{
    				hiddenPanel.setVisibility(View.GONE);
    				numberList.setClickable(true);
    				return;
    			}
            
            	// This return keeps the parent from handling the same press after the back stack
            	// pop.
            	super.onBackPressed();
            	return;
    		}
        }
        ((RootActivity)getParent()).onChildBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_book_container);
		
		if(findViewById(R.id.fragment_container) != null)
		{
			// After a restore, the fragment manager brings back the list fragment on its own;
			// adding another one here would stack a second copy.
			if(savedInstanceState != null)
				return;
            
            contactFragment = new PhoneBookFrargment();
            contactFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, contactFragment).commit();
		}
		else
			findViewById(R.id.title).setVisibility(View.GONE);
	}
}
