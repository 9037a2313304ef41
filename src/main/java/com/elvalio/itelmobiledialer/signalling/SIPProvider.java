package com.elvalio.itelmobiledialer.signalling;

/**
 * The dialer engine's view of the account: which services its configuration enables. The engine
 * fills it in when it registers; the screens only read it.
 */
public class SIPProvider {
	private static final SIPProvider config = new SIPProvider();

	public boolean VOIP;
	public boolean CALLTHROUGH;

	public static SIPProvider getConfig() {
		return config;
	}
}
