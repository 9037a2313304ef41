/*
 * Runs one chat screen, either one-to-one or group, set up from the launching intent's number,
 * group id or selected members. Text, files and group commands are not sent here: each is
 * broadcast locally on the dialer GUI action, addressed to the formatted number when groupId is
 * null and to the group id otherwise. A loader feeds the message list, and onLoadFinished uses
 * scroll state recorded by the list's scroll listener to decide where to scroll. Camera, video,
 * gallery, file chooser, contact and member pickers report back through onActivityResult by
 * request code, and each success ends in sendFile, a group broadcast or a fresh launch of this
 * activity. Static fields such as messageSent, foreground, pendingContactPick, composeText and
 * mediaPath are shared across instances and link the send, load, dismiss and capture steps.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.afilechooser.FileChooserActivity;
import com.elvalio.itelmobiledialer.afilechooser.FilePathResolver;
import com.elvalio.itelmobiledialer.afilechooser.FileUtils;
import com.elvalio.itelmobiledialer.asyncloading.AsyncImageLoader;
import com.elvalio.itelmobiledialer.asyncloading.DimensionUtils;
import com.elvalio.itelmobiledialer.asyncloading.ImageCacheConfig;
import com.elvalio.itelmobiledialer.asyncloading.StorageUtils;
import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ActivityHelper;
import com.elvalio.itelmobiledialer.util.ContactPhoneFetcher;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.DurationFormatter;
import com.elvalio.itelmobiledialer.util.EmoticonItem;
import com.elvalio.itelmobiledialer.util.PresenceTextUtil;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Implements the loader callbacks for the message cursor, the popup dismiss listener, and the
 * emoticon, recorded-audio and attachment callbacks handled below.
 */
