package app.ui;

/**
 * How a band or grid is filled from a data table: the table, the column of its rows that links
 * them to the parent row (keyColumn) and the parent's column it is matched against (linkColumn),
 * the grid's columns and rows, and order 1 to fill column by column.
 */
public class RowInfo {
	public int targetId;
	public long keyColumn;
	public long linkColumn;
	public int columns;
	public int rows;
	public byte order;

	public RowInfo(int targetId, long keyColumn, long linkColumn, int columns, int rows, byte order) {
		this.targetId = targetId;
		this.keyColumn = keyColumn;
		this.linkColumn = linkColumn;
		this.columns = columns;
		this.rows = rows;
		this.order = order;
	}

	public RowInfo copy() {
		return new RowInfo(targetId, keyColumn, linkColumn, columns, rows, order);
	}
}
