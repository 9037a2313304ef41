package com.elvalio.itelmobiledialer.dialer;

/**
 * What the dialer engine shows of itself: its status line, such as "Registered".
 */
public class ITelMobileDialerGUI {
	public static String currentStatus = "";
}
