/*
 * Shows one contact's name, photo, phone numbers and favourite star, along with a call/SMS/IMS
 * options panel that starts hidden. Contact data come as a Bundle holding "name" and
 * BaseColumns._ID, taken from the fragment arguments, from saved state under "dataKey", or later
 * through showContact. onCreateView binds the views and fills them when data exists, while
 * showContact refills the same views in place. The option buttons send the number, stripped to
 * digits, as an extra on a local broadcast. dialpadReceiver is registered in onCreateView and
 * unregistered in onDestroyView.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.ParallaxScrollView;
import com.elvalio.itelmobiledialer.util.ActivityHelper;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import java.util.ArrayList;

public class ShowDetailsFragment extends Fragment implements View.OnClickListener {
    /**
     * Set to true by showContact; nothing in this class resets it.
     */
    public static boolean dataUpdated = false;
    /**
     * Static and rewritten by every run of onCreateView(), so the most recently inflated instance decides its
     * value.
     */
    public static boolean detailsMissing;
    /**
     * Holds -1 when the bundle has no _ID entry, and null until a bundle is read.
     */
    Long contactId;
    ParallaxScrollView scrollView;
    private ListView phoneNumberList;
    private TextView nameView;
    private LinearLayout optionsLayout;
    private ImageButton favButton, editButton, callButton, smsButton, imsButton;
    private String name;
    private Bitmap photo;
    private ImageView contactImage;
    private View rootView;
    private Bundle dataBundle;
    private Handler handler;
    /**
     * onClick strips this to digits before broadcasting it.
     */
    String number = "";
    /**
     * Built when the fragment is constructed, holding this fragment, and registered for the
     * dialpad intent filter in onCreateView.
     */
    private BroadcastReceiver dialpadReceiver = new DetailsPaneDialpadReceiver(this);

    public ShowDetailsFragment() {
        super();
        favButton = null;
        editButton = null;
        name = null;
        contactId = null;
        number = "";
        optionsLayout = null;
        callButton = null;
        smsButton = null;
        imsButton = null;
        photo = null;
    }

    /**
     * Any failure in the lookup is treated as "not favourite", so the star shows off instead of
     * throwing. Requires favButton to be bound by onCreateView() first.
     */
    final void refreshFavoriteIcon() {
        boolean isFavorite;
        try {
            isFavorite = ContactUtils.isFavorite(getActivity(), "" + contactId);
        } catch (Exception e) {
            isFavorite = false;
            Log.e("ShowDetailsActivity", "Could not load favourite data. cause (" + e.getMessage() + ")");
        }
        if (!isFavorite) {
            favButton.setBackgroundResource(android.R.drawable.btn_star_big_off);
        } else {
            favButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
        }
    }

    /**
     * The action is fixed, and actionTarget becomes the extra's key, so receivers tell call, SMS
     * and IMS apart by which extra is present. LocalBroadcastManager delivers only to receivers
     * inside this process.
     */
    private void sendIntentBroadcast(String actionTarget, String data) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(actionTarget, data);
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    public void onCall(View v) {
    }

    public void onSMS(View v) {
    }

    public void onChat(View v) {
    }

    /**
     * Above Ice Cream Sandwich (API 15 and up) it uses getContactPhoto, otherwise the legacy
     * lookup; a null photo leaves the image view unchanged. It needs contactImage and rootView to
     * be bound already.
     */
    private void loadContactPhoto() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            photo = ContactUtils.getContactPhoto(getActivity(), contactId);
        } else {
            photo = ContactUtils.getContactPhotoLegacy(getActivity(), contactId);
        }
        if (photo != null)
            contactImage.setImageBitmap(photo);

        // When onCreateView() found no data it never looked up scrollView, so a later showContact reaches
        // this lazy lookup.
        if (scrollView == null) {
            scrollView = (ParallaxScrollView) rootView.findViewById(R.id.scrollView);
        }
        scrollView.setParallaxImageView(contactImage);
    }

    @Override
    public void onClick(View v) {
        // Removes every non-digit character; for example, "+1 555-0100" becomes "15550100".
        number = number.replaceAll("\\D", "");
        switch (v.getId()) {

            case R.id.call_button:
                sendIntentBroadcast("startcall", number);
                Log.d("Call", number);
                break;

            case R.id.sms_button:
                sendIntentBroadcast("startsms", number);
                Log.d("Call", number);
                break;

            case R.id.ims_button:
                sendIntentBroadcast("startims", number);
                Log.d("Call", number);
                break;
        }
        // The panel is hidden after any click routed here, including an id that matches no case.
        optionsLayout.setVisibility(View.GONE);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.phonebook_show_details, container, false);
        Bundle data = null;
        // Arguments take precedence, and saved state is used only when there are no arguments.
        if (getArguments() != null) {
            data = getArguments();
        } else if (savedInstanceState != null) {
            data = savedInstanceState.getBundle("dataKey");
        }
        detailsMissing = data == null;
        if (detailsMissing == false) {
            dataBundle = data;
            name = data.getString("name");
            contactId = data.getLong(BaseColumns._ID, -1);
        }
        handler = new Handler(getActivity().getMainLooper());
        optionsLayout = (LinearLayout) rootView.findViewById(R.id.show_options_layout);
        callButton = (ImageButton) optionsLayout.findViewById(R.id.call_button);
        callButton.setOnClickListener(this);
        smsButton = (ImageButton) optionsLayout.findViewById(R.id.sms_button);
        smsButton.setOnClickListener(this);
        imsButton = (ImageButton) optionsLayout.findViewById(R.id.ims_button);
        imsButton.setOnClickListener(this);
        // The options panel starts hidden.
        optionsLayout.setVisibility(View.GONE);

        //registering with LocalBroadcastmanager.
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dialpadReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

        nameView = (TextView) rootView.findViewById(R.id.display_name);
        phoneNumberList = (ListView) rootView.findViewById(R.id.phoneno);
        favButton = (ImageButton) rootView.findViewById(R.id.fav);
        editButton = (ImageButton) rootView.findViewById(R.id.edit);
        favButton.setOnClickListener(new FavoriteClickListener(this));
        editButton.setOnClickListener(new EditClickListener(this));
        contactImage = (ImageView) rootView.findViewById(R.id.contact_image);

        // Views are filled only when data was found; otherwise they stay empty until showContact
        // runs.
        if (detailsMissing == false) {
            scrollView = (ParallaxScrollView) rootView.findViewById(R.id.scrollView);
            loadContactPhoto();
        }

        if (detailsMissing == false) {
            refreshFavoriteIcon();
            // The id is passed as a string, so the -1 default is passed as "-1".
            ArrayList<String> allNumber = ContactUtils.getPhoneNumbers(getActivity(), "" + contactId);
            nameView.setText(name);
            phoneNumberList.setAdapter(new DetailsPanePhoneNumberAdapter(this, getActivity(), allNumber));
        }

        return rootView;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only once a contact was shown, so onCreateView() can restore it through "dataKey".
        if (dataBundle != null) {
            outState.putBundle("dataKey", dataBundle);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    /**
     * Needs onCreateView() to have run first: it writes to nameView, phoneNumberList and favButton, which onCreateView()
     * binds.
     */
    public final void showContact(Bundle data) {
        // Storing dataBundle here means the next onSaveInstanceState saves this contact under
        // "dataKey".
        dataUpdated = true;
        dataBundle = data;
        name = data.getString("name");
        contactId = data.getLong(BaseColumns._ID, -1);
        refreshFavoriteIcon();
        ArrayList<String> allNumber = ContactUtils.getPhoneNumbers(getActivity(), "" + contactId);
        nameView.setText(name);
        phoneNumberList.setAdapter(new DetailsPanePhoneNumberAdapter(this, getActivity(), allNumber));

        loadContactPhoto();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Tells ActivityHelper that the app has resumed each time this fragment resumes.
        ActivityHelper.activityResumed();
    }

    /**
     * Pairs with the registration in onCreateView(); every onCreateView() needs a matching onDestroyView() or the receiver stays
     * registered.
     */
    @Override
    public final void onDestroyView() {
        //Unregistered by broadcast manager. here.
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dialpadReceiver);
        super.onDestroyView();
    }
}
