package com.elvalio.itelmobiledialer.ims;

/**
 * The chat screen: takes the attachment chosen on the attachment pad (0 photo, 1 video, 2 gallery, 3 file).
 */
public interface AttachmentListener {
	void onAttachmentSelected(int attachmentButtonId);
}
