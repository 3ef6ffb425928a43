package app.ui;

import java.awt.Dimension;

/** A cell or band of a layout grid: its column, row, spans and size, and the band that holds it. */
public abstract class GridItem {
	public Band parent;
	public int gridX;
	public int row;
	public int columnSpan;
	public int rowSpan;
	public Dimension size;

	public GridItem(Band parent, int gridX, int row, int columnSpan, int rowSpan, Dimension size) {
		this.parent = parent;
		this.gridX = gridX;
		this.row = row;
		this.columnSpan = columnSpan;
		this.rowSpan = rowSpan;
		this.size = size;
	}
}
