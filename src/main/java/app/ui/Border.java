/*
 * Holds a control's border settings (a style byte, eleven line colors and four integer metrics)
 * and exposes each one as a keyed DataItem, so generic code can look a setting up with resolve and
 * write it back through visit. The stream constructor reads one byte and fifteen ints and passes
 * them to the full constructor, which wraps each color int in a ColorValue built with this border.
 * Writes through visit and color events through handle both end by refreshing the owning control.
 * copy builds an independent border from the current values for another owner.
 */
package app.ui;

import java.io.DataInput;
import java.io.IOException;

import xdev.CXException;
import xdev.FunctionID;

public class Border implements FunctionHandler, Visitor, EventHandler
{

	public byte style;
	public ColorValue topLine, bottomLine, leftLine, rightLine, innerTopLine,
			innerBottomLine, innerLeftLine, innerRightLine, outerTopLine,
			outerBottomLine, outerRightLine;
	public int thickness, gap, padding, margin;

	/**
	 * One entry per setting, stored at the index equal to its Operand offset, so properties[i]
	 * carries offset i; resolve and visit both rely on that numbering.
	 */
	private DataItem[] properties;

	// ----------------------------------------------------------------------------------------------------

	private Control owner;

	// ----------------------------------------------------------------------------------------------------

	public Border(Control owner, DataInput in) throws IOException
	{
		// Java evaluates arguments left to right, so the stream must supply the style byte, then
		// the eleven colors in parameter order, then thickness, gap, padding and margin; an
		// IOException such as end of stream leaves before any field is set.
		this(owner, in.readByte(), in.readInt(), in.readInt(), in.readInt(),
				in.readInt(), in.readInt(), in.readInt(), in.readInt(),
				in.readInt(), in.readInt(), in.readInt(), in.readInt(), in
						.readInt(), in.readInt(), in.readInt(), in.readInt());
		
	}

	public Border(Control owner, byte style, int topLine, int bottomLine,
			int leftLine, int rightLine, int innerTopLine, int innerBottomLine,
			int innerLeftLine, int innerRightLine, int outerTopLine,
			int outerBottomLine, int outerRightLine, int thickness, int gap,
			int padding, int margin)
	{
		
		this.owner = owner;

		this.style = style;
		// Each color int is wrapped with this border as its second argument; handle below
		// refreshes the owner when it receives a ColorValue.
		this.topLine = new ColorValue(topLine, this);
		this.bottomLine = new ColorValue(bottomLine, this);
		this.leftLine = new ColorValue(leftLine, this);
		this.rightLine = new ColorValue(rightLine, this);
		this.innerTopLine = new ColorValue(innerTopLine, this);
		this.innerBottomLine = new ColorValue(innerBottomLine, this);
		this.innerLeftLine = new ColorValue(innerLeftLine, this);
		this.innerRightLine = new ColorValue(innerRightLine, this);
		this.outerTopLine = new ColorValue(outerTopLine, this);
		this.outerBottomLine = new ColorValue(outerBottomLine, this);
		this.outerRightLine = new ColorValue(outerRightLine, this);
		this.thickness = thickness;
		this.gap = gap;
		this.padding = padding;
		this.margin = margin;

		// Sixteen slots cover offsets 0 to 15: one style, eleven colors and four metrics.
		this.properties = new DataItem[16];
		// Operand group 5 matches the value returned by getKind.
		properties[0] = new DataItem(new Byte(this.style),
				TypedValue.createLong(), this, new Operand((byte) 5, 0));
		// All eleven color items share the type TypedValue(0, 2), while the style and the four
		// metrics use the long type.
		properties[1] = new DataItem(this.topLine,
				new TypedValue((byte) 0, (byte) 2),
				this, new Operand((byte) 5, 1));
		properties[2] = new DataItem(this.bottomLine,
				new TypedValue((byte) 0, (byte) 2),
				this, new Operand((byte) 5, 2));
		properties[3] = new DataItem(this.leftLine,
				new TypedValue((byte) 0, (byte) 2),
				this, new Operand((byte) 5, 3));
		properties[4] = new DataItem(this.rightLine,
				new TypedValue((byte) 0, (byte) 2),
				this, new Operand((byte) 5, 4));
		properties[5] = new DataItem(this.innerTopLine,
				new TypedValue((byte) 0, (byte) 2),
				this, new Operand((byte) 5, 5));
		properties[6] = new DataItem(this.innerBottomLine,
				new TypedValue((byte) 0, (byte) 2),
				this, new Operand((byte) 5, 6));
		properties[7] = new DataItem(this.innerLeftLine,
				new TypedValue((byte) 0, (byte) 2),
				this, new Operand((byte) 5, 7));
		properties[8] = new DataItem(this.innerRightLine,
				new TypedValue((byte) 0, (byte) 2),
				this, new Operand((byte) 5, 8));
		properties[9] = new DataItem(this.outerTopLine,
				new TypedValue((byte) 0, (byte) 2),
				this, new Operand((byte) 5, 9));
		properties[10] = new DataItem(this.outerBottomLine,
				new TypedValue((byte) 0, (byte) 2),
				this, new Operand((byte) 5, 10));
		properties[11] = new DataItem(this.outerRightLine,
				new TypedValue((byte) 0, (byte) 2),
				this, new Operand((byte) 5, 11));
		// The int metrics are boxed as Long to match their long type; visit narrows them back to
		// int on write.
		properties[12] = new DataItem(new Long(this.thickness),
				TypedValue.createLong(), this, new Operand((byte) 5, 12));
		properties[13] = new DataItem(new Long(this.gap),
				TypedValue.createLong(), this, new Operand((byte) 5, 13));
		properties[14] = new DataItem(new Long(this.padding),
				TypedValue.createLong(), this, new Operand((byte) 5, 14));
		properties[15] = new DataItem(new Long(this.margin),
				TypedValue.createLong(), this, new Operand((byte) 5, 15));

	}

