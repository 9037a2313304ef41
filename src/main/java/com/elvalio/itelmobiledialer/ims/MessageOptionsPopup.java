/*
 * Popup showing copy, delete and forward buttons from its own layout, each wired to a listener
 * that receives this popup, so the listeners can reach its public fields and the CallLogManager
 * instance.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

public final class MessageOptionsPopup extends PopupWindow {

	public Button copyButton;
	public Button deleteButton;
	public Button forwardButton;
	public Context context;
	public View contentView;

	CallLogManager dataManager;

	public MessageOptionsPopup(Context context)
	{
		super(context);

		this.context = context;

		contentView = LayoutInflater.from(context).inflate(R.layout.ims_popup_options_layout, null);

		setContentView(contentView);

		dataManager = CallLogManager.getInstance(this.context);

		copyButton = (Button) contentView.findViewById(R.id.im_popup_me_copy_textview);
		deleteButton = (Button) contentView.findViewById(R.id.im_popup_me_delete_textview);
		forwardButton = (Button) contentView.findViewById(R.id.im_popup_me_forward_textview);

		// Sized to its content instead of a fixed width and height.
		setHeight(LayoutParams.WRAP_CONTENT);

		setWidth(LayoutParams.WRAP_CONTENT);

		setOutsideTouchable(true);

		setFocusable(true);

		// A non-null background together with outside-touchable and focusable lets a touch outside
		// the popup dismiss it.
		setBackgroundDrawable(new BitmapDrawable());

		copyButton.setOnClickListener(new PopupCopyClickListener(this));
		deleteButton.setOnClickListener(new PopupDeleteClickListener(this));
		forwardButton.setOnClickListener(new PopupForwardClickListener(this));

	}

}
