package com.elvalio.itelmobiledialer.data;

/**
 * A contact's presence, as the engine reports it for one of the contact's numbers.
 */
public class ContactInfo {
	public int id;
	public String number;
	public int presenceState;
	public String presenceNote;
}
