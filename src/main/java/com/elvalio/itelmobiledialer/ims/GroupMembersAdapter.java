/*
 * Binds a cursor of group members to list rows: newView inflates a row and stores its child views
 * in a GroupMemberViewHolder as the view's tag, and bindView reads that holder back to fill in the
 * name, status, presence icon, avatar and three action buttons for the current cursor row. The
 * adapter starts with no cursor, so it shows no rows until a cursor is given to it. It shares
 * state with its GroupMembersFragment: the fragment's static pendingContacts collection, its
 * imageLoader and its showRemoveButton flag.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.PresenceTextUtil;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

final class GroupMembersAdapter extends CursorAdapter {
	final GroupMembersFragment parentFragment;

       
	   public GroupMembersAdapter(GroupMembersFragment context) {
		
		       // A null cursor makes CursorAdapter report zero items until a cursor is supplied.
		       // False turns off auto-requery.
		       super(context.getActivity(), null, false);
		       parentFragment=context;	    }
	    
	    

	      @Override
	    public final void bindView(View view, Context context, Cursor cursor) {
	          
	    	  // newView always sets this tag, so the cast holds for every row this adapter
	    	  // created.
	    	  GroupMemberViewHolder viewHolder = (GroupMemberViewHolder) view.getTag();
	    	  
	    	  // The cursor must supply the number, name, presencestate and presencenote columns
	    	  // that are looked up by name here.
	    	  final String number=cursor.getString(cursor.getColumnIndex("number"));
	        	
	          String name = cursor.getString(cursor.getColumnIndex("name"));

	          int presence = cursor.getInt(cursor.getColumnIndex("presencestate"));

	          String status = cursor.getString(cursor.getColumnIndex("presencenote"));

	          // A member with no stored name, or whose name is just the number, shows the number
	          // and gets the add button. For example, name "" with number "1234" shows "1234" with
	          // add visible, while name "Ann" shows "Ann" with add hidden.
	          if (name == null || name.equals("") || name.equals(number)) {
	              viewHolder.contactName.setText(number);
	        	  viewHolder.addButton.setVisibility(View.VISIBLE);
	            }  else {
	          		viewHolder.contactName.setText(name);
	        		viewHolder.addButton.setVisibility(View.GONE);	
	            }

	          
	          viewHolder.contactStatus.setText(PresenceTextUtil.format(context, status));

	            // presence state: 1 online, 3 away, 2 busy, anything else offline
	            if (presence == 1) {
	            	viewHolder.presenceIcon.setImageResource(android.R.drawable.presence_online);
	                
	            }  else if (presence == 3) {
	            	viewHolder.presenceIcon.setImageResource(android.R.drawable.presence_away);
	            } else if (presence==2){
	                viewHolder.presenceIcon.setImageResource(android.R.drawable.presence_busy);
	            } else {
	                viewHolder.presenceIcon.setImageResource(android.R.drawable.presence_offline);
	            }
	      
	          
	         
	          // A number in pendingContacts gets true passed only on its first bind after being
	          // added, because it is removed right away. Later binds of the same number pass
	          // false.
	          if(GroupMembersFragment.pendingContacts.contains(number))
	          {
	        	  parentFragment.imageLoader.loadImage(number, viewHolder.contactImage, true);
	        	  GroupMembersFragment.pendingContacts.remove(number);
	          }
	          else
	          {
	        	  parentFragment.imageLoader.loadImage(number, viewHolder.contactImage, false);
	          }

	          
	         
	          // When the cursor has a single row, the remove button is hidden.
	          if (cursor.getCount() ==1) {
	        	  viewHolder.removeButton.setVisibility(View.GONE);
	            } else {
	            	viewHolder.removeButton.setVisibility(View.VISIBLE);
	            }
	          
	          // Listeners are rebuilt on every bind because recycled rows change number. Each
	          // setOnClickListener replaces the row's previous listener.
	          viewHolder.callButton.setOnClickListener(new CallClickListener(this, number));

	          viewHolder.addButton.setOnClickListener(new AddContactClickListener(this, number));

	          // This check runs after the row-count check, so it can only hide the button and
	          // never show it again. With showRemoveButton false, every row hides remove.
	          if(!parentFragment.showRemoveButton)
	          {
	        	  viewHolder.removeButton.setVisibility(View.GONE);
	          }
	          
	          viewHolder.removeButton.setOnClickListener(new RemoveContactClickListener(this, number));
	      }

	      @Override
	    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
	        // The inflater comes from the fragment's activity, not from the context parameter.
	        LayoutInflater inflater = LayoutInflater.from(parentFragment.getActivity());
	        // attachToRoot is false because the list attaches the row itself.
	        View view = inflater.inflate(R.layout.ims_group_members_options_row, parent, false);
	        GroupMemberViewHolder holder = new GroupMemberViewHolder();

	            holder.contactName = (TextView) view.findViewById(R.id.textViewContactName);
	            holder.presenceIcon = (ImageView) view.findViewById(R.id.state);
	            holder.contactStatus = (TextView) view.findViewById(R.id.textViewContactStatus);
	            holder.contactImage = (ImageView) view.findViewById(R.id.imageViewContactImage);
	            holder.callButton=(ImageButton) view.findViewById(R.id.imageButtonCall);
	            holder.addButton=(ImageButton) view.findViewById(R.id.imageButtonAddToContact);
	            holder.removeButton=(ImageButton) view.findViewById(R.id.imageButtonRemove);
	        
	        view.setTag(holder);
	        return view;
	    }
	    
	}
