/*
 * Holds one operand of a command, read from a stream as a type byte followed by fields that depend
 * on that type. Types 0 and 1 carry a long, 2 and 3 a FunctionID and a mode byte, 4 a FunctionID
 * and a long, and 5 a slot byte and an int offset. The stream constructor, copy and equals all
 * switch on these same types, and any other type reads, copies and compares no further fields.
 */
package app.ui;

import java.io.DataInput;
import java.io.IOException;

import xdev.FunctionID;

public class Operand {

	public byte type;
	public long value = 0;
	public FunctionID function;
	public byte mode;
	public byte slot;
	public int offset;

	public Operand(DataInput in) throws IOException {
		this.type = in.readByte();
		switch (this.type) {
			case 0: 
			case 1:
				this.value = in.readLong();
				break;
			case 2: 
			case 3:
				this.function = new FunctionID(in);
				this.mode = in.readByte();
				break;
			case 4:
				this.function = new FunctionID(in);
				this.value = in.readLong();
				break;
			case 5:
				this.slot = in.readByte();
				this.offset = in.readInt();
				break;
		}
	}

	Operand() {
	}

	public Operand copy() {
		Operand copy = new Operand();
		copy.type = this.type;
		switch (this.type) {
			case 0:
			case 1:
				copy.value = this.value;
				break;
			case 2:
			case 3:
				copy.function = this.function.copy();
				copy.mode = this.mode;
				break;
			case 4:
				copy.function = this.function.copy();
				copy.value = this.value;
				break;
			case 5:
				copy.slot = this.slot;
				copy.offset = this.offset;
				break;
		}
		return copy;
	}

	public boolean equals(Object o) {
		boolean result = false;
		if ((o != null) && (o instanceof Operand)) {
			Operand other = (Operand) o;
			// Types 0 to 4 need exact field matches, while type 5 accepts any slots that
			// TypedValue.isCompatible allows, together with an equal offset; for a type outside 0
			// to 5 the result is always false.
			if (other.type == this.type) {
				switch (this.type) {
					case 0:
					case 1:
						result = other.value == this.value;
						break;
					case 2:
					case 3:
						result = (other.function.equals(this.function)) && (other.mode == this.mode);
						break;
					case 4:
						result = (other.function.equals(this.function)) && (other.value == this.value);
						break;
					case 5:
						result = (TypedValue.isCompatible(other.slot, this.slot))
								   && (other.offset == this.offset);
						break;
				}
			}
		}
		return result;
	}

	/* operand of type 5 built from a slot and an offset */
	public Operand(byte s, int i) {
		this.type = 5;
		this.slot = s;
		this.offset = i;
	}


}
