package com.cutex.db.cominterface;

/**
 * Stand-in for the outside database interface: one column of a query, a column name or, with
 * type -1, a raw SQL expression.
 */
public class ReadDBCol {
	public final byte type;
	public final String column;

	public ReadDBCol(byte type, String column) {
		this.type = type;
		this.column = column;
	}
}
