package com.elvalio.itelmobiledialer.signalling;

/**
 * The dialer engine's view of the account: which services its configuration enables. The engine
 * fills it in when it registers; the screens only read it.
 */
public class SIPProvider {
	private static final SIPProvider config = new SIPProvider();

	/** Whether the engine is registered with its server, so that messages can go out. */
	public static boolean registered;

	/** Whether the contacts that use this app are marked in the phone book. */
	public static boolean appContactsEnabled;

	public boolean VOIP;
	public boolean CALLTHROUGH;
	public boolean IM;
	public boolean FILE_TRANSFER;
	/** The profile picture server's address, such as http://host/pictures/; empty for none. */
	public String profilePictureBaseUrl = "";

	public static SIPProvider getConfig() {
		return config;
	}

	public static SIPProvider getInstance() {
		return config;
	}
}
