package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of one conversation row, and the number and group it shows.
 */
final class IMSHistoryViewHolder {
	TextView headerView;
	CheckBox selectBox;
	TextView nameView;
	ImageView typeIcon;
	TextView numberView;
	TextView timeView;
	ImageView contactImage;
	TextView messageView;
	TextView notificationView;
	LinearLayout contentLayout;
	LinearLayout headerLayout;
	String number;
	String groupId;
}