	// ----------------------------------------------------------------------------------------------------

	public Border copy(Control owner)
	{
		
		// Passing toRgb values makes the copy create its own ColorValue objects tied to the new
		// border instead of sharing this border's, and it picks up any values already written
		// through visit.
		return new Border(owner, style, topLine.toRgb(), bottomLine.toRgb(),
				leftLine.toRgb(), rightLine.toRgb(), innerTopLine.toRgb(),
				innerBottomLine.toRgb(), innerLeftLine.toRgb(), innerRightLine
						.toRgb(), outerTopLine.toRgb(),
				outerBottomLine.toRgb(), outerRightLine.toRgb(), thickness,
				gap, padding, margin);
		
	}

	// ----------------------------------------------------------------------------------------------------

	public DataItem resolve(Operand key)
	{
		
		// Linear scan over all sixteen items using equals on the key; a key equal to
		// Operand((byte) 5, 3) returns properties[3], the leftLine item, and a key matching no
		// entry yields null.
		for(int i = 0; i < properties.length; i++)
			{
				if(properties[i].key.equals(key))
					return properties[i];
			}
		return null;
		
	}

	// ----------------------------------------------------------------------------------------------------
	// Value
	// ----------------------------------------------------------------------------------------------------

	public byte getKind()
	{
		
		return 5;
		
	}

	public Value invoke(FunctionID id, Value[] args)
			throws CXException
	{
		
		// Every function id is ignored along with its arguments, and the result is always
		// Value.EMPTY.
		return Value.EMPTY;
		
	}

	// ----------------------------------------------------------------------------------------------------
	// Visitor
	// ----------------------------------------------------------------------------------------------------

	public void visit(DataItem item) throws CXException
	{
		
		// Offset 0 and offsets 12 to 15 take any number; any other value type throws
		// ClassCastException. An offset outside 0 to 15 changes no field but still refreshes the
		// owner.
		switch (item.key.offset)
			{
				case 0:
					// byteValue keeps only the low 8 bits, so a value of 300 becomes 44.
					this.style = ((Number) item.getValue()).byteValue();
					break;
				case 1:
					this.topLine = (ColorValue) item.getValue();
					break;
				case 2:
					this.bottomLine = (ColorValue) item.getValue();
					break;
				case 3:
					this.leftLine = (ColorValue) item.getValue();
					break;
				case 4:
					this.rightLine = (ColorValue) item.getValue();
					break;
				case 5:
					this.innerTopLine = (ColorValue) item.getValue();
					break;
				case 6:
					this.innerBottomLine = (ColorValue) item.getValue();
					break;
				case 7:
					this.innerLeftLine = (ColorValue) item.getValue();
					break;
				case 8:
					this.innerRightLine = (ColorValue) item.getValue();
					break;
				case 9:
					this.outerTopLine = (ColorValue) item.getValue();
					break;
				case 10:
					this.outerBottomLine = (ColorValue) item.getValue();
					break;
				case 11:
					this.outerRightLine = (ColorValue) item.getValue();
					break;
				case 12:
					// The number is narrowed to int, so only the low 32 bits survive: a value of
					// 4294967299 becomes 3.
					this.thickness = ((Number) item.getValue()).intValue();
					break;
				case 13:
					this.gap = ((Number) item.getValue()).intValue();
					break;
				case 14:
					this.padding = ((Number) item.getValue()).intValue();
					break;
				case 15:
					this.margin = ((Number) item.getValue()).intValue();
					break;
			}
		// Runs after every visit, including offsets that matched no case; if a cast throws first,
		// the owner is not refreshed.
		owner.refresh();
		
	}

	// ----------------------------------------------------------------------------------------------------
	// EventHandler
	// ----------------------------------------------------------------------------------------------------

	public void handle(ColorValue color)
	{
		
		// The changed color is not inspected; any color event triggers a refresh of the whole
		// owner.
		owner.refresh();
		
	}

	// ----------------------------------------------------------------------------------------------------

	public String toString()
	{
		
		return "Border";
		
	}

}
