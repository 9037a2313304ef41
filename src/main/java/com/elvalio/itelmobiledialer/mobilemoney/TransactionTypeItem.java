package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * A country the server serves, by its id and name.
 */
final class TransactionTypeItem {
	private final int id;
	private final String name;

	TransactionTypeItem(int id, String name) {
		this.id = id;
		this.name = name;
	}

	int getId() {
		return id;
	}

	String getName() {
		return name;
	}
}
