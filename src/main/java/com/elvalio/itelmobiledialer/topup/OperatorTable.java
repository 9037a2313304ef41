package com.elvalio.itelmobiledialer.topup;

import java.util.ArrayList;

/**
 * The server's operators, the sub-operators of each (in the same order), and the prefix its
 * request strings start with.
 */
final class OperatorTable {
	final ArrayList<OperatorItem> operators = new ArrayList<OperatorItem>();
	final ArrayList<ArrayList<OperatorItem>> subOperators = new ArrayList<ArrayList<OperatorItem>>();
	String prefix = "";

	/** Reads the server's table: code:name=subcode:subname,... for each operator, joined with ;. */
	synchronized void read(String prefix, String table) {
		this.prefix = prefix;
		operators.clear();
		subOperators.clear();
		for (String operator : table.split(";")) {
			String[] nameSubs = operator.split("=", 2);
			String[] codeName = nameSubs[0].split(":", 2);
			operators.add(new OperatorItem(codeName[0], codeName[1]));
			ArrayList<OperatorItem> subs = new ArrayList<OperatorItem>();
			for (String sub : nameSubs[1].split(",")) {
				String[] subCodeName = sub.split(":", 2);
				subs.add(new OperatorItem(subCodeName[0], subCodeName[1]));
			}
			subOperators.add(subs);
		}
	}
}
