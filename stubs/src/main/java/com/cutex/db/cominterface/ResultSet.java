package com.cutex.db.cominterface;

import java.util.Vector;

/**
 * Stand-in for the outside database interface: the rows of a query's answer, each a Vector of
 * cell values.
 */
public class ResultSet {
	private Vector rows;

	public ResultSet(Vector rows) {
		this.rows = rows;
	}

	public int getRowCount() {
		return rows.size();
	}

	public Vector getRow(int i) {
		return (Vector) rows.elementAt(i);
	}

	public void freeResult() {
		rows = new Vector();
	}
}
