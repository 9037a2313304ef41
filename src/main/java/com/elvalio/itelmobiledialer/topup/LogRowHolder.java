package com.elvalio.itelmobiledialer.topup;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one log or header row, with the type it was made for.
 */
final class LogRowHolder {
	int viewType;
	TextView textView;
	TextView nameView;
	ImageView typeIcon;
	TextView numberView;
	ImageView contactImage;
	TextView amountView;
	long rowId;
}
