package com.elvalio.itelmobiledialer.topup;

import android.content.Context;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * A connection to the top-up server, whose address is the setting topup_server (host:port, in the
 * preferences MobileDialer, else the app's default). Requests are lines of tab-separated fields;
 * the server's answers go to the screen that opened the session, and a connection the server
 * closes goes to its ConnectionListener.
 */
final class TopUpSession {
	/** The screen that opened the session. */
	interface Listener {
		/** The operator table was read again. */
		void onOperators();

		/** An answer: "OK" or "ERR" and the info to show, or "LOGS" and the log rows. */
		void onAnswer(String[] answer);
	}

	/** The detail that the requests hand on: the server's answer to a refused top-up. */
	static final class Details {
		String detail = "";
	}

	final OperatorTable operatorTable = new OperatorTable();
	final Details details = new Details();
	private final Context context;
	private final Listener listener;
	private final ConnectionListener connectionListener;
	private Socket socket;
	private PrintWriter out;

	TopUpSession(Context context, Listener listener, ConnectionListener connectionListener) {
		this.context = context;
		this.listener = listener;
		this.connectionListener = connectionListener;
	}

	/** Opens the connection and reads the operator table; answers are then read as they come. */
	synchronized void connect() {
		String[] address = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE)
				.getString("topup_server", context.getString(R.string.topup_server)).split(":");
		try {
			final Socket opened = new Socket(address[0], Integer.parseInt(address[1]));
			final BufferedReader in = new BufferedReader(new InputStreamReader(opened.getInputStream(), "UTF-8"));
			PrintWriter writer = new PrintWriter(opened.getOutputStream(), true);
			writer.println("OPERATORS");
			String[] table = in.readLine().split("\t", -1);
			operatorTable.read(table[1], table[2]);
			socket = opened;
			out = writer;
			new Thread() {
				@Override
				public void run() {
					read(opened, in);
				}
			}.start();
		} catch (IOException e) {
			socket = null;
		}
	}

	private void read(Socket opened, BufferedReader in) {
		try {
			for (String line; (line = in.readLine()) != null;) {
				String[] answer = line.split("\t", -1);
				if (answer[0].equals("OPERATORS")) {
					operatorTable.read(answer[1], answer[2]);
					listener.onOperators();
				} else {
					listener.onAnswer(answer);
				}
			}
		} catch (IOException e) {
			// Closed; told below unless this side closed it.
		}
		synchronized (this) {
			if (socket == opened) {
				socket = null;
				connectionListener.connectionClosed();
			}
		}
	}

	synchronized boolean isConnected() {
		return socket != null;
	}

	/** Where requests are written. */
	synchronized PrintWriter getConnection() {
		return out;
	}

	/** Asks for the operator table again, when connected. */
	void fetchOperators() {
		if (isConnected())
			out.println("OPERATORS");
	}

	synchronized void disconnect() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// Closed already.
			}
		}
		socket = null;
	}
}
