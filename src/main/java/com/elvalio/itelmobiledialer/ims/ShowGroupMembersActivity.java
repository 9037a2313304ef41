package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elvalio.itelmobiledialer.data.CallLogManager;

/**
 * The group's members (extras receiver and groupid) with their remove buttons; removing one
 * closes the screen with that number in selectednumbers.
 */
public class ShowGroupMembersActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			return;
		String groupId = getIntent().getStringExtra("groupid");
		GroupMembersFragment members = GroupMembersFragment.newInstance(getIntent().getStringArrayExtra("receiver"),
				CallLogManager.getInstance(this).getGroupName(groupId), groupId);
		members.showRemoveButton = true;
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, members).commit();
	}
}
