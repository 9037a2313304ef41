/*
 * A plain holder of the transfer being entered, kept as MoneyTransferActivity.transferDetails and
 * read by the PAY request.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * The transfer being entered.
 */
public class MoneyTransferDetails {
	public String countryId;
	public String countryName;
	public String transactionType;
	public String accountType;
	public String transactionNumber;
	public String amount;
	public String notificationNumber;
	public String selectedNotificationNumber;
}
