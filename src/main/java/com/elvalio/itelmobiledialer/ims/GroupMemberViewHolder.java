/*
 * Keeps one member row's views together, so a recycled row can be filled again without finding
 * each view anew.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one group member row.
 */
final class GroupMemberViewHolder {
	TextView contactName;
	ImageView presenceIcon;
	TextView contactStatus;
	ImageView contactImage;
	ImageButton callButton;
	ImageButton addButton;
	ImageButton removeButton;
}
