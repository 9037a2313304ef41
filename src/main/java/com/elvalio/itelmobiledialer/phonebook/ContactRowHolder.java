package com.elvalio.itelmobiledialer.phonebook;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one contact row.
 */
final class ContactRowHolder {
    TextView nameView;
    ImageView callFreeIcon;
    ImageView photoView;
    TextView headerView;
    ImageView presenceView;
}
