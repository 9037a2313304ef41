/*
 * List adapter for the top-up log screen that mixes section header rows with log entry rows read
 * from a cursor. Rows of type 0 are entries and all other types are headers, and both kinds keep a
 * LogRowHolder as the view tag so recycled views skip repeated lookups. Entry rows map their list
 * position back to a cursor row through headerOffsets and fill in name, number, time, status icon,
 * contact photo and amount. The cursor, headerTitles and headerOffsets come from
 * CursorAdapterBase.
 */
package com.elvalio.itelmobiledialer.topup;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

final class TopUpLogAdapter extends CursorAdapterBase {

	/**
	 * Activity used for layout inflation, string lookup and contact queries.
	 */
	final TopUpLogReportActivity owner;
	
    public TopUpLogAdapter(TopUpLogReportActivity owner, Cursor cursor, String sortColumn) {
        super(cursor, sortColumn);
        
        this.owner = owner;
    }
    
    @Override
    public final View getView(int position, View convertView,
            ViewGroup parent) {
    	
        View view = convertView;
        int viewType = getItemViewType(position);
        LogRowHolder holder;
        
        // When the cursor has no rows, nothing is inflated and convertView is returned as passed
        // in, which may be null.
        if (cursor.getCount() > 0) {
        	
            // view type 0 is a log entry, every other type a section header
            if (viewType != 0) {
            	
                if (convertView == null) {
                	
                	view = owner.getLayoutInflater().inflate(
                                                             R.layout.mtu_log_header, null);
                	
                    holder = new LogRowHolder();
                    holder.viewType = viewType;
                    holder.textView = (TextView) view.findViewById(R.id.pcl_header);
                    view.setTag(holder);
                } else {
                	
                	view = convertView;
                	holder = (LogRowHolder) view.getTag();
                    
                	// A recycled view whose holder records a different type has its stored type
                	// and text reference updated from the views found in it.
                	if (holder.viewType != viewType) {
                		
                		holder.viewType = viewType;
                		holder.textView = (TextView) view.findViewById(R.id.pcl_header);
                	}
                }
                
                // Header text is taken from headerTitles by list position, not cursor row.
                holder.textView.setText(headerTitles.get(position));
            } else {
            	
                if (convertView == null) {
                	
                	view = owner.getLayoutInflater().inflate(
                                                             R.layout.mtu_log_items, null);
                	
                    holder = new LogRowHolder();
                    holder.viewType = viewType;
                    holder.nameView = (TextView) view.findViewById(R.id.pcl_name);
                    holder.typeIcon = (ImageView) view.findViewById(R.id.pcl_type);
                    holder.numberView = (TextView) view.findViewById(R.id.pcl_number);
                    holder.textView= (TextView) view.findViewById(R.id.pcl_time);
                    holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
                    holder.amountView = (TextView) view.findViewById(R.id.pcl_duration);
                    
                    view.setTag(holder);
                } else {
                    
                	view = convertView;
                	holder = (LogRowHolder) view.getTag();
                    
                    // Same refresh as for headers: when the stored type differs, the holder is
                    // pointed at the views present in the recycled view.
                    if (holder.viewType != viewType) {
                    	
                		holder.viewType = viewType;
                		holder.nameView = (TextView) view.findViewById(R.id.pcl_name);
                        holder.typeIcon = (ImageView) view.findViewById(R.id.pcl_type);
                        holder.numberView = (TextView) view.findViewById(R.id.pcl_number);
                        holder.textView= (TextView) view.findViewById(R.id.pcl_time);
                        holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
                        holder.amountView = (TextView) view.findViewById(R.id.pcl_duration);
                	}
                }
                
                // Headers take list positions but no cursor rows, so the header count before this
                // position is subtracted. For example, position 3 with an offset of 2 reads cursor
                // row 1.
                cursor.moveToPosition(position - headerOffsets.get(position));
                String number = cursor.getString(cursor.getColumnIndex("number"));
                // The amount is appended to the amount label below.
                String amount = cursor.getString(cursor.getColumnIndex("amount"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                long timeTmp = cursor.getLong(cursor.getColumnIndex("date"));
                String displayName = ContactUtils.getContactName(owner,number);
                
                // With a known contact name, the name goes on the first line and the number below
                // it. Otherwise the number takes the first line and the unknown string the second.
                if (displayName != null && !displayName.equals("")) {
                	
                    holder.nameView.setText(displayName);
                    holder.numberView.setText(number);
                } else {
                    
                	holder.nameView.setText(number);
                    holder.numberView.setText(R.string.unknown);
                }
                
                // Only the time of day is shown, in the default locale's short style; the date
                // part of the stored millisecond value is not displayed.
                holder.textView.setText(java.text.DateFormat.getTimeInstance(
                        java.text.DateFormat.SHORT).format(new java.util.Date(timeTmp)));
                
                // Status 1 shows the success icon and 0 the failure icon; any other value, such as
                // 2 or -1, shows the pending icon.
                if (status == 1) {
                	
                    holder.typeIcon.setBackgroundResource(R.drawable.ic_mtu_success);
                } else {
                	
                	if (status == 0) {
                		
                		holder.typeIcon.setBackgroundResource(R.drawable.ic_mtu_failure);
                	} else {
                		
                		holder.typeIcon.setBackgroundResource(R.drawable.ic_mtu_pending);
                	}
                }
                
                Uri contactPic = ContactUtils.getContactPhotoUri(owner, number);
                
                // When the number has no photo URI, a placeholder is set, so a recycled row never
                // keeps another contact's picture.
                if (contactPic == null) {
                	
                	holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
                } else {
                	
                	holder.contactImage.setImageURI(contactPic);
                }
                
                holder.amountView.setText(owner.getString(R.string.amount) + amount);
                // The row's _id is kept on the holder, so code that reads the view tag can
                // identify the cursor row.
                holder.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
            }
        }
        
        return view;
    }
}