public class SendMessageActivity extends FragmentActivity implements
		LoaderManager.LoaderCallbacks<Cursor>, PopupWindow.OnDismissListener, EmoPadListener,
		AudioRecordListener, AttachmentListener {

	/**
	 * These are static, so they are shared by every instance and outlive it; number, isGroup and
	 * groupId are each chat's own. number is reset to "" in onDestroy.
	 */
	public static boolean messageSent = false;
	/**
	 * Set true in onResume before super runs, and false in onPause after super runs.
	 */
	public static boolean foreground = false;
	public String number = "";
	public boolean isGroup = false;
	public String groupId;
	public static Long lastId;
	String groupName;

	MessageListAdapter messageAdapter;

	/**
	 * Passed as the "compose" extra when a picked contact opens a new chat; onCreate puts that
	 * extra into the input box.
	 */
	public static String composeText = "";
	
	public static String draftText = "";
	
	/**
	 * When set, the next popup dismissal clears it and starts the contact picker with request code
	 * 100.
	 */
	public static boolean pendingContactPick = false;

	/**
	 * Created in onCreate on the main thread, so posting through it runs the UI changes there
	 * whatever thread calls updateStatus or updateRegistrationIcon.
	 */
	private Handler handler;

	/**
	 * Group options panel, shown and hidden by the menu button and by onPrepareOptionsMenu.
	 */
	View optionsView;
	/**
	 * Id of the button whose fragment togglePad last showed; pressing the same button while the
	 * pad is visible hides the pad.
	 */
	int activeButtonId;

	/**
	 * Created in onCreate with this activity as its dismiss listener, which is what calls
	 * onDismiss.
	 */
	public MessageOptionsPopup optionsPopup;

	int sizeLimit;

	/**
	 * Maps each formatted number to its contact name, or to the number itself when no name is
	 * found; the menu button reads the one-to-one entry.
	 */
	HashMap nameCache;
	HashSet seenIds;

	Rect sourceRect;
	Rect targetRect;

	/**
	 * Pixel values converted from -40 dp, -190 dp and 5 dp in onCreate.
	 */
	int popupOffsetX;
	int popupOffsetY;
	int popupMargin;

	/**
	 * Returns the view's on-screen bounds, or null for a null view or when getLocationOnScreen
	 * throws NullPointerException. A 100x40 view at screen position (20, 300) gives left 20, top
	 * 300, right 120, bottom 340.
	 */
	public static Rect getViewRect(View view) {
		Rect rect = null;
		int[] location = new int[2];

		if (view != null) {
			try {
				view.getLocationOnScreen(location);
			} catch (NullPointerException e) {

				return rect;
			}

			rect = new Rect();
			rect.left = location[0];
			rect.top = location[1];
			rect.right = rect.left + view.getWidth();
			rect.bottom = rect.top + view.getHeight();
		}

		return rect;
	}

	int scrollOffset;
	/**
	 * Hosts whichever pad fragment togglePad last put in; it is hidden at start, by back press and
	 * after a recording is sent.
	 */
	FrameLayout emoPadContainer;

	private int screenWidth;
	int screenHeight;
	/**
	 * screenWidth and screenHeight are measured in onCreate; contentWidth is screenWidth less
	 * DimensionUtils.dpToPx of panelWidthDp.
	 */
	int contentWidth;

	Bitmap placeholderBitmap;
	Bitmap videoBitmap;

	Bitmap fileBitmap;
	private Bitmap audioBitmap;

	/**
	 * A quarter of the display width, so 1080 px gives 270; passed to the AsyncImageLoader.
	 */
	int thumbSize;

	AsyncImageLoader imageLoader;

	/**
	 * Holds the photo file created before a capture, or the video path looked up after one, and is
	 * deleted on cancel. Being static, it keeps its value if the activity is recreated in the same
	 * process while the camera runs.
	 */
	private static String mediaPath = null;

	private static float panelWidthDp = 150;

	private ImageButton fileTransferButton;
	/**
	 * Singleton fetched in onCreate; it formats numbers and answers the presence, online, group
	 * name, admin and member state queries below.
	 */
	CallLogManager callLogManager;

	MessageMenuHelper menuHelper;

	/**
	 * Reads the MediaStore DATA column of the first row; null when the query gives no row. The
	 * cursor is closed in finally even when a step throws. A missing column throws
	 * IllegalArgumentException.
	 */
	private static String getRealPathFromUri(Context context,
			Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj,
					null, null, null);
			// A null cursor or one with no first row yields null instead of throwing.
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Reads the input once and sends only when registered and the text is not empty, then clears
	 * the box. Uses the three-argument sendDialerIntent, so the extra is a two-element array of
	 * target and text.
	 */
	private void sendMessage() {
		String message = messageInput.getText().toString();
		// When not registered, only a toast is shown and the typed text stays in the box.
		if (SIPProvider.registered) {
			if (!messageInput.getText().toString().equals("")) {
				// Read and cleared by onLoadFinished, which then scrolls to the last row.
				messageSent = true;
				if (groupId == null) {
					sendDialerIntent("outgoingmessage", callLogManager.formatNumber(number), message);
				} else {
					sendDialerIntent("outgoinggroupmessage", groupId, message);
				}
				messageInput.setText("");
			}
		} else {
			Toast.makeText(this, R.string.dialer_not_registered,
					Toast.LENGTH_SHORT).show();
		}
	}

	// Shows the fragment belonging to the pressed button, or hides the pad when the same button is pressed again
	private void togglePad(View view) {
		// Both conditions are needed: pressing the same button while the pad is hidden, for
		// example after back, shows the pad again and replaces the fragment.
		if (activeButtonId == view.getId() && emoPadContainer.getVisibility() == View.VISIBLE) {
			emoPadContainer.setVisibility(View.GONE);
		} else {
			activeButtonId = view.getId();
			emoPadContainer.setVisibility(View.VISIBLE);
			if (view.getId() == R.id.button_emoticon) {
				// Each show creates a new fragment instance through replace, so the pad's earlier
				// state is not kept.
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.emo_pad_container, new EmoPadFragment(), "emopadfragment").commit();
			} else if (view.getId() == R.id.button_filetransfer) {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.emo_pad_container, new FileTransferFragment(), "filetransferfragment").commit();
			} else if (view.getId() == R.id.button_sound) {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.emo_pad_container, new SoundRecorderFragment(), "soundrecorderfragment").commit();
			}
		}
	}

	/**
	 * Broadcasts one string extra under key on the dialer GUI action through
	 * LocalBroadcastManager, so only receivers registered in this process get it.
	 */
	private void sendDialerIntent(String key, String value) {
		Intent dialerIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		dialerIntent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(dialerIntent);
	}

	/**
	 * Members are passed to DurationFormatter.join with ';' as the separator and sent together
	 * with the name as a two-element array under creategroup.
	 */
	private void createGroup(String[] members, String name) {
		Intent dialerIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		dialerIntent.putExtra("creategroup", new String[]{DurationFormatter.join(";", members), name});
		LocalBroadcastManager.getInstance(this).sendBroadcast(dialerIntent);
	}

	/**
	 * Puts a two-element String array {actionName, filePath} under key; callers use it for text,
	 * files and group edits, so the second element is not always a path.
	 */
	private void sendDialerIntent(String key, String actionName, String filePath)
	{
		Intent dialerIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		dialerIntent.putExtra(key, new String[]{actionName,filePath});
		LocalBroadcastManager.getInstance(this).sendBroadcast(dialerIntent);
	}

	/**
	 * Updates the stored name and the title at once, without waiting for any reply to the
	 * broadcast.
	 */
	private void changeGroupName(String name) {
		sendDialerIntent("changegroupname", groupId, name);
		groupName = name;
		nameView.setText(name);
	}

	/**
	 * Removes any earlier fragment tagged "dialog" and adds the transaction to the back stack
	 * before showing, so only one members dialog exists and back closes it.
	 */
	private void showGroupMembers(String[] members) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Fragment previous = getSupportFragmentManager().findFragmentByTag("dialog");
		if (previous != null) {
			transaction.remove(previous);
		}
		transaction.addToBackStack(null);
		GroupMembersFragment.newInstance(members, groupName, groupId).show(transaction, "dialog");
	}

	/**
	 * Fills nameCache for each member with the contact name, or with the number when there is
	 * none, and shows the member count in the second header line.
	 */
	final void updateGroupMembers() {
		String members = "";
		for (int i = 0; i < groupMembers.length; ++i) {
			String name = ContactUtils.getContactName(this, groupMembers[i]);
			String c = "";
			// The separator goes after each member except the last, so three members give "a, b,
			// c".
			if (i < groupMembers.length - 1) {
				c = ", ";
			}
			if (name == null || name.equals("")) {
				members = members + groupMembers[i] + c;
				nameCache.put(groupMembers[i], groupMembers[i]);
			} else {
				members = members + name + c;
				nameCache.put(groupMembers[i], name);
			}
		}
		// Three members, for example, show "3 participants".
		numberView.setText(groupMembers.length + " participants");

		// An empty member list hides the input, so nothing can be typed to a group with no
		// members.
		if (groupMembers.length <= 0) {
			messageInput.setVisibility(View.GONE);
		} else {
			messageInput.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * A null path is ignored, and the result of delete is not checked.
	 */
	private static void deleteMediaFile(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		file.delete();
	}

	/**
	 * Any visibility other than GONE, including INVISIBLE, switches the panel to GONE.
	 */
	final void toggleOptions() {
		if (optionsView.getVisibility() == View.GONE) {
			optionsView.setVisibility(View.VISIBLE);
		} else {
			optionsView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows again the menu button and sending layout that onCreate hides when canShowMenu is
	 * false.
	 */
	final void showSendingLayout() {
		menuButton.setVisibility(View.VISIBLE);
		findViewById(R.id.message_sending_layout).setVisibility(View.VISIBLE);
	}

	/**
	 * Threshold for onLoadFinished: a first visible row below 50 is kept as the scroll target, and
	 * at 50 or more the target becomes row 50.
	 */
	private final int initialLoadCount = 50;

	/**
	 * lastCount keeps the row count of the last load that scrolled; previousCount takes newCount
	 * after each non-null load so the two can be compared.
	 */
	private int lastCount = 0;
	private int previousCount = 1;
	int firstVisibleItem = 0;
	int newCount = 1;
	int position;
	boolean scrollToBottom = false;

	/**
	 * Swapping in null makes the adapter let go of the old cursor when the loader is reset.
	 */
	@Override
	public final void onLoaderReset(Loader<Cursor> loader) {
		messageAdapter.swapCursor(null);
	}

	/**
	 * Swaps in each non-null cursor, then decides where to scroll. Nothing scrolls until
	 * initialLoadDone is set by onScroll. After that, a sent message scrolls to the end; a changed
	 * newCount scrolls to the stored position, or to the end when the first visible row equals
	 * lastCount; otherwise nothing scrolls.
	 */
	@Override
	public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		if (data != null) {
			messageAdapter.swapCursor(data);
			
			// A first visible row of 12 gives position 12 with scrollToBottom true; a row of 80
			// gives position 50 with scrollToBottom false.
			if (firstVisibleItem<initialLoadCount) {
				position = firstVisibleItem;
				scrollToBottom=true;
			} else {
				position = initialLoadCount;
				scrollToBottom=false;
			}

			Log.d("Position", "" + position);

			if (initialLoadDone) {
				if (messageSent) {

					// Posted so the scroll runs after the current pass, once the list has taken
					// the new cursor.
					messageList.post(new Runnable() {
						@Override
						public void run() {
							messageList
									.smoothScrollToPosition(messageList.getCount());
						}
					});
					// Records this load's row count for the next comparison.
					lastCount = data.getCount();

				} else if (newCount != previousCount
						&& firstVisibleItem != lastCount) {
					messageList.post(new Runnable() {
						@Override
						public void run() {
							messageList.smoothScrollToPosition(position);
						}
					});
					lastCount = data.getCount();
				} else if (newCount != previousCount
						&& firstVisibleItem == lastCount) {
					scrollToBottom=true;
					messageList.post(new Runnable() {
						@Override
						public void run() {
							messageList
									.smoothScrollToPosition(messageList.getCount());
						}
					});
				} else if (newCount == previousCount && firstVisibleItem == previousCount) {				
					// Same count, with the first visible row equal to previousCount: only
					// scrollToBottom is set and nothing scrolls.
					scrollToBottom=true;
					}

			}

			// Cleared on every non-null load, so one send affects only the next load.
			messageSent = false;
			previousCount = newCount;
		}

	}

	/**
	 * Any id gets a MessageHistoryLoader that receives this activity twice; only id 0 is started,
	 * in onCreate.
	 */
	@Override
	public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new MessageHistoryLoader(this, this);
	}

	/**
	 * Appends the emoticon's text at the end of the input whatever the cursor position;
	 * setTextKeepState keeps the view's saved state.
	 */
	@Override
	public final void onEmoticonSelected(int position) {

		EmoticonItem item = PresenceTextUtil.emoticons.get(position);

		messageInput.setTextKeepState(messageInput.getText() + item.text);

	}

	/**
	 * A null path is ignored and the pad stays open; otherwise the pad closes and the file is
	 * sent.
	 */
	@Override
	public final void onAudioRecorded(String audioPath) {
		if (audioPath != null) {
			Log.d("MobileDialer", "Audio file path " + audioPath);
			emoPadContainer.setVisibility(View.GONE);
			sendFile(audioPath);
		}
	}

	/**
	 * A null groupId sends the file to the formatted one-to-one number, otherwise to the group.
	 */
	private void sendFile(String filePath) {
		// When not registered, only a toast is shown and the file is not sent.
		if (SIPProvider.registered) {
			if (groupId == null) {
				sendDialerIntent("outgoingfile", callLogManager.formatNumber(number), filePath);
			} else {
				sendDialerIntent("outgoinggroupfile", groupId, filePath);
			}

		} else {
			Toast.makeText(this, R.string.dialer_not_registered,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Picks the drawable on the calling thread and posts only the setImageResource call to the
	 * main thread; called once at the end of onCreate.
	 */
	public final void updateRegistrationIcon(boolean isRegistered) {
		final int drawableId = isRegistered ? R.drawable.active
				: R.drawable.inactive;
		handler.post(new Runnable() {
			@Override
			public void run() {
				presenceIcon.setImageResource(drawableId);
			}
		});
	}

	/**
	 * Maps the id to a launch: 0 takes a photo into a new file (request 101), 1 records video
	 * (103), 2 picks from the gallery (104), 3 opens the file chooser (102), and 4 does nothing.
	 * Results come back in onActivityResult.
	 */
	@Override
	public final void onAttachmentSelected(int attachmentButtonId) {
		if (attachmentButtonId == 0) {
			Intent takePictureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// With no camera app able to handle the intent, nothing happens and no file is made.
			if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
				// Create the File where the photo should go
				File photoFile = null;
				try {
					// create an image file name
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyyMMdd_HHmmss");
					// The time stamp uses GMT, so the file name does not depend on the device's
					// time zone.
					sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
					String timeStamp = sdf.format(new Date());
					String imageFileName = "JPEG_" + timeStamp + "_";

					File storageDirectory;

					// Uses the public Pictures directory when StorageUtils allows it, otherwise a
					// Pictures folder at the root of external storage; mkdir creates only that
					// last folder.
					if (StorageUtils.canUsePublicDirectory()) {
						storageDirectory = Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
						if (!storageDirectory.exists()) {
							storageDirectory.mkdir();
						}

					} else {

						storageDirectory = new File(
								Environment.getExternalStorageDirectory(),
								"Pictures");
						if (!storageDirectory.exists()) {
							storageDirectory.mkdir();
						}
					}
					// createTempFile adds a unique part between the prefix and ".jpg", so two
					// photos taken in the same second get different files.
					photoFile = File.createTempFile(imageFileName, ".jpg",
							storageDirectory);

					// The 101 result branch reads the photo path from here rather than from the
					// returned intent.
					mediaPath = photoFile.getAbsolutePath();

				} catch (IOException e) {
					// Only logged; photoFile stays null, so the camera launch below is skipped.
					Log.e("MobileDialer", String.valueOf(e));
				}
				// Continue only if the File was successfully created
				if (photoFile != null) {
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(photoFile));
					startActivityForResult(takePictureIntent, 101);
				}
			}
		} else if (attachmentButtonId == 1) {
			Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
				// No file is made before a video is taken, so a cancel has none to delete.
				mediaPath = null;
				// The result arrives as request 103, where the path is looked up from the returned
				// URI.
				startActivityForResult(takeVideoIntent, 103);
			}
		} else if (attachmentButtonId == 4) {

		} else if (attachmentButtonId == 3) {

			Intent intent = new Intent(this, FileChooserActivity.class);
			startActivityForResult(intent, 102);
		} else if (attachmentButtonId == 2) {
			Intent galleryIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// A failure to start the gallery, such as no app to handle it, is caught and only
			// printed.
			try {
				startActivityForResult(galleryIntent, 104);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Posts the title change to the main thread; onCreate calls it with
	 * ITelMobileDialerGUI.currentStatus.
	 */
	public final void updateStatus(final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				setTitle(message);
			}
		});
	}

	/**
	 * Dispatches on the request code. Afterwards, any returned intent whose "Return Action" is
	 * PickFromMultipleContactsForText opens a chat with the picked number; the number choice from
	 * ConfirmDialogue (request 0) comes back this way.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// In a group, the added members are joined with ';' and sent as addgroupmember. In a
		// one-to-one chat, this screen closes and a new one starts that creates a group of the
		// picked numbers plus the current number.
		if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {
				final ArrayList<String> members = data
						.getStringArrayListExtra("selectednumbers");
				String name = data.getStringExtra("groupname");
				if (isGroup) {
					sendDialerIntent("addgroupmember", groupId,
							DurationFormatter.join(";",members.toArray(new String[members.size()])));

				} else {
					// The code after finish still runs. The new activity gets create_group true,
					// which makes its onCreate broadcast creategroup after 100 ms.
					finish();
					// The current partner goes last, so picking 111 and 222 while chatting with
					// 333 gives [111, 222, 333].
					members.add(number);
					Log.d("MobileDialer", "Selected numbers " + members);
					Intent intent = new Intent(this, SendMessageActivity.class);
					intent.putExtra("selectednumbers",members.toArray(new String[members.size()]));
					intent.putExtra("groupname", name);
					intent.putExtra("create_group", true);
					startActivity(intent);
				}
			}
		} else if (requestCode == 1002) {

			if (resultCode == RESULT_OK) {

				final ArrayList<String> members = data.getStringArrayListExtra("selectednumbers");

				// The selected numbers are joined with ';' as for additions and sent as
				// removegroupmember.
				sendDialerIntent("removegroupmember", groupId, DurationFormatter.join(";",members.toArray(new String[members.size()])));
			}
		} else if (requestCode == 100) {
			// The fetched list is checked by size: under 2 means no number, exactly 2 opens a chat
			// with element 1, and more goes to ConfirmDialogue for a choice.
			List<String> list_of_numbers = new LinkedList<String>();
			if (resultCode == RESULT_OK) {
				list_of_numbers = ContactPhoneFetcher.getInstance().getPhoneNumbers(this, data.getData());
				int length = list_of_numbers.size();
				if (length < 2) {
					Toast.makeText(this, R.string.no_number_found, Toast.LENGTH_LONG).show();
				} else if (length == 2) {
					Intent intent = new Intent(this,SendMessageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					// Non-digits are stripped, so "+1 (555) 010-2000" becomes "15550102000".
					intent.putExtra("number",list_of_numbers.get(1).replaceAll("\\D", ""));
					intent.putExtra("compose", composeText);
					startActivity(intent);
				} else {
					// The list travels serialized in a Bundle, and the chosen number returns in
					// NumberPicked.
					Bundle listOfNumbers = new Bundle();
					listOfNumbers.putSerializable("PhoneList",(Serializable) list_of_numbers);
					Intent intent = new Intent(this, ConfirmDialogue.class);
					intent.putExtra("Action", "PickFromMultipleContactsForText");
					intent.putExtra("ListOfNumbers",listOfNumbers);
					startActivityForResult(intent, 0);
				}
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "No contacts selected.", Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == 101) {
			if (resultCode == RESULT_OK) {
				// mediaPath is null when no photo file was created or a later video launch cleared
				// it; then only a toast is shown.
				if (mediaPath != null) {
					String f = mediaPath;

					// The media scanner broadcast adds the photo to the gallery; a failure is
					// logged and sending continues.
					Intent intent = new Intent(
							"android.intent.action.MEDIA_SCANNER_SCAN_FILE");

					// add the captured image to the gallery
					try {

						intent.setData(Uri.fromFile(new File(f)));
						sendBroadcast(intent);

					} catch (Exception e) {
						Log.e("MobileDialer",
								"Eexption in adding Image or video to gallery");
						e.printStackTrace();
					}

					Log.d("MobileDialer", "On activity result ok for image capture");
					Log.d("MobileDialer", "Current photo path : " + mediaPath);


					sendFile(mediaPath);
				} else {
					Toast.makeText(this, "Something went wrong",Toast.LENGTH_SHORT).show();
				}
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(),	"Image capture cancelled", Toast.LENGTH_SHORT).show();
				// Cancelling removes the empty file that createTempFile made before the camera
				// started.
				deleteMediaFile(mediaPath);
				Log.d("MobileDialer", "Image capture canceled");
				
			}

		} else if (requestCode == 102) {
			if (resultCode == RESULT_OK) {
				// FileUtils.getPath turns the chosen URI into a path; that path is sent and also
				// shown in a toast.
				final String fileToBeSent = FileUtils.getPath(this, data.getData());

					sendFile(fileToBeSent);
					Toast.makeText(SendMessageActivity.this, fileToBeSent,
							Toast.LENGTH_SHORT).show();
			} else if (resultCode == RESULT_CANCELED) {

				Toast.makeText(this, "File selection canceled",
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 103) {

			if (resultCode == RESULT_OK) {
				Log.d("MobileDialer", "On activity result ok for Video capture");

				// The video path is looked up through MediaStore; a null result means the URI had
				// no row and leads to a toast.
				mediaPath = getRealPathFromUri(this,data.getData());

				Log.d("MobileDialer", "Current video path " + mediaPath);				
				if (mediaPath != null) {
					sendFile(mediaPath);
				} else {
					Toast.makeText(this, "Something went wrong",Toast.LENGTH_SHORT).show();
				}

			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(),
						"Video capture cancelled", Toast.LENGTH_SHORT).show();
				// The video launch sets mediaPath to null, so in that case deleteMediaFile returns
				// at once.
				deleteMediaFile(mediaPath);
				Log.d("MobileDialer", "Video capture canceled");
				
			}

		} else if (requestCode == 104) {
			if (resultCode == RESULT_OK) {
				Uri filePathUri = data.getData();
				Log.d("MobileDialer", "Uri " + filePathUri);
				String fileToBeSent = FileUtils.getPath(this,filePathUri);
				Log.d("MobileDialer", "File path " + fileToBeSent);				
				// A null path, an empty path or one that FilePathResolver.isLocal rejects is
				// refused with a toast.
				if (fileToBeSent==null || fileToBeSent.length()==0 || !FilePathResolver.isLocal(fileToBeSent)) {
					Toast.makeText(this,"The selected file is not locally stored",Toast.LENGTH_LONG).show();
				} else {
					sendFile(fileToBeSent);
				}
				
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "Image selection canceled",
						Toast.LENGTH_SHORT).show();
			}
		}

		// Runs after the request-code branches for every code, including 0 from the
		// ConfirmDialogue started above.
		if (data != null) {
			if (data.hasExtra("Return Action")) {
				String action = data.getStringExtra("Return Action");
				if (action.equals("PickFromMultipleContactsForText")) {
					String number = data.getStringExtra("NumberPicked");
					Intent intent = new Intent(this, SendMessageActivity.class);

					intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

					// Digits only, as in the single-number contact case.
					intent.putExtra("number", number.replaceAll("\\D", ""));
					intent.putExtra("compose", composeText);
					startActivity(intent);

				}

			}
		}
	}

	/**
	 * Back closes the pad first, then the options layout, and only then leaves the screen.
	 */
	@Override
	public void onBackPressed() {

		if (findViewById(R.id.emo_pad_container).getVisibility() == View.VISIBLE) {
			findViewById(R.id.emo_pad_container).setVisibility(View.GONE);

		} else if (showOptionsLayout.getVisibility() == View.VISIBLE) {
			showOptionsLayout.setVisibility(View.GONE);

		} else {
			super.onBackPressed();
		}
	}

	EditText messageInput = null;
	private LinearLayout showOptionsLayout = null;
	private ImageView iconView = null;
	ImageView presenceIcon = null;
	TextView nameView = null;
	private TextView numberView = null;
	private LinearLayout contactInfoBar = null;
	ImageButton sendButton = null;
	private ImageButton emoticonButton = null;
	ImageButton soundButton = null;

	private boolean isLoading = false;
	
	/**
	 * Volatile flag read by the keyboard action. When false, that action returns false and does
	 * not click send.
	 */
	private volatile boolean canSend = true;
	/**
	 * Formatted numbers from "selectednumbers"; set only when the intent has no number and carries
	 * that extra.
	 */
	String[] groupMembers;
	/**
	 * Both start true and are read from the admin and member states only when groupId is set; a
	 * value other than 1 hides the remove entry, or the menu and the sending layout.
	 */
	private boolean canEditGroup = true;
	private boolean canShowMenu = true;
	ImageView menuButton;
	private final int contactRequestCode = 100;
	private String composeMessage = "";

	Map pendingNames = new HashMap();

	CountDownTimer typingTimer = null;

	/**
	 * Builds the screen from the intent: the chat type, display sizes, input and pads, header,
	 * group options, image loader and local receiver, and finally group creation if requested. The
	 * scroll listener refers to imageLoader, which is created a few steps after the listener is
	 * set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ims_message);
		// The keyboard stays hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		handler = new Handler();		
		callLogManager=CallLogManager.getInstance(this);

		groupId = getIntent().getStringExtra("groupid");
		groupName = getIntent().getStringExtra("groupname");

		// A missing or empty name falls back to "Group".
		if (groupName == null || groupName.length() == 0) {
			groupName = "Group";
		}
		number = getIntent().getStringExtra("number");
		number = callLogManager.formatNumber(number);
		
		final boolean createGroup = getIntent().getBooleanExtra("create_group",	false);		

		// -40 dp at a density of 2.0 gives 80.0, cast to 80 and negated to -80 px.
		popupOffsetX = -(int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
						.getDisplayMetrics());
		popupOffsetY = -(int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 190, getResources()
						.getDisplayMetrics());
		popupMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
						.getDisplayMetrics());

		optionsPopup = new MessageOptionsPopup(this);
		optionsPopup.setOnDismissListener(this);

		nameCache = new HashMap();

		// The extra is read again here. A null number means either a new group from
		// "selectednumbers" or, with no members, isGroup stays false.
		number = getIntent().getStringExtra("number");
		if (number == null) {
			
			String[] members = getIntent().getStringArrayExtra("selectednumbers");

			if (members != null) { // group
				// Each member is formatted like a one-to-one number, so the nameCache keys and the
				// createGroup payload use one format.
				isGroup = true;
				groupMembers = new String[members.length];
				Log.d("MobileDialer", "Group members ");
				for (int i = 0; i < members.length; ++i) {
					groupMembers[i] = callLogManager.formatNumber(members[i]);
					Log.d("MobileDialer", "" + groupMembers[i]);
				}
			}

		} else { // no group

			isGroup = false;
			number = callLogManager.formatNumber(number);
		}
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width;
		int height;
		// Before API 13 (HONEYCOMB_MR2) getWidth is used; from API 13 on, getSize fills a Point.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			width = display.getWidth();
		} else {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		}
		screenWidth = width;
		
		
		Display dispsize = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			height = dispsize.getHeight();
		} else {
			Point size = new Point();
			dispsize.getSize(size);
			height = size.y;
		}
		screenHeight = height;
		
		// The width left once the 150 dp panel width, converted by DimensionUtils, is subtracted.
		contentWidth = screenWidth - DimensionUtils.dpToPx(panelWidthDp, this);

		showOptionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);
		showOptionsLayout.setVisibility(View.GONE);

		findViewById(R.id.emo_pad_container).setVisibility(View.GONE);

		messageInput = (EditText) findViewById(R.id.message_out);

		messageInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					// performClick calls the send listener even when the send button is GONE,
					// which is the case when file transfer is on.
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (canSend) {
							sendButton.performClick();
							return true;
						} else {
							return false;
						}
					}
				});
		// The watcher is added only when file transfer is on, which is also when the send button
		// is hidden at the end of onCreate.
		if (SIPProvider.getInstance().FILE_TRANSFER) {
			messageInput.addTextChangedListener(new TextWatcher() {

				// A change that inserts nothing at position 0, such as clearing the box or
				// deleting the first character, sets canSend false; any other change sets it true
				// again.
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (start == 0 && count == 0) {
						canSend = false;
					} else if (!canSend) {
						canSend = true;
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}

		messageList = (ListView) findViewById(R.id.message_list);
		messageList.requestFocus();
		messageAdapter = new MessageListAdapter(this);
		messageList.setAdapter(messageAdapter);

		// Loader 0 uses this activity as its callbacks; its cursors arrive in onLoadFinished.
		getSupportLoaderManager().initLoader(0, null, this);

		sendButton = (ImageButton) findViewById(R.id.button_send);

		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View newView) {
				sendMessage();
			}
		});

		emoPadContainer = (FrameLayout) findViewById(R.id.emo_pad_container);

		fileTransferButton = (ImageButton) findViewById(R.id.button_filetransfer);

		fileTransferButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only the file transfer pad needs registration to open; the emoticon and sound
				// buttons have no such check.
				if (SIPProvider.registered) {
					togglePad(v);
				} else {
					Toast.makeText(SendMessageActivity.this,
							R.string.dialer_not_registered, Toast.LENGTH_SHORT)
							.show();
				}
			}

		});

		emoticonButton = (ImageButton) findViewById(R.id.button_emoticon);

		emoticonButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				togglePad(v);
			}
		});

		soundButton = (ImageButton) findViewById(R.id.button_sound);

		soundButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				togglePad(v);
			}
		});

		presenceIcon = (ImageView) findViewById(R.id.state);
		nameView = (TextView) findViewById(R.id.name);
		numberView = (TextView) findViewById(R.id.number);

		if (isGroup) {
			presenceIcon.setVisibility(View.GONE);
		}		
		
		// Online state 1 shows the online icon and any other value the offline icon; the presence
		// lookup below may replace it.
		if(callLogManager.getOnlineState(number)==1){
			presenceIcon.setImageResource(android.R.drawable.presence_online);
		}else{
			presenceIcon.setImageResource(android.R.drawable.presence_offline);
		}

		if (!isGroup) {

			String name = ContactUtils.getContactName(this, number);

			// Without a contact name, the number becomes the title and the second line shows the
			// unknown string.
			if (name == null || name.equals("")) {
				nameView.setText(number);
				numberView.setText(R.string.unknown);
				nameCache.put(number, number);
			} else {
				nameView.setText(name);
				numberView.setText(number);
				nameCache.put(number, name);
			}
		} else {
			updateGroupMembers();
			// A new group with no id yet disables the input and shows a wait hint.
			if (groupId == null) {
				nameView.setText(groupName);
				messageInput.setEnabled(false);
				messageInput.setHint("Please wait...");
				
			} else {
				groupName = CallLogManager.getInstance(this).getGroupName(groupId);
				nameView.setText(groupName);
			}
		}
		
		// Presence values 1, 2, 3 and 4 show the online, busy, away and offline icons; any other
		// value keeps the icon chosen from the online state.
		int presence = callLogManager.getPresence(number);
		if(presence==1){
		presenceIcon.setImageResource(android.R.drawable.presence_online);
		} else if(presence==4){
			presenceIcon.setImageResource(android.R.drawable.presence_offline);
		} else if(presence==2){
			presenceIcon.setImageResource(android.R.drawable.presence_busy);
		} else if(presence==3){
			presenceIcon.setImageResource(android.R.drawable.presence_away);
		}

		contactInfoBar = (LinearLayout) findViewById(R.id.contact_info_bar);

		contactInfoBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View newView) {
				// In a one-to-one chat, tapping the bar opens the contact picker (request 100),
				// whose result opens a chat with the picked contact; in a group it shows the
				// members dialog.
				if (!isGroup) {

					Intent intent = new Intent(Intent.ACTION_PICK,
							ContactsContract.Contacts.CONTENT_URI);
					startActivityForResult(intent, contactRequestCode);
				} else {
					if (groupMembers != null) {
						showGroupMembers(groupMembers);
					}
				}
			}
		});

		menuButton = (ImageView) findViewById(R.id.imageViewMenu);
		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// One-to-one opens contact details with the number and its cached name; in a
				// group, the options panel toggles only once groupId exists.
				if (!isGroup) {

					Intent chat = new Intent();
					Bundle b = new Bundle();
					b.putString("CONTACT_NUMBER", number);
					b.putString("CONTACT_NAME",nameCache.get(number).toString());

					b.putString("bundle_type", "" + 1);
					chat.putExtras(b);
					chat.setAction("com.elvalio.mobiledialer.contacts.details");
					startActivity(chat);

				} else {

					if (groupId != null) {

						if (optionsView.getVisibility() == View.GONE) {

							optionsView.setVisibility(View.VISIBLE);

						} else {

							optionsView.setVisibility(View.GONE);

						}
					} else {
						Toast.makeText(SendMessageActivity.this,
								"Please wait. Group not ready!",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// Looked up after the menu listener is set; that listener reads the field only when
		// clicked, by which time it is assigned.
		optionsView = (View) findViewById(R.id.include_options_layout);

		TextView addPeopleTextView = (TextView) findViewById(R.id.textViewAddPeople);
		TextView removePeopleTextView = (TextView) findViewById(R.id.textViewRemovePeople);
		TextView leaveChatTextView = (TextView) findViewById(R.id.textViewLeaveChat);
		TextView changeGroupNameTextView = (TextView) findViewById(R.id.textViewChangeGroupName);

		// One-to-one chats keep only the add-people entry, whose result under request 1001 turns
		// the chat into a new group.
		if (!isGroup) {
			leaveChatTextView.setVisibility(View.GONE);
			removePeopleTextView.setVisibility(View.GONE);
			changeGroupNameTextView.setVisibility(View.GONE);
		}

		// Groups opened without an id keep both flags true.
		if (groupId != null) {

			canEditGroup = CallLogManager.getInstance(this).getAdminState(groupId)
					 == 1;
			canShowMenu = CallLogManager.getInstance(this).getMemberState(groupId)
					 == 1;

		}

		if (!canShowMenu) {
			menuButton.setVisibility(View.GONE);
			findViewById(R.id.message_sending_layout)
					.setVisibility(View.GONE);

		}

		if (!canEditGroup) {
			removePeopleTextView.setVisibility(View.GONE);

		}

		optionsView = (View) findViewById(R.id.include_options_layout);

		addPeopleTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				optionsView.setVisibility(View.GONE);

				ArrayList<String> members = new ArrayList<String>();

				Intent intent = new Intent(getApplicationContext(),
						com.elvalio.itelmobiledialer.ims.IMSPeopleSelectionActivity.class);
				// The selection screen receives an empty member list.
				intent.putStringArrayListExtra("members", members);
				startActivityForResult(intent, 1001);

			}
		});

		removePeopleTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				optionsView.setVisibility(View.GONE);

				Intent intent = new Intent(
						getApplicationContext(),
						com.elvalio.itelmobiledialer.ims.ShowGroupMembersActivity.class);
				// The removal screen gets the members and the group id; its selection returns as
				// request 1002.
				intent.putExtra("receiver", groupMembers);
				intent.putExtra("groupid", groupId);
				startActivityForResult(intent, 1002);

			}
		});

		leaveChatTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				optionsView.setVisibility(View.GONE);
				
				// Leaving is a single-string broadcast with the group id; the screen stays open.
				sendDialerIntent("exitgroup", groupId);

			}
		});

		changeGroupNameTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				optionsView.setVisibility(View.GONE);

				View changeGroupNameDialogueView = SendMessageActivity.this
						.getLayoutInflater().inflate(R.layout.passwd, null);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						SendMessageActivity.this);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle("Provide a name");
				builder.setView(changeGroupNameDialogueView);
				final EditText editText = (EditText) changeGroupNameDialogueView
						.findViewById(R.id.inputPassword);
				builder.setPositiveButton("Submit",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// An empty name is refused with a toast, and the dialog still
								// closes.
								if (editText.length() == 0) {
									Toast.makeText(SendMessageActivity.this,
											"Empty string is not allowed",
											Toast.LENGTH_SHORT).show();
								} else {									
									changeGroupName(editText.getText().toString());
								}
							}

						});
				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				builder.show();

			}
		});

		placeholderBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.placeholder_medium);

		videoBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.video_placeholder);

		fileBitmap = BitmapFactory.decodeResource(this.getResources(), 
				R.drawable.ic_file_icon_big);
		
		audioBitmap = BitmapFactory.decodeResource(this.getResources(), 
				R.drawable.ic_audio_file_icon);

		Display secDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width2;
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			width2 = secDisplay.getWidth();
		} else {
			Point size = new Point();
			secDisplay.getSize(size);
			width2 = size.x;
		}
		// Computed the same way as screenWidth, so 720 px gives thumbnails of 180.
		thumbSize = width2 / 4;

		messageList.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Image loading pauses during touch scroll and fling and resumes when the list is
			// idle.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					imageLoader.setPauseWork(false);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					imageLoader.setPauseWork(true);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Records the first visible row for onLoadFinished.
				SendMessageActivity.this.firstVisibleItem = firstVisibleItem;

				if (isGroup && groupId == null)
					return;
				// Set by any onScroll call except while a new group still waits for its id; it is
				// never reset.
				initialLoadDone = true;

			}
		});

		ImageCacheConfig config = new ImageCacheConfig(this, "thumbs");
		// The memory cache is 10% of the maximum heap in KB, so a 256 MB heap gives 26214.
		config.memoryCacheSize = Math
				.round(0.1f * Runtime.getRuntime().maxMemory() / 1024.0f);
		imageLoader = new AsyncImageLoader(this, thumbSize);
		imageLoader.setPlaceholderBitmap(placeholderBitmap);
		imageLoader.init(getSupportFragmentManager(), config);
		
		
		if (getIntent().hasExtra("compose")) {
			composeMessage = getIntent().getStringExtra("compose");
			messageInput.setText(composeMessage);
		}

		// The receiver appends "newtext" extras to the input and is unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				messageReceiver,
				new IntentFilter(
						"com.elvalio.itelmobiledialer.messageintent"));
		// Sends changestatus on the same action just registered; this screen's receiver ignores
		// it, since it looks only at newtext.
		Intent dialerIntent = new Intent(
				"com.elvalio.itelmobiledialer.messageintent");
		dialerIntent.putExtra("changestatus", true);
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				dialerIntent);
		
		updateStatus(ITelMobileDialerGUI.currentStatus);
		updateRegistrationIcon(SIPProvider.registered);

		sizeLimit = DurationFormatter.getFileSizeLimit(this);

		// The creategroup broadcast is delayed by 100 ms and uses the groupMembers and groupName
		// built above.
		if (createGroup) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					createGroup(groupMembers, groupName);
				}
			}, 100);
			
		}

		seenIds = new HashSet();

		// With file transfer off, the file and sound buttons are hidden; with it on, the send
		// button is hidden and text is sent through the keyboard action.
		if (!SIPProvider.getInstance().FILE_TRANSFER) {
			fileTransferButton.setVisibility(View.GONE);
			soundButton.setVisibility(View.GONE);
		} else {
			sendButton.setVisibility(View.GONE);
			
		}

	}

	/**
	 * The receiver goes first so no broadcast reaches a destroyed activity. number is cleared as
	 * the chat ends.
	 */
	@Override
	protected void onDestroy() {

		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				messageReceiver);

		number = "";

		super.onDestroy();

		// The image loader is closed after super.onDestroy has run.
		imageLoader.close();

	}

	/**
	 * Starts the contact picker once after a dismissal when pendingContactPick was set; the flag
	 * is cleared first, so a second dismissal does nothing.
	 */
	@Override
	public void onDismiss() {
		if (pendingContactPick) {
			pendingContactPick = false;
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, contactRequestCode);
		}

	}

	/**
	 * Unpauses the loader, sets it to exit early and flushes it; onResume clears exit-early again.
	 */
	@Override
	protected void onPause() {

		super.onPause();

		foreground = false;

		imageLoader.setPauseWork(false);
		imageLoader.setExitTasksEarly(true);
		imageLoader.flush();

	}

	/**
	 * Each menu preparation toggles the group options panel instead of showing menu items.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu view) {
		toggleOptions();
		return super.onPrepareOptionsMenu(view);
	}

	/**
	 * The options layout is hidden on every return to the screen.
	 */
	@Override
	protected void onResume() {
		foreground = true;

		super.onResume();

		showOptionsLayout.setVisibility(View.GONE);

		ActivityHelper.activityResumed();
		imageLoader.setExitTasksEarly(false);

	}

	/**
	 * Reports leaving to ActivityHelper, the counterpart of activityResumed in onResume.
	 */
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();

		ActivityHelper.activityLeft();
	}

	ListView messageList = null;

	/**
	 * Until this is set, onLoadFinished swaps cursors without scrolling.
	 */
	boolean initialLoadDone = false;

	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

		// Only intents carrying "newtext" are used, and their text is appended at the end of the
		// input.
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.hasExtra("newtext")) {
				messageInput.append(intent.getStringExtra("newtext"));
			}

		}
	};

}
