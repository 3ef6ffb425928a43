package app.ui;

import java.io.DataInput;
import java.io.IOException;

/** The value side of a database query's slot: a presence boolean, then the Cell it compares with. */
public class RightSide {
	public Cell value;

	public RightSide(DataInput in) throws IOException {
		if (in.readBoolean())
			value = new Cell(in);
	}

	RightSide() {
	}

	public RightSide copy(int row) {
		RightSide r = new RightSide();
		if (value != null)
			r.value = value.copyFor(row);
		return r;
	}
}
