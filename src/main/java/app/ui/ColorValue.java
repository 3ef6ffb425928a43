/*
 * Keeps an RGB colour as three ints and mirrors each channel as a DataItem keyed by an Operand of
 * kind 2 with offset 0, 1 or 2, so each channel can be read or set on its own. resolve finds a
 * channel item by that key. visit takes an item, range-checks its Long value and stores it in the
 * channel chosen by the key's offset. invoke with function 0 sets all three channels at once. Both
 * change paths pass this object to the listener when one is set.
 */
package app.ui;

import java.awt.Color;

import xdev.CXError;
import xdev.CXException;
import xdev.FunctionID;

public class ColorValue implements FunctionHandler, Visitor
{
	private DataItem[] channels;
	private int red, green, blue;
	private EventHandler listener;
	
	public ColorValue(int rgb, EventHandler listener)
	{
		super();
		this.listener = listener;
		// Unpacks a 0xRRGGBB int. For 0x336699 this gives red 51, green 102 and blue 153, and the
		// masks drop any bits above 24.
		red = (rgb >> 16) & 0xff;
		green = (rgb >> 8) & 0xff;
		blue = (rgb >> 0) & 0xff;
		
		channels = new DataItem[3];
		channels[0] = new DataItem(new Long(red), TypedValue.createLong(),
				this, new Operand((byte) 2, 0));
		channels[1] = new DataItem(new Long(green), TypedValue.createLong(),
				this, new Operand((byte) 2, 1));
		channels[2] = new DataItem(new Long(blue), TypedValue.createLong(),
				this, new Operand((byte) 2, 2));
	}
	
	public ColorValue copy(EventHandler listener)
	{
		return new ColorValue(toRgb(), listener);
	}
	
	public DataItem resolve(Operand key)
	{
		for (int i = 0; i < channels.length; i++)
		{
			if (channels[i].key.equals(key))
			{
				return channels[i];
			}
		}
		return null;
	}

	public byte getKind()
	{
		return 2;
	}

	public Value invoke(FunctionID f, Value[] args) throws CXException
	{
		Value result = Value.EMPTY;
		switch (f.nr)
		{
			case 0:
				// Function 0 takes exactly three arguments, and any other count raises error 10.
				// Values are cast from long to int as given, and range checking happens only in
				// visit.
				if (args.length != 3)
				{
					throw new CXException(new CXError(10));
				}
				int red2 = (int) args[0].toLong();
				int green2 = (int) args[1].toLong();
				int blue2 = (int) args[2].toLong();
				channels[0].setValue(new Long(red2));
				channels[1].setValue(new Long(green2));
				channels[2].setValue(new Long(blue2));
				red = red2;
				green = green2;
				blue = blue2;
				if (listener != null)
				{
					listener.handle(this);
				}
				break;
		}
		return result;
	}

	public void visit(DataItem item) throws CXException
	{
		// Expects the item to hold a Long, which is what the constructor and invoke store. A value
		// outside 0-255 raises error 12 with that value and leaves the colour unchanged.
		int v = ((Long) item.getValue()).intValue();
		if (v >= 0 && v <= 255)
		{
			if (item.key.offset == 0)
			{
				red = v;
			}
			else if (item.key.offset == 1)
			{
				green = v;
			}
			else if (item.key.offset == 2)
			{
				blue = v;
			}
			if (listener != null)
			{
				listener.handle(this);
			}
		}
		else
		{
			throw new CXException(new CXError(12, " (0-255) != " + v));
		}
	}
	
	public Color toColor()
	{
		return new Color(red, green, blue);
	}
	
	public int getRed()
	{
		return red;
	}
	
	public int getGreen()
	{
		return green;
	}
	
	public int getBlue()
	{
		return blue;
	}
	
	public int toRgb()
	{
		// Masks each channel to 8 bits before packing, the reverse of the constructor's unpacking
		// for in-range channels.
		return ((red & 0xff) << 16) | ((green & 0xff) << 8) | ((blue & 0xff) << 0);
	}
	
	public String toString()
	{
		// Produces comma-separated decimals, e.g. "51,102,153".
		return new StringBuffer().append(red).append(",").append(green)
				.append(",").append(blue).toString();
	}
}
