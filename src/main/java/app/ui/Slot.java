/*
 * Reads a slot from a stream as id, kind, start, end and priority, then its left and right sides,
 * in that order.
 */
package app.ui;

import java.io.DataInput;
import java.io.IOException;

public class Slot {

	public long start = -1;
	public long end = -1;
	public int priority = -1;
	public long id;
	public byte kind;
	public LeftSide left; 
	public RightSide right;
	
	public Slot(DataInput in) throws IOException {
		this.id = in.readLong();
		this.kind = in.readByte();
		this.start = in.readLong();
		this.end = in.readLong();
		this.priority = in.readInt();
		this.left = new LeftSide(in);
		this.right = new RightSide(in);
	}
	
	Slot() {
	}

	/**
	 * Copies the scalar fields as they are; only the two sides receive rowID.
	 */
	public Slot copy(int rowID) {
		Slot copy = new Slot();
		copy.id = this.id;
		copy.kind = this.kind;
		copy.start = this.start;
		copy.end = this.end;
		copy.priority = this.priority;
		copy.left = this.left.copy(rowID);
		copy.right = this.right.copy(rowID);
		return copy;
	}

}
