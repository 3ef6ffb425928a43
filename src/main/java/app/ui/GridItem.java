package app.ui;

import java.awt.Dimension;

/** A cell or band of a layout grid: its column, row, spans and size, and the band that holds it. */
public abstract class GridItem {
	public Band parent;
	public int gridX;
	public int row;
	public int width;
	public int rowSpan;
	public Dimension size;

	public GridItem(Band parent, int gridX, int row, int width, int rowSpan, Dimension size) {
		this.parent = parent;
		this.gridX = gridX;
		this.row = row;
		this.width = width;
		this.rowSpan = rowSpan;
		this.size = size;
	}
}
