package com.elvalio.itelmobiledialer.customview;

/**
 * Told when a dial pad drawer closes.
 */
public interface DialpadListener {
	void onDialpadClosed();
}
