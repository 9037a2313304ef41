package com.elvalio.itelmobiledialer.topup;

/**
 * An operator, or one of its sub-operators, by the server's code and its name.
 */
final class OperatorItem {
	private final String code;
	private final String name;

	OperatorItem(String code, String name) {
		this.code = code;
		this.name = name;
	}

	String getCode() {
		return code;
	}

	String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
