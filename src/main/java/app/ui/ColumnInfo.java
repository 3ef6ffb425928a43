/*
 * Describes one table column, read field by field from a stream, and derives a value type and a
 * default text from it. getType maps the stored data-type code to a TypedValue once and caches the
 * result. getValue returns either the stored default or, in mode 1, the current time formatted
 * with the column's pattern. toTypeCode maps a TypedValue back to a small code.
 */
package app.ui;

import java.io.DataInput;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public final class ColumnInfo
{
	public long id;
	public String name;
	public byte dataType;
	private String defaultValue;
	public String format;
	private int mode;
	
	public long maxLength = -1, upperBound = -1, minValue = 0, maxValue = 0;
	public boolean required;
	public Vector options = new Vector();
	
	private TypedValue cachedType = null;
	
	public ColumnInfo(DataInput input) throws IOException
	{
		super();
		// Read order is fixed: id, name, type, default, four longs, format, mode, option count
		// with options, and required flag.
		id = input.readLong();
		name = input.readUTF();
		dataType = input.readByte();
		defaultValue = input.readUTF();

		maxLength = input.readLong();
		upperBound = input.readLong();
		minValue = input.readLong();
		maxValue = input.readLong();
		format = input.readUTF();
		mode = input.readInt();
		
		int count = input.readInt();
		for (int i = 0; i < count; i++)
		{
			options.addElement(input.readUTF());
		}
		
		required = input.readBoolean();
	}
	
	public TypedValue getType()
	{
		TypedValue type;
		if (cachedType == null)
		{
			// Codes 1 and 7 become long, 2 becomes double, 3 and 5/6 become parameterized types,
			// and any other code falls back to string.
			switch (dataType)
			{
				case 1:
				case 7:
					type = TypedValue.createLong();
					break;
	
				case 2:
					type = TypedValue.createDouble();
					break;
					
				case 3:
					type = TypedValue.ofParam((byte) 3);
					break;
					
				case 5:
				case 6:
					type = TypedValue.ofParam((byte) 1);
					break;
					
				default:
					type = TypedValue.createString();
			}
			cachedType = type;
		}
		return cachedType;
	}
	
	public String getValue()
	{
		String value;
		switch (mode)
		{
			case 1:
				value = "";
				Date date = new Date(AppMain.now());
				try
				{
					// If the pattern is invalid, SimpleDateFormat throws, and the locale's default
					// date-time format is used instead.
					value = new SimpleDateFormat(format).format(date);
				}
				catch (Exception ex)
				{
					value = DateFormat.getDateTimeInstance().format(date);
				}
				break;

			default:
				value = defaultValue;
		}
		return value;
	}
	
	public static final byte toTypeCode(TypedValue type)
	{
		// Checked before the switch, since kind 0 would otherwise map to 0. Kinds 1 and 4 give 1
		// and kind 2 gives 2.
		if (type.kind == 0 && type.param == 3)
		{
			return 3;
		}

		switch (type.kind)
		{
			default:
				return 0;
				
			case 1:
			case 4:
				return 1;
				
			case 2:
				return 2;
		}
	}
}
