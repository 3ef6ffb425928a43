/*
 * Holds a statement reference and its row cells, read from a stream as the reference, a count and
 * that many cells. withOffset builds a new section from copies made for an offset.
 */
package app.ui;

import java.io.DataInput;
import java.io.IOException;

public class ReportSection
{
	public StatementRef header;
	public Cell[] rows;
	
	public ReportSection(DataInput input) throws IOException
	{
		super();
		header = new StatementRef(input);
		// A negative count makes the array allocation throw NegativeArraySizeException.
		int count = input.readInt();
		rows = new Cell[count];
		for (int i = 0; i < count; i++)
		{
			rows[i] = new Cell(input);
		}
	}
	
	ReportSection()
	{
	}
	public ReportSection withOffset(int offset)
	{
		ReportSection copy = new ReportSection();
		copy.header = header.copy(offset);
		copy.rows = new Cell[rows.length];
		for (int r = 0; r < copy.rows.length; r++)
		{
			copy.rows[r] = rows[r].copyFor(offset);
		}
		return copy;
	}
}
