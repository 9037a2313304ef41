package com.elvalio.itelmobiledialer.calllog;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of one row of the all-calls page, and the id of the log it shows.
 */
final class CallLogViewHolder {
    CheckBox checkBox;
    LinearLayout logItem;
    boolean headerNeeded;
    TextView header;
    TextView nameView;
    ImageView typeIcon;
    TextView numberView;
    TextView timeView;
    ImageView contactImage;
    LinearLayout headerSpec;
    TextView durationView;
    long id;
}
