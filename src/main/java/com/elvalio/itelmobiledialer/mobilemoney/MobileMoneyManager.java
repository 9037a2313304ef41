package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * The connection to the mobile money server, whose address is the setting mobile_money_server
 * (host:port, in the preferences MobileDialer, else the app's default), logged in with the
 * account's username and password from the same preferences. Each request is a line of
 * tab-separated fields, answered with one line: "OK" and its fields, or "ERR" and the reason.
 */
public class MobileMoneyManager {
	public static String userName;
	public static String password;
	/** The dialog of the request in progress; each manager starts with one, not shown, to close. */
	public static ProgressDialog progressDialog;

	private final Context context;
	private Connection connection;

	/** An open connection to the server. */
	public static class Connection {
		final Context context;
		private final Socket socket;
		private final BufferedReader in;
		private final PrintWriter out;

		Connection(Context context, String address) throws IOException {
			this.context = context;
			String[] hostPort = address.split(":");
			socket = new Socket(hostPort[0], Integer.parseInt(hostPort[1]));
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			out = new PrintWriter(socket.getOutputStream(), true);
		}

		/** Sends the request and returns the answer's fields, "OK" or "ERR" first. */
		synchronized String[] request(String... fields) throws IOException {
			out.println(TextUtils.join("\t", fields));
			String answer = in.readLine();
			if (answer == null)
				throw new IOException("the server closed the connection");
			return answer.split("\t", -1);
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// Closed already.
			}
		}
	}

	private MobileMoneyManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static MobileMoneyManager getInstance(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
		userName = preferences.getString("username", "");
		password = preferences.getString("password", "");
		progressDialog = new ProgressDialog(context);
		return new MobileMoneyManager(context);
	}

	public boolean isLoggedIn() {
		return connection != null;
	}

	/** Connects and logs in; the server's countries become MoneyTransferActivity.transactionList. */
	public void login() {
		String address = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE)
				.getString("mobile_money_server", context.getString(R.string.mobile_money_server));
		try {
			Connection opened = new Connection(context, address);
			String[] answer = opened.request("LOGIN", userName, password);
			if (!answer[0].equals("OK")) {
				opened.close();
				return;
			}
			MoneyTransferActivity.transactionList.clear();
			for (String country : answer[1].split(";")) {
				String[] idName = country.split(":", 2);
				MoneyTransferActivity.transactionList.add(new TransactionTypeItem(Integer.parseInt(idName[0]), idName[1]));
			}
			connection = opened;
		} catch (IOException e) {
			connection = null;
		}
	}

	/** Sends a request, logging in first when needed; null when the server can't be reached. */
	String[] request(String... fields) {
		if (!isLoggedIn())
			login();
		try {
			return isLoggedIn() ? connection.request(fields) : null;
		} catch (IOException e) {
			disconnect();
			return null;
		}
	}

	public Connection getConnection() {
		return connection;
	}

	public void disconnect() {
		if (connection != null)
			connection.close();
		connection = null;
	}
}
