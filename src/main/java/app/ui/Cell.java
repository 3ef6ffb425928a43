package app.ui;

import java.io.DataInput;
import java.io.IOException;

/**
 * An expression of a script, read from the stream as a kind byte and that kind's parts:
 * 0 no value; 1 a literal, its TypedValue and then a long, double, UTF or boolean by the type's
 * kind (nothing for other kinds); 2 the value named by a Command; 3 a call, a ReportSection
 * (callee and argument cells); 4 a unary operator byte and its operand; 5 a binary operator byte
 * and its two operands. The interpreter (RangeChecker) gives the operators their meaning.
 */
public class Cell {
	public byte kind;
	public TypedValue type;
	public Object value;
	public Command command;
	public ReportSection call;
	public byte op;
	public Cell left;
	public Cell right;

	public Cell(DataInput in) throws IOException {
		kind = in.readByte();
		switch (kind) {
		case 1:
			type = new TypedValue(in);
			switch (type.kind) {
			case 1:
				value = new Long(in.readLong());
				break;
			case 2:
				value = new Double(in.readDouble());
				break;
			case 3:
				value = in.readUTF();
				break;
			case 4:
				value = Boolean.valueOf(in.readBoolean());
				break;
			}
			break;
		case 2:
			command = new Command(in);
			break;
		case 3:
			call = new ReportSection(in);
			break;
		case 4:
			op = in.readByte();
			left = new Cell(in);
			break;
		case 5:
			op = in.readByte();
			left = new Cell(in);
			right = new Cell(in);
			break;
		}
	}

	Cell() {
	}

	/** A copy whose ids are bound to the given record; literals are shared. */
	public Cell copyFor(int row) {
		Cell c = new Cell();
		c.kind = kind;
		c.type = type;
		c.value = value;
		c.op = op;
		if (command != null)
			c.command = command.copyFor(row);
		if (call != null)
			c.call = call.withOffset(row);
		if (left != null)
			c.left = left.copyFor(row);
		if (right != null)
			c.right = right.copyFor(row);
		return c;
	}
}
