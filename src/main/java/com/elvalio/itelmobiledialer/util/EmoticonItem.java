package com.elvalio.itelmobiledialer.util;

/**
 * An emoticon: the text typed for it and its picture.
 */
public class EmoticonItem {
	public final String text;
	public final int imageId;

	public EmoticonItem(String text, int imageId) {
		this.text = text;
		this.imageId = imageId;
	}
}
