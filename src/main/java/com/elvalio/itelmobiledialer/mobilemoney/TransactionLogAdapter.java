/*
 * Builds history rows from a CursorAdapterBase that mixes header rows with cursor rows. View type
 * 0 is a transaction row filled from the cursor, and any other type is a header whose text comes
 * from headerTitles. Rows are recycled through a LogItemHolder tag that records its view type;
 * when a recycled holder's type differs, its view references are looked up again. For transaction
 * rows, the list position is mapped to a cursor position through headerOffsets, and contact name,
 * photo, time, status icon, amount and transaction id are filled in.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.topup.CursorAdapterBase;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import java.text.DateFormat;
import java.util.Date;

final class TransactionLogAdapter extends CursorAdapterBase {
	

	final MoneyTransferReportFragment fragment;
	public TransactionLogAdapter(MoneyTransferReportFragment context,Cursor c, String columnName) {
		// The cursor and column name go to the base class. The fragment is kept for inflating
		// rows, reading strings and looking up contacts.
		super(c, columnName);
		fragment=context;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		  	LogItemHolder viewHolder=null;
			int type = this.getItemViewType(position);
			View row =convertView;
			
			String number="";
			String amount="";
			int status=0;
			long time=0;
			
			
	            
			// With an empty cursor, no row is built and convertView is returned as it came,
			// possibly null.
			if(cursor.getCount()>0)
        	{
							
		            if(type==0)
		            { 
		            	if(row==null)
		            	{
		            		// Inflated without a parent view.
		            		row =  fragment.getActivity().getLayoutInflater().inflate(R.layout.money_transfer_log_items, null);
		            	
		            		viewHolder = new LogItemHolder();
		            		
		            		viewHolder.viewType=type;
		            		viewHolder.nameView = (TextView) row.findViewById(R.id.pcl_name);
		            		 viewHolder.typeIcon= (ImageView) row.findViewById(R.id.pcl_type);
		            		 viewHolder.numberView= (TextView) row.findViewById(R.id.pcl_number);
		            		 viewHolder.textView= (TextView) row.findViewById(R.id.pcl_time);
		            		viewHolder.contactImage=(ImageView) row.findViewById(R.id.contact_image);
		            		 viewHolder.durationView=(TextView) row.findViewById(R.id.pcl_duration);
		            		 
		            		row.setTag(viewHolder);
		            	}
		            	else
		            	{
		            		viewHolder = (LogItemHolder) row.getTag();
		            		// Only the holder's references are refreshed; the recycled row keeps
		            		// the layout it was inflated with.
		            		if(viewHolder.viewType!=type)
		                	{		                		
		                    viewHolder.viewType=type;
		                    viewHolder.nameView = (TextView) row.findViewById(R.id.pcl_name);
		            		viewHolder.typeIcon= (ImageView) row.findViewById(R.id.pcl_type);
		            		viewHolder.numberView= (TextView) row.findViewById(R.id.pcl_number);
		            		viewHolder.textView= (TextView) row.findViewById(R.id.pcl_time);
		            		viewHolder.contactImage=(ImageView) row.findViewById(R.id.contact_image);
		            		 viewHolder.durationView=(TextView) row.findViewById(R.id.pcl_duration);
		                    	}
		                	}
		            	
				                // Header rows take up list positions, so the offset is subtracted
				                // to reach the cursor row. For example, position 5 with an offset
				                // of 2 moves the cursor to row 3.
				                cursor.moveToPosition( position - headerOffsets.get(position));
				               						
				               number = cursor.getString(cursor.getColumnIndex("number"));
				                
				              
				               
				                amount = cursor.getString(cursor.getColumnIndex("amount"));

				                status = cursor.getInt(cursor.getColumnIndex("status"));
				                
				                time = cursor.getLong(cursor.getColumnIndex("date"));
				                
				                // A non-empty contact name goes on top with the number below.
				                // Otherwise the number takes the name slot and the "unknown"
				                // string goes below.
				                String contactName=ContactUtils.getContactName(fragment.getActivity(), number);
				            	if(contactName!=null&&!contactName.equals(""))
				                {
				                	viewHolder.nameView.setText(contactName);
				                	viewHolder.numberView.setText(number);
				                }
				            	else
				                {
				            		viewHolder.nameView.setText(number);
				            		viewHolder.numberView.setText(R.string.unknown);
				                }
				                
				                
				                
				                // The date column is read as epoch milliseconds, and only the time
				                // of day is shown, in short format.
				                viewHolder.textView.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time)));
				                
				                
				                 // status: 1 success, 0 failure, anything else pending
				                 if(status==1)
						        {
						        	viewHolder.typeIcon.setBackgroundResource(R.drawable.ic_mtu_success);
						        }
						        else if(status==0)
						        {
						        	viewHolder.typeIcon.setBackgroundResource(R.drawable.ic_mtu_failure);
						        }
						        else
						        {
						        	viewHolder.typeIcon.setBackgroundResource(R.drawable.ic_mtu_pending);
						        }
				                 
				                 
				                 Uri imageUri=ContactUtils.getContactPhotoUri(fragment.getActivity(), number);
				                 // A number with no contact photo URI gets the placeholder image.
				                 if(imageUri==null)
				                 {
				                	 viewHolder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
				                 }
				                 else
				                 {
				                	 viewHolder.contactImage.setImageURI(imageUri);
				                 }
				                 
				                 
				                 // The amount is appended directly to the "amount" label string,
				                 // with no separator added.
				                 viewHolder.durationView.setText(fragment.getString(R.string.amount)+amount);
				                 
				                 viewHolder.transactionId=cursor.getLong(cursor.getColumnIndex("transactionid"));
				                 
				                
		            
		            }
		            else
		            {
		            	// Header rows use a holder whose only view is textView.
		            	LogItemHolder tempHolder;
		            	if(row==null)
		            	{
		            		row =  fragment.getActivity().getLayoutInflater().inflate(R.layout.money_transfer_log_header, null);
		            		
		            		tempHolder = new LogItemHolder();
		            		tempHolder.viewType=type;
		            		tempHolder.textView=(TextView) row.findViewById(R.id.pcl_header);
		            		
		            		row.setTag(tempHolder);
		            		
		            	}
		            	else
		            	{
		            		tempHolder = ( LogItemHolder) row.getTag();
		            		if(tempHolder.viewType!=type)
		                	{
			        			tempHolder.viewType=type;		            		
			        			tempHolder.textView=(TextView) row.findViewById(R.id.pcl_header);
		                	}
		            	}
		            	
		            	
		            	
		            	// Header titles are keyed by list position, not by cursor position.
		            	tempHolder.textView.setText(headerTitles.get(position));
		            	
		            	
		            }
            
        }
			
			return row;
					
	}
	
}
