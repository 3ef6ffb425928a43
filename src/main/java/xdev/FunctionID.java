package xdev;

import java.io.DataInput;
import java.io.IOException;

/**
 * Names a function. A predefined one (built-in, event handler or object method) is a collection
 * and a number; a user function is a hash of its signature and the id of the list that holds it.
 * On the wire as DebugClient writes it: boolean predefined, then short functionCollection and
 * int nr, or long hashID, boolean hasList and the list's ID.
 */
public class FunctionID {
	public boolean predefined;
	public short functionCollection;
	public int nr;
	public long hashID;
	public ID functionList;

	public FunctionID(DataInput in) throws IOException {
		predefined = in.readBoolean();
		if (predefined) {
			functionCollection = in.readShort();
			nr = in.readInt();
		} else {
			hashID = in.readLong();
			if (in.readBoolean()) {
				functionList = new ID(in);
			}
		}
	}

	private FunctionID() {
	}

	public FunctionID copy() {
		FunctionID f = new FunctionID();
		f.predefined = predefined;
		f.functionCollection = functionCollection;
		f.nr = nr;
		f.hashID = hashID;
		f.functionList = functionList == null ? null : functionList.copy();
		return f;
	}

	public boolean equals(Object o) {
		if (!(o instanceof FunctionID)) {
			return false;
		}
		FunctionID f = (FunctionID) o;
		if (f.predefined != predefined) {
			return false;
		}
		if (predefined) {
			return f.functionCollection == functionCollection && f.nr == nr;
		}
		return f.hashID == hashID;
	}

	public int hashCode() {
		return predefined ? functionCollection * 31 + nr : (int) (hashID ^ (hashID >>> 32));
	}
}
