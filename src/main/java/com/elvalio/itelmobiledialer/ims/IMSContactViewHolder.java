package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of the people picker, and the number it shows.
 */
final class IMSContactViewHolder {
	TextView nameView;
	ImageView stateIcon;
	TextView statusView;
	TextView notificationView;
	ImageView contactImage;
	CheckBox selectionBox;
	String number;
}
