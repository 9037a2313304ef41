/*
 * Shows one contact: the name, the phone number list, a favourite star and a header photo cropped
 * to a band about 160dp tall. onCreate reads the contact from the intent, builds the whole screen
 * once and registers dialpadReceiver locally; onDestroy removes it. The call, SMS and IMS buttons
 * sit in an options panel that starts hidden. A button press strips phoneNumber to digits,
 * broadcasts it locally to the dialer and closes the screen. Dragging downward widens the visible
 * photo band step by step, and lifting the finger restores the first crop.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ActivityHelper;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class ShowDetailsActivity extends Activity implements View.OnClickListener, GestureDetector.OnGestureListener
{
	private ImageButton favouriteButton = null;
	private String displayName = null;
	private String lookupKey = null;
	/**
	 * Set from the "_id" extra, which defaults to -1, or from ContactUtils.getContactId when the
	 * screen is opened with a number. It is used as a string in the favourite and phone number
	 * lookups.
	 */
	Long contactId = null;
	String phoneNumber = "";
	LinearLayout optionsLayout = null;
	private LinearLayout detailsLayout = null;
	private ImageButton callButton = null;
	private ImageButton smsButton = null;
	private ImageButton imsButton = null;
	private Handler mainHandler;
	private float screenWidth;
	private float screenHeight;
	private Bitmap contactBitmap = null;
	private Bitmap croppedBitmap = null;
	private GestureDetector gestureDetector;
	private boolean imageScrolled = false;

	/**
	 * Number of rows of contactBitmap trimmed from both the top and the bottom of the shown band.
	 * Scrolling lowers it and releasing resets it.
	 */
	private int imageOffset;
	private float scaledImageHeight;
	
	private ImageView contactImage;
	
	ListView phoneNumberList;
	
	/**
	 * Converts dp to pixels as densityDpi / 160 × dps, never below 1. For example, 160dp at 320
	 * dpi gives 320px, and 0.3dp at 160 dpi gives 0.3, which is raised to 1.
	 */
	private static float dpToPx(float dps, Context context)
	{
		float result = context.getResources().getDisplayMetrics().densityDpi / 160f * dps;
		
		return result < 1 ? 1 : result;
	}

	final void updateFavouriteIcon()
	{
		boolean fav = false;
		// Any failure in the lookup leaves fav false, so the star shows as off instead of the
		// screen failing.
		try
		{
			fav = ContactUtils.isFavorite(this, ""+contactId);
		}
		catch (Exception exc)
		{
			Log.e("ShowDetailsActivity", "Could not load favourite data. cause ("+exc.getMessage()+")");
		}
		if (fav == true)
			favouriteButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
		else
			favouriteButton.setBackgroundResource(android.R.drawable.btn_star_big_off);
	}
	
	private void sendDialerIntent(String intentName, String intentValue)
	{
		// Sent through LocalBroadcastManager, so only receivers in this app process registered for
		// this action get it. Each call carries one extra named by intentName.
		Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		i.putExtra(intentName, intentValue);
		android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}
	
	@Override
	public void onBackPressed()
	{
		// Back first closes the options panel and makes the number list clickable again; only a
		// second press leaves the screen.
		if (optionsLayout.getVisibility() == View.VISIBLE)
		{
			optionsLayout.setVisibility(View.GONE);
			phoneNumberList.setClickable(true);
		}
		else
			super.onBackPressed();
	}
	

	@Override
	public void onClick(View src)
	{
		// The regex drops every non-digit, so "+1 (23) 45-6" becomes "123456"; the plus sign is
		// lost as well.
		phoneNumber = phoneNumber.replaceAll("\\D", "");
		
		switch(src.getId())
		{
			case R.id.call_button:
				sendDialerIntent("startcall", phoneNumber);
				finish();
				Log.d("Call", phoneNumber);
				break;
				
			case R.id.sms_button:
				sendDialerIntent("startsms", phoneNumber);
				finish();
				Log.d("Call", phoneNumber);
				break;
				
			case R.id.ims_button:
				sendDialerIntent("startims", phoneNumber);
				finish();
				Log.d("Call", phoneNumber);
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.phonebook_show_details);
		mainHandler = new Handler(getMainLooper());
		
		displayName = getIntent().getStringExtra("name");
		contactId = getIntent().getLongExtra("_id", -1);
		lookupKey = getIntent().getStringExtra("lookup");
		// A chat opens this screen with the contact's number and name instead.
		if (getIntent().hasExtra("CONTACT_NUMBER"))
		{
			displayName = getIntent().getStringExtra("CONTACT_NAME");
			contactId = ContactUtils.getContactId(this, getIntent().getStringExtra("CONTACT_NUMBER"));
		}
		
		optionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);
		
		callButton = (ImageButton)optionsLayout.findViewById(R.id.call_button);
		callButton.setOnClickListener(this);
		smsButton = (ImageButton)optionsLayout.findViewById(R.id.sms_button);
		smsButton.setOnClickListener(this);
		imsButton = (ImageButton)optionsLayout.findViewById(R.id.ims_button);
		imsButton.setOnClickListener(this);
		optionsLayout.setVisibility(View.GONE);
		
		detailsLayout = (LinearLayout) findViewById(R.id.show_details);
		
		android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
		
		favouriteButton = (ImageButton) findViewById(R.id.fav);
		favouriteButton.setOnClickListener(new FavouriteClickListener(this));
		
		updateFavouriteIcon();
		
		ArrayList phoneNumbers = ContactUtils.getPhoneNumbers(this, "" + contactId);
		
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		// Display.getSize needs API 13; older versions fall back to getWidth and getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		}
		else
		{
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}
		
		gestureDetector = new GestureDetector(this, this);
		
		contactImage = (ImageView)findViewById(R.id.contact_image);
		contactImage.setMinimumHeight((int)dpToPx(160, this));
		BufferedInputStream input = null;
		Uri uri = ContactUtils.getPhotoUri(this, contactId);
		
		if(uri == null)
			contactBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_phonebook_no_image);
		else
		{
			try
			{
				// If opening fails, input stays null. The decode result is checked for null
				// further down and replaced by the placeholder.
				input = new BufferedInputStream(getContentResolver().openInputStream(uri));
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}

			contactBitmap = BitmapFactory.decodeStream(input);
			try
			{
				if(input != null)
					input.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			if(contactBitmap ==  null)
				contactBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_phonebook_no_image);
	
		}
		
		// Only an image narrower than the screen is scaled up. For a 540×400 image on a
		// 1080px-wide screen the factor is 2 and the result is 1080×800. A wider image keeps its
		// height and is still scaled to the screen width.
		float sizeDifference = 1;
		if(contactBitmap.getWidth() < screenWidth)
			sizeDifference = screenWidth/contactBitmap.getWidth();
		
		scaledImageHeight = contactBitmap.getHeight() * sizeDifference;
		contactBitmap = Bitmap.createScaledBitmap(contactBitmap, (int)screenWidth, (int)scaledImageHeight, false);
		
		// Centres a band about 160dp tall. With a height of 800 and 160dp = 320px, the offset is
		// (800 − 320) / 2 = 240, so the band holds rows 240 to 559. An image shorter than 160dp
		// gives a negative offset, which is clamped to 0, so the whole image shows.
		imageOffset = (int)(scaledImageHeight - dpToPx(160, this))/2;
		if(imageOffset <= 0)
			imageOffset = 0;
		croppedBitmap = Bitmap.createBitmap(contactBitmap, 0, imageOffset, contactBitmap.getWidth(), contactBitmap.getHeight()-(2*imageOffset));
		contactImage.setImageBitmap(croppedBitmap);
		
		TextView title = (TextView) findViewById(R.id.display_name);
		phoneNumberList = (ListView)findViewById(R.id.phoneno);
		
		title.setText(displayName);
		phoneNumberList.setAdapter(new PhoneNumberAdapter(this, this, phoneNumbers));
	}

	@Override
	protected void onDestroy()
	{
		android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		ActivityHelper.activityResumed();
	}

	/**
	 * Runs when the user sends the activity to the background by choice, for example by pressing
	 * Home, and not when finish() closes it. It pairs with activityResumed in onResume.
	 */
	@Override
	protected void onUserLeaveHint()
	{
		super.onUserLeaveHint();

		ActivityHelper.activityLeft();
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{

	}

	/**
	 * distanceY is the previous y minus the current y, so a negative value means the finger moved
	 * down. Each such call lowers imageOffset by 5dp and shows a taller band; upward scrolls
	 * change nothing.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		imageScrolled = true;
		
		int SCROLL_SPEED = (int) dpToPx(5, this);
		
		if (distanceY < 0)
		{
			// Stops once less than one step remains, so the offset never goes negative. At 320 dpi
			// the step is 10px, and an offset of 240 falls by 10 per call until it reaches 0.
			if(imageOffset >= SCROLL_SPEED)
			{
				imageOffset -= SCROLL_SPEED;
				contactImage.setImageBitmap(Bitmap.createBitmap(contactBitmap, 0, imageOffset, contactBitmap.getWidth(), contactBitmap.getHeight()-(2*imageOffset)));
			}
		}
		
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Activity.onTouchEvent only receives touches that no view consumed. The reset here runs
		// before the event reaches the gesture detector.
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			Log.d("Debug", "on Up");
			if(imageScrolled == true)
			{
				imageScrolled = false;
				// Recomputes the starting offset and shows the saved croppedBitmap, undoing every
				// scroll step at once; the scroll steps never change croppedBitmap itself.
				imageOffset = (int)(scaledImageHeight - dpToPx(160, this))/2;
				contactImage.setImageBitmap(croppedBitmap);
			}
		}
		
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Instance initializers run at construction, before onCreate registers this receiver, so
	 * declaring it last in the class is harmless.
	 */
	private BroadcastReceiver dialpadReceiver = new DialpadReceiver(this);
}
