package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * What the server charges for the transfer being entered.
 */
public class MoneyTransferCostInfo {
	public String cost = "";
}
