/*
 * Turns a cell definition read from a stream (type byte, column reference, key) into display text.
 * evaluate either reads the key from the given values table, reports the page number or a fixed
 * placeholder, or finds a table through AppMain.findById and reduces one of its columns to a sum,
 * average or count. formatNumber formats the sum and the average. copy builds a second instance
 * through the package constructor.
 */
package app.ui;

import java.io.DataInput;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A computed cell. Type 0 looks up a key, 1 gives the page number, 2 gives the "{nb}" placeholder,
 * 3 a sum, 4 an average and 5 a count.
 */
public class AggregateCell
{
	public byte type;
	public ColumnRef source;
	public String key;
	
	public AggregateCell(DataInput input) throws IOException
	{
		super();
		// Fields are read in the order type byte, column reference, UTF key, which must match how
		// the stream was written.
		type = input.readByte();
		source = new ColumnRef(input);
		key = input.readUTF();
	}
	
	public String evaluate(Hashtable values, int pageNumber)
	{
		Object entry;
		String result = "";
		switch (type)
		{
			case 0:
				entry = values.get(key);
				result = entry == null ? "" : entry.toString();
				break;
				
			case 1:
				result = "" + pageNumber;
				break;
				
			case 2:
				result = "{nb}";
				break;
				
			case 3: // sum
				DataTable table = AppMain.findById(source.tableId);
				if (table != null)
				{
					Vector column = table.columnValues(source.columnId);
					double value = 0;
					for (int k = 0; k < column.size(); k++)
					{
						try
						{
							// Each element is parsed from its toString text, and unparsable ones
							// are skipped. So a column of "3", "x", "4.5" sums to 7.5.
							value += Double.valueOf(column.elementAt(k).toString());
						}
						catch (NumberFormatException ex)
						{
							/* not a number */
						}
					}
					result = formatNumber(value);
				}
				break;

			case 4: // average
				table = AppMain.findById(source.tableId);
				if (table != null)
				{
					Vector column = table.columnValues(source.columnId);
					double value = 0;
					int count = 0;
					for (int k = 0; k < column.size(); k++)
					{
						try
						{
							value += Double.valueOf(column.elementAt(k).toString());
							count++;
						}
						catch (NumberFormatException ex)
						{
							/* not a number */
						}
					}
					// count includes only parsed values. With none, max(1.0, 0) divides by 1 and
					// gives 0 instead of NaN.
					result = formatNumber(value / Math.max(1.0, count));
				}
				break;

			case 5: // count
				table = AppMain.findById(source.tableId);
				if (table != null)
				{
					Vector column = table.columnValues(source.columnId);
					// Every element is counted, numeric or not.
					result = "" + column.size();
				}
				else
				{
					result = "0";
				}
				break;
		}
		return result;
	}
	
	private String formatNumber(double value)
	{
		// Uses the default locale with no forced fraction digits and at most two. So 7.5 prints as
		// "7.5" and 2.0/3 as "0.67" in an English locale.
		NumberFormat f = NumberFormat.getNumberInstance();
		f.setMinimumFractionDigits(0);
		f.setMaximumFractionDigits(2);
		return f.format(value);
	}

	AggregateCell()
	{
	}
	public AggregateCell copy()
	{
		AggregateCell result = new AggregateCell();
		result.type = type;
		result.source = source.copy();
		result.key = new String(key);
		return result;
	}
}
