package app.ui;

import java.io.DataInput;
import java.io.IOException;

/** The condition of an if, a while or a for statement: a Cell whose value is tested as boolean. */
public class Marker {
	public Cell condition;

	public Marker(DataInput in) throws IOException {
		condition = new Cell(in);
	}

	Marker() {
	}

	public Marker copyFor(int row) {
		Marker m = new Marker();
		m.condition = condition.copyFor(row);
		return m;
	}
}
