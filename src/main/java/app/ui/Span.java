package app.ui;

import java.io.DataInput;
import java.io.IOException;

/** An optional expression: a presence boolean, then the Cell when present. */
public class Span {
	public Cell value;

	public Span(DataInput in) throws IOException {
		if (in.readBoolean())
			value = new Cell(in);
	}

	Span() {
	}

	public Span copyFor(int row) {
		Span s = new Span();
		if (value != null)
			s.value = value.copyFor(row);
		return s;
	}
}
