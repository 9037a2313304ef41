/*
 * Lets the user pick a presence status, edit a presence note and change the profile picture. The
 * four checked views map to the status strings "available", "busy", "away" and "closed", kept in
 * the static presenceStatus so a new instance restores the last choice in onCreateView. postStatus
 * writes note and status to the "MobileDialer" preferences and sends a local broadcast so other
 * screens refresh. A new picture comes from a chooser started with request code 100;
 * onActivityResult resolves it to a file path and starts an upload, and a local "uploadComplete"
 * broadcast, registered in onCreateView and unregistered in onDestroy, redraws the picture.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.afilechooser.FileUtils;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.MediaFileUtil;
import com.elvalio.itelmobiledialer.util.PresenceTextUtil;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class IMSStatusFragment extends Fragment implements View.OnClickListener {

	private ViewGroup rootView = null;
	/**
	 * Last option that selectStatus checked; null until the first selection.
	 */
	private CheckedTextView selectedCheck = null;
	private CheckedTextView availableCheck;
	private CheckedTextView busyCheck;
	private CheckedTextView awayCheck;
	private CheckedTextView offlineCheck;
	TextView statusTextView;
	private TextView currentStateView;
	private LinearLayout statusLayout;
	private ImageView ownerImage;

	private SharedPreferences preferences;
	/**
	 * Static, so shared by every instance; "" until a status is chosen, which leaves no option
	 * checked.
	 */
	public static String presenceStatus = "";
	/**
	 * Set from the note text each time postStatus runs.
	 */
	public static String presenceNote = "";
	private String username;
	private String password;
	private BroadcastReceiver uploadReceiver;
	/**
	 * File that camera apps are told to write to; set before the chooser starts and read in
	 * onActivityResult.
	 */
	Uri imageUri;

	private String imagePath;

	// offers the camera apps and a gallery pick in one chooser
	static void showImageSourceChooser(IMSStatusFragment fragment) {
		// If the file cannot be created, imageUri keeps its earlier value and the chooser still
		// opens.
		try {
			fragment.imageUri = Uri.fromFile(MediaFileUtil.createImageFile());
		} catch (IOException e) {
			Log.e("ProfileImage", "Expetion creating Image File " + e);
			e.printStackTrace();
		}
		List<Intent> cameraIntents = new ArrayList<Intent>();
		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Each camera activity gets its own explicit intent carrying EXTRA_OUTPUT, so a photo
		// lands in imageUri.
		for (ResolveInfo info : fragment.getActivity().getPackageManager().queryIntentActivities(captureIntent, 0)) {
			String packageName = info.activityInfo.packageName;
			Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
			intent.setPackage(packageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fragment.imageUri);
			cameraIntents.add(intent);
		}
		Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
		Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
		// Camera entries are listed alongside the gallery pick; 100 is the request code
		// onActivityResult checks.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[0]));
		fragment.startActivityForResult(chooserIntent, 100);
	}

	/**
	 * Returns File.delete()'s result; callers here ignore it.
	 */
	private static boolean deleteFile(String file) {
		File f = new File(file);
		return f.delete();
	}

	/**
	 * Maps a view id to its option, icon and status string, unchecks the others and shows the
	 * choice in the current-state label; unknown ids return with nothing changed.
	 */
	private void selectStatus(int id) {
		int i = 0;
		CheckedTextView[] views = new CheckedTextView[] { availableCheck, busyCheck, awayCheck, offlineCheck };

		CheckedTextView selected = null;
		int iconId = 0;
		switch (id) {
		case R.id.ims_status_available_chek:
			selected = availableCheck;
			iconId = android.R.drawable.presence_online;
			presenceStatus = "available";
			break;
		case R.id.ims_status_busy_chek:
			selected = busyCheck;
			iconId = android.R.drawable.presence_busy;
			presenceStatus = "busy";
			break;
		case R.id.ims_status_away_chek:
			selected = awayCheck;
			iconId = android.R.drawable.presence_away;
			presenceStatus = "away";
			break;
		case R.id.ims_status_offline_chek:
			selected = offlineCheck;
			iconId = android.R.drawable.presence_offline;
			presenceStatus = "closed";
			break;
		default:
			return;
		}

		// Four is the length of views; any checked option other than the selected one is toggled
		// off.
		while (i < 4) {
			if ((views[i] != selected) && (selected.getId() != views[i].getId()) && views[i].isChecked()) {
				views[i].toggle();
			}
			i++;
		}

		// The selected option is toggled only when it differs from the last one, so clicking
		// "busy" twice leaves it checked.
		if (selectedCheck != selected) {
			selected.toggle();
			selectedCheck = selected;
		}

		currentStateView.setText(selected.getText().toString());
		currentStateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = (ViewGroup) inflater.inflate(R.layout.ims_status_change_new_layout, null);

		preferences = getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
		username = preferences.getString("username", "");
		password = preferences.getString("password", "");

		statusTextView = (TextView) rootView.findViewById(R.id.ims_status_textview);
		currentStateView = (TextView) rootView.findViewById(R.id.ims_status_current_state);

		 availableCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_available_chek);
		availableCheck.setOnClickListener(this);
		 busyCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_busy_chek);
		busyCheck.setOnClickListener(this);
		 awayCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_away_chek);
		awayCheck.setOnClickListener(this);
		 offlineCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_offline_chek);
		offlineCheck.setOnClickListener(this);

		// Rebuilds the checked option from the static status, which survives this fragment being
		// recreated.
		if (presenceStatus.equals("available")) {
			selectStatus(R.id.ims_status_available_chek);
		} else if (presenceStatus.equals("busy")) {
			selectStatus(R.id.ims_status_busy_chek);
		} else if (presenceStatus.equals("away")) {
			selectStatus(R.id.ims_status_away_chek);
		} else if (presenceStatus.equals("closed")) {
			selectStatus(R.id.ims_status_offline_chek);
		}

		statusLayout = (LinearLayout) rootView.findViewById(R.id.ims_status_layout);
		statusLayout.setOnClickListener(this);

		// The note shown is read from preferences, not from the static presenceNote.
		statusTextView.setText(PresenceTextUtil.format(getActivity(), preferences.getString("presence_note", "")));

		ownerImage = (ImageView) rootView.findViewById(R.id.ownerImage);

		// Falls back in order: the stored profile image file, then the owner's contact photo, then
		// a placeholder.
		String path = ProfileImageHelper.getProfileImageFile(getActivity(), null).getAbsolutePath();
		Bitmap bm = ProfileImageHelper.decodeImage(path, ownerImage.getHeight(), ownerImage.getWidth());
		if (bm != null) {
			ownerImage.setImageBitmap(bm);
		} else {
			Uri uri = ContactUtils.getOwnerPhotoUri(getActivity());
			if (uri != null) {
				ownerImage.setImageURI(uri);
			} else {
				ownerImage.setImageResource(R.drawable.pic_phonebook_no_image);
			}
		}

		ImageView uploadView = (ImageView) rootView.findViewById(R.id.upload_image);

		// With no upload base URL the upload icon is hidden; its listener is still attached.
		if (SIPProvider.getInstance().profilePictureBaseUrl.isEmpty()) {
			uploadView.setVisibility(View.GONE);
		}

		uploadView.setOnClickListener(new ProfileUploadClickListener(this));

		// Shows the picture that an upload has stored. Unregistered in onDestroy().
		uploadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ownerImage.setImageBitmap(ProfileImageHelper.decodeImage(path, ownerImage.getHeight(), ownerImage.getWidth()));
			}
		};
		// Registration is paired with the unregister call in onDestroy.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(uploadReceiver, new IntentFilter("uploadComplete"));

		return rootView;

	}

	/**
	 * Saves the current note and status synchronously with commit(), then broadcasts a refresh
	 * intent whose "changestatus" extra is an empty array.
	 */
	public final void postStatus() {
		presenceNote = statusTextView.getText().toString();
		preferences.edit().putString("presence_note", presenceNote).putString("presence_status", presenceStatus).commit();

		Intent guiRefreshIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		guiRefreshIntent.putExtra("changestatus", new String[] {});
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(guiRefreshIntent);
		// setTextKeepState keeps the view's selection and cursor while the text is replaced.
		statusTextView.setTextKeepState(PresenceTextUtil.format(getActivity(), presenceNote));

		Toast.makeText(getActivity(), R.string.status_posted, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only the chooser's request code 100 is handled; other results are ignored.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				Log.d("ProfileImage", "On activity result");
				// no data or a capture action means the camera wrote to imageUri
				final boolean isCamera;
				if (data == null) {
					isCamera = true;
				} else {
					final String action = data.getAction();
					// A result with data but no action counts as a gallery pick.
					if (action == null) {
						isCamera = false;
					} else {
						isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
					}
				}

				Uri selectedImageUri;
				if (isCamera) {
					selectedImageUri = imageUri;
				} else {
					selectedImageUri = data == null ? null : data.getData();
					// For a gallery pick the file made ahead for the camera is not used, so it is
					// deleted.
					deleteFile(FileUtils.getPath(getActivity(), imageUri));
				}

				Log.d("ProfileImage", "Image uri " + selectedImageUri);

				if (selectedImageUri != null) {
					// The picture is uploaded only once the URI resolves to an existing file, with
					// the stored credentials and the base URL.
					imagePath = FileUtils.getPath(getActivity(), selectedImageUri);

					final File file = imagePath == null ? null : new File(imagePath);

					if (file == null || !file.exists()) {
						Toast.makeText(getActivity(), "Selected file path could not be resolved", Toast.LENGTH_SHORT).show();
					} else {
						new ProfileImageHelper(getActivity()).uploadImage(SIPProvider.getInstance().profilePictureBaseUrl.toString(), ownerImage, username,
								password, imagePath);
					}

				} else {
					Toast.makeText(getActivity(), "No image was selected", Toast.LENGTH_SHORT).show();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(getActivity(), "No image was selected", Toast.LENGTH_SHORT).show();
				// Cancelling also deletes the file prepared for the camera.
				deleteFile(FileUtils.getPath(getActivity(), imageUri));
			}
		}
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uploadReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View paramView) {
		// The status row opens an editing dialog; any other click comes from one of the four
		// options, which is applied and posted at once.
		switch (paramView.getId()) {
		case R.id.ims_status_layout:
			AlertDialog.Builder statusBuilder = new AlertDialog.Builder(getActivity());
			statusBuilder.setTitle(R.string.set_status);

			final EditText statusEditText = new EditText(getActivity());
			statusEditText.setText(statusTextView.getText().toString());
			// The note is capped at 500 characters and the cursor starts at its end.
			statusEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });
			statusEditText.setSelection(statusEditText.getText().toString().length());

			statusBuilder.setView(statusEditText);
			statusBuilder.setPositiveButton(R.string.ok_button, new StatusSaveClickListener(this, statusEditText));
			statusBuilder.setNegativeButton(R.string.cancel, new StatusCancelClickListener(this));
			AlertDialog statusDialog = statusBuilder.create();
			statusDialog.show();

			break;
		default:
			selectStatus(paramView.getId());
			postStatus();
			break;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the soft keyboard on pause, using the note view's window token.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(statusTextView.getWindowToken(), 0);

	}

}
