package com.elvalio.itelmobiledialer.topup;

import android.text.TextUtils;

import java.io.PrintWriter;

/**
 * Writes the top-up requests.
 */
final class TopUpRequester {

	/** Is the account with this request code registered? */
	static void sendRequest(PrintWriter connection, String requestCode) {
		send(connection, "STATUS", requestCode);
	}

	/** A request string, such as prefix + request code + suffix, for the operator. */
	static void sendRequest(PrintWriter connection, String request, String operatorCode) {
		send(connection, "REQUEST", request, operatorCode);
	}

	/**
	 * A top-up: number, operator and sub-operator, or operator, number and the details of the
	 * amount (the server tells them apart by the operator code coming first).
	 */
	static void sendRequest(PrintWriter connection, String first, String second, String third) {
		send(connection, "TOPUP", first, second, third);
	}

	/** The top-up logs of the numbers. */
	static void sendRequest(PrintWriter connection, String[] numbers, String requestCode) {
		send(connection, "LOGS", TextUtils.join(",", numbers), requestCode);
	}

	private static void send(PrintWriter connection, String... fields) {
		connection.println(TextUtils.join("\t", fields));
	}
}
