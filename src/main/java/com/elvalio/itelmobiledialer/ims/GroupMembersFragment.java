package com.elvalio.itelmobiledialer.ims;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.asyncloading.AsyncImageLoader;
import com.elvalio.itelmobiledialer.asyncloading.ImageCacheConfig;
import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.itelmobiledialer.util.ContactUtils;

import java.util.ArrayList;

/**
 * A group's members with their presence, note and photo, to call, to add to the contacts, or, where
 * showRemoveButton is set, to take out of the group (the host gets the number in selectednumbers).
 * It shows as a dialog or inside a screen.
 */
public class GroupMembersFragment extends DialogFragment {
	/** Numbers just added to the contacts, whose pictures load afresh once. */
	static ArrayList<String> pendingContacts = new ArrayList<String>();
	AsyncImageLoader imageLoader;
	boolean showRemoveButton;
	private GroupMembersAdapter adapter;

	public static GroupMembersFragment newInstance(String[] members, String groupName, String groupId) {
		GroupMembersFragment fragment = new GroupMembersFragment();
		Bundle args = new Bundle();
		args.putStringArray("members", members);
		args.putString("groupname", groupName);
		args.putString("groupid", groupId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getDialog() != null)
			getDialog().setTitle(getArguments().getString("groupname"));
		imageLoader = new AsyncImageLoader(getActivity(), 96);
		imageLoader.init(getFragmentManager(), new ImageCacheConfig(getActivity(), "members"));
		adapter = new GroupMembersAdapter(this);
		ListView list = new ListView(getActivity());
		list.setAdapter(adapter);
		return list;
	}

	/** The rows again on each return, so that a contact just added shows its name. */
	@Override
	public void onResume() {
		super.onResume();
		MatrixCursor rows = new MatrixCursor(new String[] { "_id", "number", "name", "presencestate", "presencenote" });
		Cursor presence = CallLogManager.getInstance(getActivity()).getAllPresence();
		for (String number : getArguments().getStringArray("members")) {
			int state = 0;
			String note = null;
			for (presence.moveToFirst(); !presence.isAfterLast(); presence.moveToNext()) {
				if (presence.getString(presence.getColumnIndex("number")).equals(number)) {
					state = presence.getInt(presence.getColumnIndex("presencestate"));
					note = presence.getString(presence.getColumnIndex("presencenote"));
				}
			}
			rows.addRow(new Object[] { rows.getCount(), number, ContactUtils.getContactName(getActivity(), number), state, note });
		}
		presence.close();
		adapter.swapCursor(rows);
	}
}
