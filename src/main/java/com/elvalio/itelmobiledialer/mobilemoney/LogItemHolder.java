package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one transaction or header row, with the type it was made for.
 */
final class LogItemHolder {
	int viewType;
	TextView nameView;
	ImageView typeIcon;
	TextView numberView;
	TextView textView;
	ImageView contactImage;
	TextView durationView;
	long transactionId;
}
